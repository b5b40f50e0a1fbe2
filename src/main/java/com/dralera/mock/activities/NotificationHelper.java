package com.dralera.mock.activities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.dralera.mock.R;
import com.dralera.mock.service.PromoBroadcast;

/**
 * The notification shown while a location is mocked. Its actions are broadcast to Receiver.
 */
public class NotificationHelper {

    /**
     * FakeLocationService cancels this id when a push fails.
     */
    static final int NOTIFICATION_ID = 1;
    // The channel that PromoBroadcast.initChannels creates.
    private static final String CHANNEL_ID = "fakegps_mock_appl";

    /**
     * Shows the running notification, with a pause action while running and a start action while
     * paused; the stop action is always there.
     */
    public static void updateNotification(boolean running, Context c) {
        NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        PromoBroadcast.initChannels(c);
        NotificationCompat.Builder n = new NotificationCompat.Builder(c.getApplicationContext(), CHANNEL_ID);
        n.setSmallIcon(R.drawable.ic_launcher);
        n.setContentTitle(c.getString(R.string.app_name));
        n.setContentText(c.getString(running ? R.string.mocking : R.string.paused));
        n.setOngoing(true);
        n.setContentIntent(PendingIntent.getActivity(c, 0, new Intent(c, StopServiceActivity.class), 0));
        n.addAction(0, c.getString(R.string.stop), receiverIntent(c, "STOP_SERVICE"));
        if (running) {
            n.addAction(0, c.getString(R.string.pause), receiverIntent(c, "PAUSE_SERVICE"));
        } else {
            n.addAction(0, c.getString(R.string.start), receiverIntent(c, "START_SERVICE"));
        }
        manager.notify(NOTIFICATION_ID, n.build());
    }

    public static void cancel(Context c) {
        NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    private static PendingIntent receiverIntent(Context c, String action) {
        return PendingIntent.getBroadcast(c, 0, new Intent(c, Receiver.class).setAction(action), 0);
    }
}
