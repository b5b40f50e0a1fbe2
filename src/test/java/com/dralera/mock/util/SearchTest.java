/*
 * Robolectric tests for the place search screen, the Street View screen and OkHttpHelper's request
 * methods. DeviceGeocoder replaces the device geocoder so that its blocking lookup returns
 * whatever list a test fills. When the geocoder finds nothing, the search calls Nominatim and
 * Photon. An interceptor reroutes their requests to a local MockWebServer, whose dispatcher
 * answers from the nominatim and photon fields. The search helper waits until a toast or a change
 * in item count shows the background search has answered, then lays out the list and reads its
 * rows. After each test the server is shut down and the static geocoder answer and panorama flag
 * are reset.
 */
package com.dralera.mock.util;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.TextView;

import com.dralera.mock.R;
import com.dralera.mock.activities.StreetViewActivity;
import com.dralera.mock.autocomplete.ActivityAutocomplete;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.DeviceGeocoder.class)
public class SearchTest {

    /** Robolectric's shadow answers only the listener form; this answers the blocking one, as a device does. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so every Geocoder shadow reads the list a test filled; reset() clears it after
         * each test.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reporting a present geocoder makes the search try the device geocoder before any web
            // request.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Returns at most maxResults entries as a view of answer; with five entries and a
            // limit of 4, the first four are returned.
            return answer.subList(0, Math.min(maxResults, answer.size()));
        }
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * Empty answers by default, so both services find nothing unless a test sets a body.
     */
    private String nominatim = "[]";
    private String photon = "{\"features\":[]}";

