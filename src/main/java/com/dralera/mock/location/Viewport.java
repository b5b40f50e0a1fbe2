/*
 * Pairs a northeast and a southwest corner, shaped like Bounds but with its own types.
 */
package com.dralera.mock.location;

public class Viewport {
    public Northeast2 northeast;
    public Southwest2 southwest;
}
