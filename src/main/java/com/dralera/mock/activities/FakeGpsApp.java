/*
 * Application start-up: builds the analytics tracker that activities fetch through getTracker,
 * initializes the consent and remove-ads helpers, then runs a one-time preference migration before
 * any activity starts.
 */
package com.dralera.mock.activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.dralera.mock.R;
import com.dralera.mock.models.ConsentHelper;
import com.dralera.mock.models.PrefKeys;
import com.dralera.mock.util.RemoveAdsManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class FakeGpsApp extends MultiDexApplication {

    Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
        // Application.onCreate runs once per process, so the tracker is built from the XML config
        // a single time.
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.tracker);
        }

        ConsentHelper.init(this);

        RemoveAdsManager.init(this);

        fixPrefs();
    }

    /**
     * Copies three booleans from the private "prefs" file into the default preferences; keys
     * absent from "prefs" become false.
     */
    private void fixPrefs() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences prefs = getSharedPreferences("prefs", 0);
        // The flag defaults to true, so a fresh install also migrates once; it is cleared first,
        // and each commit writes synchronously.
        boolean needToFix = defaultPrefs.getBoolean("fix_settings_", true);
        if (needToFix) {

            defaultPrefs.edit().putBoolean("fix_settings_", false).commit();
            defaultPrefs.edit().putBoolean("stop_service", prefs.getBoolean("stop_service", false)).commit();
            defaultPrefs.edit().putBoolean("close", prefs.getBoolean("close", false)).commit();
            defaultPrefs.edit().putBoolean(PrefKeys.OLD_BUTTONS_KEY, prefs.getBoolean(PrefKeys.OLD_BUTTONS_KEY, false)).commit();
        }
    }

    public Tracker getTracker() {
        return tracker;
    }
}
