// Stands in for com.facebook.ads.InterstitialAdListener (with the callbacks of its parent
// AdListener); no ad ever loads, so nothing calls it.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
