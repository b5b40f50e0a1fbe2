/*
 * Groups a bounding box, a lat/lng point, a location type string and a viewport.
 */
package com.dralera.mock.location;

public class Geometry {
    public Bounds bounds;
    public LocationObject location;
    public String location_type;
    public Viewport viewport;
}
