/*
 * Splash screen that decides how the user reaches MainActivity: directly when the launch intent
 * carries "promo" or ads are removed, otherwise after trying to show an interstitial ad. For ad
 * users it first resolves whether consent rules apply, then loads the ad while a five-second
 * timeout runs; whichever of load, failure, close or timeout settles first leads to
 * startMainActivity, which finishes this screen. The interstitialCanceled flag is shared by the ad
 * listener, the timeout, onPause and onResume so that an ad arriving late is not shown.
 */
package com.dralera.mock.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dralera.mock.models.ConsentHelper;
import com.dralera.mock.service.ServiceHelper;
import com.dralera.mock.util.RemoteConfigManager;
import com.dralera.mock.util.RemoveAdsManager;
import com.dralera.mock.util.Util;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.MalformedURLException;
import java.net.URL;

public class NewMainActivity extends Activity {

    /**
     * Milliseconds the ad may take to load before the app moves on without it.
     */
    static final long WAIT_TIME = 5000;
    boolean hasPromotion;
    ConsentInformation consentInformation;
    ConsentForm form;

    InterstitialAd mInterstitialAd;
    Handler timer;
    /**
     * Set once the ad must no longer pop up when it loads: after timeout, failure, opening,
     * leaving the app, closing or pausing.
     */
    boolean interstitialCanceled = false;



    /**
     * Needs consentInformation set, which onCreate does before any initInterstitial call; users in
     * the EU without personalized consent get the AdMob "npa"=1 extra, which requests
     * non-personalized ads.
     */
    private void requestNewInterstitial()
    {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();

        if (ConsentHelper.isEULocation() && consentInformation.getConsentStatus() != ConsentStatus.PERSONALIZED) {
            Bundle b = new Bundle();
            b.putString("npa", "1");
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class,b);
        }
        AdRequest adRequest = requestBuilder.build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds the ad and its listener, starts the load, then arms the timeout; the ad unit id comes
     * from remote config.
     */
    void initInterstitial() {
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(RemoteConfigManager.Companion.getFullUnit(this));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Cancelling the timeout here leaves the ad as the only way on: its close callback
                // starts MainActivity.
                timer.removeCallbacksAndMessages(null);
                if (!interstitialCanceled) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitialAd.show();
                        }
                    });
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                timer.removeCallbacksAndMessages(null);
                startMainActivity(false);
                interstitialCanceled = true;

            }

            @Override
            public void onAdOpened() {
                // Marks the ad as handled so a further onAdLoaded does not show it again.
                interstitialCanceled = true;
            }

            @Override
            public void onAdLeftApplication() {
                interstitialCanceled = true;
            }

            @Override
            public void onAdClosed() {
                timer.removeCallbacksAndMessages(null);
                startMainActivity(false);
                interstitialCanceled = true;
            }
        });

        requestNewInterstitial();
        timer = new Handler();
        // Timeout: after WAIT_TIME (5000 ms) with no load, failure or close, the app goes on to
        // MainActivity and a later load is not shown.
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialCanceled = true;
                startMainActivity(false);
            }
        }, WAIT_TIME);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remote config is set up only for users who still see ads, before initInterstitial reads
        // the ad unit id from it.
        if (!RemoveAdsManager.getInstance().hasRemoveAds()) {
            RemoteConfigManager.Companion.init(this);
        }

        // A "promo" extra skips ads and consent entirely and is passed on as the "promotion"
        // extra.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra("promo")) {
            startMainActivity(true);
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Stops the running service on launch only when the "stop_service" preference,
            // migrated in FakeGpsApp, is on.
            if (Util.isMyServiceRunning(this) && preferences.getBoolean("stop_service", false)) {
                ServiceHelper.stopService(getBaseContext());
            }
            if (!RemoveAdsManager.getInstance().hasRemoveAds()) {
                consentInformation = ConsentInformation.getInstance(this);
                // A location stored earlier as outside the EU skips the consent request; otherwise
                // the consent SDK is asked for the current status and region.
                if (ConsentHelper.wasLocationSet() && !ConsentHelper.isEULocation()) {
                    initInterstitial();
                } else {
                    consentInformation = ConsentInformation.getInstance(this);
                    String[] publisherIds = {"pub-0000000000000000"};
                    consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                        @Override
                        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                            // Records the region: outside the EEA it is marked as known, otherwise
                            // as EU, and the ad loads in both cases.
                            if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
                                ConsentHelper.setLocationWasSet();
                                initInterstitial();
                            } else {
                                ConsentHelper.setEuLocation();
                                initInterstitial();
                            }
                        }

                        @Override
                        public void onFailedToUpdateConsentInfo(String s) {
                            // Without consent info no ad is loaded and the app moves straight on.
                            startMainActivity(false);
                        }
                    });
                }
            } else {
                startMainActivity(false);
            }
        }
    }

    @Override
    public void onPause()
    {
        // Pausing cancels the timeout and any pending auto-show, so coming back is handled by
        // onResume instead.
        if (timer != null) {
            timer.removeCallbacksAndMessages(null);
        }
        interstitialCanceled = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasPromotion) {
            if (!RemoveAdsManager.getInstance().hasRemoveAds()) {
                // An ad already loaded is shown now; if the wait was canceled and no ad is ready,
                // the app moves on to MainActivity.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    if (interstitialCanceled) {
                        startMainActivity(false);
                    }
                }
            }
        }
    }

    /**
     * Runs once: after finish(), a later exit path (timeout, late ad callback, onResume) does
     * nothing. Clears the timeout first. finish() keeps this screen out of the back stack.
     */
    private void startMainActivity(boolean hasPromotion) {
        if (isFinishing()) {
            return;
        }
        if (timer != null) {
            timer.removeCallbacksAndMessages(null);
        }
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        if (hasPromotion) {
            intent.putExtra("promotion", true);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Loads the consent form and shows it once loaded; closing it restarts the interstitial flow
     * with a cleared cancel flag.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy-policy.example/policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        interstitialCanceled = false;
                        initInterstitial();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d("zzz", "error " + errorDescription);
                    }

                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }
}
