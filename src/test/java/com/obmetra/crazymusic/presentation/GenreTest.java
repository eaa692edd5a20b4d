/*
 * Drives the genre flow end to end under Robolectric against a LocalServer. The splash screen
 * hands over to MainActivity, the bottom bar moves to its second tab, and both category grids are
 * read back cell by cell. Tapping the first Japanese genre starts LVideoListActivity, which the
 * test builds from the captured intent. The test then loads songs page by page, opens a row's
 * menu, starts the player with the whole list, turns on shuffle, and refreshes with the server
 * stopped. A second test repeats the grid check under the Japanese locale.
 */
package com.obmetra.crazymusic.presentation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.cocosw.bottomsheet.BottomSheet;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.localserver.Host;
import com.obmetra.crazymusic.localserver.LocalServer;
import com.obmetra.crazymusic.presentation.activity.LVideoListActivity;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;
import com.obmetra.crazymusic.presentation.activity.VideoPlayerActivity;
import com.obmetra.crazymusic.presentation.fragment.JapanCategoryFragment;
import com.obmetra.crazymusic.presentation.fragment.WesternCategoryFragment;
import com.obmetra.crazymusic.presentation.model2.PlaylistInfo;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.obmetra.crazymusic.settings.AppEnums;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fixed w360dp-h640dp-xhdpi screen decides how many cells and rows are laid out as child
 * views, and cells() and the row lookups only see laid-out children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GenreTest {
    private LocalServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        // These static fields outlive a single test, so they are reset before launch. A leftover
        // video id or YouTube switch would change which player the taps start, and NONE makes the
        // later SHUFFLE check meaningful.
        AppConfig2.currentVideoId = null;
        AppConfig2.useYoutubePlayer = false;
        AppConfig2.repeatMode = AppEnums.RepeatMode.NONE.ordinal();
        // The server is started and the app pointed at it before any screen launches, so every
        // request made while launching goes to it.
        server = LocalServer.start();
        server.pointAppAt();
        Host.bindServices();
        // After launch, the bottom bar is set to index 1, the tab whose fragments grid() looks
        // for; the short wait after it lets that switch settle.
        main = Host.launch(Robolectric.buildActivity(SplashActivity.class));
        ((AHBottomNavigation) main.findViewById(R.id.activity_main_bottombar)).setCurrentItem(1);
        Host.waitUntil(() -> false, 300);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the swipe-menu RecyclerView of the first attached fragment of the given type. If
     * none is attached, for example after a wrong tab index, the AssertionError names the missing
     * class.
     */
    private RecyclerView grid(Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.swipemenu_recyclerview);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Each cell's name and song count. */
    private static List<String> cells(RecyclerView grid) {
        // Only laid-out children are read, so cells scrolled off screen are left out. Title and
        // count are joined with one space, so "Anime" and "24 songs" give "Anime 24 songs".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            out.add(((TextView) cell.findViewById(R.id.cell_categorylist_textview_title)).getText() + " "
                    + ((TextView) cell.findViewById(R.id.cell_categorylist_textview_songcnt)).getText());
        }
        return out;
    }

    /**
     * The ListView's adapter count includes its header views, so they are subtracted. With one
     * header and 21 adapter items this gives 20 songs.
     */
    private static int songs(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void aTappedGenreListsItsSongsPageByPage() {
        RecyclerView jp = grid(JapanCategoryFragment.class);
        assertEquals("[Anime 24 songs, Rock 14 songs]", cells(jp).toString());
        assertEquals(2, grid(WesternCategoryFragment.class).getAdapter().getItemCount());

        // Position 0 is the Anime cell, the first in the list just asserted. Robolectric only
        // records the activity the click starts, so the next line reads it from the shadow.
        jp.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cell_categorylist_layout_top).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LVideoListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("PLjpAnime5NcC2pd6pJNK2UPREpTdXZHEL", ((PlaylistInfo) open.getSerializableExtra("INTENT_KEY_DATA_OBJECT")).playlist_id);

        // The genre screen is built by hand from the captured intent, because a started activity
        // is recorded and never run.
        LVideoListActivity genre = Robolectric.buildActivity(LVideoListActivity.class, open).setup().visible().get();
        ListView list = genre.findViewById(R.id.behavior_listview);
        // The first page holds 20 of the 24 songs, while the header already shows the full count.
        assertTrue(Host.waitUntil(() -> songs(list) == 20, 10000));
        assertEquals("Anime", ((TextView) genre.findViewById(R.id.header_videolist_textview_name)).getText().toString());
        assertEquals("24 songs", ((TextView) genre.findViewById(R.id.header_videolist_textview_count)).getText().toString());
        ImageView top = genre.findViewById(R.id.header_videolist_imageview_thumb1);
        assertTrue(Host.waitUntil(() -> top.getDrawable() instanceof BitmapDrawable, 10000));

        SmartRefreshLayout refresh = genre.findViewById(R.id.behavior_listview_refreshlayout);
        // autoLoadMore fetches the next page: 20 plus the remaining 4 gives 24. The last song sits
        // at adapter position headers + 23.
        assertTrue(refresh.autoLoadMore());
        assertTrue(Host.waitUntil(() -> songs(list) == 24, 10000));
        assertEquals("WRd8oSJ_lNz", ((Song) list.getAdapter().getItem(list.getHeaderViewsCount() + 23)).video_id);

        // The first song's adapter position, just past the headers, becomes a child index by
        // subtracting the first visible position, because getChildAt counts only rows on screen.
        View firstRow = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        firstRow.findViewById(R.id.cell_videolist_layout_more).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheet);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        firstRow.findViewById(R.id.cell_videolist_layout_top).performClick();
        Intent play = shadowOf(genre).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the whole loaded list, all 24 songs, not only the rows on screen.
        assertEquals(24, play.getBundleExtra("INTENT_KEY_BUNDLE_DATA").getParcelableArrayList("INTENT_KEY_ARRAY_LIST").size());

        genre.findViewById(R.id.header_videolist_textview_shuffleplay).performClick();
        assertEquals(AppEnums.RepeatMode.SHUFFLE.ordinal(), AppConfig2.repeatMode);
        // Shuffle both sets the static repeat mode and starts the player at index 0.
        assertEquals(0, shadowOf(genre).getNextStartedActivity().getBundleExtra("INTENT_KEY_BUNDLE_DATA").getInt("INTENT_KEY_INDEX"));

        // A refresh with the server out of reach drops the songs, and the list shows no rows for them.
        server.stop();
        Host.waitUntil(() -> false, 300);
        assertTrue(refresh.autoRefresh());
        // getChildCount counts every child view, headers included, so this holds only once the
        // list shows nothing at all.
        assertTrue(Host.waitUntil(() -> list.getChildCount() == 0, 5000));

        // Back from the genre screen starts MainActivity and finishes the genre screen.
        genre.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(genre).getNextStartedActivity().getComponent().getClassName());
        assertTrue(genre.isFinishing());
    }

    @Test
    @Config(qualifiers = "ja")
    public void aJapaneseLocaleShowsTheJapaneseNames() {
        // The ja qualifier switches resources, so both the genre names and the song-count suffix
        // are localized for the same server data.
        assertEquals("[アニメ 24曲, ロック 14曲]", cells(grid(JapanCategoryFragment.class)).toString());
    }
}
