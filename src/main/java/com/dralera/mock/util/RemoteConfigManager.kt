/*
 * Supplies banner and interstitial ad unit IDs from default shared preferences, falling back to
 * built-in defaults, and refreshes them from Firebase Remote Config. init fetches and activates
 * remote values and, on success, copies each non-empty one into preferences. The getters therefore
 * return remote values only after a successful fetch has completed, in this launch or an earlier
 * one.
 */
package com.dralera.mock.util

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager

import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigManager {

    companion object {

        private const val KEY_BANNER = "fake_gps_banner"
        private const val DEF_BANNER = "YOUR_BANNER_AD_UNIT_ID"

        private const val KEY_FULL = "fake_gps_interstitial"
        private const val DEF_FULL = "YOUR_INTERSTITIAL_AD_UNIT_ID"

        fun getBannerUnit(context: Context): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            // The !! holds because a default is passed; the result is the stored remote value or
            // DEF_BANNER.
            return prefs.getString(KEY_BANNER, DEF_BANNER)!!
        }

        fun getFullUnit(context: Context): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            return prefs.getString(KEY_FULL, DEF_FULL)!!
        }

        fun init(activity: Activity) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
            val rConfig = FirebaseRemoteConfig.getInstance()
            // The completion listener is scoped to the activity, so it is removed once the
            // activity stops, and a fetch finishing later stores nothing.
            rConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, OnCompleteListener<Boolean> { task ->
                        if (task.isSuccessful) {
                            try {
                                val adFull = rConfig.getString(KEY_FULL)
                                val adBanner = rConfig.getString(KEY_BANNER)
                                // An empty remote value leaves the previously stored ID in place
                                // rather than erasing it.
                                if (!adFull.isNullOrEmpty())
                                    prefs.edit().putString(KEY_FULL, adFull).apply()
                                if (!adBanner.isNullOrEmpty())
                                    prefs.edit().putString(KEY_BANNER, adBanner).apply()
                            } catch (ignored: Exception) {
                            }
                        }
                    })
                    .addOnFailureListener(OnFailureListener {

                    })
                    .addOnCanceledListener(OnCanceledListener {

                    })
        }
    }
}
