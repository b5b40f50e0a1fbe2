/*
 * Lets the user search for a place by text and returns the picked coordinates to the calling
 * activity. Submitting a query starts a coroutine that asks InternalGeoCoder first, then Nominatim
 * and Photon in an order chosen at random per activity instance, falling back when one returns
 * null or an empty list. Lookups run on the IO dispatcher and results reach AutocompleteAdapter,
 * or a "No results" toast, on the main thread. Every coroutine is a child of one Job, so typing
 * and onPause cancel searches still running. When the adapter reports a selection, the activity
 * finishes with RESULT_OK and the LatLng under CHOSEN_LOCATION.
 */
package com.dralera.mock.autocomplete

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralera.mock.R
import com.dralera.mock.util.OkHttpHelper
import com.google.android.gms.maps.model.LatLng
import java.net.URLEncoder
import java.util.Random
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ActivityAutocomplete : AppCompatActivity() , AutocompleteAdapterI {

    /**
     * Called back by the adapter through AutocompleteAdapterI; the LatLng travels as a Parcelable
     * extra and the activity closes at once.
     */
    override fun onItemSelected(item: LatLng) {
        val intent = Intent()
        intent.putExtra(CHOSEN_LOCATION,item)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    lateinit var searchView: SearchView
    private var geoCoder: InternalGeoCoder? = null

    lateinit var adapter : AutocompleteAdapter
    lateinit var providedBy: TextView
    lateinit var locationsListView: RecyclerView
    lateinit var toolbar: Toolbar

    private val job = Job()
    /**
     * coroutineContext is a getter with no backing field, so it can be read here before its own
     * declaration; it needs job, which is declared earlier.
     */
    private val scope = CoroutineScope(coroutineContext)
    private val coroutineContext: CoroutineContext
        get() = job + Main

    /**
     * adapter is assigned in onCreate, which always runs before onResume, so the lateinit is set
     * here.
     */
    override fun onResume() {
        super.onResume()
        adapter.resume(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_activity)

        // If the geocoder cannot be built, geoCoder stays null and queryGeoCoder returns null, so
        // only the online providers are used.
        try {
            geoCoder = InternalGeoCoder(this.applicationContext)
        }
        catch (e: Exception){
        }

        providedBy = findViewById(R.id.attribution)
        locationsListView = findViewById(R.id.results)
        locationsListView.layoutManager = LinearLayoutManager(baseContext)
        locationsListView.setHasFixedSize(true)

        adapter = AutocompleteAdapter(this)
        locationsListView.adapter = adapter

        toolbar = findViewById(R.id.toolbar)

        toolbar.inflateMenu(R.menu.menu_autocomplete)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        toolbar.setNavigationOnClickListener() {
            finish()
        }

        val menu = toolbar.menu
        val menuItem = menu.findItem(R.id.action_searchview)
        // Expanding the action view and clearing iconified state opens the search field straight
        // away instead of showing a collapsed icon.
        menuItem.expandActionView()

        searchView = menuItem.actionView as SearchView
        searchView.setIconifiedByDefault(true)
        searchView.isFocusable = true
        searchView.isIconified = false
        searchView.requestFocusFromTouch()

        // Shows the map data attribution page in a Custom Tab, or in a plain VIEW intent if that
        // throws; if both fail, the click does nothing.
        providedBy.setOnClickListener {
            try {
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(this@ActivityAutocomplete, Uri.parse("https://osm.org/copyright"))
            }
            catch (ee:Exception){
                try {
                    val viewIntent = Intent("android.intent.action.VIEW", Uri.parse("https://osm.org/copyright"))
                    startActivity(viewIntent)
                }
                catch (eee:Exception){ }
            }
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String): Boolean {
                query(query)
                return true
            }

            // Text changes never start a search; they only cancel pending ones so stale results
            // cannot replace the list, and clearing the field empties it.
            override fun onQueryTextChange(newText: String): Boolean {
                job.cancelChildren()
                if (newText.isEmpty()){
                    clearAdapterData()
                }
                return true
            }
        })

    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(inputFinished)
        adapter.paused()
        // Cancelling here keeps results from reaching the adapter or raising a toast while the
        // activity is paused.
        job.cancelChildren()
    }

    private fun clearAdapterData() {
        adapter.clearData()
    }

    /**
     * Returns null on any network or parse error, and one item missing lat, lon or display_name
     * discards the whole response; no matches give an empty list.
     */
    private fun queryNominatim(query:String): List<AutocompleteModel>? {
        val locations = ArrayList<AutocompleteModel>()
        try {
            val response = OkHttpHelper.executeRequest(
                "https://nominatim.openstreetmap.org/search?format=json&addressdetails=0&q=${URLEncoder.encode(query, "UTF-8")}",null)
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val address: String = obj.getString("display_name")
                val coordinates = LatLng(
                    obj.getDouble("lat"),
                    obj.getDouble("lon")
                )
                locations.add(AutocompleteModel(address, "", address, coordinates))
            }
        } catch (e: Exception) {
            return null
        }
        return locations
    }

    /**
     * Only request or top-level parse failures return null; a malformed feature is skipped and the
     * rest are kept.
     */
    private fun queryPhoton(query:String):List<AutocompleteModel>?{
        var response: String?
        val locations = ArrayList<AutocompleteModel>()
        val list: JSONArray
        try {
            response = OkHttpHelper.executeRequest(
                "https://photon.komoot.de/api/?q=" + URLEncoder.encode(query, "UTF-8"),null
            )
            val jsonObject = JSONObject(response)
            list = jsonObject.getJSONArray("features")
        } catch (e: Exception) {
            return null
        }
        val length = list.length()
        for (i in 0 until length) {
            try {
                val obj = list.getJSONObject(i)
                // GeoJSON stores points as [longitude, latitude], so [13.4, 52.5] becomes
                // LatLng(52.5, 13.4).
                val coordinates = obj.getJSONObject("geometry").getJSONArray("coordinates")
                val coordinatesList = LatLng(
                    coordinates.getDouble(1),
                    coordinates.getDouble(0)
                )
                val properties = obj.getJSONObject("properties")

                // Example: street "Main St", housenumber "5", postcode "10115", city "Berlin",
                // country "Germany" give "Main St 5, 10115, Berlin, Germany". A postcode of "NO"
                // is left out, and with no street or name the text starts with ", ".
                var address = ""

                try {
                    if (properties.has("street")) {
                        address += properties.getString("street")
                    } else if (properties.has("name")) {
                        address += properties.getString("name")
                    }
                    if (properties.has("housenumber")) {
                        address += " " + properties.getString("housenumber")
                    }
                    if (properties.has("postcode")) {
                        if (properties.getString("postcode") != "NO") {
                            address += ", " + properties.getString("postcode")
                        }
                    }
                    if (properties.has("city")) {
                        address += ", " + properties.getString("city")
                    }
                    if (properties.has("country")) {
                        address += ", " + properties.getString("country")
                    }
                } catch (e: Exception) {
                }

                // Features without a "name" are dropped even when an address was built for them.
                try {
                    val name = properties.getString("name")
                    locations.add(
                        AutocompleteModel(
                            name,address,address,coordinatesList
                        ))
                }
                catch (e: Exception){}
            } catch (ignored: Exception) {
            }
        }

        return locations
    }

    // Randomly decides which online provider is tried first
    val nominatimFirst = Random().nextBoolean()

    /**
     * The second provider is asked only when the first gives null or an empty list, so a non-empty
     * answer from the first always wins.
     */
    fun queryNominatimFirst(query: String):List<AutocompleteModel>?{
        var result = queryNominatim(query)
        if (result == null || result.isEmpty()){
            result = queryPhoton(query)
        }
        return result
    }

    fun queryPhotonFirst(query: String):List<AutocompleteModel>?{
        var result = queryPhoton(query)
        if (result == null || result.isEmpty()){
            result = queryNominatim(query)
        }
        return result
    }

    var lastTypingTime : Long = 0
    var delay: Long = 1000 //milliseconds
    var handler:Handler = Handler()

    private val inputFinished = object : Runnable {
        override fun run() {
            // With delay 1000 this queries only when more than 500 ms have passed since
            // lastTypingTime.
            if (System.currentTimeMillis() > (lastTypingTime + delay - 500)) {
                query(searchView.query.toString())
            }
        }
    }

    private fun query(str: String){
        // Blank input such as "   " clears the list instead of querying.
        if (str.isNotEmpty() && !str.isBlank()) {
            // The outer coroutine runs on Main; the lookup runs in a child on IO, and the
            // main-thread update is launched from that child. All stay under job, so
            // cancelChildren stops the whole chain.
            scope.launch {
                val locations = ArrayList<AutocompleteModel>()

                launch (Dispatchers.IO){
                    try {

                        // The device geocoder has priority; online providers are asked only when
                        // it gives nothing. An exception anywhere leaves locations empty, which
                        // leads to the toast.
                        var result = queryGeoCoder(str)
                        if (result == null || result.isEmpty()){
                            result = if (nominatimFirst) queryNominatimFirst(str) else queryPhotonFirst(str)
                        }
                        if (result != null) {
                            locations.addAll(result)
                        }
                    }
                    catch (e:Exception){  }

                    // locations is filled completely on IO before this main-thread block reads it,
                    // so both threads never touch it at once.
                    launch(Main) {
                        if (locations.isNotEmpty()){
                            adapter.refreshData(locations)
                        }else {
                            try {
                                Toast.makeText(applicationContext, "No results", Toast.LENGTH_LONG).show()
                            }
                            catch (e:Exception){ }
                        }
                    }
                }

            }
        }
        else{
            clearAdapterData()
        }
    }


    fun queryGeoCoder(query: String):List<AutocompleteModel>?{
        // isAvail gates the lookup; when the geocoder is missing or unavailable, null sends the
        // search on to the online providers.
        if (geoCoder != null && geoCoder!!.isAvail()) {
            return geoCoder!!.getCoordinatesFromAddress(query)
        }
        return null
    }
    companion object {
        /**
         * Callers read the chosen LatLng from the result intent with this key.
         */
        const val CHOSEN_LOCATION = "chosen"
    }
}
