/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry reachable here): only what
 * AppWithAds calls, written from its callers.
 */
package com.google.android.gms.ads;

/** Told when a full screen ad closes. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
