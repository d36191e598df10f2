// Stands in for com.facebook.ads.AdError: only named as a parameter type of
// InterstitialAdListener.onError; no ad ever loads.
package com.facebook.ads;

public class AdError {
}
