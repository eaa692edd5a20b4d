/*
 * Starts the app from SplashActivity under Robolectric against a local server and checks where
 * each start ends: MainActivity with the server's genres saved, a failure message with nothing
 * opened, the guide and version dialogs, or nothing at all once the splash is left. A new
 * LocalServer is started and pointed at in setUp and stopped in tearDown, so setConfig and
 * setBlocked touch one test only. Tests cut the backend by assigning ApiUrls.backendUrl an address
 * with no server and restore it with pointAppAt.
 */
package com.obmetra.crazymusic.presentation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.AppUtils;
import com.obmetra.crazymusic.data.DatabaseHelper;
import com.obmetra.crazymusic.localserver.Host;
import com.obmetra.crazymusic.localserver.LocalServer;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;
import com.obmetra.crazymusic.settings.ApiUrls;
import com.obmetra.crazymusic.settings.AppConfig2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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
        // Two rows each for jp and us show that the server's config reached t_category before
        // MainActivity opened.
        assertEquals(2, db.countRows("SELECT * FROM t_category WHERE f_country='jp'"));
        assertEquals(2, db.countRows("SELECT * FROM t_category WHERE f_country='us'"));
    }

    @Test
    public void unreachableServerUsesTheDataOfAnEarlierStartOrOffersARetry() {
        // On this first start nothing has been saved yet, so an unreachable backend must end on
        // connect_server_failure.
        ApiUrls.backendUrl = "http://127.0.0.1:9/";
        assertTrue(shows(Robolectric.buildActivity(SplashActivity.class), R.string.connect_server_failure));

        server.pointAppAt();
        assertNotNull(Host.launch(Robolectric.buildActivity(SplashActivity.class)));
        // After one successful start the same unreachable address still reaches MainActivity, so
        // the saved data takes the server's place.
        ApiUrls.backendUrl = "http://127.0.0.1:9/";
        assertNotNull(Host.launch(Robolectric.buildActivity(SplashActivity.class)));
    }

    @Test
    public void withoutNetworkTheSplashOffersARetryAndOpensNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, which must give
        // connect_network_failure rather than the server message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        assertTrue(shows(splash, R.string.connect_network_failure));
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(splash.get().getWindow().getDecorView(), texts);
        assertTrue(texts.contains(splash.get().getString(R.string.retry)));
    }

    @Test
    public void theMainScreenShowsTheGuideOncePromptsForANewVersionAndAsksBeforeLeaving() {
        MainActivity main = Host.launch(Robolectric.buildActivity(SplashActivity.class));
        // The first start shows exactly one alert, titled "New app"; the server's default config
        // brings no update prompt.
        assertEquals(Arrays.asList("New app"), dialogTitles());

        // reset empties the shown-dialog list, so the next check sees only the second start's
        // dialogs, in which the guide does not come back.
        ShadowDialog.reset();
        server.setConfig("current_version", "1.1.0");
        main = Host.launch(Robolectric.buildActivity(SplashActivity.class));
        assertEquals(Arrays.asList(main.getString(R.string.version_update_title)), dialogTitles());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.app_exit), shadowOf(exit).getMessage().toString());
        // The negative answer must dismiss the dialog and leave the activity running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void leavingTheSplashWhileItsDeviceIsCheckedEndsQuietlyWhenTheBackendFails() throws InterruptedException {
        // Cleared so the waits below see only the values this launch sets.
        AppConfig2.ip = "";
        AppConfig2.connected = false;
        // Only create is run, so the splash's work advances just as far as the looper tasks run
        // below.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        // The config has been asked for once the location is known; the device check after it fails.
        runTasksUntil(() -> !AppConfig2.ip.isEmpty());
        // Running one task at a time lets this switch fall between the config request and the
        // device check.
        ApiUrls.backendUrl = "http://127.0.0.1:9/";
        runTasksUntil(() -> AppConfig2.connected);

        splash.get().onBackPressed();
        splash.destroy();
        // A condition that never holds turns this into a plain wait for the whole timeout.
        Host.waitUntil(() -> false, 2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** Runs the main looper's tasks one at a time, as they come, until the condition holds. */
    private static void runTasksUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            // An idle looper means the next task still has to come from another thread, so the
            // loop sleeps briefly instead of spinning.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** The titles of the alert dialogs shown so far. */
    private static List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
            }
        }
        return titles;
    }

    @Test
    public void aBlockedDeviceGetsTheAuthenticationError() {
        // Blocking the device id the app reports must end the splash on authentication_fail.
        server.setBlocked(new AppUtils(RuntimeEnvironment.getApplication()).getDeviceId(), true);
        assertTrue(shows(Robolectric.buildActivity(SplashActivity.class), R.string.authentication_fail));
    }

    /** Whether the splash comes to show the message, staying where it is. */
    private static boolean shows(ActivityController<SplashActivity> splash, int message) {
        // setup brings the activity to visible, so its view tree can be searched.
        Activity activity = splash.setup().get();
        List<String> texts = new ArrayList<>();
        boolean shown = Host.waitUntil(() -> {
            texts.clear();
            Host.visibleTexts(activity.getWindow().getDecorView(), texts);
            return texts.contains(activity.getString(message));
        }, 15000);
        // Past the splash delay, nothing may have been opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The message must have appeared and no activity have been started within one more second.
        return shown && Host.nextStartedActivity(activity, 1000) == null;
    }
}
