// Stand-in for the maio SDK's MaioAds statics (shortened name b_2; SDK not served). No ad is ever
// ready unless a test sets adReady; showing a ready ad runs the listener's open, finished and
// closed callbacks and uses the ad up.
package jp.maio.sdk.android;

import android.app.Activity;

public class b_2 {
    /** Test hook: whether an ad can be shown. */
    public static boolean adReady = false;

    private static String mediaId;
    private static d listener;

    /** setAdTestMode(flag) */
    public static void a(boolean testMode) {
    }

    /** init(activity, mediaEid, listener) */
    public static void a(Activity activity, String mediaEid, d adListener) {
        mediaId = mediaEid;
        listener = adListener;
    }

    /** canShow() */
    public static boolean a() {
        return adReady;
    }

    /** show() */
    public static void b() {
        if (!adReady || listener == null) {
            return;
        }
        adReady = false;
        listener.a(mediaId);
        listener.a(0, false, 0, mediaId);
        listener.b(mediaId);
    }
}
