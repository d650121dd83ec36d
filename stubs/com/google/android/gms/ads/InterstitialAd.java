// Stand-in for the ad service's interstitial ad under its plain name: the same as f.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd extends f {
    public InterstitialAd(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        a(adUnitId);
    }

    public void setAdListener(AdListener listener) {
        a(listener);
    }

    public void loadAd(AdRequest request) {
        a(request);
    }
}
