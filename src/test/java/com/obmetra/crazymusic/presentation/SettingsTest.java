/*
 * Robolectric tests drive the settings tab of the main activity against a local server. setUp
 * keeps the SettingFragment's view, which already exists at launch. openTab selects bottom-bar
 * item 4 so that view is shown, text reads one of its labels, and confirmLatestDialog presses a
 * dialog's positive button and runs the work it posts. The tests step the main looper's clock to
 * check the sleep timer, and they check clearing the cache, download credit kept on the server,
 * the background-play preference, the support, privacy and share intents, and the version label.
 */
package com.obmetra.crazymusic.presentation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.AppUtils;
import com.obmetra.crazymusic.data.Preferences;
import com.obmetra.crazymusic.localserver.Host;
import com.obmetra.crazymusic.localserver.LocalServer;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;
import com.obmetra.crazymusic.presentation.fragment.SettingFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private LocalServer server;
    private MainActivity main;
    private View tab;

    @Before
    public void setUp() {
        server = LocalServer.start();
        server.pointAppAt();
        Host.bindServices();
        main = Host.launch(Robolectric.buildActivity(SplashActivity.class));
        // The fragment is looked up before its tab is selected. Tests call openTab before touching
        // the view.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                tab = f.getView();
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openTab() {
        ((AHBottomNavigation) main.findViewById(R.id.activity_main_bottombar)).setCurrentItem(4);
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private void confirmLatestDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button click posted to the main thread, so its result is
        // visible when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSleepTimerCountsDownAndAtZeroSendsThePauseBroadcast() {
        // Collects every sleep-time broadcast. The filter's action must match the app's string
        // character for character, or nothing is received.
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("BRAOADCAST_REACH_SLEEPTIME"));
        openTab();
        // Entry 6 of the sleep-time array is the label shown while no timer runs.
        String none = main.getResources().getStringArray(R.array.array_sleeptime_string)[6];
        assertEquals(none, text(R.id.fragment_setting_textview_sleeptime));

        tab.findViewById(R.id.fragment_setting_layout_sleeptime).performClick();
        // Picks entry 0 and confirms it, which starts the countdown.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        confirmLatestDialog();
        // idleFor moves the looper clock forward 61 seconds without real waiting, so the countdown
        // label advances as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("13m 58s", text(R.id.fragment_setting_textview_sleeptime));

        tab.findViewById(R.id.fragment_setting_layout_sleeptime).performClick();
        // Picks another entry but cancels the dialog. The countdown that is already running must
        // carry on unchanged.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Fourteen more minutes take the timer past zero. The label goes back to the no-timer
        // text, and exactly one pause broadcast has been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals(none, text(R.id.fragment_setting_textview_sleeptime));
        assertEquals(1, received.size());
    }

    @Test
    public void confirmingTheSleepDialogUnchangedKeepsTheShownChoice() {
        openTab();
        String none = main.getResources().getStringArray(R.array.array_sleeptime_string)[6];
        tab.findViewById(R.id.fragment_setting_layout_sleeptime).performClick();
        // Confirming the dialog without choosing anything keeps the no-timer label and starts no
        // countdown.
        confirmLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(none, text(R.id.fragment_setting_textview_sleeptime));

        tab.findViewById(R.id.fragment_setting_layout_sleeptime).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After a cancelled choice, opening and confirming again must still find no timer. The
        // cancelled entry is not kept as the dialog's selection.
        tab.findViewById(R.id.fragment_setting_layout_sleeptime).performClick();
        confirmLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(none, text(R.id.fragment_setting_textview_sleeptime));
    }

    @Test
    public void clearingTheCacheEmptiesItsFolderAndUpdatesTheLabel() throws Exception {
        // Writes 3 MB of zeroes into an images folder in the cache so the capacity label shows a
        // size in megabytes.
        File dir = new File(main.getCacheDir(), "images");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cover.png"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        // The charts' covers reach the image cache in the background; the clearing starts once
        // the cache has not changed for a second.
        long[] size = {-1, System.currentTimeMillis()};
        // size[0] holds the last cache size and size[1] the time it last changed. The condition
        // holds once the size has stayed the same for more than a second, and the wait gives up
        // after 15 s.
        Host.waitUntil(() -> {
            long now = new AppUtils(main).folderSize(main.getCacheDir());
            if (now != size[0]) {
                size[0] = now;
                size[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - size[1] > 1000;
        }, 15000);
        openTab();
        assertTrue(text(R.id.fragment_setting_textview_cachecapacity).endsWith("MB"));

        tab.findViewById(R.id.fragment_setting_layout_clearcache).performClick();
        confirmLatestDialog();

        // After confirming, the cache holds no bytes, but the images folder itself is still there.
        // Clearing deletes files and keeps folders.
        assertEquals(0, new AppUtils(main).folderSize(main.getCacheDir()));
        assertTrue(dir.isDirectory());
        assertEquals("0.0KB", text(R.id.fragment_setting_textview_cachecapacity));
        assertEquals(main.getString(R.string.success_clear_cache), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDownloadCountComesFromTheBackendAndAWatchedAdAddsCredit() {
        // Seeds the server with 2 downloads for this device's id. The label only shows the count
        // once the backend has answered.
        String device = new AppUtils(main).getDeviceId();
        server.setRemain(device, 2);
        openTab();
        String remain2 = main.getString(R.string.remain) + " 2" + main.getString(R.string.count);
        assertTrue(Host.waitUntil(() -> text(R.id.fragment_setting_textview_remaindownloadcnt).equals(remain2), 10000));

        // With the flag false, tapping the row shows the ad-load failure toast and adds no credit.
        jp.maio.sdk.android.b_2.adReady = false;
        tab.findViewById(R.id.fragment_setting_textview_getdownloadcnt).performClick();
        assertEquals(main.getString(R.string.failure_load_maio_advertisement), ShadowToast.getTextOfLatestToast());

        // With the flag true, the credit goes from 2 to 5, both in the label and in the server's
        // record for the device.
        jp.maio.sdk.android.b_2.adReady = true;
        tab.findViewById(R.id.fragment_setting_textview_getdownloadcnt).performClick();
        String remain5 = main.getString(R.string.remain) + " 5" + main.getString(R.string.count);
        assertTrue(Host.waitUntil(() -> text(R.id.fragment_setting_textview_remaindownloadcnt).equals(remain5), 10000));
        assertEquals(5, server.remain(device));
    }

    @Test
    public void theRowsSaveBackgroundPlayOpenMailAndThePolicyAndShowTheVersion() throws Exception {
        openTab();
        Switch bgPlay = tab.findViewById(R.id.fragment_setting_switch_bgplay);
        // Background play starts on, and each click writes the preference at once, without any
        // confirm step.
        assertTrue(bgPlay.isShown() && bgPlay.isChecked());
        bgPlay.performClick();
        assertFalse(new Preferences(main).getBoolean("PREF_KEY_BGPLAY_SETTING"));
        bgPlay.performClick();
        assertTrue(new Preferences(main).getBoolean("PREF_KEY_BGPLAY_SETTING"));

        tab.findViewById(R.id.fragment_setting_layout_support).performClick();
        // The support row starts a chooser that wraps a send intent addressed to the support
        // mailbox.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tab.findViewById(R.id.fragment_setting_layout_privacy).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        // The privacy row opens the policy page in a viewer.
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://example.com/privacy/en", policy.getDataString());

        // The version label shows the package's versionName.
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName,
                text(R.id.fragment_setting_textview_version));
    }

    @Test
    public void sharingOnTwitterNeedsTheTwitterAppAndMarksToday() {
        openTab();
        // Without an app that can take the share, the tap only shows a toast, starts no activity
        // and leaves the label empty.
        tab.findViewById(R.id.fragment_setting_layout_twittermain).performClick();
        assertEquals(main.getString(R.string.twitter_no_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", text(R.id.fragment_setting_textview_tweetlabel));

        // Registers a resolver entry for a send intent of any type, so the package manager reports
        // the Twitter app as installed.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        twitter.activityInfo.applicationInfo = new ApplicationInfo();
        twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), twitter);
        tab.findViewById(R.id.fragment_setting_layout_twittermain).performClick();
        // The share intent is read from the application's shadow, not from the activity's.
        Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://example.com/app"));

        // The user comes back from Twitter.
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        // Pausing and resuming the activity stands in for the user returning. The label is then
        // expected to show the only-today text.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.only_today), text(R.id.fragment_setting_textview_tweetlabel));
    }
}
