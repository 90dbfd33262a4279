// Stand-in for the interstitial ad service's ad (the ad service is not rebuilt): it never has an
// ad to show, so a() reports the no-fill error to the listener and b() shows nothing.
package com.facebook.ads;

import android.content.Context;

public class g implements a_2 {
    private h listener;

    public g(Context context, String placementId) {
    }

    public void a(h listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.a(this, c.NO_FILL);
        }
    }

    public boolean b() {
        return false;
    }
}
