/*
 * Keeps ad-removal and promo state in the private "prefs" SharedPreferences and decides whether
 * ads should show. hasRemoveAds combines a purchased flag with a temporary removal that lasts one
 * day from a stored timestamp. A separate promo deadline is set one day ahead by setPromoActive
 * and compared by isPromoEnabled, while setPromoAlarm schedules a broadcast seven days out. Every
 * method reads through the static instance, so init must run before any call.
 */
package com.dralera.mock.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dralera.mock.service.PromoBroadcast;

import java.util.Calendar;

public class RemoveAdsManager implements IRemoveAdsManager {

    static RemoveAdsManager instance;

    SharedPreferences prefs;

    boolean removeAds;
    /**
     * 24 h × 3,600,000 ms = 86,400,000, the length of both the temporary removal window and the
     * promo window.
     */
    private static final long DAY_IN_MILLIS = 86400000;

    final static String HIDE_ = "hide_remove_ads";
    final static String REMOVE_ADS = "remove_ads";
    final static String DATE_ = "date_to_remove_ads";

    public final static String TIME_LIMIT_PROMO = "promo_time_limit";

    private final static String TRIED_PROMO = "has_tried_promo";


    private RemoveAdsManager(Context mContext){

        prefs = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);

    }

    public static void init(Context mContext){

        instance = new RemoveAdsManager(mContext);

    }

    public static RemoveAdsManager getInstance(){
        return instance;
    }

    @Override
    public boolean hasRemoveAds() {
        // True if ads were bought or a temporary removal began less than a day ago.
        return instance.prefs.getBoolean(REMOVE_ADS, false) || isTempRemoveAdsEnabled();

    }

    /**
     * Ignores the temporary window, so only the purchased flag counts.
     */
    public boolean isProVersion(){
        return instance.prefs.getBoolean(REMOVE_ADS, false);
    }

    @Override
    public void setRemoveAds(boolean removeAds) {
        instance.prefs.edit().putBoolean(REMOVE_ADS, removeAds).apply();
    }

    @Override
    public boolean isHideTopRemoveAds() {
        return instance.prefs.getBoolean(HIDE_, false);
    }

    @Override
    public void setHideRemoveAds(boolean hideRemoveAds) {
        instance.prefs.edit().putBoolean(HIDE_, hideRemoveAds).apply();
    }

    public void temporaryRemoveAds(){

        // Stores only the start time; the one-day window is checked on each read rather than ended
        // by a timer.
        long time = System.currentTimeMillis();

        instance.prefs.edit().putLong(DATE_,time).apply();
    }

    // Ads stay removed for one day after temporaryRemoveAds() was called
    private boolean isTempRemoveAdsEnabled(){

        long currentTime = System.currentTimeMillis();
        long timeRemoveAds = instance.prefs.getLong(DATE_, 0);

        // 0 is the default when temporaryRemoveAds was never called.
        if(timeRemoveAds == 0) return false;
        // Both bounds are strict: stored 1,000 and now 1,000 gives a gap of 0, not enabled; now
        // 86,401,000 gives exactly one day, also not enabled; a clock set before the stored time
        // gives a negative gap and false.
        if(currentTime - timeRemoveAds < DAY_IN_MILLIS && currentTime - timeRemoveAds > 0) return true;
        else return false;

    }


    public boolean isPromoEnabled(){

        long promoTimeLimit = instance.prefs.getLong(TIME_LIMIT_PROMO, 0);
        // With no stored deadline the default 0 is already past, so the promo is off.
        return System.currentTimeMillis() < promoTimeLimit;

    }

    public void setPromoActive(){

        long promoTimeLimit = System.currentTimeMillis()+DAY_IN_MILLIS;
        instance.prefs.edit().putLong(TIME_LIMIT_PROMO, promoTimeLimit).apply();

    }

    public void setPromoAlarm(Context mContext){

        boolean hasTriedPromo = instance.prefs.getBoolean(TRIED_PROMO, false);

        // The flag is written before scheduling, so a failed attempt is never retried and the
        // alarm is set at most once.
        if(!hasTriedPromo) {
            AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            if(alarmMgr == null){
                return;
            }

            try{
                instance.prefs.edit().putBoolean(TRIED_PROMO, true).apply();
                Intent intent2 = new Intent(mContext,PromoBroadcast.class);
                intent2.setAction("com.dralera.PROMO");
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, 7);
                // FLAG_CANCEL_CURRENT replaces any pending broadcast with the same request code
                // and matching intent.
                PendingIntent pender2 = PendingIntent.getBroadcast(mContext, 44444, intent2, PendingIntent.FLAG_CANCEL_CURRENT);

                // RTC fires at wall-clock time seven days from now without waking the device.
                alarmMgr.set(AlarmManager.RTC, cal.getTimeInMillis(), pender2);
            }
            catch (Exception e){}

        }


    }

}
