/*
 * Reacts to control broadcasts for the fake location service: a stop action ends the service and
 * clears all notifications, and pause or start actions only redraw the notification.
 */
package com.dralera.mock.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralera.mock.service.FakeLocationService;

public class Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if (action.equals("STOP_SERVICE")) {
			// The service's onDestroy cancels its timer and removes the GPS test provider, so no
			// further locations are pushed after this call.
			ctx.stopService(new Intent(ctx, FakeLocationService.class));
			NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		} else if (action.equals("PAUSE_SERVICE")) {
			// Pausing changes only the notification; nothing here touches the service's timer, so
			// ticks keep going.
			NotificationHelper.updateNotification(false, ctx);
		} else if (action.equals("START_SERVICE")) {
			NotificationHelper.updateNotification(true, ctx);
		}

	}

}
