// Stand-in for the maio SDK's ad listener (shortened name d; SDK not served): the callbacks the
// app overrides.
package jp.maio.sdk.android;

public abstract class d {
    /** onOpenAd(zoneId) */
    public void a(String zoneId) {
    }

    /** onClosedAd(zoneId) */
    public void b(String zoneId) {
    }

    /** onFinishedAd(playtime, skipped, duration, zoneId) */
    public void a(int playTime, boolean skipped, int duration, String zoneId) {
    }
}
