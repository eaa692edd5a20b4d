package com.obmetra.crazymusic.presentation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.AppUtils;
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSleepTimerCountsDownAndAtZeroSendsThePauseBroadcast() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("BRAOADCAST_REACH_SLEEPTIME"));
        openTab();
        String none = main.getResources().getStringArray(R.array.array_sleeptime_string)[6];
        assertEquals(none, text(R.id.fragment_setting_textview_sleeptime));

        tab.findViewById(R.id.fragment_setting_layout_sleeptime).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        confirmLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("13m 58s", text(R.id.fragment_setting_textview_sleeptime));

        tab.findViewById(R.id.fragment_setting_layout_sleeptime).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals(none, text(R.id.fragment_setting_textview_sleeptime));
        assertEquals(1, received.size());
    }

    @Test
    public void clearingTheCacheEmptiesItsFolderAndUpdatesTheLabel() throws Exception {
        File dir = new File(main.getCacheDir(), "images");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cover.png"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        openTab();
        assertTrue(text(R.id.fragment_setting_textview_cachecapacity).endsWith("MB"));

        tab.findViewById(R.id.fragment_setting_layout_clearcache).performClick();
        confirmLatestDialog();

        assertEquals(0, new AppUtils(main).folderSize(main.getCacheDir()));
        assertTrue(dir.isDirectory());
        assertEquals("0.0KB", text(R.id.fragment_setting_textview_cachecapacity));
        assertEquals(main.getString(R.string.success_clear_cache), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDownloadCountComesFromTheBackendAndAWatchedAdAddsCredit() {
        String device = new AppUtils(main).getDeviceId2();
        server.setRemain(device, 2);
        openTab();
        String remain2 = main.getString(R.string.remain) + " 2" + main.getString(R.string.count);
        assertTrue(Host.waitUntil(() -> text(R.id.fragment_setting_textview_remaindownloadcnt).equals(remain2), 10000));

        jp.maio.sdk.android.b_2.adReady = false;
        tab.findViewById(R.id.fragment_setting_textview_getdownloadcnt).performClick();
        assertEquals(main.getString(R.string.failure_load_maio_advertisement), ShadowToast.getTextOfLatestToast());

        jp.maio.sdk.android.b_2.adReady = true;
        tab.findViewById(R.id.fragment_setting_textview_getdownloadcnt).performClick();
        String remain5 = main.getString(R.string.remain) + " 5" + main.getString(R.string.count);
        assertTrue(Host.waitUntil(() -> text(R.id.fragment_setting_textview_remaindownloadcnt).equals(remain5), 10000));
        assertEquals(5, server.remain(device));
    }
}
