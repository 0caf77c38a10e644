/*
 * Stand-in for Google's User Messaging Platform (consent) SDK (not served by any registry reachable
 * here): only what AppWithAds calls, written from its callers.
 */
package com.google.android.ump;

/** The parameters of a consent information update. */
public class ConsentRequestParameters {
    final boolean tagForUnderAgeOfConsent;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public static class Builder {
        private boolean tagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            this.tagForUnderAgeOfConsent = underAge;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(tagForUnderAgeOfConsent);
        }
    }
}
