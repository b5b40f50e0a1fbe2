/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.dralera.mock;

public final class Manifest
{
  public static final class permission
  {
    public static final String MAPS_RECEIVE="com.dralera.mock.permission.MAPS_RECEIVE";
  }
}
