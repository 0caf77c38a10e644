/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry reachable here): only what
 * AppWithAds calls, written from its callers.
 */
package com.google.android.gms.ads;

/** A request for an ad; it carries the request configuration in force when it was built. */
public final class AdRequest {
    final boolean childDirected;

    private AdRequest(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest(MobileAds.requestConfiguration.getTagForChildDirectedTreatment()
                    == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        }
    }
}
