// Stand-in for the ad service's request (obfuscated name c) and its builder (a_2).
package com.google.android.gms.ads;

public class c {
    public static class a_2 {
        public c a() {
            return new c();
        }
    }
}
