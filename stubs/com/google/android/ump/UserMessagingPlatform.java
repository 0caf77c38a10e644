/*
 * Stand-in for Google's User Messaging Platform (consent) SDK (not served by any registry reachable
 * here): only what AppWithAds calls, written from its callers.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Consent for this process: the status is REQUIRED after an update and OBTAINED once the form
 * has been shown. The form closes at once when shown.
 */
public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private static int consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;

    private static final ConsentInformation INFORMATION = new ConsentInformation() {
        @Override
        public int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            if (consentStatus == ConsentInformation.ConsentStatus.UNKNOWN) {
                consentStatus = ConsentInformation.ConsentStatus.REQUIRED;
            }
            onSuccess.onConsentInfoUpdateSuccess();
        }
    };

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        onSuccess.onConsentFormLoadSuccess(new ConsentForm() {
            @Override
            public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
                consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
                onDismissed.onConsentFormDismissed(null);
            }
        });
    }
}
