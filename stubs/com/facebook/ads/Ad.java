// Stand-in for the interstitial ad service's ad type (the ad service is not rebuilt).
package com.facebook.ads;

public interface Ad {
}
