// Stand-in for the ad service's interstitial ad. No ad service is reached here: no ad ever loads,
// so isLoaded() answers false and show() shows nothing.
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
    }

    /**
     * Always false here; the real one turns true once loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
