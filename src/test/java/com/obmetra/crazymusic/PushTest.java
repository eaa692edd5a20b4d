/*
 * Runs the app's two Firebase services under Robolectric and reads the results from shadows. A
 * message with a notification body posts one auto-cancelling notification titled with the app
 * name. When only another process is running, tapping that notification opens SplashActivity.
 * Empty bodies and data-only messages post nothing. A refreshed token goes to AppConfig2 and
 * preferences, and the next start sends it to the local backend.
 */
package com.obmetra.crazymusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obmetra.crazymusic.data.AppUtils;
import com.obmetra.crazymusic.data.Preferences;
import com.obmetra.crazymusic.localserver.Host;
import com.obmetra.crazymusic.localserver.LocalServer;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;
import com.obmetra.crazymusic.settings.AppConfig2;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * gcm.notification.body is the extra key from which RemoteMessage reads a notification body;
     * other keys stay plain data.
     */
    private static RemoteMessage message(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return new RemoteMessage(bundle);
    }

    @Test
    public void aMessageWithABodyPostsItsNotification() {
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get()
                .onMessageReceived(message("gcm.notification.body", "New songs this week"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one, so the message must not post twice.
        assertEquals(1, shadowOf(manager).size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        assertEquals("New songs this week", shadowOf(n).getContentText());
        // Auto cancel removes the notification once it is tapped.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void aMessageWhileTheAppIsNotRunningOpensTheSplashWhenTapped() {
        // The only running process belongs to another package, so the app counts as not running.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.example.other";
        other.pkgList = new String[] {"com.example.other"};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get()
                .onMessageReceived(message("gcm.notification.body", "New songs this week"));

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertNotNull(n.contentIntent);
        // The PendingIntent's saved intent names the activity that the tap starts.
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anEmptyBodyOrADataOnlyMessagePostsNothing() {
        AppFirebaseMessagingService service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        // An empty body counts the same as no body.
        service.onMessageReceived(message("gcm.notification.body", ""));
        // A key without the notification prefix makes a data-only message.
        service.onMessageReceived(message("song", "QTuvqCdmPG0"));

        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aRefreshedTokenIsKeptAndReachesTheBackendAtTheNextStart() {
        AppConfig2.pushToken = "not set";
        AppFirebaseInstanceIDService service = Robolectric.buildService(AppFirebaseInstanceIDService.class).create().get();
        // A refresh that has no token yet must leave the placeholder alone.
        FirebaseInstanceId.token = null;
        service.onTokenRefresh();
        assertEquals("not set", AppConfig2.pushToken);
        // Preferences reads back an empty string, so nothing was stored.
        assertEquals("", new Preferences(app).getString("PREF_KEY_PUSH_TOKEN"));

        FirebaseInstanceId.token = "tok-123";
        service.onTokenRefresh();
        assertEquals("tok-123", AppConfig2.pushToken);
        assertEquals("tok-123", new Preferences(app).getString("PREF_KEY_PUSH_TOKEN"));

        LocalServer server = LocalServer.start();
        try {
            server.pointAppAt();
            Host.bindServices();
            // Back to the placeholder, so tok-123 can reach the backend only from preferences.
            AppConfig2.pushToken = "not set";
            assertNotNull(Host.launch(Robolectric.buildActivity(SplashActivity.class)));
            // The local server keeps each device id's push token from the user post.
            assertEquals("tok-123", server.pushToken(new AppUtils(app).getDeviceId()));
        } finally {
            // Static fields outlive this test, so they are reset for the tests that follow.
            server.stop();
            FirebaseInstanceId.token = null;
            AppConfig2.pushToken = "not set";
        }
    }
}
