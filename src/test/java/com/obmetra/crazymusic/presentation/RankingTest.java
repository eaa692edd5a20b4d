/*
 * Robolectric tests drive the three ranking charts on the main screen against a local server.
 * setUp starts that server, points the app at it, binds services and launches the splash activity
 * through Host, which yields the MainActivity. Each test finds a chart's root view with page,
 * waits for its list to fill, and then checks paging, refreshing, row taps, bottom-sheet actions,
 * download-state broadcasts or failures. songs and row convert between song indices and ListView
 * positions, which also count the header view. tearDown stops the server, so every test starts
 * against a fresh one.
 */
package com.obmetra.crazymusic.presentation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.localserver.Host;
import com.obmetra.crazymusic.localserver.LocalServer;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.PlayListActivity;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;
import com.obmetra.crazymusic.presentation.activity.VideoPlayerActivity;
import com.obmetra.crazymusic.presentation.fragment.JapanRankingFragment;
import com.obmetra.crazymusic.presentation.fragment.KoreaRankingFragment;
import com.obmetra.crazymusic.presentation.fragment.WesternRankingFragment;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The qualifiers fix the screen size and density. row() reaches rows through getChildAt, which
 * only covers rows that are laid out, so the screen height decides which row indices the tests can
 * reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RankingTest {
    /**
     * Started anew in every setUp and stopped in tearDown.
     * aFailedRefreshEmptiesEachChartAndShowsTheMessage also stops it part way through to make
     * requests fail.
     */
    private LocalServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        // These are static fields, so values set by an earlier test in the same JVM would carry
        // into this launch unless they are reset here.
        AppConfig2.currentVideoId = null;
        AppConfig2.useYoutubePlayer = false;
        server = LocalServer.start();
        server.pointAppAt();
        Host.bindServices();
        main = Host.launch(Robolectric.buildActivity(SplashActivity.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the root view of the first attached fragment of the given type. The AssertionError
     * names the missing class, so a chart that is not attached fails here instead of as a
     * NullPointerException later.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Once a ListView has header views it wraps its adapter, and the wrapped count includes those
     * headers. With one header and 21 adapter items, this gives 20 songs.
     */
    private static int songs(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static View row(ListView list, int index) {
        // getChildAt only indexes visible children, counted from the first visible position. With
        // one header and the list at the top, song index 1 maps to child 2. A row that is scrolled
        // off screen comes back as null.
        return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Taps the item of the shown bottom sheet, as a user does. */
    private static void choose(int itemId) {
        // Assumes the latest dialog is a BottomSheet, so any other dialog fails the cast. The item
        // is found by its MenuItem id, not by its position in the grid.
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView grid = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof android.view.MenuItem && ((android.view.MenuItem) item).getItemId() == itemId) {
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                // Waits up to 2 s for the sheet to close so the next step sees the action's
                // result. The return value is ignored, so a sheet that stays open does not fail
                // here.
                Host.waitUntil(() -> !sheet.isShowing(), 2000);
                return;
            }
        }
        throw new AssertionError("no such item in the sheet");
    }

    @Test
    public void theJapanChartLoadsPagesRefreshesAndActsOnRows() {
        View jp = page(JapanRankingFragment.class);
        ListView list = jp.findViewById(R.id.swipemenu_listview);
        SmartRefreshLayout refresh = jp.findViewById(R.id.swipemenu_recyclerview_refreshlayout);
        // The first page holds 20 songs. Waits up to 10 s.
        assertTrue(Host.waitUntil(() -> songs(list) == 20, 10000));
        assertEquals("Sakura Drop - Umi no Koe",
                ((TextView) row(list, 0).findViewById(R.id.cell_videolist_textview_title)).getText().toString());
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.cell_videolist_textview_ranking)).getText().toString());
        ImageView top = jp.findViewById(R.id.header_rankinglist_imageview_thumb1);
        // The header thumbnail counts as loaded once its drawable has become a BitmapDrawable.
        assertTrue(Host.waitUntil(() -> top.getDrawable() instanceof BitmapDrawable, 10000));

        // The Korean chart loads at the same time, so its list is checked while the Japanese one
        // stays on its first page.
        ListView kr = page(KoreaRankingFragment.class).findViewById(R.id.swipemenu_listview);
        assertTrue(Host.waitUntil(() -> songs(kr) == 20, 10000));
        assertEquals("Hana & Jin - Run Away", ((Song) kr.getAdapter().getItem(1)).title);

        // autoLoadMore returns true when the layout starts a load. The second page takes the count
        // from 20 to 34.
        assertTrue(refresh.autoLoadMore());
        assertTrue(Host.waitUntil(() -> songs(list) == 34, 10000));
        // Adapter positions include the header at position 0, so position 34 holds the last of the
        // 34 songs.
        assertEquals("Tsukimi Band - Yuugure Melody", ((Song) list.getAdapter().getItem(34)).title);
        // The condition never holds, so this only pauses for 300 ms and lets the load-more settle
        // before the refresh starts.
        Host.waitUntil(() -> false, 300);
        assertTrue(refresh.autoRefresh());
        // A refresh replaces the list rather than appending to it, so the count goes back from 34
        // to the first page's 20.
        assertTrue(Host.waitUntil(() -> songs(list) == 20, 10000));

        // Tapping the second row sends index 1 together with all 20 songs, not only the tapped
        // one.
        row(list, 1).findViewById(R.id.cell_videolist_layout_top).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        Bundle data = play.getBundleExtra("INTENT_KEY_BUNDLE_DATA");
        assertEquals(1, data.getInt("INTENT_KEY_INDEX"));
        ArrayList<Song> played = data.getParcelableArrayList("INTENT_KEY_ARRAY_LIST");
        assertEquals(20, played.size());

        // The more button opens a bottom sheet. Choosing favourites confirms with a toast instead
        // of starting an activity.
        row(list, 0).findViewById(R.id.cell_videolist_layout_more).performClick();
        choose(R.id.menu_addto_faovite);
        assertEquals(main.getString(R.string.success_addvideo_tofavorite), ShadowToast.getTextOfLatestToast());
        // The sheet has to be opened again because choose waits for it to close after each action.
        row(list, 0).findViewById(R.id.cell_videolist_layout_more).performClick();
        choose(R.id.menu_addto_playlist);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), add.getComponent().getClassName());
        // The playlist screen receives the tapped song itself as a parcelable extra.
        assertEquals("QTuvqCdmPG0", ((Song) add.getParcelableExtra("INTENT_KEY_DATA_OBJECT")).video_id);
    }

    @Test
    public void theChartsFollowDownloadChangesOnceAndOnlyWhileShown() {
        ListView kr = page(KoreaRankingFragment.class).findViewById(R.id.swipemenu_listview);
        ListView us = page(WesternRankingFragment.class).findViewById(R.id.swipemenu_listview);
        assertTrue(Host.waitUntil(() -> songs(kr) == 20 && songs(us) == 8, 10000));
        // Counts onChanged calls per adapter: slot 0 is the Korean chart, slot 1 the Western
        // chart.
        int[] redrawn = new int[2];
        kr.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0]++;
            }
        });
        us.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[1]++;
            }
        });
        Intent changed = new Intent("BROADCAST_CHANGED_DOWNLOADSTATE");
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        // The activity is paused and the main looper drained before the broadcast, so the pause
        // has taken effect. A broadcast that arrives while paused must redraw neither list.
        instrumentation.callActivityOnPause(main);
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(main).sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {0, 0}, redrawn);

        // Resuming, pausing and resuming again checks that a second resume does not register the
        // receiver twice. If it did, one broadcast would give two changes per list.
        instrumentation.callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared because the resumes themselves may notify the adapters. Only the broadcast's
        // effect is counted after this.
        redrawn[0] = redrawn[1] = 0;
        LocalBroadcastManager.getInstance(main).sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {1, 1}, redrawn);
    }

    @Test
    public void aFailedRefreshEmptiesEachChartAndShowsTheMessage() {
        ListView jp = page(JapanRankingFragment.class).findViewById(R.id.swipemenu_listview);
        ListView kr = page(KoreaRankingFragment.class).findViewById(R.id.swipemenu_listview);
        ListView us = page(WesternRankingFragment.class).findViewById(R.id.swipemenu_listview);
        assertTrue(Host.waitUntil(() -> songs(jp) == 20 && songs(kr) == 20 && songs(us) == 8, 10000));
        // Pauses 300 ms so the first loads have settled before the server goes away.
        Host.waitUntil(() -> false, 300);
        // With the server stopped, every chart's refresh request fails.
        server.stop();
        for (ListView list : new ListView[] {jp, kr, us}) {
            // The count is taken before each refresh so the wait below needs a new toast for this
            // chart, not one left over from the previous chart.
            int toasts = ShadowToast.shownToastCount();
            // The ListView's direct parent is the SmartRefreshLayout, so the cast reaches the
            // refresh control.
            assertTrue(((SmartRefreshLayout) list.getParent()).autoRefresh());
            // The user scrolls on while the refresh runs.
            list.scrollListBy(list.getHeight());
            assertTrue(Host.waitUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
            assertEquals(main.getString(R.string.connect_network_failure), ShadowToast.getTextOfLatestToast());
            Host.waitUntil(() -> false, 300);
            // A failed refresh clears the songs rather than keeping the old page, and afterwards
            // only the header rows remain as children.
            assertEquals(0, songs(list));
            assertEquals(list.getHeaderViewsCount(), list.getChildCount());
        }
    }

    @Test
    public void theWesternChartShowsTheSearchResultsByViews() {
        ListView list = page(WesternRankingFragment.class).findViewById(R.id.swipemenu_listview);
        // The Western chart shows 8 songs, read from positions 1 to 8 because position 0 is the
        // header.
        assertTrue(Host.waitUntil(() -> songs(list) == 8, 10000));
        for (int i = 1; i <= 8; i++) {
            Song song = (Song) list.getAdapter().getItem(i);
            // The title doubles as the assertion message, so a failure shows which song did not
            // match.
            assertTrue(song.title, song.title.toLowerCase().contains("midnight"));
        }
        assertEquals("Max Hollow - Dancing at Midnight", ((Song) list.getAdapter().getItem(1)).title);
        assertEquals("Rivers & Glass - After Midnight", ((Song) list.getAdapter().getItem(8)).title);
        assertEquals(main.getString(R.string.western100),
                ((TextView) page(WesternRankingFragment.class).findViewById(R.id.header_rankinglist_textview_title)).getText().toString());
    }

    @Test
    public void aFailedNextPageKeepsTheListAndShowsTheMessage() {
        View jp = page(JapanRankingFragment.class);
        ListView list = jp.findViewById(R.id.swipemenu_listview);
        assertTrue(Host.waitUntil(() -> songs(list) == 20, 10000));
        // A playlist id the server does not know makes the next-page request fail, while the 20
        // songs already shown come from the earlier load.
        AppConfig2.jaPlaylistId = "PLnoSuchPlaylist";
        assertTrue(((SmartRefreshLayout) jp.findViewById(R.id.swipemenu_recyclerview_refreshlayout)).autoLoadMore());
        assertTrue(Host.waitUntil(() -> main.getString(R.string.connect_network_failure).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A failed load-more keeps the songs already shown, unlike a failed refresh, which empties
        // the list.
        assertEquals(20, songs(list));
    }
}
