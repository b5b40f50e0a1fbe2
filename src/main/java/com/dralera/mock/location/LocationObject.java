/*
 * Holds one point as latitude and longitude doubles, both 0 until set.
 */
package com.dralera.mock.location;

public class LocationObject {
    public double lat;
    public double lng;
}
