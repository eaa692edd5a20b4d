/*
 * Robolectric tests drive the search tab against a local server. setUp launches the main activity,
 * switches the bottom bar to item 2, and keeps the SearchFragment's view, its SearchView and its
 * result list for the tests. The tests cover typed suggestions, submitted queries with paging, a
 * second query sent while one is loading, download-state broadcasts, the no-result panel and
 * network failure. The last test serves one fixed reply from a separate HttpServer and calls
 * RemoteListLoader directly to check how suggestions are parsed. Unlike the charts, this list has
 * no header, so adapter positions start at 0.
 */
package com.obmetra.crazymusic.presentation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.RemoteListLoader;
import com.obmetra.crazymusic.localserver.Host;
import com.obmetra.crazymusic.localserver.LocalServer;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;
import com.obmetra.crazymusic.presentation.fragment.SearchFragment;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.ApiUrls;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private LocalServer server;
    private MainActivity main;
    private View tab;
    private SearchView searchView;
    private ListView list;

    @Before
    public void setUp() {
        server = LocalServer.start();
        server.pointAppAt();
        Host.bindServices();
        main = Host.launch(Robolectric.buildActivity(SplashActivity.class));
        ((AHBottomNavigation) main.findViewById(R.id.activity_main_bottombar)).setCurrentItem(2);
        // Keeps the last SearchFragment found. If there is none, tab stays null and setUp fails at
        // the findViewById below.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                tab = f.getView();
            }
        }
        searchView = tab.findViewById(R.id.auto_searchview);
        list = tab.findViewById(R.id.swipemenu_listview);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedTextGivesSuggestionsAndATappedOneShowsItsSongs() {
        // Passing false only types the text without submitting it. After 300 ms a one-letter query
        // still has no suggestion cursor.
        searchView.setQuery("m", false);
        Host.waitUntil(() -> false, 300);
        assertNull(searchView.getSuggestionsAdapter().getCursor());

        searchView.setQuery("midnight r", false);
        assertTrue(Host.waitUntil(() -> searchView.getSuggestionsAdapter().getCount() > 0, 10000));
        List<String> suggestions = new ArrayList<>();
        // Column 1 of the suggestion cursor holds the text shown. The expected list below pins it
        // to the single match.
        for (int i = 0; i < searchView.getSuggestionsAdapter().getCount(); i++) {
            searchView.getSuggestionsAdapter().getCursor().moveToPosition(i);
            suggestions.add(searchView.getSuggestionsAdapter().getCursor().getString(1));
        }
        assertEquals("[Jenna Ray - Midnight Rain]", suggestions.toString());

        SearchView.SearchAutoComplete text = searchView.findViewById(R.id.search_src_text);
        // Calls the dropdown's item listener directly with position 0, as a tap on the first
        // suggestion. This puts the suggestion into the query and starts the search for it.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Jenna Ray - Midnight Rain", searchView.getQuery().toString());
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() > 0, 10000));
        assertEquals("uzRjzAvlApE", ((Song) list.getAdapter().getItem(0)).video_id);
        // The no-result panel stays hidden while there are results.
        assertEquals(View.GONE, tab.findViewById(R.id.notify_layout_top).getVisibility());
    }

    @Test
    public void aSubmittedQueryPagesThroughItsMatches() {
        SmartRefreshLayout refresh = tab.findViewById(R.id.swipemenu_recyclerview_refreshlayout);
        // Submits a query with spaces around the text. The first page brings 20 matches and one
        // load-more brings 31, all containing the letters between the spaces.
        searchView.setQuery(" an ", true);
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 20, 10000));
        assertTrue(refresh.autoLoadMore());
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 31, 10000));
        for (int i = 0; i < 31; i++) {
            assertTrue(((Song) list.getAdapter().getItem(i)).title.toLowerCase().contains("an"));
        }
        // Once the first load-more has finished, another pull asks for no further page.
        assertTrue(Host.waitUntil(refresh::autoLoadMore, 5000));
        // Gives any further page a full second to arrive, so the count check below would see it.
        Host.waitUntil(() -> false, 1000);
        assertEquals(31, list.getAdapter().getCount());
    }

    @Test
    public void aNewQueryWhileOneIsLoadingShowsOnlyItsOwnMatches() {
        // The second query is submitted before the first has loaded. After a second's wait only
        // the 8 matches of the later query may be in the list, so a reply for the earlier query
        // that arrives late must not be shown.
        searchView.setQuery(" an ", true);
        searchView.setQuery("midnight", true);
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() > 0, 10000));
        Host.waitUntil(() -> false, 1000);
        assertEquals(8, list.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            assertTrue(((Song) list.getAdapter().getItem(i)).title.toLowerCase().contains("midnight"));
        }
    }

    @Test
    public void theResultsFollowDownloadChangesOnceAndOnlyWhileShown() {
        searchView.setQuery("midnight", true);
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 8, 10000));
        // Counts onChanged calls on the result adapter while the activity is paused and after it
        // resumes.
        int[] redrawn = new int[1];
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0]++;
            }
        });
        Intent changed = new Intent("BROADCAST_CHANGED_DOWNLOADSTATE");
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(main);
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(main).sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, redrawn[0]);

        // Resuming, pausing and resuming again checks that the receiver is registered once.
        // Otherwise one broadcast would redraw twice.
        instrumentation.callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        redrawn[0] = 0;
        LocalBroadcastManager.getInstance(main).sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, redrawn[0]);
    }

    @Test
    public void aQueryWithoutMatchShowsTheNoResultPanelAndAFailureTheNetworkMessage() {
        // A query of blanks gives neither results nor the no-result panel after a second.
        searchView.setQuery("   ", true);
        Host.waitUntil(() -> false, 1000);
        assertEquals(View.GONE, tab.findViewById(R.id.notify_layout_top).getVisibility());
        assertEquals(0, list.getAdapter().getCount());

        // A query that matches nothing shows the no-result panel and leaves the list empty.
        searchView.setQuery("no such song", true);
        assertTrue(Host.waitUntil(() -> tab.findViewById(R.id.notify_layout_top).getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, list.getAdapter().getCount());

        // With the server gone, submitting a query ends in the network-failure toast.
        server.stop();
        searchView.setQuery("midnight", true);
        assertTrue(Host.waitUntil(() -> main.getString(R.string.connect_network_failure).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void aBlankLineAfterTheSuggestionsStillGivesThem() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the URL is built.
        HttpServer blankLine = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        blankLine.createContext("/", exchange -> {
            // The reply is the suggestion JSON followed by two newlines. The loader must still
            // return the one name from it.
            byte[] body = "[\"mid\",[[\"Jenna Ray - Midnight Rain\",0]],{}]\n\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        blankLine.start();
        // suggestUrl is static, so it is saved here and restored in finally. Otherwise later tests
        // would call a server that has already been stopped.
        String suggestUrl = ApiUrls.suggestUrl;
        ApiUrls.suggestUrl = "http://127.0.0.1:" + blankLine.getAddress().getPort() + "/complete/search?q=";
        try {
            // Calls the loader directly, without the SearchView, so only the parsing of the reply
            // is checked.
            assertEquals(Arrays.asList("Jenna Ray - Midnight Rain"), new RemoteListLoader(main, "mid").fetchSongList());
        } finally {
            ApiUrls.suggestUrl = suggestUrl;
            blankLine.stop(0);
        }
    }
}
