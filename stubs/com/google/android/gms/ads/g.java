// Stands in for com.google.android.gms.ads.g, the obfuscated interstitial ad: no ad ever loads,
// so a() (isLoaded) is always false and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    public g(Context context) {
    }

    /** setAdUnitId */
    public void a(String adUnitId) {
    }

    /** loadAd: no ad is fetched and the listener is never called */
    public void a(c_2 adRequest) {
    }

    /** setAdListener */
    public void a(a_2 listener) {
    }

    /** isLoaded */
    public boolean a() {
        return false;
    }

    /** show */
    public void b() {
    }
}
