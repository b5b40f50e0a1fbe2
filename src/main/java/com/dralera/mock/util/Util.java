/*
 * Static Android helpers: one checks whether FakeLocationService is among the running services,
 * the other whether the Play Store installed this app.
 */
package com.dralera.mock.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.dralera.mock.service.FakeLocationService;

public class Util {

    public static boolean isMyServiceRunning(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if(manager != null){
            // Returns on the first running service whose class name matches; false when none match
            // or no ActivityManager is available.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (FakeLocationService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }

        }

        return false;
    }

    public static boolean isStoreVersion(Context c){

        try {
            String installer = c.getPackageManager().getInstallerPackageName(c.getPackageName());
            return !TextUtils.isEmpty(installer) && ("com.android.vending".equals(installer));
        } catch (Throwable e) {
            return false;
        }

    }




}
