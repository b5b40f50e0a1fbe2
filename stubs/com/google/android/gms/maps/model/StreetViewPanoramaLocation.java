// Stand-in for the maps SDK's StreetViewPanoramaLocation (see LatLng): where a panorama stands.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {

    public final LatLng position;

    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }
}
