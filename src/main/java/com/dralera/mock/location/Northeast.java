/*
 * Latitude and longitude pair that Bounds uses as its northeast corner.
 */
package com.dralera.mock.location;

public class Northeast {
    public double lat;
    public double lng;
}
