// Stand-in for the ad service's request under its plain name: the same as c.
package com.google.android.gms.ads;

public class AdRequest extends c {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
