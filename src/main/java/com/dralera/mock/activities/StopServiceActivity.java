/*
 * Lets the user stop the background service and then returns to the main screen, sometimes by way
 * of a full-screen ad. onCreate starts loading an interstitial, reports a screen view, wires the
 * stop button and toolbar, and picks an ad form by orientation unless ads were removed: a native
 * ad in portrait, a banner in landscape. A failed native load also falls back to the banner. The
 * banner's pause, resume and destroy follow the activity's lifecycle. The toolbar menu launches
 * another app if it is installed and otherwise opens its store page.
 */
package com.dralera.mock.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.dralera.mock.R;
import com.dralera.mock.service.ServiceHelper;
import com.dralera.mock.util.RemoveAdsManager;
import com.dralera.mock.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

public class StopServiceActivity extends Activity {

    /**
     * Package that the toolbar action launches, or opens the store page for.
     */
    private static final String MYLOCATION_PKG = "com.location.test";
    /**
     * Loaded early in onCreate so it has time to be ready before the stop button is pressed; the
     * click handler checks isLoaded before showing it.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Stays null unless displayAdmobBanner ran, which is why every lifecycle method null-checks
     * it.
     */
    AdView admobAdView;

    RelativeLayout nativeAdContainer, mainContainer;
    LinearLayout adsContainer;
    /**
     * Created on the first native ad load only, so a repeated onAdLoaded does not add a second
     * AdChoices icon.
     */
    AdChoicesView adChoicesView;
    Toolbar toolbar;
    Button stop;
    /**
     * Set in onCreate before any listener is wired, so the click, menu and ad callbacks can all
     * rely on it.
     */
    TrackerWrapper tracker;
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to create or load the interstitial is only logged; the click handler still
        // works through the isLoaded check or its own catch.
        try {
            mInterstitialAd = new InterstitialAd(this);
            // set the ad unit ID
            mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Tracker t = ((FakeGpsApp) getApplication()).getTracker();
        t.setScreenName("StopServiceActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        tracker = new TrackerWrapper(t);
        setContentView(R.layout.stop_service_activity);

        nativeAdContainer = findViewById(R.id.native_ad_container);
        mainContainer = findViewById(R.id.main_container);
        stop = findViewById(R.id.stop_service);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is stopped before any ad decision, so it stops whether or not an ad
                // is shown.
                ServiceHelper.stopService(getBaseContext());
                tracker.sendEvent("ui_action", "button_press", "stop_service", 0L);
                try {
                    // Interstitials are considered only for builds that are not the store version
                    // and for users without remove-ads; all other cases go straight back to the
                    // main screen.
                    if (!Util.isStoreVersion(getBaseContext()) && !RemoveAdsManager.getInstance().hasRemoveAds()) {
                        Random random = new Random();
                        // nextInt(2) yields 0 or 1, so a loaded ad shows on about half of the
                        // presses: num 1 shows the ad, num 0 takes the else branch and navigates
                        // at once.
                        int num = random.nextInt(2);

                        if (mInterstitialAd.isLoaded() && num == 1) {
                            tracker.sendEvent("ads", "admob_ad_shown", "", 0L);
                            mInterstitialAd.show();
                            // When the ad is shown, navigation moves into onAdClosed, so this
                            // screen stays open until the user dismisses the ad.
                            mInterstitialAd.setAdListener(new AdListener() {


                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    startActivity(MainActivity.getStopServiceIntent(getBaseContext()));
                                    finish();
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    super.onAdFailedToLoad(errorCode);
                                }

                                @Override
                                public void onAdLeftApplication() {
                                    super.onAdLeftApplication();
                                }

                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                }
                            });

                        } else {
                            // Reached when the ad is not loaded or the random draw was 0.
                            startActivity(MainActivity.getStopServiceIntent(getBaseContext()));
                            finish();
                        }
                    } else {
                        startActivity(MainActivity.getStopServiceIntent(getBaseContext()));
                        finish();
                    }
                } catch (Exception ex) {
                    // Any failure in the ad path still returns to the main screen, so the user is
                    // never left on this screen after pressing stop.
                    ex.printStackTrace();
                    startActivity(MainActivity.getStopServiceIntent(getBaseContext()));
                    finish();
                }
            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.ic_launcher);
        toolbar.inflateMenu(R.menu.stop_service_toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The menu item is not inspected, so every toolbar menu entry triggers this same
                // action.
                openOrDownloadApp(MYLOCATION_PKG);
                return true;
            }
        });

        // Orientation picks the ad form: portrait gets the native ad, which can still fall back to
        // the banner on error.
        if (!RemoveAdsManager.getInstance().hasRemoveAds()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                showNativeAd();
            } else {
                displayAdmobBanner();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (admobAdView != null) admobAdView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (admobAdView != null) admobAdView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity goes away.
        if (admobAdView != null) admobAdView.destroy();
    }

    private void displayAdmobBanner() {
        // Hides the native ad area so only the banner shows; this path also runs when a native ad
        // fails to load.
        nativeAdContainer.setVisibility(View.GONE);
        adsContainer = findViewById(R.id.ads_container);

        admobAdView = new AdView(getBaseContext());
        // A smart banner sizes itself to the screen width.
        admobAdView.setAdSize(AdSize.SMART_BANNER);
        admobAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adsContainer.addView(admobAdView);


        // The test device ID is registered so that device receives test ads rather than live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").build();

        admobAdView.loadAd(adRequest);

    }

    private void showNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");

        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            // The native ad error falls back to the banner, so a failed portrait load still ends
            // with an ad on screen.
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                displayAdmobBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                try {
                    // Ignores callbacks for any ad object other than the current one.
                    if (ad == nativeAd) {
                        nativeAdContainer.setVisibility(View.VISIBLE);
                        // Set the Text.
                        ImageView iconView = findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = findViewById(R.id.native_ad_title);
                        TextView nativeAdBody = findViewById(R.id.native_ad_body);

                        ImageView nativeAdMedia = findViewById(R.id.native_ad_media);
                        Button nativeAdCallToAction = findViewById(R.id.native_ad_call_to_action);
                        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                        nativeAdTitle.setText(nativeAd.getAdTitle());
                        nativeAdBody.setText(nativeAd.getAdBody());

                        // Download and display the ad icon and cover image.
                        NativeAd.Image adIcon = nativeAd.getAdIcon();
                        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
                        // Both images are downloaded asynchronously into their views.
                        NativeAd.downloadAndDisplayImage(adIcon, iconView);
                        NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdMedia);

                        // Add adChoices icon
                        if (adChoicesView == null) {
                            adChoicesView = new AdChoicesView(getBaseContext(), nativeAd, true);
                            ViewGroup adChoicesContainer = findViewById(R.id.icon_container);
                            adChoicesContainer.addView(adChoicesView, 0);
                        }
                        // Registers the container so the ad library handles clicks and impressions
                        // on the native ad's views.
                        nativeAd.registerViewForInteraction(nativeAdContainer);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
        });

        try {
            // A load failure here is ignored; then neither the native ad nor the banner is shown.
            nativeAd.loadAd();
        } catch (Exception e) {

        }
    }

    /**
     * The parameter shares the constant's name and hides it within this method.
     */
    private void openOrDownloadApp(String MYLOCATION_PKG) {
        if(!isPackageInstalled(MYLOCATION_PKG)) {
            try {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                // Store listing URL with a URL-encoded referrer query appended after the package
                // id.
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + MYLOCATION_PKG + "&referrer=utm_source%3Dfake_gps_app"));
                startActivity(i);
                // The download event is sent only if startActivity did not throw.
                tracker.sendEvent("download", "download_app", MYLOCATION_PKG, 0l);
            } catch (Exception e) {
                // If no app can handle the view intent, a failure toast is shown instead.
                Toast.makeText(getBaseContext(), R.string.failure, Toast.LENGTH_LONG).show();
            }
        } else {

            tracker.sendEvent("download_app", "open_app", MYLOCATION_PKG, 0L);
            // getLaunchIntentForPackage returns null for a package without a launcher activity;
            // the resulting startActivity failure is caught and ignored.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(MYLOCATION_PKG);
            try {
                startActivity(launchIntent);
            } catch (Exception e) {
            }

        }



    }

    /**
     * A package counts as installed when getPackageInfo succeeds; NameNotFoundException means it
     * is absent.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed = false;

        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;

        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

}
