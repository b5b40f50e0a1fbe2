// Stand-in for the ads SDK's InterstitialAd (not served). An ad loads; show() reports it opened, then
// closed. Every callback comes later on the main looper, never inside the call that asked for it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    /** TRUE: loads succeed; FALSE: they fail; null: they never answer. */
    private static Boolean testLoadAnswer = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() {
    };
    private String adUnitId;
    private AdRequest request;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Only tests call this. */
    public static void setTestLoadAnswer(Boolean loads) {
        testLoadAnswer = loads;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdRequest getRequest() {
        return request;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        final Boolean answer = testLoadAnswer;
        if (answer == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = answer;
                if (answer) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
