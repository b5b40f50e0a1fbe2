/*
 * Drives NewMainActivity under Robolectric through its consent, interstitial and timeout paths,
 * and checks that each path ends by opening MainActivity exactly once and finishing. The consent
 * answer, the interstitial load answer and the fetched remote value are set on those classes
 * before each launch and reset afterwards. The later tests cover RemoveAdsManager: the seven-day
 * promo alarm, the promo broadcast and what its tap opens, and the one-day limits on temporary
 * removal and on the promo.
 */
package com.dralera.mock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dralera.mock.models.ConsentHelper;
import com.dralera.mock.service.FakeLocationService;
import com.dralera.mock.service.PromoBroadcast;
import com.dralera.mock.util.RemoteConfigManager;
import com.dralera.mock.util.RemoveAdsManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RemoveAdsManager removeAds = RemoveAdsManager.getInstance();

    @After
    public void resetStandIns() {
        ConsentInformation.setTestInEea(false);
        InterstitialAd.setTestLoadAnswer(true);
        FirebaseRemoteConfig.setTestValue("fake_gps_interstitial", null);
    }

    private static NewMainActivity launch(Intent intent) {
        // setup() runs create, start and resume and then the main looper, so work posted at once
        // has already run when this returns.
        return Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Asserts that MainActivity, and nothing else, was opened. */
    private static Intent openedMainOnce(NewMainActivity a) {
        // Idling past WAIT_TIME by a second lets the timeout fire, so every start the screen will
        // make has happened before the checks.
        idleFor(NewMainActivity.WAIT_TIME + 1000);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A second start here would mean that both the ad path and the timeout opened
        // MainActivity.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
        return main;
    }

    @Test
    public void outsideTheEeaTheFetchedUnitsInterstitialShowsThenMainOpens() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fake_gps_banner", "stored-banner").commit();
        // The fetched interstitial value becomes the ad unit, as the assertion below shows.
        FirebaseRemoteConfig.setTestValue("fake_gps_interstitial", "fetched-full");
        NewMainActivity a = launch(null);
        openedMainOnce(a);
        assertTrue(ConsentHelper.wasLocationSet());
        assertFalse(ConsentHelper.isEULocation());
        assertEquals("fetched-full", a.mInterstitialAd.getAdUnitId());
        // The fetched banner unit was empty: the stored one stays.
        assertEquals("stored-banner", RemoteConfigManager.Companion.getBannerUnit(app));
        // No AdMob network extras are attached outside the EEA.
        assertNull(a.mInterstitialAd.getRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void inTheEeaTheAdRequestAsksForNonPersonalisedAds() {
        ConsentInformation.setTestInEea(true);
        NewMainActivity a = launch(null);
        openedMainOnce(a);
        assertTrue(ConsentHelper.isEULocation());
        // Inside the EEA the request carries "npa" set to "1", the AdMob flag for non-personalised
        // ads.
        assertEquals("1", a.mInterstitialAd.getRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void aFailedConsentUpdateOpensMainWithoutAnAd() {
        // A null EEA answer makes the consent update fail. MainActivity still opens, and no
        // interstitial is created.
        ConsentInformation.setTestInEea(null);
        NewMainActivity a = launch(null);
        openedMainOnce(a);
        assertNull(a.mInterstitialAd);
    }

    @Test
    public void aStoredLocationOutsideTheEeaSkipsTheConsentUpdate() {
        // With a location already stored, the consent update is not run, so the failing answer set
        // next has no effect and the ad is still created.
        ConsentHelper.setLocationWasSet();
        ConsentInformation.setTestInEea(null);
        NewMainActivity a = launch(null);
        openedMainOnce(a);
        assertNotNull(a.mInterstitialAd);
    }

    @Test
    public void aFailedLoadOrTheTimeoutOpensMainOnce() {
        // A failed load opens MainActivity. The null answer set next means the load never reports
        // back, so only the timeout can open it.
        InterstitialAd.setTestLoadAnswer(false);
        openedMainOnce(launch(null));
        InterstitialAd.setTestLoadAnswer(null);
        NewMainActivity a = launch(null);
        // At 100 ms before the timeout, nothing has been started yet.
        idleFor(NewMainActivity.WAIT_TIME - 100);
        assertNull(shadowOf(a).getNextStartedActivity());
        openedMainOnce(a);
        // The load fails after the timeout has opened MainActivity.
        InterstitialAd.setTestLoadAnswer(false);
        // A failure reported after the timeout must not start MainActivity a second time.
        a.mInterstitialAd.loadAd(a.mInterstitialAd.getRequest());
        idleFor(100);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void anAdClosedAfterTheScreenResumesOpensMainOnce() {
        ConsentHelper.setLocationWasSet();
        ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).create().start().resume();
        // The remote config answer, then the ad loads and is shown.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The ad covers the screen, which resumes before the ad reports its close.
        openedMainOnce(c.pause().resume().get());
    }

    @Test
    public void anAdLoadedAfterPauseIsNotShown() {
        // setup() would run the main looper: pause before anything posted has arrived.
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).create().start().resume().pause().get();
        // The ad finishes loading during this idle, but the paused screen neither shows it nor
        // opens MainActivity, even after WAIT_TIME.
        idleFor(NewMainActivity.WAIT_TIME + 1000);
        assertTrue(a.mInterstitialAd.isLoaded());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withAdsRemovedMainOpensAtOnceAndARunningServiceIsStopped() {
        // Removal is on, stop_service is set and FakeLocationService is reported as running. The
        // launch must then open MainActivity without waiting for WAIT_TIME and stop that service.
        removeAds.setRemoveAds(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("stop_service", true).commit();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FakeLocationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        NewMainActivity a = launch(null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(FakeLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void thePromoAlarmIsSetOnceSevenDaysOn() {
        removeAds.setPromoAlarm(app);
        // The second call must not add an alarm, so exactly one stays scheduled.
        removeAds.setPromoAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger must land within a minute of now plus seven days, 604,800,000 ms.
        assertEquals(Duration.ofDays(7).toMillis(), alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PromoBroadcast.class.getName(), broadcast.getComponent().getClassName());
    }

    @Test
    public void thePromoReachesNonProUsersOnlyAndItsTapOffersTheRemoval() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With ads removed, the broadcast posts nothing and leaves the promo disabled.
        removeAds.setRemoveAds(true);
        new PromoBroadcast().onReceive(app, new Intent(PromoBroadcast.PROMO_ACTION));
        assertNull(shadowOf(notifications).getNotification(67888));
        assertFalse(removeAds.isPromoEnabled());

        removeAds.setRemoveAds(false);
        // For a user without removal, the broadcast enables the promo and posts its notification.
        // Tapping it launches NewMainActivity, which forwards the "promotion" extra to
        // MainActivity.
        new PromoBroadcast().onReceive(app, new Intent(PromoBroadcast.PROMO_ACTION));
        assertTrue(removeAds.isPromoEnabled());
        Notification promo = shadowOf(notifications).getNotification(67888);
        assertEquals("Limited offer", shadowOf(promo).getContentTitle().toString());
        Intent tap = shadowOf(promo.contentIntent).getSavedIntent();
        Intent main = shadowOf(launch(tap)).getNextStartedActivity();
        assertTrue(main.getBooleanExtra("promotion", false));
        // Because the promo is enabled and the extra is set, MainActivity's onCreate shows the
        // offer dialog.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theTemporaryRemovalAndThePromoLastOneDay() {
        // The app reads the real clock: store times a second inside and outside the day.
        long day = Duration.ofDays(1).toMillis();
        long now = System.currentTimeMillis();
        SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Temporary removal hides ads but does not count as the pro version.
        removeAds.temporaryRemoveAds();
        assertTrue(removeAds.hasRemoveAds());
        assertFalse(removeAds.isProVersion());
        // The removal started one second less than a day ago, and the promo limit is one second
        // ahead, so both are still active.
        prefs.edit().putLong("date_to_remove_ads", now - day + 1000).putLong(RemoveAdsManager.TIME_LIMIT_PROMO, now + 1000).commit();
        assertTrue(removeAds.hasRemoveAds());
        assertTrue(removeAds.isPromoEnabled());
        // One second past each limit, both have ended.
        prefs.edit().putLong("date_to_remove_ads", now - day - 1000).putLong(RemoveAdsManager.TIME_LIMIT_PROMO, now - 1000).commit();
        assertFalse(removeAds.hasRemoveAds());
        assertFalse(removeAds.isPromoEnabled());
        // A clock set back before the removal gives no removal.
        prefs.edit().putLong("date_to_remove_ads", now + 60000).commit();
        assertFalse(removeAds.hasRemoveAds());
    }
}
