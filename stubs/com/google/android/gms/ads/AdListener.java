// Stands in for com.google.android.gms.ads.AdListener: onAdLoaded is never called because no ad
// ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
