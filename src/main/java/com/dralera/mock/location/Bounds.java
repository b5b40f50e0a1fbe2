/*
 * Data holder pairing a Northeast and a Southwest corner into one box.
 */
package com.dralera.mock.location;

public class Bounds {
    public Northeast northeast;
    public Southwest southwest;
}
