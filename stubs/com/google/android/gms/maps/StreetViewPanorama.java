// Stand-in for the maps SDK's StreetViewPanorama, a renderer that draws nothing (see model.LatLng).
// After setPosition its location is at that position, unless a test said there is no panorama.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {

    private static boolean testHasPanorama = true;

    private StreetViewPanoramaLocation location;

    /** Only tests call this. */
    public static void setTestHasPanorama(boolean hasPanorama) {
        testHasPanorama = hasPanorama;
    }

    public void setPosition(LatLng position) {
        location = testHasPanorama ? new StreetViewPanoramaLocation(position) : null;
    }

    public StreetViewPanoramaLocation getLocation() {
        return location;
    }
}
