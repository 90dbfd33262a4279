// Stand-in for the interstitial ad service's error (the ad service is not rebuilt).
package com.facebook.ads;

public class c {
    public static final c NO_FILL = new c();
}
