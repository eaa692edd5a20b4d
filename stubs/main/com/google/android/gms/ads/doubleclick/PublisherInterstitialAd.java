// Stand-in for Google Mobile Ads' PublisherInterstitialAd (play-services-ads, not served): loads
// nothing and shows nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(PublisherAdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
