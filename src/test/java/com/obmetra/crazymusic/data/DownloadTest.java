/*
 * Drives the download feature end to end against the local server. One test downloads a song from
 * a chart list's item menu and then deletes it from the downloads screen. Another cancels a
 * download while the server holds the media back, and a third checks that downloads are refused
 * without quota or without streams. The checks cover table t_video, the file on disk, AppConfig2,
 * row texts, toasts and the server's per-device quota. The helpers find lists, rows and menu items
 * by walking the view tree.
 */
package com.obmetra.crazymusic.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v7.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.localserver.Host;
import com.obmetra.crazymusic.localserver.LocalServer;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.RVideoListActivity;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.AppConfig2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private LocalServer server;
    private MainActivity main;

    /**
     * A fresh server for every test; pointAppAt must come before any launch so that the app's
     * requests reach it.
     */
    @Before
    public void setUp() {
        server = LocalServer.start();
        server.pointAppAt();
        Host.bindServices();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aChartSongDownloadsAndShowsInTheDownloadsList() {
        // Set again because static fields keep values from other tests.
        AppConfig2.showDownloadIcon = true;
        launch();
        String deviceId = AppConfig2.deviceId;
        // Taken before the download, to check that exactly one download is used.
        int remain = server.remain(deviceId);
        String id = "QTuvqCdmPG0";
        String title = "Sakura Drop - Umi no Koe";
        ListView chart = openMenu(id);
        clickMenu(R.id.menu_download_can);
        DatabaseHelper db = new DatabaseHelper(main);
        // Waits up to 20 s for one row in state 6. The row must then have left state 3, the state
        // the cancel test sees during the transfer.
        assertTrue(Host.waitUntil(() -> rows(db, id, 6) == 1, 20000));
        File file = new VideoDownloadManager(main).getVideoFile(id);
        // At least 64 KiB, so an empty or cut-off file fails.
        assertTrue(file.exists() && file.length() >= 65536);
        assertEquals(0, rows(db, id, 3));
        // The completion toast has a custom view, so its text is read from the views.
        assertTrue(toastTexts().contains(main.getString(R.string.download_completed)));
        // The server's quota falls only after the app's post, so this check waits as well.
        assertTrue(Host.waitUntil(() -> server.remain(deviceId) == remain - 1, 5000));
        View done = row(chart, id);
        assertEquals(View.GONE, done.findViewById(R.id.cell_videolist_progressbar_download).getVisibility());
        // A downloaded row shows its title, a space and the download symbol.
        assertEquals(title + " " + main.getString(R.string.symbol_download),
                ((TextView) done.findViewById(R.id.cell_videolist_textview_title)).getText().toString());

        // At the next start the song is still marked downloaded.
        AppConfig2.completedIds.clear();
        launch();
        assertTrue(AppConfig2.completedIds.contains(id));

        ((AHBottomNavigation) main.findViewById(R.id.activity_main_bottombar)).setCurrentItem(3);
        Host.waitUntil(() -> false, 300);
        main.findViewById(R.id.header_playlist_layout_download).performClick();
        // Robolectric records the intent without starting the activity, so the activity is built
        // from the intent here.
        Intent next = Host.nextStartedActivity(main, 3000);
        assertEquals(RVideoListActivity.class.getName(), next.getComponent().getClassName());
        RVideoListActivity downloads = Robolectric.buildActivity(RVideoListActivity.class, next).setup().visible().get();
        Host.waitUntil(() -> false, 300);
        View song = row(find(downloads.getWindow().getDecorView(), RecyclerView.class), title);
        assertNotNull(song);

        // Deleting the song that plays now is refused; otherwise the row and the file go.
        AppConfig2.currentVideoId = id;
        song.findViewById(R.id.cell_videolist_layout_more).performClick();
        Host.waitUntil(() -> false, 200);
        clickMenu(R.id.menu_delete);
        assertTrue(ShadowToast.showedToast(downloads.getString(R.string.cannot_delte_because_playing_now)));
        assertTrue(file.exists());
        AppConfig2.currentVideoId = null;
        song.findViewById(R.id.cell_videolist_layout_more).performClick();
        Host.waitUntil(() -> false, 200);
        clickMenu(R.id.menu_delete);
        Host.waitUntil(() -> false, 200);
        // After the allowed delete, the file, the database row and the list row are all gone.
        assertFalse(file.exists());
        assertEquals(0, rows(db, id, 6));
        assertNull(row(find(downloads.getWindow().getDecorView(), RecyclerView.class), title));
    }

    @Test
    public void aDownloadCancelledDuringItsTransferLeavesNothing() {
        AppConfig2.showDownloadIcon = true;
        AppConfig2.completedIds.clear();
        launch();
        String deviceId = AppConfig2.deviceId;
        int remain = server.remain(deviceId);
        String id = "QTuvqCdmPG0";
        // The server stops short of the end of the media, so the transfer stays in progress.
        server.holdMedia(true);
        ListView chart = openMenu(id);
        clickMenu(R.id.menu_download_can);
        DatabaseHelper db = new DatabaseHelper(main);
        // Cancels only once the row is in state 3 and the list shows progress above 1, so the
        // cancel hits a running transfer.
        assertTrue(Host.waitUntil(() -> rows(db, id, 3) == 1 && ((Song) chart.getItemAtPosition(position(chart, id))).progress > 1, 20000));
        openMenu(id);
        clickMenu(R.id.menu_download_cancel);
        // Gives the cancel one second to clean up.
        Host.waitUntil(() -> false, 1000);
        File file = new VideoDownloadManager(main).getVideoFile(id);
        // Checked once with the rest of the file held back, and again after it is let go.
        for (int pass = 0; pass < 2; pass++) {
            assertFalse(file.exists());
            // Any f_download value counts, so no row may remain in any state.
            assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "t_video", "f_vid=? AND f_download IS NOT NULL", new String[] {id}));
            assertFalse(AppConfig2.completedIds.contains(id));
            assertFalse(((TextView) row(chart, id).findViewById(R.id.cell_videolist_textview_title)).getText().toString()
                    .endsWith(main.getString(R.string.symbol_download)));
            // A cancelled download uses no quota.
            assertEquals(remain, server.remain(deviceId));
            server.holdMedia(false);
            Host.waitUntil(() -> false, 2000);
        }
    }

    @Test
    public void aUserWithoutDownloadsLeftOrASongWithoutStreamsIsRefused() {
        // Cleared so that an id left over from another test can't fail the check below.
        AppConfig2.downloadingIds.clear();
        launch();
        DatabaseHelper db = new DatabaseHelper(main);
        // Set after launch, so the refusal depends on the count the server holds at the time of
        // the click.
        server.setRemain(AppConfig2.deviceId, 0);
        openMenu("QTuvqCdmPG0");
        clickMenu(R.id.menu_download_can);
        assertTrue(Host.waitUntil(() -> ShadowToast.showedToast(main.getString(R.string.please_confirm_can_download_count)), 10000));
        assertEquals(0, rows(db, "QTuvqCdmPG0", 3));
        assertFalse(AppConfig2.downloadingIds.contains("QTuvqCdmPG0"));

        server.setRemain(AppConfig2.deviceId, 5);
        // With the quota restored, this song's refusal can only come from its streams.
        openMenu("zqJwv1MkAuY");
        clickMenu(R.id.menu_download_can);
        assertTrue(Host.waitUntil(() -> toastTexts().contains(main.getString(R.string.this_video_cannot_download)), 10000));
        assertEquals(0, rows(db, "zqJwv1MkAuY", 3));
        assertFalse(new VideoDownloadManager(main).getVideoFile("zqJwv1MkAuY").exists());
    }

    /**
     * Counts the rows for one video in one f_download state.
     */
    private static long rows(DatabaseHelper db, String videoId, int state) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "t_video", "f_vid=? AND f_download=?",
                new String[] {videoId, String.valueOf(state)});
    }

    /**
     * The splash runs its start-up calls and opens MainActivity; null would mean it never did.
     */
    private void launch() {
        main = Host.launch(Robolectric.buildActivity(SplashActivity.class));
        assertNotNull(main);
    }

    /** Opens the item menu of a Japan chart song, as its "more" button does. */
    private ListView openMenu(String videoId) {
        // A one-element array lets the lambda hand out the list it found.
        ListView[] found = new ListView[1];
        // Up to 15 s, since the chart loads from the server.
        assertTrue(Host.waitUntil(() -> (found[0] = listHolding(main.getWindow().getDecorView(), videoId)) != null, 15000));
        row(found[0], videoId).findViewById(R.id.cell_videolist_layout_more).performClick();
        Host.waitUntil(() -> false, 200);
        return found[0];
    }

    /** The shown row of a list's song, scrolled into view. */
    private static View row(ListView list, String videoId) {
        // setSelection scrolls the row into view. Children are numbered from the first visible
        // row, so position 12 with row 10 first visible is child 2.
        int position = position(list, videoId);
        list.setSelection(position);
        Host.waitUntil(() -> false, 100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Counts list positions with headers included, the same numbering setSelection uses. Items
     * that are not Song are skipped, and the id must be present.
     */
    private static int position(ListView list, String videoId) {
        int position = 0;
        while (!(list.getItemAtPosition(position) instanceof Song) || !videoId.equals(((Song) list.getItemAtPosition(position)).video_id)) {
            position++;
        }
        return position;
    }

    /** The row of a recycler showing the title, or null. */
    private static View row(RecyclerView list, String title) {
        // Only rows laid out now are searched; startsWith lets a title that carries the download
        // symbol match.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.cell_videolist_textview_title);
            if (text != null && text.getText().toString().startsWith(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void clickMenu(int itemId) {
        // The item menu is the latest dialog shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = find(sheet.getWindow().getDecorView(), GridView.class);
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MenuItem && ((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                // The grid's click listener runs without a row view.
                grid.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        fail("no menu item " + itemId);
    }

    private static ListView listHolding(View view, String videoId) {
        // isShown skips lists on tabs that are not visible.
        if (view instanceof ListView && view.isShown()) {
            Adapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof Song && videoId.equals(((Song) adapter.getItem(i)).video_id)) {
                    return (ListView) view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView l = listHolding(((ViewGroup) view).getChildAt(i), videoId);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Depth first, and the first match wins, the view itself included.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T t = find(((ViewGroup) view).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The texts of the custom toasts shown. */
    private static List<String> toastTexts() {
        List<String> texts = new ArrayList<>();
        // Every toast shown since the test started, so earlier toasts match too.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) {
                collect(toast.getView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
