// Stand-in for the ad service's listener: a() closed, a(int) failed to load, b() left the app,
// c() opened, d() loaded. The stand-in never calls them, as no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
