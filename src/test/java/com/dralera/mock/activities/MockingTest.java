/*
 * Robolectric tests drive the location-faking service, its notification, the stop screen and the
 * location thread through real Android components. The location manager's test-provider calls are
 * replaced by TestProviders, so the provider the service adds can be written to and removed.
 * startService stores a point in shared preferences before starting the service. Tests then sleep
 * and drain the main looper so work posted from other threads has run before they assert.
 * Notification actions are replayed by handing each action's saved broadcast intent straight to
 * Receiver.
 */
package com.dralera.mock.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dralera.mock.R;
import com.dralera.mock.service.FakeLocationService;
import com.dralera.mock.service.LocationThread;
import com.facebook.ads.NativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MockingTest.TestProviders.class)
public class MockingTest {

    /** Robolectric leaves test providers to a service that does nothing; this keeps them as a device does. */
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        /**
         * Names registered through addTestProvider, kept per shadowed LocationManager; a location
         * sent to any other name is refused.
         */
        private final Set<String> providers = new HashSet<>();

        @Implementation
        protected void addTestProvider(String name, boolean network, boolean satellite, boolean cell, boolean cost,
                                       boolean altitude, boolean speed, boolean bearing, int power, int accuracy) {
            // Only the name is kept and every capability flag is ignored; adding the same name
            // twice still leaves one entry.
            providers.add(name);
        }

        @Implementation
        protected void removeTestProvider(String name) {
            // A second removal, or a removal before the service has added its provider, throws
            // IllegalArgumentException instead of passing silently.
            if (!providers.remove(name)) {
                throw new IllegalArgumentException(name + " is not a test provider");
            }
        }

