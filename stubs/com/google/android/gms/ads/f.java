// Stand-in for the ad service's interstitial ad (obfuscated name f). No ad service is reached
// here: no ad ever loads, so a() (is loaded) answers false and b() (show) shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class f {
    public f(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(c request) {
    }

    public void a(AdListener listener) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
