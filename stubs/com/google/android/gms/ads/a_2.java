// Stands in for com.google.android.gms.ads.a_2, the obfuscated ad listener; a() is onAdLoaded,
// which is never called because no ad ever loads.
package com.google.android.gms.ads;

public abstract class a_2 {
    /** onAdLoaded */
    public void a() {
    }
}
