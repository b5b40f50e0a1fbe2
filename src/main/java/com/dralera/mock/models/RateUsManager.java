/*
 * Counts app opens in the "shown_times" int of the private "prefs" file to decide when the rate
 * prompt is due.
 */
package com.dralera.mock.models;

import android.content.Context;
import android.content.SharedPreferences;

public class RateUsManager {

    SharedPreferences prefs;
    public RateUsManager(Context c){
        prefs = c.getApplicationContext().getSharedPreferences("prefs",
                Context.MODE_PRIVATE);
    }

    public boolean shouldShowRateUs(){
        // True only at exactly 3. setShowLater restarts the count at 0, giving three more opens.
        // setDoNotShow jumps to 10, and from there addAppOpened only climbs further.
        return prefs.getInt("shown_times",0) == 3;
    }

    public void addAppOpened(){
        int val = prefs.getInt("shown_times",0) + 1;
        prefs.edit().putInt("shown_times",val).apply();
    }

    public void setShowLater(){
        prefs.edit().putInt("shown_times",0).apply();
    }

    public void setDoNotShow(){
        prefs.edit().putInt("shown_times",10).apply();
    }
}
