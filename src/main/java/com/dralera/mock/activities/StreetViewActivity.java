/*
 * Shows a Street View panorama at a map position passed in through the intent and returns the
 * position the user ended up at. Once the panorama fragment is ready, the first run moves it to
 * the given position. One second later the activity closes with a toast if no panorama location
 * was found there. Pressing back returns the panorama's current position as a result, when it has
 * one.
 */
package com.dralera.mock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.RequiresApi;
import android.widget.Toast;

import com.dralera.mock.R;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewActivity extends Activity {

    public static final String EXTRA_POS = "MarkerPosition";
    StreetViewPanorama panorama;
    LatLng position;

    /**
     * Builds the intent that starts this screen; LatLng is Parcelable, so it can be carried as an
     * extra and read back in onCreate.
     */
    public static Intent getStartingIntent(final LatLng position, final Context context) {
        Intent intent = new Intent(context, StreetViewActivity.class);
        intent.putExtra(EXTRA_POS, position);
        return intent;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);

        // Null if the activity was started without the extra.
        position = getIntent().getParcelableExtra(EXTRA_POS);

        StreetViewPanoramaFragment streetViewPanoramaFragment =
                (StreetViewPanoramaFragment) getFragmentManager()
                        .findFragmentById(R.id.streetviewpanorama);
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(
                new OnStreetViewPanoramaReadyCallback() {
                    @Override
                    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
                        panorama = streetViewPanorama;

                        if (savedInstanceState == null) { //only set initial position on first run, not on subsequent runs
                            panorama.setPosition(position);
                        }

                        // The one-second delay gives the panorama time to resolve a location
                        // before it is checked; a null location at that point means Street View
                        // has no imagery near the position.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Close if no Street View location was found for the position.
                                StreetViewPanoramaLocation panoramaLocation = panorama.getLocation();
                                if (panoramaLocation == null) {
                                    Toast.makeText(getApplicationContext(), R.string.unable_to_show_streetview, Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        }, 1000);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The result is set only when the panorama has a location with a position; otherwise the
        // activity finishes with the default cancelled result and no position.
        if(panorama != null && panorama.getLocation() != null && panorama.getLocation().position != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_POS, panorama.getLocation().position);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
