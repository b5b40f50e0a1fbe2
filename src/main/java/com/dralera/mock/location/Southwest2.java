/*
 * Latitude and longitude pair that Viewport uses as its southwest corner.
 */
package com.dralera.mock.location;

public class Southwest2 {
    public double lat;
    public double lng;
}
