package com.obmetra.crazymusic.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Serves a prebuilt database copied from assets. The schema is never created or upgraded here.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    private static String DB_NAME = "CrazyMusic.db";
    private final Context context;
    private SQLiteDatabase database;
    private final String assetsDir = "databases/";
    private String dbPath;

    /**
     * Instantiate a new helper for the bundled database.
     *
     * @param cxt
     */
    public DatabaseHelper(Context cxt)
    {
        // Raising this version changes nothing in an existing file: onUpgrade is empty, and the
        // asset is copied only when no database file exists.
        super(cxt, DB_NAME, null, 4);
        this.context = cxt;
        // This is the databases folder next to the files folder, where SQLiteOpenHelper keeps
        // DB_NAME.
        this.dbPath = this.context.getFilesDir().getParent() + File.separator + "databases/";
    }

    /**
     * Check if sqlite database file is exist on previous path
     * @return
     */
    private boolean checkDatabase()
    {
        SQLiteDatabase checkDB = null;

        try
        {
            // Returns true only if the file exists and opens read-only. A file that fails to open
            // gives false, so prepareDatabase copies over it.
            String myPath = dbPath + DB_NAME;
            File file = new File(myPath);
            if(file.exists() == false)
            {
                return false;
            }
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY);
        }
        catch (SQLiteException e)
        {	/* database does't exist yet. */
        }

        if (checkDB != null)
        {
            checkDB.close();
        }

        return (checkDB != null) ? true : false;
    }
    /**
     * Load database file from assets folder to installed root folder
     * @throws IOException
     */
    private void copyFromAssets() throws IOException
    {
        // Overwrites any file already at dbPath.
        InputStream in = context.getAssets().open(assetsDir + DB_NAME);
        String outFileName = dbPath + DB_NAME;
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(outFileName);

            byte[] buffer = new byte[2048];
            int length;
            while ((length = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, length);
            }
            out.flush();
        }
        finally
        {
            if (out != null)
            {
                out.close();
            }
            in.close();
        }
    }
    /**
     * Open current database.
     * @throws SQLException
     */
    private void openDatabase()  throws SQLException
    {
        String myPath = dbPath + DB_NAME;
        this.database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }
    /**
     * Preparing database when database file is not exist on root folder.
     * 1. Check if database file is exists or not.
     * 2. If false, copy database file from assets to root.
     */
    public void prepareDatabase()
    {
        /* Check if database file exists by path */
        /* If not, means fist launch after installation, we should load database */
        boolean isexist = checkDatabase();
        if(!isexist)
        {
            // Opening first makes SQLiteOpenHelper create the databases folder, so the
            // FileOutputStream below has a directory to write into. The helper's connection is
            // closed before the file is overwritten.
            this.getReadableDatabase();
            this.close();
            try {
                copyFromAssets(); /* Copy from assets folder */
            } catch (IOException ex) {
                // The file left behind has no tables; it is deleted, so the next start copies again.
                context.deleteDatabase(DB_NAME);
                throw new Error("Error copying database", ex);
            }
        }
    }

    /**
     * Clear all rows from table
     * @param table
     */
    public void clearTable(String table)
    {
        // Every data method opens and closes its own handles, so no connection stays open between
        // calls. A failed read-only open is ignored, because writes go through
        // getWritableDatabase.
        try {
            this.openDatabase();
        } catch (SQLException sqle) {
            /* Do nothing */
        }

        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(table, null, null);
        this.close();
        database.close();
    }

    /**
     * Update rows in table with given values
     * @param table Sqlite table that is updated
     * @param values Values that are written to the matching rows
     */
    public void updateRows(String table, ContentValues values, String whereclause, String[] args)
    {
        // A null clause or args array makes this a no-op, so it never updates every row.
        if(whereclause == null) {
            return;
        }

        if(args == null) {
            return;
        }

        try {
            this.openDatabase();
        } catch (SQLException sqle) {
            /* Do nothing */
        }

        SQLiteDatabase database = this.getWritableDatabase();

        database.beginTransaction();

        try {
            database.update(table, values, whereclause, args);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();

            this.close();
            database.close();
        }
    }

    /**
     * Insert the given values to table
     * @param table Sqlite table that inserts data
     * @param valuelist Values that be inserted to table
     */
    public void insertRows(String table,/* Table name that insert new rows */
                           ArrayList<ContentValues> valuelist)/* Values that be inserted */
    {
        // All rows go in one transaction. insert() reports a failed row by returning -1, which is
        // not checked, so the remaining rows still commit.
        try {
            this.openDatabase();
        } catch (SQLException sqle) {
            /* Do nothing */
        }

        SQLiteDatabase database = this.getWritableDatabase();

        /* Insert all rows in one transaction */
        database.beginTransaction();

        for(ContentValues values : valuelist) {
            database.insert(table, null, values);
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        this.close();
        database.close();
    }

    /**
     * Insert the given values to table
     * @param table Sqlite table that inserts data
     * @param values Values that be inserted to table
     * @return true if no problem and false when problem occured.
     */
    public boolean insertRow(String table, /* Table name that insert new rows */
                             ContentValues values) /* Values that be inserted */
    {
        try
        {
            // Returns false when the read-only open fails or the insert fails.
            this.openDatabase();
        }
        catch (SQLException sqle)
        {
            /* Do nothing */
            return false;
        }

        SQLiteDatabase database = this.getWritableDatabase();
        long rowId = database.insert(table, null, values);

        this.close();
        database.close();
        return rowId != -1;
    }

    /**
     * Delete rows from table with specific where clause and whether args.
     * @param table	Table name that delete rows
     * @param whereclause Where clause in SQL.
     * @param args Args of whereclause.
     * @return true: executed delete query, false: invalid parameters or failure
     *
     */
    public boolean deleteRows(String table, String whereclause, String[] args)
    {
        /* Parameter validation */
        if(whereclause == null){
            // Null clause or args returns false instead of deleting every row.
            return false;
        }
        if(args == null){
            return false;
        }

        /* Execute delete operation */
        try
        {
            try
            {
                this.openDatabase();
            }
            catch (SQLException sqle)
            {
                /* Do nothing */
                return false;
            }

            SQLiteDatabase database = this.getWritableDatabase();
            database.delete(table, whereclause, args);

            this.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Count the rows by given sql query.
     * @param query
     * @return
     */
    public int countRows(String query)
    {
        /* Execute count query */
        int count = 0;
        // Any failure returns 0, the same as an empty result.
        try {
            try
            {
                this.openDatabase();
            }
            catch (SQLException sqle)
            {
                Log.i("DEBUG", "error" + sqle.getMessage());
            }

            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            count = cursor.getCount();
            cursor.close();

            this.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Check existence of rows by given sql query.
     * @param query
     * @return
     */
    public boolean hasRows(String query)
    {
        /* Execute select query */
        int count = 0;
        // The whole result is loaded only to count it, and failures return false.
        try {
            try
            {
                this.openDatabase();
            }
            catch (SQLException sqle)
            {
                Log.i("DEBUG", "error" + sqle.getMessage());
            }

            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            count = cursor.getCount();
            cursor.close();

            this.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return (count > 0 ? true : false);
    }

    @Override
    public synchronized void close()
    {
        // Closes the read-only handle from openDatabase before the helper's own.
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    /**
     * Return valid cursor from given query string parameter.
     * @param query
     * @return
     */
    public Cursor query(String query)
    {
        /* Execute select query */
        Cursor ret = null;
        // Returns null both when there are no rows and on any error.
        try {
            try
            {
                this.openDatabase();
            }
            catch (SQLException sqle)
            {
                Log.i("DEBUG", "error" + sqle.getMessage());
            }

            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            ret = cursor.getCount() > 0 ? cursor : null;
            if (ret == null) {
                cursor.close();
            }

            this.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    /**
     * The schema comes from the copied asset, so nothing is created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        /* Do nothing here! */
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
		/* Do nothing here! */
    }
}
