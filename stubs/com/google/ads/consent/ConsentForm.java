// Stand-in for the consent library's ConsentForm (not served): only what showConsentForm needs to
// compile; nothing calls it, and it shows no form.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {

    public void load() {
    }

    public void show() {
    }

    public static class Builder {
        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm();
        }
    }
}
