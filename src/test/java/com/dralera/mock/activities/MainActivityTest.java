/*
 * Exercises MainActivity under Robolectric by clicking its views and dialogs. Results are read
 * back from the point text, LocationsManager, the "prefs" file, the started intents and services,
 * and the drawer. Each dialog helper acts on ShadowAlertDialog's latest dialog, so it works on
 * whichever dialog the previous click opened. Billing's paid answer is static and is reset after
 * every test.
 */
package com.dralera.mock.activities;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralera.mock.R;
import com.dralera.mock.autocomplete.ActivityAutocomplete;
import com.dralera.mock.billing.Billing;
import com.dralera.mock.models.FavoriteItem;
import com.dralera.mock.models.LocationsManager;
import com.dralera.mock.service.FakeLocationService;
import com.dralera.mock.util.RemoveAdsManager;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void unpaid() {
        Billing.setTestPaid(false);
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String point(MainActivity a) {
        return ((TextView) a.findViewById(R.id.point)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        // AlertDialog delivers button clicks through a posted message, so the looper is idled to
        // let the listener run before the caller checks anything.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void typeName(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void searchAndStreetViewChangeThePoint() {
        MainActivity a = open();
        // No point is stored, so the 11.11 defaults are shown with five decimals.
        assertEquals("11.11000, 11.11000", point(a));

        a.findViewById(R.id.search).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityAutocomplete.class.getName(), search.getComponent().getClassName());
        // receiveResult calls onActivityResult with the request code the search was started with,
        // so REQUEST_SEARCH is matched.
        shadowOf(a).receiveResult(search, RESULT_OK, new Intent().putExtra(ActivityAutocomplete.CHOSEN_LOCATION, new LatLng(1.5, 2.25)));
        assertEquals("1.50000, 2.25000", point(a));

        a.findViewById(R.id.street_view).performClick();
        Intent streetView = shadowOf(a).getNextStartedActivity();
        // Street View starts from the point chosen by the search.
        assertEquals(1.5, ((LatLng) streetView.getParcelableExtra(StreetViewActivity.EXTRA_POS)).latitude, 0);
        shadowOf(a).receiveResult(streetView, RESULT_OK, new Intent().putExtra(StreetViewActivity.EXTRA_POS, new LatLng(-3, 4)));
        assertEquals("-3.00000, 4.00000", point(a));
    }

    @Test
    public void favoritesAreAddedUsedRenamedAndDeleted() {
        MainActivity a = open();
        // A second LocationsManager on the same context sees what the activity stored, so the
        // saved favorites can be read here.
        LocationsManager manager = new LocationsManager(a);
        a.findViewById(R.id.add_favorite).performClick();
        typeName("Home");
        FavoriteItem home = manager.getFavorites().get(0);
        assertEquals("Home", home.name);
        // The favorite takes the point shown when it was added, and the default zoom.
        assertEquals(11.11, home.location.longitude, 0);
        assertEquals(MainActivity.DEFAULT_ZOOM, home.zoom, 0);

        // After the point is moved to 5, 6, the first favorite's "use" action must bring back
        // 11.11.
        a.setPoint(new LatLng(5, 6));
        a.findViewById(R.id.favorites).performClick();
        pick(0);
        pick(0);
        assertEquals("11.11000, 11.11000", point(a));

        a.findViewById(R.id.favorites).performClick();
        pick(0);
        // Position 1 is rename, so the next dialog is the name prompt prefilled with "Home".
        pick(1);
        typeName("Work");
        assertEquals("Work", manager.getFavorites().get(0).name);

        a.findViewById(R.id.favorites).performClick();
        pick(0);
        // Position 2 deletes the only favorite.
        pick(2);
        assertTrue(manager.getFavorites().isEmpty());
    }

    @Test
    public void outOfRangeFavoriteEditsChangeNothingAndDeletesThrow() {
        LocationsManager manager = new LocationsManager(open());
        manager.addToFavorites(new FavoriteItem(new LatLng(1, 2), "A", 10));
        // Editing index 3 when only one entry exists changes nothing, while deleting index 1
        // throws and leaves the list as it was.
        manager.editItem(3, new FavoriteItem(new LatLng(0, 0), "B", 10));
        List<FavoriteItem> favorites = manager.getFavorites();
        assertEquals(1, favorites.size());
        assertEquals("A", favorites.get(0).name);
        assertThrows(IndexOutOfBoundsException.class, () -> manager.deleteItem(1));
        assertEquals(1, manager.getFavorites().size());
    }

    @Test
    public void startStoresThePointAndStartsTheService() {
        MainActivity a = open();
        a.setPoint(new LatLng(48.5, 2.25));
        a.findViewById(R.id.start).performClick();
        SharedPreferences prefs = a.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // String.valueOf writes 48.5 and 2.25 without padding, so these are the exact stored
        // strings.
        assertEquals("48.5", prefs.getString("lat", null));
        assertEquals("2.25", prefs.getString("ln", null));
        assertEquals(FakeLocationService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        // Notification id 1 is NotificationHelper.NOTIFICATION_ID.
        assertNotNull(shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        assertEquals(StopServiceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static void clickDrawer(MainActivity a, int text) {
        // Only rows that have been laid out as TextViews can be found, and the match is on the
        // displayed string.
        RecyclerView drawer = a.findViewById(R.id.drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().equals(a.getString(text))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + a.getString(text));
    }

    @Test
    public void drawerEntriesOpenTheirPagesAndRemoveAdsNeedsAPurchase() {
        MainActivity a = open();
        String store = "https://play.google.com/store/apps/details?id=com.dralera.mock";
        clickDrawer(a, R.string.drawer_share);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));
        clickDrawer(a, R.string.drawer_rate);
        assertEquals(store, shadowOf(a).getNextStartedActivity().getDataString());
        clickDrawer(a, R.string.privacy_policy_title);
        assertEquals("https://privacy-policy.example/policy", shadowOf(a).getNextStartedActivity().getDataString());
        clickDrawer(a, R.string.drawer_developer_settings);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        ViewGroup ads = a.findViewById(R.id.ads_container);
        RecyclerView drawer = a.findViewById(R.id.drawer);
        // The drawer was built while ads were shown, so it has six entries including remove-ads.
        // The unpaid click changes none of this, and the one banner view stays.
        assertEquals(6, drawer.getAdapter().getItemCount());
        clickDrawer(a, R.string.remove_ads);
        assertFalse(RemoveAdsManager.getInstance().hasRemoveAds());
        assertEquals(6, drawer.getAdapter().getItemCount());
        assertEquals(1, ads.getChildCount());

        // After a paid purchase, the removal is stored, the entry goes (five rows) and the banner
        // container is empty.
        Billing.setTestPaid(true);
        clickDrawer(a, R.string.remove_ads);
        assertTrue(RemoveAdsManager.getInstance().hasRemoveAds());
        assertEquals(5, drawer.getAdapter().getItemCount());
        assertEquals(0, ads.getChildCount());
        // Calling changeHasRemoveAds(false) again must not remove a further row.
        a.drawerAdapter.changeHasRemoveAds(false);
        assertEquals(5, drawer.getAdapter().getItemCount());
    }

    @Test
    public void rateUsShowsOnTheThirdOpenOnlyAndThePromoAlarmIsSet() {
        // Every open counts toward the rate prompt. The first two opens show no dialog, and the
        // third shows it and also schedules the promo alarm.
        open();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AlarmManager alarms = (AlarmManager) open().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Clearing the latest dialog means the null check below sees only dialogs from the four
        // later opens, which stay silent after "never".
        ShadowAlertDialog.reset();
        for (int i = 0; i < 4; i++) {
            open();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
