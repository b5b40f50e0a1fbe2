/*
 * Feeds a fixed latitude and longitude from shared preferences into the GPS test provider on a
 * repeating timer. onStartCommand replaces any existing GPS test provider with a fresh one, reads
 * the coordinates and schedules a Timer that calls setMockLocation while shouldRun is true.
 * onDestroy clears that flag, cancels the timer and removes the provider, so the location manager,
 * the coordinates and the timer are the state the two share.
 */
package com.dralera.mock.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;

import com.dralera.mock.R;
import com.dralera.mock.activities.NotificationHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FakeLocationService extends Service {

	public static final String MOCK_PROVIDER = "fakeProvider";
	LocationManager locationManager;
	/**
	 * These are read once per start command, so later preference changes only apply after another
	 * start.
	 */
	double lat, ln;
	LocationProvider provider;
	Timer timer;
	boolean shouldRun;
	boolean hasBug;

	public int onStartCommand(Intent intent, int flags, int startId) {
		shouldRun = true;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);

		// remove test provider whether exists, cause we try to avoid put twice
		// mock_location.
		if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
			try {
				locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
			} catch (Exception e) {
			}
		}

		// add our provider and enable it.
		try {
			// If adding or enabling fails, a toast is shown and the notification is cancelled, but
			// execution still goes on to schedule the timer.
			locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, false, false, false, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
			locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), R.string.failure, Toast.LENGTH_LONG).show();
			NotificationHelper.cancel(getBaseContext());
		}

		try {
			// A missing key falls back to "11.11". If parsing fails, lat may already be updated
			// while ln keeps its previous value, which is 0.0 on a first start.
			lat = Double.valueOf(prefs.getString("lat", "11.11"));
			 ln = Double.valueOf(prefs.getString("ln", "11.11"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// aim to send every 3 seconds new signal. A timer from an earlier start is stopped first.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first tick runs after 500 ms and then every 3000 ms. Any exception during a tick
		// stops the service and cancels notification id 1.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if (shouldRun) {
						setMockLocation( lat, ln);
					}
				} catch (Exception e) {
					stopSelf();
					try {
						NotificationManager notificationManager = (NotificationManager) FakeLocationService.this.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(1);
					} catch (Exception e2) {
					}
				}
			}
		}, 500, 3000);
		// START_STICKY asks the system to restart the service after it is killed, possibly with a
		// null intent, which this method never reads.
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The flag is cleared before the timer is cancelled, so a tick that checks it afterwards
		// pushes nothing.
		shouldRun = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		try {
			if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
				locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("NewApi")
	private void setMockLocation(double lat, double ln) {
		Location newLocation = new Location(LocationManager.GPS_PROVIDER);
		newLocation.setLatitude(lat);
		newLocation.setLongitude(ln);
		newLocation.setTime(System.currentTimeMillis());
		// The location is rebuilt on each tick with the current wall-clock time and an accuracy of
		// 50 metres.
		newLocation.setAccuracy(50);
		if (Build.VERSION.SDK_INT >= 17) { // limit on which need call the
											// method.
			try {
				// On API 17 and later, the elapsed realtime is filled in as well, because test
				// locations without it can be rejected.
				newLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			} catch (Exception e) {
			}
		}
		locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, newLocation);
	}

	/**
	 * Returns the ALLOW_MOCK_LOCATION value read before any write: 1 if it was already allowed,
	 * the other value read (for example 0) when a write of 1 was attempted, and -1 if the read or
	 * the write throws.
	 */
	protected int canModifyMockLocations() {
		int mockMode = -1;
		try {
			mockMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
			if (mockMode == 1) {
				mockMode = 1;
			} else {
				Settings.Secure.putInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
			}
		} catch (Exception e) {
			mockMode = -1;
		}
		return mockMode;
	}

}
