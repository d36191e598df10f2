// Stands in for com.google.android.gms.ads.AdRequest (with its Builder): a plain request object;
// no ad is ever fetched with it.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
