/*
 * Plain data holder for one address part: long name, short name and type tags.
 */
package com.dralera.mock.location;

import java.util.List;

public class AddressComponent {
    public String long_name;
    public String short_name;
    public List<String> types;
}
