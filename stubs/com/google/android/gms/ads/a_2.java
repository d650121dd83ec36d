// Stand-in for the ad service's listener under its obfuscated name: the same as AdListener.
package com.google.android.gms.ads;

public abstract class a_2 extends AdListener {
}
