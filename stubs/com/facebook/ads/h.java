// Stand-in for the interstitial ad service's listener (the ad service is not rebuilt):
// a(ad) loaded, a(ad, error) failed, b(ad) .. e(ad) the other events.
package com.facebook.ads;

public interface h {
    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
