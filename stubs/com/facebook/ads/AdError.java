// Stand-in for the interstitial ad service's error (the ad service is not rebuilt).
package com.facebook.ads;

public class AdError {
    /**
     * Has no error code or message, unlike the library's AdError.
     */
    public static final AdError NO_FILL = new AdError();
}
