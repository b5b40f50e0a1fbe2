/*
 * Registers a test provider named "gps" and feeds it a point from a background loop.
 * changeLocation builds the point and stores it in a volatile field, starting the thread on the
 * first call. Later calls only swap the field, which the loop reads on each pass. run pushes the
 * point about every two seconds until shouldRun drops, through clear, an interrupt during sleep or
 * an unexpected exception.
 */
package com.dralera.mock.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.SystemClock;

public class LocationThread extends Thread {

    LocationManager locationManager;
    volatile Location location;

    long currentTime;
    long elapsedTimeNanos;
    volatile boolean shouldRun;

    Context c;


    public LocationThread(Context c) {
        this.c = c;

        locationManager = (LocationManager) this.c.getSystemService(Context.LOCATION_SERVICE);
        // Any failure here is only printed, so construction still succeeds and problems surface
        // later in the loop's provider calls.
        try {
            locationManager.addTestProvider("gps", false, false, false, false, true,
                    false, false, 0, 5);
            locationManager.setTestProviderEnabled("gps", true);
            locationManager.setTestProviderStatus("gps", LocationProvider.AVAILABLE, null, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean changeLocation(double lat, double lng) {
        try {
            Location newLocation = new Location("gps");
            newLocation.setLongitude(lng);
            newLocation.setLatitude(lat);
            newLocation.setAccuracy(35.0f);
            newLocation.setAltitude(60);

            this.location = newLocation;

            // A Thread can be started only once, and isAlive guards that while the loop runs. Once
            // the loop has ended, start throws, which the catch below turns into false even though
            // the field was already updated.
            if (!isAlive()) {
                start();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void clear(){
        shouldRun = false;
        if (locationManager.getProvider("gps") != null) {
            try {
                locationManager.removeTestProvider("gps");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void run() {
        shouldRun = true;

        // These initial stamps come from the field's point and are overwritten on the first loop
        // pass.
        if (Build.VERSION.SDK_INT >= 17) {
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        }
        location.setTime(System.currentTimeMillis());
        location.setAccuracy(35.0f);
        location.setAltitude(60);

        // Push the mock location to the test provider every two seconds
        while (shouldRun) {
            // Read on each push, so a point set by changeLocation while running is used.
            Location location = this.location;
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            try {
                if (Build.VERSION.SDK_INT >= 17) {
                    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                }
                location.setLatitude(lat);
                location.setLongitude(lng);
                location.setAccuracy(16.0f);
                location.setAltitude(0);
                location.setTime(System.currentTimeMillis());
                location.setBearing(0.0f);

                // Each push re-stamps the same Location object with the current time and elapsed
                // realtime before handing it over.
                locationManager.setTestProviderLocation("gps", location);
            } catch (IllegalArgumentException e) {
                if (Build.VERSION.SDK_INT >= 17) {
                    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                }

                location.setLatitude(lat);
                location.setLongitude(lng);
                location.setTime(System.currentTimeMillis());
                location.setAccuracy(35.0f);
                location.setAltitude(140);
            } catch (Exception e) {
                shouldRun = false;

                if(!interrupted()) {
                    ServiceHelper.stopServiceError(c);
                    clear();
                    e.printStackTrace();
                }
            }

            try {
                // An interrupt during this sleep stops the loop once the current pass ends.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();

                shouldRun = false;
            }
        }
    }
}
