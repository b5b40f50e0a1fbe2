/*
 * One geocoder result: title, content, address line and rounded coordinates.
 */
package com.dralera.mock.autocomplete

import com.google.android.gms.maps.model.LatLng

data class AutocompleteModel(
        val title: String,
        val content: String,
        val address: String,
        val coords: LatLng
)
