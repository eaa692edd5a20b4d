package com.obmetra.crazymusic.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obmetra.crazymusic.MyApplication;
import com.obmetra.crazymusic.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The no-argument constructor leaves context null, and any method that reads context then throws.
 */
public class AppUtils
{
    /**
     * Static so that every instance reuses one toast, and a new message replaces the one showing
     * instead of queueing.
     */
    private static Toast toast = null;
    private Context context = null;

    /* Constructor */
    public AppUtils() {}
    public AppUtils(Context cxt) { this.context = cxt; }

    private String toUpperCase(String s)
    {
        StringBuilder newS;
        newS = new StringBuilder(s);
        // Upper-cases every character, not just the first; for example, "a1b" becomes "A1B".
        for (int i = 0; i < newS.length(); i++)
        {
            newS.setCharAt(i, Character.toUpperCase(newS.charAt(i)));
        }
        return newS.toString();
    }
    /** Converts dp to real pixels, according to the screen density. */
    public int dpToPx(int dp)
    {
        // For example, 16 dp at density 2.0 gives 32 px; the cast drops fractions.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /* Obtain folder size */
    public long folderSize(File directory)
    {
        // Sums file sizes recursively. A path that is neither a file nor a directory gives 0.
        long length = 0;

        /* Recursive files */
        if(directory.isDirectory())
        {
            for (File file : directory.listFiles())
            {
                if (file.isFile()) {
                    length += file.length();
                } else {
                    length += folderSize(file);
                }
            }
        }
        else if(directory.isFile()) {
            length = directory.length();
        }

        return length;
    }

    /**
     * Cropping squared image from bitmap. So the aspect fix ratio will be 1:1.
     * @return Crop Bitmap(Squared one)
     */
    public Bitmap cropSquare(Bitmap bitmap, float kind)
    {
        /* Basic Parameters */
        if(bitmap == null) return null;
        // kind is the fraction cut from the height of landscape or square images, while portrait
        // images always lose one eighth of their width. For example, 1280x720 with kind 0.25 gives
        // length 540 and a crop starting at (370, 90).
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        /* Calculate new size with normal rule */
        int length = (width >= height ? height - (int)(height * kind) : width - (width/8));
        if(width < length && height < length) return bitmap;

        /* New squar bitmap with length by centric crop */
        return Bitmap.createBitmap(bitmap,
            (width > length ? ((width - length) / 2) : 0),
            (height > length ? ((height - length) / 2) : 0),
            (length <= width ? length : width),
            (length > height ? height : length));
    }

    /**
     *
     * @param i
     * position to extract
     * @param list
     * list view that have childs
     * @return
     */
    public View getListItemView(int i, ListView list) {
        // Visible rows come from the ListView's children. Other rows are built fresh by the
        // adapter with no recycled view, so changes to them never reach the screen.
        final int firstListItemPosition = list.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + list.getChildCount() - 1;

        if (i < firstListItemPosition || i > lastListItemPosition ) {
            return list.getAdapter().getView(i, null, list);
        } else {
            final int childIndex = i - firstListItemPosition;
            return list.getChildAt(childIndex);
        }
    }

    /**
     * Return current app version
     * @return
     */
    public String getAppVersion()
    {
        // Returned when the package lookup fails.
        String version = "1.0.0";

        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
    /**
     * Hide keyboard when lost focus.
     * @param activity
     */
    public void hideKeyboardForActivity(AppCompatActivity activity)
    {
        // Uses the activity's window token, so it works without the instance context.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if(inputMethodManager != null)
        {
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow()
                    .getDecorView().getApplicationWindowToken(), 0);
        }
    }

    /* Hide keyboard when lost focus */
    public void hideKeyboard(View pView)
    {
        // Does nothing without both a context and a view.
        if(context != null && pView != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if(inputMethodManager != null)
            {
                inputMethodManager.hideSoftInputFromWindow(pView.getWindowToken(), 0);
            }
        }
    }
    /**
     * Show short toast in center of display.
     * @param msg
     */
    @SuppressLint("ShowToast")
    public void showShortToast(String msg)
    {
        /* Indicate process is completed by message at the middle of display */
        if (toast == null) {
            // Built on the application context. The offset is two ninths of the screen height
            // below center; for example, 1920 px gives 426 px. Gravity is set only on first
            // creation.
            toast = Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, ((getScreenHeight() * 2) / 9));
        } else {
            toast.setText(msg);
        }

        // Short and long calls share this toast, so the duration is reset on every call.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showDownloadFinishToast(String thumbUrl, String title, String msg, boolean error)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Nothing is shown when no inflater is available. An error colors the message dark red.
        if(inflater != null)
        {
            /* Inflate Find views */
            View layout = inflater.inflate(R.layout.layout_download_finish_toast, null);
            TextView textMsg = (TextView) layout.findViewById(R.id.tv_notify);
            textMsg.setText(msg);
            if(error) {
                textMsg.setTextColor(0xff880000);
            }
            TextView textTitle = (TextView) layout.findViewById(R.id.tv_title);
            textTitle.setText(title);
            ImageView ivThumb = (ImageView) layout.findViewById(R.id.iv_thumb);

            /* Apply thumbnail */
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.ic_default_cover_medium)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(MyApplication.getContext())
                    .setDefaultRequestOptions(options)
                    .load(thumbUrl)
                    .into(ivThumb);

            /* Generate toast and show */
            Toast pToast = new Toast(MyApplication.getContext());
            pToast.setGravity(Gravity.CENTER, 0, ((getScreenHeight() * 2) / 9));
            pToast.setDuration(Toast.LENGTH_LONG);
            pToast.setView(layout);
            pToast.show();
        }
    }

    /**
     * Convert dimension value to pixel with given dimen id.
     * @param dimenId
     * @return
     */
    public int dimenToPx(int dimenId)
    {
        // getDimension already returns pixels, and the cast truncates; for example, 10.5 becomes
        // 10.
        return (int) (context.getResources().getDimension(dimenId));
    }

    /**
     * Get position of the row holding the given child view in its list view.
     * @param v
     * child view
     * @return
     */
    public int positionOf(View v)
    {
        // v must sit directly inside a row view whose parent is a ListView, or the cast throws
        // ClassCastException.
        View v2 = (View) v.getParent();
        ListView parent = (ListView) v2.getParent();
        return parent.getPositionForView(v2);
    }

    /**
     * Return device id
     * @return
     */
    public String getDeviceId()
    {
        // The "" prefix turns a null ANDROID_ID into the text "null". With an int hash and a fixed
        // low half, there are at most 2^32 distinct ids, upper-cased by toUpperCase.
        String m_szDevIDShort = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        /* Pseudo-Unique ID */
        String uuid = new UUID(m_szDevIDShort.hashCode(), 123456L).toString();

        return toUpperCase(uuid);
    }
    public void deleteFolder(File folder)
    {
        // Deletes files recursively but leaves every directory in place, folder included.
        if(folder.isDirectory())
        {
            for(File file : folder.listFiles())
            {
                if(file.isFile()) {
                    file.delete();
                }
                else {
                    deleteFolder(file);
                }
            }
        }
    }
    @SuppressLint("ShowToast")
    public void showLongToast(String msg)
    {
        /* Indicate process is completed by message at the middle of display */
        if (toast == null) {
            toast = Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, ((getScreenHeight() * 2) / 9));
        } else {
            toast.setText(msg);
        }

        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
    public void openUrl(String url)
    {
        // Null or blank URLs are ignored.
        if(url == null || url.trim().isEmpty() == true) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
    public boolean checkPlayServices()
    {
        // Context must be an AppCompatActivity. Returns true only when services report SUCCESS,
        // and otherwise shows a dialog and returns false.
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 100;

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {

            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog((AppCompatActivity)context, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                googleAPI.getErrorDialog((AppCompatActivity)context, ConnectionResult.SERVICE_MISSING,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
    /* Check fileexist */
    public boolean fileExists(File file)
    {
        return file.exists();
    }

    /* Get device model */
    public String getDeviceModel()
    {
        // Spaces become underscores; for example, "Model X" becomes "Model_X".
        return String.valueOf(android.os.Build.MODEL).replace(" ", "_");
    }

    /**
     * Format now time with given formatting string.
     *
     * @param format : Format string
     * @return : Date string.
     */
    public String formatNow(String format)
    {
        Date now = new Date();
        // Uses the device's default locale, so month and day names follow the user's language.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(now);
    }
    /**
     * Extract current system information.
     *
     * @return
     */
    public String getSystemInfo()
    {
        String language = Locale.getDefault().getLanguage();
        String model = getDeviceModel();
        String version = android.os.Build.VERSION.RELEASE;
        // Gives "<maker> <model> (Android <release>:<language>)".
        return Build.MANUFACTURER + " " + model + " (Android " + version + ":" + language + ")";
    }
    /**
     * Get current screen width in pixel
     * @return
     */
    public int getScreenWidth()
    {
        // Context must be an Activity, or the cast throws.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        return displaymetrics.widthPixels;
    }

    /**
     * Get current screen height in pixel
     * @return
     */
    public int getScreenHeight()
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        return displaymetrics.heightPixels;
    }
}
