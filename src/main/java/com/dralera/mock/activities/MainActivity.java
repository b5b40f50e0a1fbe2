/*
 * Shows the point to mock, lets the user change it through search or Street View results or a
 * saved favorite, and starts FakeLocationService on it. The point field is assigned only in
 * setPoint, which also refreshes its text. Start writes the point to the "prefs" file under "lat"
 * and "ln", the keys onCreate reads back. Favorites go through LocationsManager by list index, and
 * -1 means a new entry. RemoveAdsManager decides whether the banner and the drawer's remove-ads
 * entry appear, and a successful purchase removes both.
 */
package com.dralera.mock.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralera.mock.R;
import com.dralera.mock.adapters.DrawerAdapter;
import com.dralera.mock.autocomplete.ActivityAutocomplete;
import com.dralera.mock.billing.Billing;
import com.dralera.mock.models.FavoriteItem;
import com.dralera.mock.models.LocationsManager;
import com.dralera.mock.models.RateUsManager;
import com.dralera.mock.service.FakeLocationService;
import com.dralera.mock.util.RemoteConfigManager;
import com.dralera.mock.util.RemoveAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Main screen: the point to mock, which search, Street View and favorites can change, the drawer,
 * and the start of the mock service.
 */
public class MainActivity extends Activity implements DrawerAdapter.IDrawerAdapter, View.OnClickListener {

    /**
     * Request codes for the two screens that return a point. onActivityResult tells the results
     * apart by these codes, so they must stay distinct.
     */
    static final int REQUEST_SEARCH = 1;
    static final int REQUEST_STREET_VIEW = 2;
    /**
     * New favorites are stored with this zoom until using a saved favorite replaces it with that
     * favorite's zoom.
     */
    static final float DEFAULT_ZOOM = 15f;
    private static final String PRIVACY_POLICY_URL = "https://privacy-policy.example/policy";

    LatLng point;
    float zoom = DEFAULT_ZOOM;
    TextView pointText;
    DrawerLayout drawerLayout;
    DrawerAdapter drawerAdapter;
    LinearLayout adsContainer;
    LocationsManager locationsManager;

    /**
     * Brings back the MainActivity that opened StopServiceActivity.
     */
    public static Intent getStopServiceIntent(Context context) {
        // CLEAR_TOP with SINGLE_TOP finishes any activities above an existing MainActivity in the
        // task and hands this intent to that instance instead of creating a new one.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // It is created before any click handler can run, because all the favorite dialogs go
        // through it.
        locationsManager = new LocationsManager(this);

        // The same keys and default that FakeLocationService reads.
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        // This view must be looked up before setPoint, which writes into it. With nothing stored,
        // both defaults parse to 11.11, shown as "11.11000, 11.11000". The values are stored as
        // strings, so one that Double.valueOf cannot parse throws here.
        pointText = findViewById(R.id.point);
        setPoint(new LatLng(Double.valueOf(prefs.getString("lat", "11.11")), Double.valueOf(prefs.getString("ln", "11.11"))));

        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.street_view).setOnClickListener(this);
        findViewById(R.id.add_favorite).setOnClickListener(this);
        findViewById(R.id.favorites).setOnClickListener(this);
        findViewById(R.id.start).setOnClickListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        RecyclerView drawer = findViewById(R.id.drawer);
        drawer.setLayoutManager(new LinearLayoutManager(this));
        // The last argument is true while ads are not removed, which makes the drawer include its
        // remove-ads entry. buyRemoveAds later changes it.
        drawerAdapter = new DrawerAdapter(this, this, !RemoveAdsManager.getInstance().hasRemoveAds());
        drawer.setAdapter(drawerAdapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // This open is counted before the check, so the prompt can appear on the very open that
        // reaches the limit.
        final RateUsManager rateUsManager = new RateUsManager(this);
        rateUsManager.addAppOpened();
        if (rateUsManager.shouldShowRateUs()) {
            showRateUs(rateUsManager);
        }

        // This runs on every create. LaunchTest shows that two calls still leave one scheduled
        // alarm.
        RemoveAdsManager.getInstance().setPromoAlarm(this);

        // The container is kept even when no banner is added, because buyRemoveAds empties it
        // after a purchase.
        adsContainer = findViewById(R.id.ads_container);
        if (!RemoveAdsManager.getInstance().hasRemoveAds()) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            // The unit id is read once, when this banner is built.
            adView.setAdUnitId(RemoteConfigManager.Companion.getBannerUnit(this));
            adsContainer.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }

