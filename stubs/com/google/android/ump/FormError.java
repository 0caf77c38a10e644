/*
 * Stand-in for Google's User Messaging Platform (consent) SDK (not served by any registry reachable
 * here): only what AppWithAds calls, written from its callers.
 */
package com.google.android.ump;

/** Why a consent request or form failed. */
public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
