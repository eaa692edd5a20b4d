/*
 * Turns incoming Firebase push messages into local notifications. onMessageReceived passes only
 * the notification body to showNotification, which builds a notification with the default sound
 * and a short vibration and posts it under an id taken from the clock. Two process checks,
 * isAppRunning and isAppBackground, both read ActivityManager's running process list and together
 * decide whether the notification gets a tap action that opens SplashActivity.
 */
package com.obmetra.crazymusic;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obmetra.crazymusic.presentation.activity.SplashActivity;

import java.util.Date;
import java.util.List;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Starts from true and clears it when any process at foreground importance lists this package,
     * so the result is false if one such process exists and true when none does.
     */
    private boolean isAppBackground(final Context context) {
        boolean isInBackground = true;
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

    private int getNotificationIcon() {
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.mipmap.ic_launcher : R.mipmap.ic_launcher;
    }

    /**
     * Keeps the last five decimal digits of the current millisecond time, so ids fall in 0 to
     * 99999; a time ending in 04321 gives the string 04321 and the id 4321. Two notifications
     * posted in the same millisecond share an id, and the later one replaces the earlier.
     */
    private int generateNotificationId() {
        long time = new Date().getTime();
        String tmpStr = String.valueOf(time);
        String last5Str = tmpStr.substring(tmpStr.length() - 5);
        return Integer.valueOf(last5Str);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a notification payload, such as data-only messages, produce nothing
        // because getNotification returns null for them.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            showNotification(notification.getBody());
        }
    }

    private void showNotification(String message) {
        // A null or empty body returns before any notification work.
        if ((TextUtils.isEmpty(message))) {
            return;
        }

        // Any exception while building or posting is caught below and ignored, so that message
        // shows no notification.
        try {

            int notificationId = generateNotificationId();
            // Create notification
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // The title expression tests an empty literal, so it resolves to the app name string.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(bitmapIcon)
                    .setColor(Color.WHITE)
                    .setContentTitle(TextUtils.isEmpty("") ? getResources().getString(R.string.app_name) : "")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0, 500})
                    .setSound(soundUri);

            // A tap target is prepared when the app is not running or has no foreground process;
            // FLAG_ONE_SHOT lets the PendingIntent fire once, and CLEAR_TOP brings an existing
            // SplashActivity to the top of its task.
            if (!isAppRunning() || isAppBackground(this)) {
                Intent resultIntent = new Intent(this, SplashActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
                // The tap action is only attached when the app is not running
                if (!isAppRunning()) {
                    mBuilder.setContentIntent(contentIntent);
                }
            }

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = mBuilder.build();
            mNotificationManager.notify(notificationId, notification);

        } catch (Exception ex) {

        }
    }

    /**
     * Compares process names with the package name ignoring case and returns true on the first
     * match, even when that process is only in the background, so it can be true while
     * isAppBackground is also true.
     */
    private Boolean isAppRunning() {
        ActivityManager am = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            //Name of our package here
            if (procInfos.get(i).processName.equalsIgnoreCase(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }



}
