/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry reachable here): only what
 * AppWithAds calls, written from its callers. An interstitial loads at once and, when shown,
 * closes at once through its callback.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** A full screen ad shown between screens. */
public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad once; it closes at once. */
    public void show(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        Log.i("Ads", "Interstitial " + adUnitId + " shown and closed");
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
