// Stand-in for the consent library's form listener (not served): only what showConsentForm needs.
package com.google.ads.consent;

public interface ConsentFormListener {
    void onConsentFormLoaded();

    void onConsentFormOpened();

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void onConsentFormError(String errorDescription);
}
