// Billing stand-in: no store can be reached here. A purchase answers unpaid; only a test's own call
// may set it paid.
package com.dralera.mock.billing;

import android.app.Activity;

public final class Billing {

    private static boolean testPaid;

    private Billing() {
    }

    /** Only tests call this. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /** Asks to buy the removal of ads; true when it is paid. */
    public static boolean buyRemoveAds(Activity activity) {
        return testPaid;
    }
}
