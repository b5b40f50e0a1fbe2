package com.dralera.mock.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dralera.mock.R;
import com.dralera.mock.activities.NotificationHelper;

public class ServiceHelper {

    /**
     * Stops FakeLocationService and removes its notification.
     */
    public static void stopService(Context c) {
        c.stopService(new Intent(c, FakeLocationService.class));
        NotificationHelper.cancel(c);
    }

    /**
     * Stops the service after a failure and tells the user. It may be called from any thread, so
     * the message is shown from the main looper.
     */
    public static void stopServiceError(final Context c) {
        stopService(c);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(c, R.string.failure, Toast.LENGTH_LONG).show();
            }
        });
    }
}
