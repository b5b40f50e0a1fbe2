/*
 * Receives the coordinates of a tapped autocomplete row.
 */
package com.dralera.mock.autocomplete

import com.google.android.gms.maps.model.LatLng

interface AutocompleteAdapterI {
    fun onItemSelected(item: LatLng)
}
