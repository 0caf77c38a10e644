/*
 * Stand-in for Google's User Messaging Platform (consent) SDK (not served by any registry reachable
 * here): only what AppWithAds calls, written from its callers.
 */
package com.google.android.ump;

import android.app.Activity;

/** The form in which the user gives or changes consent. */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    void show(Activity activity, OnConsentFormDismissedListener onDismissed);
}
