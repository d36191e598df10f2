// Stands in for com.google.android.gms.ads.c_2, the obfuscated ad request (with its builder c_2.a,
// a() = build); no ad is ever fetched with it.
package com.google.android.gms.ads;

public class c_2 {
    public static class a {
        /** build */
        public c_2 a() {
            return new c_2();
        }
    }
}
