/*
 * Latitude and longitude pair that Viewport uses as its northeast corner.
 */
package com.dralera.mock.location;

public class Northeast2 {
    public double lat;
    public double lng;
}