        @Implementation
        protected void setTestProviderLocation(String name, Location location) {
            // This refusal is what makes a push fail once the provider is removed, which the
            // failing-push test relies on to see the service stop itself.
            if (!providers.contains(name)) {
                throw new IllegalArgumentException(name + " is not a test provider");
            }
            // The pushed point is stored as the last known location, so tests read it back with
            // getLastKnownLocation.
            setLastKnownLocation(name, location);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This manager is backed by TestProviders, so provider calls made here and by the service
     * share one provider set.
     */
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void noFill() {
        // NativeAd keeps its test ad in a static field, so passing null restores the no-fill
        // answer for the next test.
        NativeAd.setTestAd(null, null, null);
    }

    private ServiceController<FakeLocationService> startService() {
        // Stores latitude 48.5 under "lat" and longitude 2.25 under "ln" as strings; commit writes
        // them synchronously, before the service is created and reads them.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("lat", "48.5").putString("ln", "2.25").commit();
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(FakeLocationService.class).create().startCommand(0, 1);
    }

    private String stoppedService() {
        // Takes the oldest stop request Robolectric recorded and returns its class name; a test
        // calling this with nothing stopped fails.
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    private static void waitMillis(long millis) throws InterruptedException {
        // The real sleep lets background threads run; the idle then runs whatever they posted to
        // the main looper.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theServicePushesTheStoredPointUntilItIsDestroyed() throws Exception {
        ServiceController<FakeLocationService> service = startService();
        waitMillis(900);
        Location pushed = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        assertEquals(48.5, pushed.getLatitude(), 0);
        assertEquals(2.25, pushed.getLongitude(), 0);
        // Destroying the service is expected to remove the GPS test provider, which the following
        // assertThrows checks.
        service.destroy();
        // The test provider is gone, so nothing more can be pushed to it.
        assertThrows(IllegalArgumentException.class,
                () -> locations.setTestProviderLocation(LocationManager.GPS_PROVIDER, pushed));
    }

    @Test
    public void aFailingPushStopsTheServiceAndItsNotification() throws Exception {
        // Posts notification id 1 first, so the test can check that the service's self-stop
        // cancels it.
        NotificationHelper.updateNotification(true, app);
        ServiceController<FakeLocationService> service = startService();
        // Removing the provider makes the service's next setTestProviderLocation throw.
        locations.removeTestProvider(LocationManager.GPS_PROVIDER);
        waitMillis(900);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(notifications).getNotification(1));
    }

    /**
     * Returns the action titles in order, for example {"Stop", "Pause"}.
     */
    private static String[] actions(Notification n) {
        String[] titles = new String[n.actions.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = n.actions[i].title.toString();
        }
        return titles;
    }

    private void tapAction(int index) {
        Notification n = shadowOf(notifications).getNotification(1);
        // getSavedIntent returns the intent wrapped by the action's PendingIntent; calling
        // onReceive directly skips broadcast delivery.
        Intent broadcast = shadowOf(n.actions[index].actionIntent).getSavedIntent();
        new Receiver().onReceive(app, broadcast);
    }

    @Test
    public void notificationActionsGoThroughTheReceiver() {
        NotificationHelper.updateNotification(true, app);
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals(StopServiceActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertArrayEquals(new String[]{"Stop", "Pause"}, actions(n));
        // Index 1 toggles between Pause and Start, so two taps bring back Pause; index 0 then
        // stops the service and clears every notification.
        tapAction(1);
        assertArrayEquals(new String[]{"Stop", "Start"}, actions(shadowOf(notifications).getNotification(1)));
        tapAction(1);
        assertArrayEquals(new String[]{"Stop", "Pause"}, actions(shadowOf(notifications).getNotification(1)));
        tapAction(0);
        assertEquals(FakeLocationService.class.getName(), stoppedService());
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void theStopButtonStopsTheServiceSendsItsEventAndReturnsAtTimesThroughTheLoadedAd() {
        // The stop screen shows the ad only on some presses, so the loop presses again until one
        // press ends with the ad's hit. It stops after at most 30 presses, because ++presses < 30
        // fails on the 30th.
        boolean adShown;
        int presses = 0;
        do {
            NotificationHelper.updateNotification(true, app);
            StopServiceActivity a = Robolectric.buildActivity(StopServiceActivity.class).setup().get();
            a.findViewById(R.id.stop_service).performClick();
            assertEquals(FakeLocationService.class.getName(), stoppedService());
            assertNull(shadowOf(notifications).getNotification(1));
            List<Map<String, String>> hits = ((FakeGpsApp) a.getApplication()).getTracker().getHits();
            adShown = "admob_ad_shown".equals(hits.get(hits.size() - 1).get("&ea"));
            // When the ad hit is last, the stop_service hit sits just before it. With five hits,
            // for example, that is index 3 instead of 4.
            assertEquals("stop_service", hits.get(hits.size() - (adShown ? 2 : 1)).get("&el"));
            // The start of MainActivity is posted, so the looper must be drained before checking
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        } while (!adShown && ++presses < 30);
        assertTrue(adShown);
    }

    @Test
    public void aRunningLocationThreadPushesItsNewestPoint() throws Exception {
        LocationThread thread = new LocationThread(app);
        thread.changeLocation(1, 2);
        // The second point is sent while the thread is running, and the test requires
        // changeLocation to report true then.
        waitMillis(500);
        assertTrue(thread.changeLocation(3, 4));
        waitMillis(2100);
        // After 2100 ms the newest point, latitude 3, is expected as the last known GPS location.
        assertEquals(3, locations.getLastKnownLocation("gps").getLatitude(), 0);
        thread.clear();
    }

    @Test
    public void theToolbarItemOpensTheLocationAppOrItsStorePage() {
        StopServiceActivity a = Robolectric.buildActivity(StopServiceActivity.class).setup().get();
        // With the location app not installed, the item opens its store page with a referrer.
        assertTrue(a.toolbar.getMenu().performIdentifierAction(R.id.open_location_app, 0));
        assertEquals("https://play.google.com/store/apps/details?id=com.location.test&referrer=utm_source%3Dfake_gps_app",
                shadowOf(a).getNextStartedActivity().getDataString());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.location.test";
        shadowOf(a.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.location.test", "com.location.test.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // An installed package alone has no launch activity; the activity and its MAIN/LAUNCHER
        // filter let the package manager resolve one.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, launcher);
        a.toolbar.getMenu().performIdentifierAction(R.id.open_location_app, 0);
        assertEquals("com.location.test.Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNativeAdFillsItsViewsElseTheBannerShows() {
        StopServiceActivity a = Robolectric.buildActivity(StopServiceActivity.class).setup().get();
        // NativeAd answers on the main looper, so the looper is drained before the ad views are
        // checked. With no test ad it reports no fill, the native container stays gone, and the
        // banner is the one child of adsContainer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(1, a.adsContainer.getChildCount());

        NativeAd.setTestAd("Title", "Body", "Install");
        a = Robolectric.buildActivity(StopServiceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals("Title", ((TextView) a.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Install", ((TextView) a.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        // When the native ad loads, the banner container is never set up.
        assertNull(a.adsContainer);
    }
}
