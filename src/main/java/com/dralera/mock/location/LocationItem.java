/*
 * Top-level holder for a list of location results plus a status string.
 */
package com.dralera.mock.location;

import java.util.List;

public class LocationItem {
    public List<LocationResult> results;
    public String status;
}
