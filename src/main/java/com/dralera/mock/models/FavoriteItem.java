/*
 * Saved map place holding a point, a display name and a zoom; the constructor always replaces the
 * -1 default.
 */
package com.dralera.mock.models;

import com.google.android.gms.maps.model.LatLng;

public class FavoriteItem {
    public LatLng location;
    public String name;
    public float zoom = -1;

    public FavoriteItem(LatLng location, String name, float zoom){
        this.location = location;
        this.name = name;
        this.zoom = zoom;
    }
}