    @Before
    public void pointTheHttpClientAtTheLocalServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Routes by path prefix: Nominatim's search path, then Photon's api path; any
                // other path gets an empty body.
                if (request.getPath().startsWith("/search?")) {
                    return new MockResponse().setBody(nominatim);
                }
                return new MockResponse().setBody(request.getPath().startsWith("/api/?q=") ? photon : "");
            }
        });
        // init runs first, so the client assigned next is not overwritten.
        OkHttpHelper.init();
        OkHttpHelper.instance.client = new OkHttpClient.Builder().addInterceptor(chain -> {
            // Keeps path and query but swaps scheme, host and port, so the code's HTTPS URLs reach
            // the local server over plain HTTP.
            HttpUrl local = chain.request().url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(local).build());
        }).build();
    }

    @After
    public void reset() throws Exception {
        server.shutdown();
        DeviceGeocoder.answer.clear();
        // The panorama flag is static, so a test that turned it off would leak into later tests
        // without this reset.
        StreetViewPanorama.setTestHasPanorama(true);
    }

    private static Address address(String feature, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setFeatureName(feature);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAddressLine(0, feature + " street");
        return address;
    }

    /** Submits the query and waits until the search, which runs off the main thread, has answered. */
    private static List<String> search(ActivityAutocomplete a, String query) throws InterruptedException {
        // Clearing toasts keeps a toast from an earlier search from ending this wait at once.
        ShadowToast.reset();
        int before = a.adapter.getItemCount();
        a.searchView.setQuery(query, true);
        // Polls up to 100 times at 20 ms, about two seconds, and stops early on a toast or a
        // changed item count.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0 && a.adapter.getItemCount() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> rows = new ArrayList<>();
        // The list only has child views after measure and layout; 5000 pixels of height leaves
        // room for every row.
        a.locationsListView.measure(0, 0);
        a.locationsListView.layout(0, 0, 1000, 5000);
        for (int i = 0; i < a.locationsListView.getChildCount(); i++) {
            rows.add(((TextView) a.locationsListView.getChildAt(i).findViewById(R.id.title)).getText() + " | "
                    + ((TextView) a.locationsListView.getChildAt(i).findViewById(R.id.content)).getText());
        }
        return rows;
    }

    @Test
    public void theDeviceGeocoderAnswersFirstAndATapReturnsThePoint() throws Exception {
        DeviceGeocoder.answer.addAll(Arrays.asList(address("Eiffel Tower", 48.8583701, 2.2944813),
                address("12", 1.5, -2.25), address(null, 3, 4), address("D", 5, 6), address("E", 7, 8)));
        ActivityAutocomplete a = Robolectric.buildActivity(ActivityAutocomplete.class).setup().get();
        assertTrue(a.toolbar.getMenu().findItem(R.id.action_searchview).isActionViewExpanded());
        // For "12" and a null name, the title is the coordinates padded and given five decimals:
        // 1.5 and -2.25 become "01.50000,-02.25000". The fifth address, E, is not listed.
        assertEquals(Arrays.asList("Eiffel Tower | Eiffel Tower street", "01.50000,-02.25000 | 12 street",
                "03.00000,04.00000 | null street", "D | D street"), search(a, "tower"));
        // No web request is made when the geocoder has answered.
        assertEquals(0, server.getRequestCount());

        a.locationsListView.getChildAt(0).performClick();
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        LatLng chosen = shadowOf(a).getResultIntent().getParcelableExtra(ActivityAutocomplete.CHOSEN_LOCATION);
        // The returned point has five decimals: 48.8583701 becomes 48.85837.
        assertEquals(48.85837, chosen.latitude, 0);
        assertEquals(2.29448, chosen.longitude, 0);

        a.providedBy.performClick();
        assertEquals("https://osm.org/copyright", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void nominatimAnswersAfterThePageCameBackAndAnEmptyQueryClears() throws Exception {
        nominatim = "[{\"display_name\":\"Berlin, Germany\",\"lat\":\"52.5\",\"lon\":\"13.25\"}]";
        ActivityController<ActivityAutocomplete> controller = Robolectric.buildActivity(ActivityAutocomplete.class).setup();
        // Pausing and resuming first checks that the search still works after the page comes back.
        ActivityAutocomplete a = controller.pause().resume().get();
        // A Nominatim row has an empty second line.
        assertEquals(Arrays.asList("Berlin, Germany | "), search(a, "berlin"));
        assertTrue(server.takeRequest().getPath().endsWith("q=berlin"));
        // Setting an empty query without submitting empties the adapter at once.
        a.searchView.setQuery("", false);
        assertEquals(0, a.adapter.getItemCount());
    }

    @Test
    public void photonAnswersWhenNominatimFindsNothing() throws Exception {
        photon = "{\"features\":[{\"geometry\":{\"coordinates\":[13.25,52.5]},\"properties\":{\"name\":\"Home\","
                + "\"street\":\"Main St\",\"housenumber\":\"5\",\"postcode\":\"10115\",\"city\":\"Berlin\",\"country\":\"Germany\"}},"
                + "{\"geometry\":{\"coordinates\":[10.75,59.9]},\"properties\":{\"name\":\"Spot\",\"postcode\":\"NO\",\"city\":\"Oslo\"}},"
                + "{\"geometry\":{\"coordinates\":[1,2]},\"properties\":{\"city\":\"Nameless\"}}]}";
        ActivityAutocomplete a = Robolectric.buildActivity(ActivityAutocomplete.class).setup().get();
        // The title is the name. The second line joins street and house number, then postcode,
        // city and country; without a street it starts with the name. The nameless feature gives
        // no row.
        assertEquals(Arrays.asList("Home | Main St 5, 10115, Berlin, Germany", "Spot | Spot, Oslo"), search(a, "home"));
    }

    @Test
    public void nothingFoundSaysNoResults() throws Exception {
        ActivityAutocomplete a = Robolectric.buildActivity(ActivityAutocomplete.class).setup().get();
        assertTrue(search(a, "nowhere").isEmpty());
        assertEquals("No results", ShadowToast.getTextOfLatestToast());
        // With every source empty, both services are asked exactly once in total.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void streetViewReturnsThePanoramaPositionOrClosesWithoutOne() {
        StreetViewActivity a = Robolectric.buildActivity(StreetViewActivity.class,
                StreetViewActivity.getStartingIntent(new LatLng(1.5, 2.5), RuntimeEnvironment.getApplication())).setup().get();
        // idleFor advances the looper clock by two seconds, so callbacks posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(a.isFinishing());
        // Back returns the panorama position with RESULT_OK.
        a.onBackPressed();
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2.5, ((LatLng) shadowOf(a).getResultIntent().getParcelableExtra(StreetViewActivity.EXTRA_POS)).longitude, 0);

        StreetViewPanorama.setTestHasPanorama(false);
        // Without a panorama the screen shows a toast, finishes and returns RESULT_CANCELED.
        a = Robolectric.buildActivity(StreetViewActivity.class, StreetViewActivity.getStartingIntent(new LatLng(0, 0), a)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(a.getString(R.string.unable_to_show_streetview), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void onlyPostThrowsOnAnErrorStatus() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Echoes the method and body; "/ok" answers 200 and every other path 500.
                return new MockResponse().setResponseCode(request.getPath().equals("/ok") ? 200 : 500)
                        .setBody(request.getMethod() + " " + request.getBody().readUtf8());
            }
        });
        // GET, PUT and DELETE return the body even on status 500; only POST throws on an error
        // status.
        assertEquals("GET ", OkHttpHelper.executeRequest(server.url("/fail").toString()));
        assertEquals("PUT {\"a\":1}", OkHttpHelper.executePutRequest(server.url("/fail").toString(), null, "{\"a\":1}"));
        assertEquals("DELETE ", OkHttpHelper.executeDeleteRequest(server.url("/fail").toString(), null));
        assertEquals("POST {}", OkHttpHelper.executePostRequest(server.url("/ok").toString(), null, "{}"));
        assertThrows(Exception.class, () -> OkHttpHelper.executePostRequest(server.url("/fail").toString(), null, "{}"));
    }
}
