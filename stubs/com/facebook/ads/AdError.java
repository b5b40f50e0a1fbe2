// Stand-in for the Facebook ads SDK's AdError (not served in the version the code uses).
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
