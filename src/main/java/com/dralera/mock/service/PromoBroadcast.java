/*
 * Reacts to a broadcast by posting a promo notification, unless RemoveAdsManager reports the pro
 * version. onReceive marks the promo active, ensures the notification channel exists, then posts a
 * notification that opens NewMainActivity with promo extras. The builder's channel id must match
 * the id initChannels creates.
 */
package com.dralera.mock.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.dralera.mock.R;
import com.dralera.mock.activities.NewMainActivity;
import com.dralera.mock.util.RemoveAdsManager;

public class PromoBroadcast extends BroadcastReceiver {

    public static final String PROMO_ACTION = "com.dralera.PROMO";

    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // showNotification reads this field, so it has to be set before that call.
        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(RemoveAdsManager.getInstance().isProVersion()){
            return;
        }

        RemoveAdsManager.getInstance().setPromoActive();

        initChannels(context);
        showNotification(context);
    }

    public static void initChannels(Context context) {
        // Notification channels exist only from API 26, so earlier versions skip creating one.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("fakegps_mock_appl",
                "Fake location app", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("notifications related to the app");
        if(notificationManager != null)
            notificationManager.createNotificationChannel(channel);
    }

    void showNotification(Context c) {
        // The fixed id means a new promo replaces any earlier one still showing instead of
        // stacking.
        notificationManager.notify(67888, createPromoNotification(c));
    }


    private Notification createPromoNotification(Context c) {
        NotificationCompat.Builder n = new NotificationCompat.Builder(c.getApplicationContext(), "fakegps_mock_appl");
        n.setContentText(c.getString(R.string.limited_promo_text));
        n.setContentTitle(c.getString(R.string.limited_promo_title));
        n.setSmallIcon(R.drawable.ic_promo_notif);
        n.setAutoCancel(true);


        Intent intent = new Intent(c, NewMainActivity.class);

        // The activity gets both a "promotion" boolean and a "promo" string; putExtras merges the
        // bundle into the extras already set.
        Bundle extras = new Bundle();
        extras.putBoolean("promotion",true);
        intent.putExtra("promo","zzz");
        intent.putExtras(extras);

        // SINGLE_TOP reuses the activity when it is already on top instead of creating another
        // instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        n.setContentIntent(PendingIntent.getActivity(c, 0, intent, 0));

        return n.build();
    }
}
