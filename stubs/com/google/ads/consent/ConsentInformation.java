// Stand-in for the consent library's ConsentInformation (not served). The update answers "not in the
// EEA" with status UNKNOWN, later on the main looper, never inside the call.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    /** FALSE: not in the EEA; TRUE: in the EEA; null: the update fails. */
    private static Boolean testInEea = false;

    private boolean inEea;

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    /** Only tests call this. */
    public static void setTestInEea(Boolean inEea) {
        testInEea = inEea;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final Boolean answer = testInEea;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onFailedToUpdateConsentInfo("no answer");
                } else {
                    inEea = answer;
                    listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
                }
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEea;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }
}