        // Set by NewMainActivity when the promo notification was tapped.
        if (getIntent().getBooleanExtra("promotion", false) && RemoveAdsManager.getInstance().isPromoEnabled()) {
            // The offer appears only while the promo is still enabled, so a tap on an expired
            // promo opens the plain screen.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.limited_promo_title)
                    .setMessage(R.string.limited_promo_text)
                    .setPositiveButton(R.string.remove_ads, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            buyRemoveAds();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Locale.US keeps a dot as the decimal mark whatever the device language, and %.5f pads or
     * rounds to five places: 1.5, 2.25 shows as "1.50000, 2.25000".
     */
    void setPoint(LatLng point) {
        this.point = point;
        pointText.setText(String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude));
    }

    @Override
    public void onClick(View v) {
        // Handles the five buttons registered in onCreate, chosen by view id. Any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.search:
                startActivityForResult(new Intent(this, ActivityAutocomplete.class), REQUEST_SEARCH);
                break;
            case R.id.street_view:
                // Street View opens on the current point, and its answer comes back under
                // REQUEST_STREET_VIEW.
                startActivityForResult(StreetViewActivity.getStartingIntent(point, this), REQUEST_STREET_VIEW);
                break;
            case R.id.add_favorite:
                // A new favorite starts with an empty name and the current zoom. Index -1 tells
                // askName to add it rather than replace one.
                askName(new FavoriteItem(point, "", zoom), -1);
                break;
            case R.id.favorites:
                showFavorites();
                break;
            case R.id.start:
                // The point is saved under the keys onCreate reads, so the next launch shows it.
                // commit() writes synchronously, so the values are stored before the service is
                // started. String.valueOf(48.5) stores "48.5".
                getSharedPreferences("prefs", MODE_PRIVATE).edit()
                        .putString("lat", String.valueOf(point.latitude))
                        .putString("ln", String.valueOf(point.longitude))
                        .commit();
                startService(new Intent(this, FakeLocationService.class));
                // Posts the running form of the notification, which has stop and pause actions.
                NotificationHelper.updateNotification(true, this);
                startActivity(new Intent(this, StopServiceActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or one that returns no data, leaves the point unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_SEARCH) {
            setPoint((LatLng) data.getParcelableExtra(ActivityAutocomplete.CHOSEN_LOCATION));
        } else if (requestCode == REQUEST_STREET_VIEW) {
            setPoint((LatLng) data.getParcelableExtra(StreetViewActivity.EXTRA_POS));
        }
    }

    private void showFavorites() {
        // The list is read once. The dialog positions index into this same list, and rename and
        // delete act on those positions.
        final List<FavoriteItem> favorites = locationsManager.getFavorites();
        String[] names = new String[favorites.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = favorites.get(i).name;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.favorites)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showFavorite(favorites.get(which), which);
                    }
                })
                .show();
    }

    private void showFavorite(final FavoriteItem item, final int index) {
        // Positions 0, 1 and 2 are use, rename and delete. The listener treats any position other
        // than 0 and 1 as delete.
        String[] actions = {getString(R.string.use), getString(R.string.rename), getString(R.string.delete)};
        new AlertDialog.Builder(this)
                .setTitle(item.name)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The zoom is taken along with the location, so a favorite added
                            // afterwards stores it.
                            zoom = item.zoom;
                            setPoint(item.location);
                        } else if (which == 1) {
                            askName(item, index);
                        } else {
                            locationsManager.deleteItem(index);
                        }
                    }
                })
                .show();
    }

    /**
     * Asks for the favourite's name, then adds it (index -1) or replaces the one at index.
     */
    private void askName(final FavoriteItem item, final int index) {
        // The field is prefilled with the current name, which is empty for a new favorite.
        final EditText name = new EditText(this);
        name.setHint(R.string.favorite_name);
        name.setText(item.name);
        new AlertDialog.Builder(this)
                .setTitle(R.string.favorite_name)
                .setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is written into the passed item only on OK. Cancel stores
                        // nothing and leaves the item's name as it was.
                        item.name = name.getText().toString();
                        if (index < 0) {
                            locationsManager.addToFavorites(item);
                        } else {
                            locationsManager.editItem(index, item);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showRateUs(final RateUsManager rateUsManager) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Neutral asks again later. Positive and negative both stop future prompts, and
                // positive also opens the store page through onItemClick, which closes the drawer
                // first.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    rateUsManager.setShowLater();
                } else {
                    rateUsManager.setDoNotShow();
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onItemClick(DrawerAdapter.DrawerTypes.RATE);
                }
            }
        };
        new AlertDialog.Builder(this)
                .setMessage(R.string.rate_us_text)
                .setPositiveButton(R.string.drawer_rate, answer)
                .setNeutralButton(R.string.later, answer)
                .setNegativeButton(R.string.never, answer)
                .show();
    }

    @Override
    public void onItemClick(int itemType) {
        // The store link is built from the package name, so it follows the application id:
        // MainActivityTest expects "...?id=com.dralera.mock".
        drawerLayout.closeDrawers();
        // The store link in the form StopServiceActivity uses.
        String storeLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // An item type not listed here only closes the drawer.
        switch (itemType) {
            case DrawerAdapter.DrawerTypes.SHARE:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, storeLink);
                open(share);
                break;
            case DrawerAdapter.DrawerTypes.RATE:
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
                break;
            case DrawerAdapter.DrawerTypes.PRIVACY_POLICY:
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL)));
                break;
            case DrawerAdapter.DrawerTypes.DEVELOPER_SETTINGS:
                // Where the mock location app is chosen.
                open(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                break;
            case DrawerAdapter.DrawerTypes.REMOVE_ADS:
                buyRemoveAds();
                break;
        }
    }

    /**
     * Starts an external screen. When no app can handle the intent, the caught
     * ActivityNotFoundException becomes a failure toast.
     */
    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.failure, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A paid purchase removes the ads for good: the drawer entry and the banner go.
     */
    void buyRemoveAds() {
        // A false answer from Billing leaves the stored flag, the drawer and the banner untouched.
        // On success the flag is stored first, then false is passed to the adapter so the entry
        // disappears (six rows become five in MainActivityTest), and then the container is
        // emptied.
        if (!Billing.buyRemoveAds(this)) {
            Toast.makeText(this, R.string.not_purchased, Toast.LENGTH_LONG).show();
            return;
        }
        RemoveAdsManager.getInstance().setRemoveAds(true);
        drawerAdapter.changeHasRemoveAds(false);
        adsContainer.removeAllViews();
    }
}
