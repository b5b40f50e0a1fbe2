/*
 * Holds one result: its address parts, a formatted address string, geometry and type tags.
 */
package com.dralera.mock.location;

import java.util.List;

public class LocationResult {
    public List<AddressComponent> address_components;
    public String formatted_address;
    public Geometry geometry;
    public List<String> types;
}
