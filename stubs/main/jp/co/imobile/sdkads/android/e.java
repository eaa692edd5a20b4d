// Stand-in for the i-mobile ads SDK's ImobileSdkAd statics (shortened name e; SDK not served).
// It loads no ads; it only tracks which spots are started.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.content.Context;
import android.widget.ListAdapter;

import java.util.HashSet;
import java.util.Set;

public class e {
    private static final Set<String> startedSpots = new HashSet<>();

    /** registerSpot(activity, publisherId, mediaId, spotId) */
    public static void b(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    /** setTestMode(flag) */
    public static void a(Boolean testMode) {
    }

    /** start(spotId) */
    public static void a(String spotId) {
        startedSpots.add(spotId);
    }

    /** isStarted(spotId) */
    public static boolean b(String spotId) {
        return startedSpots.contains(spotId);
    }

    /** stop(spotId) */
    public static void c(String spotId) {
        startedSpots.remove(spotId);
    }

    /** activityDestroy() */
    public static void b() {
        startedSpots.clear();
    }

    /** Wraps a list adapter for native ads in the list. */
    public static i<ListAdapter> a(Context context, String spotId, boolean autoLoad, ListAdapter adapter, int adLayoutId) {
        return new i<>(adapter);
    }
}
