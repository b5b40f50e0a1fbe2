// Stand-in for the Facebook ads SDK's NativeAd (not served in the version the code uses). loadAd
// reports "no fill" unless a test handed it an ad's texts; the answer comes later on the main looper.
// Images are neither fetched nor drawn.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

    /** title, body, call to action; null: no fill. */
    private static String[] testAd;

    private AdListener listener;
    private String[] texts;

    public NativeAd(Context context, String placementId) {
    }

    /** Only tests call this. */
    public static void setTestAd(String title, String body, String callToAction) {
        testAd = title == null ? null : new String[]{title, body, callToAction};
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String[] answer = testAd;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                } else {
                    texts = answer;
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return texts[0];
    }

    public String getAdBody() {
        return texts[1];
    }

    public String getAdCallToAction() {
        return texts[2];
    }

    public Image getAdIcon() {
        return new Image();
    }

    public Image getAdCoverImage() {
        return new Image();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view) {
    }

    public static class Image {
    }
}
