// Stand-in for the consent library's ConsentStatus (com.google.ads.consent is not served).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
