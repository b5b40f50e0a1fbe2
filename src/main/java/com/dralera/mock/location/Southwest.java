/*
 * Latitude and longitude pair that Bounds uses as its southwest corner.
 */
package com.dralera.mock.location;

public class Southwest {
    public double lat;
    public double lng;
}
