/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry reachable here): only what
 * AppWithAds calls, written from its callers.
 */
package com.google.android.gms.ads.interstitial;

/** Told when an interstitial has loaded. */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }
}
