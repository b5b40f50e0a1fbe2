/*
 * Keeps two boolean flags in the private "prefs" preferences file behind static methods. init must
 * run first, because every static getter and setter goes through the shared instance, which is
 * null until then. Both flags read false until set, and the setters can only turn them true.
 */
package com.dralera.mock.models;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentHelper {

    static ConsentHelper instance;

    SharedPreferences preferences;

    public static void init(Context c) {
        instance = new ConsentHelper(c);
    }

    ConsentHelper(Context c) {
        preferences = c.getSharedPreferences("prefs",Context.MODE_PRIVATE);
    }

    public static boolean wasLocationSet() {
        return instance.preferences.getBoolean("was_set", false);
    }

    public static boolean isEULocation() {
        return instance.preferences.getBoolean("is_eu_loc", false);
    }

    public static void setEuLocation() {
        instance.preferences.edit().putBoolean("is_eu_loc",true).apply();
    }

    public static void setLocationWasSet() {
        instance.preferences.edit().putBoolean("was_set",true).apply();
    }
}
