/*
 * Checks that the application's onCreate creates the analytics tracker, starts with no consent
 * location and no ad removal, and copies the old flags from "prefs" into the default preferences.
 * The move is guarded by "fix_settings_": removing that key and calling onCreate again makes the
 * copy happen. Changing an old flag afterwards and calling onCreate once more shows the copy does
 * not run a second time.
 */
package com.dralera.mock.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dralera.mock.models.ConsentHelper;
import com.dralera.mock.models.PrefKeys;
import com.dralera.mock.util.RemoveAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FakeGpsAppTest {

    @Test
    public void bootCreatesTheTrackerAndMovesTheOldSettingsOnce() {
        FakeGpsApp app = (FakeGpsApp) RuntimeEnvironment.getApplication();
        assertNotNull(app.getTracker());
        assertFalse(ConsentHelper.wasLocationSet());
        assertFalse(RemoveAdsManager.getInstance().hasRemoveAds());

        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The boot above ran with nothing to move; pretend this is the first launch of the new version.
        defaults.edit().remove("fix_settings_").commit();
        prefs.edit().putBoolean("stop_service", true).putBoolean("close", true)
                .putBoolean(PrefKeys.OLD_BUTTONS_KEY, true).commit();
        app.onCreate();
        assertTrue(defaults.getBoolean("stop_service", false));
        assertTrue(defaults.getBoolean("close", false));
        assertTrue(defaults.getBoolean(PrefKeys.OLD_BUTTONS_KEY, false));

        // The marker is set again by the move above, so this false must not reach the defaults,
        // which still read true.
        prefs.edit().putBoolean("stop_service", false).commit();
        app.onCreate();
        assertTrue(defaults.getBoolean("stop_service", false));
    }
}
