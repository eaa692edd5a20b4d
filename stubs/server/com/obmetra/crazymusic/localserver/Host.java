/*
 * Stands in for the Android system's part that Robolectric leaves to its caller: it binds the
 * background audio service, creates FileDownloader's in-process service and gives the disk free
 * space, hands the startService intents to these two services, runs the main looper while the app
 * waits on the network, and follows SplashActivity into MainActivity. Used by the start and by
 * the tests.
 */
package com.obmetra.crazymusic.localserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.obmetra.crazymusic.BackgroundAudioService;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Drives the app under Robolectric in place of the Android system. bindServices keeps the two
 * service instances in static fields. waitUntil steps the main looper and feeds those services
 * their queued start intents. nextStartedActivity and launch build on waitUntil to follow
 * SplashActivity into MainActivity.
 */
public final class Host
{
    private static BackgroundAudioService audioService;
    private static FileDownloadService downloadService;

    private Host() {}

    /** Binds the app's services as the system would. */
    public static void bindServices()
    {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        audioService = Robolectric.buildService(BackgroundAudioService.class).create().get();
        shadow.setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundAudioService.class), audioService.onBind(new Intent()));
        // FileDownloader's in-process service is not bound (its onBind gives null): it connects when
        // it is started. A connection left from an earlier run in this JVM ends with that run.
        FileDownloader.getImpl().unBindService();
        downloadService = Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().get();
        // It checks the free space before it writes; Robolectric's disk has none until it is given some.
        ShadowStatFs.registerStats(app.getFilesDir(), 262144, 131072, 131072);
    }

    /** Hands the intents the app started its services with to their instances. */
    private static void deliverStartedServices()
    {
        Intent intent;
        Intent previous = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Robolectric lists a bindService intent among the started ones too; the player binds
            // with the intent it has just started the service with, so that repeat is no start.
            boolean bind = intent == previous;
            previous = intent;
            if (!bind && audioService != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(BackgroundAudioService.class.getName())) {
                // Every start is delivered with flags 0 and startId 1, whereas Android gives each
                // start of a service a new, increasing startId.
                audioService.onStartCommand(intent, 0, 1);
            } else if (downloadService != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(FileDownloadService.SharedMainProcessService.class.getName())) {
                downloadService.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Runs the main looper (and the services' intents) until the condition holds; false on time-out. */
    public static boolean waitUntil(BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each round moves the simulated clock 50 ms ahead while about 20 ms of real time
            // pass, unlike a device's looper, which follows real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            deliverStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The next activity the given one started, waiting for it; null if none came. */
    public static Intent nextStartedActivity(Activity from, long millis)
    {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Launches SplashActivity and follows it into MainActivity; null if the splash never moves on. */
    public static MainActivity launch(ActivityController<SplashActivity> splash)
    {
        Intent next = nextStartedActivity(splash.setup().get(), 15000);
        if (next == null) {
            return null;
        }
        return Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
    }

    /** The texts a person sees on the screen. */
    public static void visibleTexts(View view, List<String> out)
    {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
