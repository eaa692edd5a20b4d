// Stand-in for the i-mobile ads SDK's ImobileSdkAd statics (SDK not served).
// It loads no ads; it only tracks which spots are started.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.content.Context;
import android.widget.ListAdapter;

import java.util.HashSet;
import java.util.Set;

public class ImobileSdkAd {
    private static final Set<String> startedSpots = new HashSet<>();

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    public static void setTestMode(Boolean testMode) {
    }

    public static void start(String spotId) {
        startedSpots.add(spotId);
    }

    /** Whether the spot is started. */
    public static boolean isShowAd(String spotId) {
        return startedSpots.contains(spotId);
    }

    public static void stop(String spotId) {
        startedSpots.remove(spotId);
    }

    public static void activityDestroy() {
        startedSpots.clear();
    }

    /** Wraps a list adapter for native ads in the list. */
    public static i<ListAdapter> a(Context context, String spotId, boolean autoLoad, ListAdapter adapter, int adLayoutId) {
        return new i<>(adapter);
    }
}
