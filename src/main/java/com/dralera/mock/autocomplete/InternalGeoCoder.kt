/*
 * Turns a free-text place query into at most four autocomplete rows using the platform Geocoder.
 * Each row's title is its feature name, or its formatted coordinates when that name is missing or
 * purely numeric. Its content and address are both the first address line, and its coordinates are
 * rounded to five decimals by the shared formatter.
 */
package com.dralera.mock.autocomplete

import android.content.Context
import android.location.Address
import android.location.Geocoder

import com.google.android.gms.maps.model.LatLng

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class InternalGeoCoder(context: Context) {

    /**
     * Five decimals with a dot in every locale, e.g. 48.8583701 becomes "48.85837".
     */
    private val coordinateFormat = DecimalFormat("00.00000", DecimalFormatSymbols(Locale.US))

    val geoCoder: Geocoder = Geocoder(context)

    /**
     * False when the device has no geocoding backend; lookups here then come back empty.
     */
    fun isAvail(): Boolean {
        return Geocoder.isPresent()
    }

    // Purely numeric feature names (e.g. house numbers) are not used as a name
    fun getNameFromFeature(featureName: String?): String? {
        var name: String? = null
        if (!featureName.isNullOrEmpty()) {
            try {
                // Values outside the Int range, such as "99999999999", fail to parse and are kept
                // as a name.
                Integer.parseInt(featureName)
            } catch (e: Exception) {
                name = featureName
            }
        }
        return name
    }

    fun getName(lat: Double, lng: Double): String {
        return coordinateFormat.format(lat) + "," + coordinateFormat.format(lng)
    }

    fun formatCoords(lat: Double, lng: Double): LatLng {
        return try {
            // Round-trips through the formatter, so 2.3522219 becomes "02.35222" and then 2.35222;
            // a parse failure keeps the raw values.
            LatLng(coordinateFormat.format(lat).toDouble(), coordinateFormat.format(lng).toDouble())
        } catch (e: Exception) {
            LatLng(lat, lng)
        }
    }

    fun getCoordinatesFromAddress(query: String): List<AutocompleteModel> {
        val result: ArrayList<AutocompleteModel> = ArrayList()

        // A failure of the lookup itself returns whatever was collected so far, which is usually
        // an empty list.
        try {
            val addressList: List<Address> = geoCoder.getFromLocationName(query, 4)
            if (addressList.isNotEmpty()) {

                for (item in addressList) {
                    // A failure on one address skips only that entry.
                    try {
                        val title = if (getNameFromFeature(item.featureName).isNullOrEmpty()) {
                            getName(item.latitude, item.longitude)
                        } else {
                            item.featureName
                        }
                        val content = item.getAddressLine(0)
                        val address = item.getAddressLine(0)
                        val coords = formatCoords(item.latitude, item.longitude)
                        result.add(AutocompleteModel(title, content, address, coords))
                    } catch (e: Exception) {
                    }
                }
            }
        } catch (e: Exception) {
        }

        return result
    }
}
