package com.obmetra.crazymusic.presentation;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.AppUtils;
import com.obmetra.crazymusic.data.DatabaseHelper;
import com.obmetra.crazymusic.localserver.Host;
import com.obmetra.crazymusic.localserver.LocalServer;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;
import com.obmetra.crazymusic.settings.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private LocalServer server;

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
    public void launchReachesMainWithTheServersGenres() {
        MainActivity main = Host.launch(Robolectric.buildActivity(SplashActivity.class));

        assertNotNull(main);
        assertEquals(5, ((ViewPager) main.findViewById(R.id.activity_main_pager)).getAdapter().getCount());
        DatabaseHelper db = new DatabaseHelper(main);
        assertEquals(2, db.countRows("SELECT * FROM t_category WHERE f_country='jp'"));
        assertEquals(2, db.countRows("SELECT * FROM t_category WHERE f_country='us'"));
    }

    @Test
    public void unreachableServerUsesTheDataOfAnEarlierStartOrOffersARetry() {
        ApiUrls.backendUrl = "http://127.0.0.1:9/";
        assertTrue(shows(Robolectric.buildActivity(SplashActivity.class), R.string.connect_server_failure));

        server.pointAppAt();
        assertNotNull(Host.launch(Robolectric.buildActivity(SplashActivity.class)));
        ApiUrls.backendUrl = "http://127.0.0.1:9/";
        assertNotNull(Host.launch(Robolectric.buildActivity(SplashActivity.class)));
    }

    @Test
    public void aBlockedDeviceGetsTheAuthenticationError() {
        server.setBlocked(new AppUtils(RuntimeEnvironment.getApplication()).getDeviceId2(), true);
        assertTrue(shows(Robolectric.buildActivity(SplashActivity.class), R.string.authentication_fail));
    }

    /** Whether the splash comes to show the message, staying where it is. */
    private static boolean shows(ActivityController<SplashActivity> splash, int message) {
        Activity activity = splash.setup().get();
        List<String> texts = new ArrayList<>();
        return Host.waitUntil(() -> {
            texts.clear();
            Host.visibleTexts(activity.getWindow().getDecorView(), texts);
            return texts.contains(activity.getString(message));
        }, 15000) && Host.nextStartedActivity(activity, 0) == null;
    }
}
