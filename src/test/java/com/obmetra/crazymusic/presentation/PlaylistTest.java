/*
 * Covers user playlists and favorites through the UI and checks the results directly in the app's
 * SQLite tables through DatabaseHelper. Tab 3 holds PlayListFragment's grid, where the action-bar
 * left button opens the name dialog. Songs are added from the chart: openMenu finds the ListView
 * row for a video id, clickMenu chooses Add to playlist, and pick taps a row in PlayListActivity
 * and returns its toast. One test then opens RVideoListActivity to reorder, rename and
 * swipe-delete; others check duplicate refusal, blocked deletion and the review prompt.
 */
package com.obmetra.crazymusic.presentation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.DatabaseHelper;
import com.obmetra.crazymusic.data.Preferences;
import com.obmetra.crazymusic.localserver.Host;
import com.obmetra.crazymusic.localserver.LocalServer;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.PlayListActivity;
import com.obmetra.crazymusic.presentation.activity.RVideoListActivity;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;
import com.obmetra.crazymusic.presentation.fragment.PlayListFragment;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.AppConfig2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Playlists and favorites from the Playlist tab and the action menu of the chart. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Two chart song ids; A is also the one marked favorite and added to downloadingIds later.
     */
    private static final String A = "QTuvqCdmPG0", B = "LPDZpAemm1z";
    private LocalServer server;
    private MainActivity main;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        // Static state survives between tests. reviewRequired would put the review prompt before
        // the name dialog, and a leftover downloadingIds entry would block a delete.
        AppConfig2.reviewRequired = false;
        AppConfig2.downloadingIds.clear();
        server = LocalServer.start();
        server.pointAppAt();
        Host.bindServices();
        main = Host.launch(Robolectric.buildActivity(SplashActivity.class));
        assertNotNull(main);
        // titles(), songIds() and countRows read the tables through this helper, so they see what
        // the screens wrote.
        db = new DatabaseHelper(main);
    }

    @After
    public void tearDown() {
        // Cleared here as well, so a failure midway through the delete test cannot leave A marked
        // as downloading.
        AppConfig2.downloadingIds.clear();
        server.stop();
    }

    @Test
    public void aPlaylistMadeInTheAppHoldsTheSongsAddedToItInOrder() {
        assertTrue(texts(playlistTab()).contains(main.getString(R.string.favorite)));
        AlertDialog dialog = clickAdd();
        // With an empty name, the positive button starts disabled.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        nameIn(dialog).setText("Drive to the sea at night");
        // The field keeps only 20 characters, so "Drive to the sea at night" becomes "Drive to the
        // sea at ".
        assertEquals("Drive to the sea at ", nameIn(dialog).getText().toString());
        // Surrounding spaces are trimmed on save, so " Drive " is stored as "Drive".
        nameIn(dialog).setText(" Drive ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(main.getString(R.string.favorite), "Drive"), titles());

        // Tab 0 shows the chart whose rows openMenu searches.
        main.getBottomNavigation().setCurrentItem(0);
        assertEquals(main.getString(R.string.success_addvideo_toplaylist), addToPlaylist(B, "Drive"));
        // Here a playlist named "Night" is made from inside the picker and then picked in that
        // same picker.
        PlayListActivity picker = picker(A);
        picker.findViewById(R.id.layout_make_playlist_layout_make).performClick();
        idle();
        nameIn(ShadowAlertDialog.getLatestAlertDialog()).setText("Night");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(main.getString(R.string.success_addvideo_toplaylist), pick(picker, "Night"));
        assertEquals(main.getString(R.string.success_addvideo_toplaylist), addToPlaylist(A, "Drive"));
        // Polls for up to 5 s until the server log has an entry starting with "FAVORITE " followed
        // by A's id.
        assertTrue(Host.waitUntil(() -> server.logs().stream().anyMatch(l -> l.startsWith("FAVORITE " + A)), 5000));

        rowWithText(playlistTab(), "Drive").findViewById(R.id.cell_categorylist_layout_top).performClick();
        RVideoListActivity songs = Robolectric.buildActivity(RVideoListActivity.class,
                Host.nextStartedActivity(main, 2000)).setup().visible().get();
        idle();
        RecyclerView list = songs.findViewById(R.id.swipemenu_recyclerview);
        // songIds reads Drive, the first non-favorite playlist, ordered by f_id: B then A, the
        // order they were added.
        assertEquals(Arrays.asList(B, A), songIds());
        assertTrue(texts(songs.findViewById(R.id.activity_rvideolist_container)).containsAll(Arrays.asList("Drive", "2 songs")));

        songs.findViewById(R.id.header_edit_textview).performClick();
        idle();
        // Edit mode was switched on first. songIds still orders by f_id, so after the drag the
        // rows themselves must hold A before B.
        drag(list, 1, 2);
        assertEquals(Arrays.asList(A, B), songIds());

        songs.findViewById(R.id.header_videolist_layout_title).performClick();
        idle();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Drive", nameIn(rename).getText().toString());
        // The rename dialog opens holding the current name, with the positive button disabled
        // until the text changes.
        assertFalse(rename.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        nameIn(rename).setText("Road");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Renaming keeps the playlist's f_order place, so "Road" stays before "Night".
        assertEquals(Arrays.asList(main.getString(R.string.favorite), "Road", "Night"), titles());

        // The tap on the start layout opens the row's swipe menu. Each pass idles, then draws the
        // list into an off-screen bitmap so the list runs draw passes that a headless run does not
        // otherwise make.
        list.getChildAt(2).findViewById(R.id.cell_videolist_layout_start).performClick();
        for (int i = 0; i < 10; i++) {
            idle();
            list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        ((ViewGroup) list.getChildAt(2).findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)).getChildAt(0).performClick();
        // The first child of swipe_right is the action that removes the song. Afterwards only A
        // remains and the header reads "1 song".
        idle();
        assertEquals(Arrays.asList(A), songIds());
        assertTrue(texts(songs.findViewById(R.id.activity_rvideolist_container)).contains("1 song"));
    }

    @Test
    public void duplicatesAreRefusedAndPlaylistsDeleteWithTheirSongs() {
        createPlaylist("Drive");
        createPlaylist("Drive");
        // The second "Drive" is refused with a duplicate_playlist_name toast, and only one is
        // stored.
        assertEquals(main.getString(R.string.duplicate_playlist_name), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(main.getString(R.string.favorite), "Drive"), titles());

        main.getBottomNavigation().setCurrentItem(0);
        addToPlaylist(A, "Drive");
        // Adding A to Drive a second time is refused with already_existin_playlist.
        assertEquals(main.getString(R.string.already_existin_playlist), addToPlaylist(A, "Drive"));
        openMenu(A);
        clickMenu(R.id.menu_addto_faovite);
        assertEquals(main.getString(R.string.success_addvideo_tofavorite), ShadowToast.getTextOfLatestToast());
        // A favorited through the menu is refused when added again through the picker's favorite
        // row.
        assertEquals(main.getString(R.string.already_existin_playlist), addToPlaylist(A, main.getString(R.string.favorite)));
        // Each song in each playlist is a t_video row: A in Drive plus A as favorite makes two
        // rows, and only the favorite row has f_favorite=1.
        assertEquals(1, db.countRows("SELECT * FROM t_video WHERE f_vid='" + A + "' AND f_favorite=1"));
        assertEquals(2, db.countRows("SELECT * FROM t_video"));

        RecyclerView grid = playlistTab();
        grid.findViewById(R.id.header_playlist_textview_edit).performClick();
        idle();
        // In edit mode the favorite row's delete icon stays GONE.
        assertEquals(View.GONE, rowWithText(grid, main.getString(R.string.favorite))
                .findViewById(R.id.cell_categorylist_imageview_delete).getVisibility());
        // While A, which Drive holds, is in downloadingIds, deleting Drive only shows
        // toast_delete_playlist and keeps both playlists.
        AppConfig2.downloadingIds.add(A);
        rowWithText(grid, "Drive").findViewById(R.id.cell_categorylist_imageview_delete).performClick();
        idle();
        assertEquals(main.getString(R.string.toast_delete_playlist), ShadowToast.getTextOfLatestToast());
        assertEquals(2, titles().size());
        AppConfig2.downloadingIds.clear();
        rowWithText(grid, "Drive").findViewById(R.id.cell_categorylist_imageview_delete).performClick();
        idle();
        assertEquals(Arrays.asList(main.getString(R.string.favorite)), titles());
        // Deleting Drive removes its song rows too, leaving only the favorite's row.
        assertEquals(1, db.countRows("SELECT * FROM t_video"));
        // rowWithText returns null when no laid-out row holds the text.
        assertNull(rowWithText(grid, "Drive"));
    }

    @Test
    public void theReviewPromptComesFirstOnceThenTheNameDialog() {
        createPlaylist("Drive");
        // Set after createPlaylist, so the first playlist is made without the prompt.
        AppConfig2.reviewRequired = true;
        AlertDialog prompt = clickAdd();
        assertEquals(main.getString(R.string.review_recommend), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts an ACTION_VIEW intent for result, which the next lines
        // inspect and then answer.
        ShadowActivity.IntentForResult review = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, review.intent.getAction());
        // Even a RESULT_CANCELED answer stores PREF_KEY_APP_REVIEW as true, logs "CONTENT_VIEW
        // REVIEW" on the server and then shows the name dialog.
        shadowOf(main).receiveResult(review.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(new Preferences(main).getBoolean("PREF_KEY_APP_REVIEW"));
        assertTrue(Host.waitUntil(() -> server.logs().contains("CONTENT_VIEW REVIEW"), 5000));
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.new_playlist_name), shadowOf(name).getMessage().toString());
        name.dismiss();
        // With the preference now set, the next Add opens the name dialog directly.
        assertEquals(main.getString(R.string.new_playlist_name), shadowOf(clickAdd()).getMessage().toString());
    }

    private RecyclerView playlistTab() {
        // Every call switches to tab 3, so callers leave the Playlist tab showing.
        main.getBottomNavigation().setCurrentItem(3);
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlayListFragment) {
                return f.getView().findViewById(R.id.swipemenu_recyclerview);
            }
        }
        throw new AssertionError("no playlist tab");
    }

    private AlertDialog clickAdd() {
        // Runs first so the click lands on the Playlist tab's action bar.
        playlistTab();
        main.findViewById(R.id.actionbar_layout_left).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void createPlaylist(String title) {
        AlertDialog dialog = clickAdd();
        nameIn(dialog).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The action menu's Add-to-playlist on a chart song: the playlist picker. */
    private PlayListActivity picker(String videoId) {
        // Each call opens a new PlayListActivity, built from the intent the menu started.
        openMenu(videoId);
        clickMenu(R.id.menu_addto_playlist);
        PlayListActivity picker = Robolectric.buildActivity(PlayListActivity.class,
                Host.nextStartedActivity(main, 2000)).setup().visible().get();
        idle();
        return picker;
    }

    /** Picks the playlist in the picker; the toast. */
    private String addToPlaylist(String videoId, String playlist) {
        return pick(picker(videoId), playlist);
    }

    /**
     * Returns the latest toast after the tap. If the picker is finishing, it also checks that
     * MainActivity was started, which consumes that recorded intent.
     */
    private static String pick(PlayListActivity picker, String playlist) {
        rowWithText(picker.findViewById(R.id.swipemenu_recyclerview), playlist)
                .findViewById(R.id.cell_videolist_layout_top).performClick();
        idle();
        String toast = ShadowToast.getTextOfLatestToast();
        if (picker.isFinishing()) {
            assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        }
        return toast;
    }

    private List<String> titles() {
        return column("SELECT f_title FROM t_playlist ORDER BY f_order");
    }

    private List<String> songIds() {
        // The subquery takes the lowest-id non-favorite playlist, the first one made, and its
        // songs are ordered by f_id.
        return column("SELECT f_vid FROM t_video WHERE f_playlist_id=(SELECT min(f_id) FROM t_playlist WHERE f_favorite=0) ORDER BY f_id");
    }

    private List<String> column(String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = db.query(sql);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        return out;
    }

    private static void drag(RecyclerView list, int from, int to) {
        View src = list.getChildAt(from);
        View dst = list.getChildAt(to);
        // The drag runs from the centre of the source row to 90% down the target row. For example,
        // rows at top 100 and 200, each 100 tall, give y=150 and end=290.
        float x = src.getWidth() / 2f, y = src.getTop() + src.getHeight() / 2f, end = dst.getTop() + dst.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A one-second idle after ACTION_DOWN lets a long-press register before the first move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps are made; step 1 in the example moves y to 164.
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 10, 0));
            Host.waitUntil(() -> false, 60);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, end, 0));
        // Idling after ACTION_UP lets the drop finish before songIds is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void openMenu(String videoId) {
        // Arrays let the polling lambda hand back both the list and the index.
        ListView[] found = new ListView[1];
        int[] index = new int[1];
        // Polls for up to 15 s because the chart fills from the server. The search covers the
        // whole window, since the visible tab is not known here.
        assertTrue(Host.waitUntil(() -> (found[0] = listHolding(main.getWindow().getDecorView(), videoId, index)) != null, 15000));
        ListView list = found[0];
        list.setSelection(index[0]);
        idle();
        // After setSelection brings the row on screen, the child index is the adapter index minus
        // the first visible position.
        list.getChildAt(index[0] - list.getFirstVisiblePosition()).findViewById(R.id.cell_videolist_layout_more).performClick();
        idle();
    }

    private static void clickMenu(int itemId) {
        // The latest dialog is the action menu, whose items sit in a GridView; the item is found
        // by menu id, not by position.
        GridView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                grid.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no menu item " + itemId);
    }

    /**
     * Depth-first search that returns the first shown ListView whose adapter holds a Song with
     * this id. index[0] is written only on a match.
     */
    private static ListView listHolding(View view, String videoId, int[] index) {
        if (view instanceof ListView && view.isShown()) {
            Adapter adapter = ((ListView) view).getAdapter();
            // The null check sits in the loop condition, so a list without an adapter is skipped
            // and its children are still searched below.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof Song && videoId.equals(((Song) adapter.getItem(i)).video_id)) {
                    index[0] = i;
                    return (ListView) view;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView l = listHolding(((ViewGroup) view).getChildAt(i), videoId, index);
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    private static View rowWithText(RecyclerView list, String text) {
        // Only laid-out children are searched, so a row scrolled off screen gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static EditText nameIn(AlertDialog dialog) {
        // Takes the first EditText in the dialog's view tree.
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        Host.visibleTexts(view, out);
        return out;
    }

    private static void idle() {
        // Waits on a condition that never holds, only to let queued UI work run before the next
        // read.
        Host.waitUntil(() -> false, 300);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so a match at the root is returned at
        // once.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T t = find(((ViewGroup) view).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
