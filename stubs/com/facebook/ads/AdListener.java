// Stand-in for the Facebook ads SDK's AdListener (not served in the version the code uses).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
