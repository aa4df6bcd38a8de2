// Stand-in for Google Mobile Ads' InterstitialAd (the ads SDK is not served here): it is never
// loaded, so callers go straight on without showing an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        // No ad network here: the ad stays unloaded.
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
    }
}
