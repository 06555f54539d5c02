/*
 * Hosts the app's main screen: a bottom navigation bar that swaps fragments into one frame,
 * choosing each by tab, by an offline-entry condition, by a stored map-or-list preference and by
 * launch extras. Google Play location services run beside it: the API client connects in onCreate,
 * onConnected asks for permission and starts updates, onStart and onStop resume and pause them,
 * and each fix lands in mLastLocation for ShowWay. Entry registration is a chain of child
 * activities tied together by request codes in onActivityResult, sharing mPos and the selected
 * person fields. The current fragment and the entry-flow fields are written to the saved state so
 * a recreated activity can continue.
 */
package pl.sysazo.Activitis;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;

import java.lang.reflect.Field;
import java.util.ArrayList;

import pl.sysazo.AppController;
import pl.sysazo.R;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.GsonUtil;
import pl.sysazo.Common.LocaleManager;
import pl.sysazo.Common.SharedPrefHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.Dialogs.RatingsDialog;
import pl.sysazo.Fragments.EntranceStartInfoFragment;
import pl.sysazo.Fragments.FavoriteFragment;
import pl.sysazo.Fragments.MapBoxFragment;
import pl.sysazo.Fragments.MoreFragment;
import pl.sysazo.Fragments.NewsFragment;
import pl.sysazo.Fragments.OffLineFragment;
import pl.sysazo.Fragments.OfferFragment;
import pl.sysazo.Fragments.SearchListFragment;
import pl.sysazo.Interfaces.IRequestPermissions;
import pl.sysazo.Models.Enabled;
import pl.sysazo.Models.Favorites;
import pl.sysazo.Models.Pos;
import pl.sysazo.Receivers.ConnectionReceiver;
import pl.sysazo.RestService.DataLoader.CodesOffLine;

/**
 * Receives connectivity changes from the app's connection receiver, API client connect and fail
 * callbacks, and location fixes from the fused provider.
 */
public class MainBNActivity extends BaseAppCompactActivity implements ConnectionReceiver.ConnectionReceiverListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private IntentIntegrator qrScan;

    /**
     * Applies the stored language preference to the application context and re-inflates the layout
     * so resources resolve in the new locale; the listener and font work done in onCreate is not
     * repeated here.
     */
    public void updateLanguage() {
        LocaleManager.setNewLocale(this.getApplicationContext(), LocaleManager.getLanguagePref(this));
        setContentView(R.layout.activity_main_bn);
    }

    private BottomNavigationView bottomNavigationView;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise the
     * location permission answer.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    private boolean isConnected = false;
    /**
     * True means the search tab shows the map fragment and false the list fragment; loaded from
     * the "appConfig" preferences in onCreate and written back each time swithFrame runs.
     */
    public boolean ShowMap = true;

    /**
     * The fragment most recently placed in frame_layout; it is saved in onSaveInstanceState,
     * restored in onCreate, and told about a granted location permission when it implements
     * IRequestPermissions.
     */
    private Fragment lastFragment;

    /**
     * Latest fix from onLocationChanged; it stays null until the first update arrives, and ShowWay
     * does nothing while it is null.
     */
    public Location mLastLocation;
    public LocationRequest mLocationRequest;

    GoogleApiClient mGoogleApiClient;

    /**
     * Taken from the launch extra "actionKey"; onCreate acts only on "showNews" and
     * "showMerchants", and it stays empty when the extra is absent.
     */
    public String actionKey = "";

    /**
     * Person, profile and display name returned by the person-choice screen for request 2021, then
     * forwarded to the variant and entry screens.
     */
    private String selPerson;
    private String selProfile;
    private String selPersonName;
    private String entryType;
    /**
     * Point chosen through RegisterEntry or ShowWay; its registration method and SMS variants
     * decide which child screen openRegisterEntry starts and what the 2021 result forwards.
     */
    private Favorites mPos;

    /**
     * Set to true only by an OK result for request 21, after which the flow is reopened; each
     * child screen except the activated method-1 path receives this value.
     */
    private boolean isEntryCancel = false;
    /**
     * True only when the "enter-mode" status is 1, there is no connection and the app is
     * activated; for example status 1, offline and activated sends every tab except More to the
     * offline fragment.
     */
    private boolean showEntranceofflineMode() {
        Integer enabledStus = AppController.getInstance().getEnabledStatusByName("enter-mode");
        boolean isConnected = checkConnection();
        boolean isActivated = AppController.getInstance().getActivatedStatus();
        if (enabledStus == 1 && !isConnected && isActivated) {
            return true;
        } else {
            return false;
        }
    }

    private boolean showGoogleMap() {
        return AppController.getInstance().isShowGoogleMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_bn);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            actionKey = extras.getString("actionKey", "");
        }

        // Connecting here is what later triggers onConnected, which builds mLocationRequest and
        // asks for location permission.
        buildGoogleApiClient();

        SharedPreferences prefs = getSharedPreferences("appConfig", MODE_PRIVATE);
        // Defaults to the map on the first run, before swithFrame has ever stored a value.
        ShowMap = prefs.getBoolean("ShowMap", true);

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);

        // Both calls work on the item views the navigation bar already inflated from its menu, so
        // they need the view lookup above.
        disableShiftMode(bottomNavigationView);
        applyBottomNavFont(bottomNavigationView);

        qrScan = new IntentIntegrator(this);

        // Each tab builds a new fragment instance into lastFragment, and the shared code after the
        // switch puts it into the frame.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                item -> {
                    switch (item.getItemId()) {
                        case R.id.navigation_favorites:

                            // Offline entry mode replaces this tab's content; the break leaves the
                            // switch with the offline fragment chosen.
                            if(showEntranceofflineMode()){
                                lastFragment = OffLineFragment.newInstance("","");

                                break;
                            }

                            lastFragment = FavoriteFragment.newInstance();
                            break;
                      case R.id.navigation_search:

                          if(showEntranceofflineMode()){
                              lastFragment = OffLineFragment.newInstance("","");

                              break;
                          }

                          // The search tab follows ShowMap: true gives the map fragment, false the
                          // list fragment.
                          if(showGoogleMap()) {
                            lastFragment = ShowMap ? MapBoxFragment.newInstance() : SearchListFragment.newInstance();
                          } else {
                              lastFragment = ShowMap ? MapBoxFragment.newInstance() : SearchListFragment.newInstance();
                          }
                          break;
                        case R.id.navigation_more:

                            // More is the one tab that is never swapped for the offline fragment.
                            lastFragment = MoreFragment.newInstance("");
                            break;
                        case R.id.navigation_news:

                            if(showEntranceofflineMode()){
                                lastFragment = OffLineFragment.newInstance("","");

                                break;
                            }

                            lastFragment = NewsFragment.newInstance();
                            break;
                      case R.id.navigation_entrance:

                          if(showEntranceofflineMode()){
                              lastFragment = OffLineFragment.newInstance("","");

                              break;
                          }

                          lastFragment = EntranceStartInfoFragment.newInstance("","");
                          break;
                        case R.id.navigation_oferta:

                            if(showEntranceofflineMode()){
                                lastFragment = OffLineFragment.newInstance("","");

                                break;
                            }

                            lastFragment = OfferFragment.newInstance();
                            break;
                    }
                    // An item id that matches no case leaves lastFragment as it was, so the
                    // previous fragment is placed again.
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, lastFragment);
                    fragmentTransaction.commit();
                    // News item visibility is refreshed after every tab change because the enabled
                    // flags may have been reloaded since the last check.
                    showhideBottomMenuItem();
                    return true;
                });


        // Opening from a news action shows More in the frame, marks the More tab selected and then
        // opens the news list screen on top.
        if (actionKey != null && actionKey.equals("showNews") ) {
            lastFragment = MoreFragment.newInstance(this.actionKey);
            FragmentTransaction fragmentNews = getSupportFragmentManager().beginTransaction();
            fragmentNews.replace(R.id.frame_layout, lastFragment);
            fragmentNews.commit();

            // Goes through swithFrame so the ShowMap preference is also persisted before the
            // fragment is replaced a second time.
            swithFrame( MoreFragment.newInstance(""));
            bottomNavigationView.setSelectedItemId(R.id.navigation_more);

            Intent moreNewsIntent = new Intent(this, MoreNewsActivity.class);
            startActivity(moreNewsIntent);
            // Returning here skips the first-run and restore handling below as well as the
            // merchant action.
            return;
        }

        // On a first launch the launch extras win when getPosToShowOnMap handles them; otherwise
        // the offline fragment, or the map or list according to ShowMap, is placed.
        if (savedInstanceState == null) { //pierwsze uruchomienie
            if (!getPosToShowOnMap()) {           // jesli nie uruchomi się intencja otwarcia mapy z filtrem dla danego punktu
                if(!showEntranceofflineMode()) {

                    if (ShowMap) {
                        if(showGoogleMap()) {
                            lastFragment = MapBoxFragment.newInstance();
                        } else {
                            lastFragment = MapBoxFragment.newInstance();
                        }
                    } else {
                        lastFragment = SearchListFragment.newInstance();
                    }
                }else{
                    lastFragment = OffLineFragment.newInstance("","");
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, lastFragment);
                fragmentTransaction.commit();
            }
        } else { //przywrócenie activity, np. po zmianie orientacji
                // The same launch intent is read again on recreation, so a position or menu extra
                // replaces the saved fragment; only without them is the fragment saved under
                // "lastFragment" put back.
                if (!getPosToShowOnMap()) {           // jesli nie uruchomi się intencja otwarcia mapy z filtrem dla danego punktu
                    lastFragment = getSupportFragmentManager().getFragment(savedInstanceState, "lastFragment");
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, lastFragment);
                    fragmentTransaction.commit();
                }
        }

        // Opens the merchant screen over this one, passing "merchantsId" from the extras or an
        // empty string when there are no extras.
        if (actionKey != null && actionKey.equals("showMerchants") ) {
            Intent merchantIntent = new Intent(this, MerchantActivity.class);
            if (extras != null) {
                merchantIntent.putExtra("merchantsId", extras.getString("merchantsId", ""));
            }
            startActivity(merchantIntent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Stores a fixed JSON profile under the "mProfile" setting and then marks the app as
     * activated.
     */
    private void mockactivate() {
        String profile = "{\n" +
                "   \"id\": 1356466,\n" +
                "   \"name\": \"Jan Kowalski\",\n" +
                "   \"description\": \"Kategoria Gold\",\n" +
                "   \"profile\":    {\n" +
                "      \"id\": 32,\n" +
                "      \"name\": \"GOLD\",\n" +
                "      \"description\": \"Multikarnet Gold – oprócz usług dostępnych w pakiecie Silver zawiera również dodatkowe, nieobecne w żadnym innym karnecie dostępnym na rynku, np. bilard, kręgle, usługi pielęgnacyjne, gokarty, badminton, strzelnice i wiele innych. Do niektórych usług obowiązują dopłaty.\",\n" +
                "      \"thumbnail_url\": \"http://media.example/apk1/images/Zasób53x.png\",\n" +
                "      \"packagelevel\": \"2\"\n" +
                "   }\n" +
                "}";
        SharedPrefHelper.setSettingValue("mProfile", profile);
        AppController.getInstance().setActivatedStatus();
    }

    /**
     * Persists the current ShowMap value to "appConfig" first, so the next onCreate restores the
     * same search view, and then makes newFrame the current fragment.
     */
    public void swithFrame(Fragment newFrame) {
        SharedPreferences.Editor appConfigEditor = getSharedPreferences("appConfig", MODE_PRIVATE).edit();
        appConfigEditor.putBoolean("ShowMap", ShowMap);
        appConfigEditor.apply();

        lastFragment = newFrame;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, lastFragment);
        fragmentTransaction.commit();
    }

    /**
     * Returns true when the launch extras chose the content, either a position to centre the map
     * on or a named menu tab; without extras, or with neither extra, it returns false and the
     * caller places a default fragment.
     */
    public boolean getPosToShowOnMap() {
        boolean mapWasCalled = false;

        if (getIntent().getExtras() != null) {
            // Parses the "SearchObj" extra as a Pos; a missing or unparsable value yields null and
            // the position branch is skipped.
            Pos posSearch = GsonUtil.fromJson(getIntent().getStringExtra("SearchObj"), new TypeToken<Pos>() {
            }.getType());
            String menuSelect = getIntent().getStringExtra("MenuItemName");
            if (posSearch != null) {
                // The map fragment is handed its start view through the "mapCameraState"
                // preferences: for one point P this stores a markers list of [P], zoom 15 and
                // GoTOpoint 1 before the map is shown.
                SharedPreferences.Editor cameraViewstate = getSharedPreferences("mapCameraState", MODE_PRIVATE).edit();

                Gson gson = new GsonBuilder().create();
                ArrayList<Pos> listMarker = new ArrayList<>();
                listMarker.add(posSearch);
                cameraViewstate.putString("markers", gson.toJson(listMarker));
                cameraViewstate.putFloat("zoom", 15f);
                cameraViewstate.putFloat("GoTOpoint", 1f);
                cameraViewstate.apply();

                if(showGoogleMap()) {
                    lastFragment = MapBoxFragment.newInstance();
                } else {
                    lastFragment = MapBoxFragment.newInstance();
                }
                // Returns at once, so a position extra takes precedence over any "MenuItemName"
                // extra.
                swithFrame(lastFragment);
                return true;
            }

            // "MoreFragment" opens More and "SearchFragment" opens the map, each also marking its
            // tab selected.
            if (menuSelect != null && !menuSelect.isEmpty()) {
                if (menuSelect.equals("MoreFragment")) {
                    swithFrame(MoreFragment.newInstance(""));
                    bottomNavigationView.setSelectedItemId(R.id.navigation_more);
                }
                if (menuSelect.equals("SearchFragment")) {
                    if(showGoogleMap()) {
                        swithFrame(MapBoxFragment.newInstance());
                    } else {
                        swithFrame(MapBoxFragment.newInstance());
                    }
                    bottomNavigationView.setSelectedItemId(R.id.navigation_search);
                }
                // Any non-empty name returns true, even one matching neither case, in which case
                // onCreate places no fragment.
                mapWasCalled = true;
            }

        }
        return mapWasCalled;
    }


    /**
     * Uses reflection to clear the menu view's "mShiftingMode" field; when that field does not
     * exist or cannot be written, the exceptions are ignored and the bar is left as it was.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                // Re-applies each item's current checked state to its view after the flag change.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Shows the news tab only when the "more-news" flag has status 1 and hides it for any other
     * status; when that flag is not loaded, the item keeps its current visibility.
     */
    private void showhideBottomMenuItem() {
        checkIsActivated();
        ConnectionReceiver.isConnectedOrConnecting(getContext());

        BottomNavigationView bnv = (BottomNavigationView) findViewById(R.id.navigation);
        // Guards against being called before the layout holds the navigation bar.
        if (bnv == null) return;
        if (bnv.getMenu().findItem(R.id.navigation_news) != null) {
            Enabled newsEn = AppController.getInstance().getEnabledByName("more-news");
            if (newsEn != null) {
                if (newsEn.getStatus() == 1) {
                    bnv.getMenu().findItem(R.id.navigation_news).setVisible(true);
                } else {
                    bnv.getMenu().findItem(R.id.navigation_news).setVisible(false);
                }
            }
        }
    }

    /**
     * Walks the navigation's menu view and gives every item label typeface 0; only labels that are
     * AppCompatTextView instances are changed.
     */
    private void applyBottomNavFont(BottomNavigationView view) {

        for (int i = 0; i < view.getChildCount(); i++) {
            View item = view.getChildAt(i);
            if (item instanceof BottomNavigationMenuView) {
                BottomNavigationMenuView menu = (BottomNavigationMenuView) item;
                for (int j = 0; j < menu.getChildCount(); j++) {
                    View child = menu.getChildAt(j);

                    View smallLabel = child.findViewById(R.id.smallLabel);
                    if (smallLabel instanceof AppCompatTextView) {
                        TextView smallLabelTv = (TextView) smallLabel;
                        // Small labels are the ones shown on unselected items.
                        smallLabelTv.setTypeface(TypefaceUtil.getTypeface(0, this)); // tutaj wszystkie widoczne etykiety
                    }

                    View largeLabel = child.findViewById(R.id.largeLabel);

                    if (largeLabel instanceof AppCompatTextView) {
                        TextView largeLabeTv = (TextView) largeLabel;
                        largeLabeTv.setTypeface(TypefaceUtil.getTypeface(0, this)); // tutaj etykieta wybranej zakładki
                        // The large label belongs to the selected item; the float size is in
                        // scaled pixels.
                        largeLabeTv.setTextSize(12f);
                    }
                }
            }

        }
    }

    private boolean checkIsActivated() {
        return AppController.getInstance().getActivatedStatus();
    }

    /**
     * Stores the current fragment through the fragment manager, which needs lastFragment to be
     * attached to it at this point.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fm = getSupportFragmentManager();
        fm.putFragment(outState, "lastFragment", lastFragment);
        // The entry flow's position and persons are kept for the results that reach a recreated
        // activity.
        outState.putString("mPos", new Gson().toJson(mPos));
        outState.putString("selPerson", selPerson);
        outState.putString("selProfile", selProfile);
        outState.putBoolean("isEntryCancel", isEntryCancel);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Gson returns null for a null or "null" string, so a flow that never chose a point
        // restores mPos as null.
        mPos = new Gson().fromJson(savedInstanceState.getString("mPos"), Favorites.class);
        selPerson = savedInstanceState.getString("selPerson");
        selProfile = savedInstanceState.getString("selProfile");
        isEntryCancel = savedInstanceState.getBoolean("isEntryCancel");
    }


    /**
     * Builds a client with only the location API, registers this activity for its callbacks and
     * starts connecting; results arrive through onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Entry point for fragments starting a registration for a point; mPos has to be set before
     * openRegisterEntry reads it.
     */
    public void RegisterEntry(Favorites pos) {
        mPos = pos;

        openRegisterEntry();
    }

    private void openRegisterEntry() {
        // Reset on each start; only the SMS method sets it to "SMS", which later decides the isSMS
        // extra.
        entryType = "";

        Intent smsIntent;
        if (mPos != null) {
            // Method 0 with at least one SMS variant goes to person choice (request 2021) when
            // activated, or straight to variant choice (request 20) when not; with no variants
            // nothing starts.
            if (mPos.getRegistration_method() == 0) {  //SMS
                if (mPos.getSms_variants() != null && mPos.getSms_variants().length > 0) {
                    entryType = "SMS";

                    if (AppController.getInstance().getActivatedStatus()) { //aktywowana
                        Intent entryIntent = new Intent(this, PersonEntryActivity.class);
                        entryIntent.putExtra("isEntryCancel", isEntryCancel);
                        entryIntent.putExtra("entryType", entryType);
                        startActivityForResult(entryIntent, 2021);


                    } else {
                        if (mPos.getSms_variants() != null && mPos.getSms_variants().length > 0) {
                            smsIntent = new Intent(this, SMSVariantsActivity.class);
                            smsIntent.putExtra("listSmsVariants", mPos.getSms_variants());
                            smsIntent.putExtra("isSMS", true);
                            smsIntent.putExtra("isEntryCancel", isEntryCancel);
                            startActivityForResult(smsIntent, 20);
                        }
                    }
                }
            } else if (mPos.getRegistration_method() == 1) {

                if (AppController.getInstance().getActivatedStatus()) { //aktywowana
                    Intent entryIntent = new Intent(this, PersonEntryActivity.class);
                    entryIntent.putExtra("isEntryCancel", false);
                    entryIntent.putExtra("entryType", entryType);
                    startActivityForResult(entryIntent, 2021);
                } else { //niezaktywowana
                    Intent qrActivateIntent = new Intent(this, TeaserActivateAppActivity.class);
                    qrActivateIntent.putExtra("isEntryCancel", isEntryCancel);
                    startActivityForResult(qrActivateIntent, 2030);
                }
            }  else if (mPos.getRegistration_method() == 2) {

                if (AppController.getInstance().getActivatedStatus()) { //aktywowana
                    Intent entryIntent = new Intent(this, PersonEntryActivity.class);
                    entryIntent.putExtra("isEntryCancel", isEntryCancel);
                    entryIntent.putExtra("entryType", entryType);
                    startActivityForResult(entryIntent, 2021);
                } else {
                    if (mPos.getSms_variants() != null && mPos.getSms_variants().length > 0) {
                        smsIntent = new Intent(this, SMSVariantsActivity.class);
                        smsIntent.putExtra("listSmsVariants", mPos.getSms_variants());
                        smsIntent.putExtra("isSMS", true);
                        smsIntent.putExtra("isEntryCancel", isEntryCancel);
                        startActivityForResult(smsIntent, 2025);
                    }
                }
            } else if (mPos.getRegistration_method() == 3) { //demo
                Intent errIntent = new Intent(this, DialogInformationActivity.class);
                errIntent.putExtra("image", R.drawable.logo_bluedark);
                errIntent.putExtra("title", getString(R.string.text_dialog_domo_title));
                errIntent.putExtra("description", getString(R.string.text_dialog_demo_description));
                errIntent.putExtra("positiveButtonText", getString(R.string.text_dialog_zamknij));
                startActivityForResult(errIntent, 0);
            }
        }
    }

    /**
     * Asks a maps app for driving directions from the last fix to the point; for a fix at 52.2,
     * 21.0 and a point at 50.06, 19.94 the query carries saddr=52.2,21.0 and daddr=50.06,19.94.
     */
    public void ShowWay(Favorites pos) {
        mPos = pos;
        // Points with zero or negative latitude or longitude are skipped, as is any call made
        // before the first fix.
        if (mPos != null && mPos.getLatitude() > 0 && mPos.getLongitude() > 0 && mLastLocation != null) {
            String url = "http://maps.google.com/maps?"
                    + "f=d"
                    + "&hl=en"
                    + "&saddr=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude()
                    + "&daddr=" + mPos.getLatitude() + "," + mPos.getLongitude();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The intent is limited to the Google Maps app package and wrapped in a chooser with
            // the given title.
            intent.setPackage("com.google.android.apps.maps");
            startActivity(Intent.createChooser(intent, "Select an application"));
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // tworzymy obiekt locationrequest
        mLocationRequest = new LocationRequest();
        // Asks for a fix about once per second with balanced power accuracy.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Updates start here only if permission is already held; otherwise the permission prompt
        // is shown and onRequestPermissionsResult starts them after a grant.
        if (checkLocationPermission()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        // Makes the settings dialog appear when location is off, instead of leaving that choice to
        // the system.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        // When settings can be fixed by the user, the system dialog is launched with request code
        // 2; when they cannot be changed, nothing is done.
        result.setResultCallback(settingsResult -> {
            final Status status = settingsResult.getStatus();
            switch (status.getStatusCode()) { // wyłączone GPS
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        status.startResolutionForResult(
                                MainBNActivity.this, 2);
                    } catch (IntentSender.SendIntentException e) {

                    }
                    break;
            }
        });

    }

    /**
     * Location updates stop while the screen is hidden and start again when it shows.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Resumes updates only once the client is connected and fine location is granted; the
        // first request after launch comes from onConnected instead.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    protected void onStop() {
        // Updates are removed before the superclass stops, and only while the client is connected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Disconnects the client built in onCreate, ending its location callbacks with the
        // activity.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Kept only as the newest fix; no history is stored.
        mLastLocation = location;
    }

    /**
     * Returns true when fine location may be used; on Android M and later without the grant it
     * starts the permission request and returns false, and the answer comes back through
     * onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both branches send the same request, so the rationale result does not change
                // what the user sees.
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }
                return false;
            } else {
                // Below Android M permissions are granted at install, so this branch returns true.
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // An empty result array means the request was interrupted, and it is treated as
                // not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        // The prompt is raised from onConnected after mLocationRequest is built,
                        // so that request exists when the grant comes from there.
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

                        // The current fragment is told of the grant so it can use location at
                        // once, without waiting for a tab change.
                        if (lastFragment instanceof IRequestPermissions) {
                            ((IRequestPermissions) lastFragment).requestPermissionsResult();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Routes each result of the entry flow to its next screen: 2030 leads to the phone-number
     * screen, 21 reopens the flow in cancel mode, 2021 goes to variant choice, 2025 goes to the
     * entry screen and 20 schedules the rating prompt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result from the activation teaser opens the phone-number screen with request 2020.
        if (requestCode == 2030) {
            if (resultCode == RESULT_OK) {
                Intent phoneNumberIntent = new Intent(this, MorePhoneNumberActivity.class);
                this.startActivityForResult(phoneNumberIntent, 2020);
            }
        } else if (requestCode == 21) {
            // An OK result turns the flow into a cancellation and starts it again for the same
            // mPos.
            if (resultCode == RESULT_OK) {
                isEntryCancel = true;
                openRegisterEntry();
            }
        } else if (requestCode == 2021) {
            if (resultCode == RESULT_OK) {
                // An OK result here must come with extras, because data and its extras are read
                // without a null check.
                Bundle extras = data.getExtras();
                selPerson = extras.getString("selPerson");
                selProfile = extras.getString("selProfile");
                selPersonName = extras.getString("person");
                entryType = extras.getString("entryType");
                boolean isChildEntry = extras.getBoolean("isChildEntry", false);
                // A missing entry type becomes empty, so the equals check below yields false
                // rather than failing.
                if (entryType == null) entryType = "";

                Intent smsVariantIntent = new Intent(this, SMSVariantsActivity.class);
                // Relies on mPos from RegisterEntry, or from the saved state if the activity was
                // recreated while person choice was open.
                smsVariantIntent.putExtra("listSmsVariants", mPos.getSms_variants());
                smsVariantIntent.putExtra("isSMS", entryType.equals("SMS"));
                smsVariantIntent.putExtra("selPerson", selPerson);
                smsVariantIntent.putExtra("person", selPersonName);
                smsVariantIntent.putExtra("profile", selProfile);
                smsVariantIntent.putExtra("registrationMethod", mPos.getRegistration_method());
                smsVariantIntent.putExtra("entryType", entryType);
                smsVariantIntent.putExtra("isEntryCancel", isEntryCancel);
                smsVariantIntent.putExtra("isChildEntry", isChildEntry);
                startActivityForResult(smsVariantIntent, 2025);
            }
        } else if (requestCode == 2025) { // po wybraniu wariantu
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {

                    // The chosen variant is handed to the entry screen together with the person
                    // and profile kept from the 2021 result.
                    String selVariant = extras.getString("selVariant");
                    Intent entryIntent = new Intent(this, EntryActivity.class);
                    entryIntent.putExtra("selPerson", selPerson);
                    entryIntent.putExtra("selProfile", selProfile);
                    entryIntent.putExtra("selVariant", selVariant);
                    entryIntent.putExtra("isCancel", false);
                    // CLEAR_TOP clears any activities above an existing instance of the entry
                    // screen in the task, and NEW_TASK starts it as a task of its own.
                    entryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(entryIntent, 0);
                }
            }
        } else if (requestCode == 20) { // wybrano wariant
            // Reached only from the SMS method on an unactivated app; the dialog is configured to
            // show after a count of 5.
            if (resultCode == RESULT_OK) {
                RatingsDialog ratingsDialog = new RatingsDialog(this);
                ratingsDialog
                        .setRateText(getString(R.string.rates_message))
                        .setTitle(getString(R.string.rates_title))
                        .setNeverButtonText(getString(R.string.rates_button_remainmelater))
                        .showAfter(5);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers for connectivity changes each time the screen returns, so
        // onNetworkConnectionChanged reaches this instance.
        AppController.getInstance().setConnectionListener(this);

        // Feature flags and offline codes are reloaded on every resume, not only at creation.
        getEnabled();
        getOfflineCode();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Losing the connection shows the offline alert; regaining it only refreshes the menu.
        if (!isConnected)
            AppController.showAlertOffline(this);

        showhideBottomMenuItem();
    }

    /**
     * Loads the enabled-feature list only while a connection exists; on success the news tab
     * visibility is updated, and failures are ignored.
     */
    private void getEnabled() {
        boolean isConnected = ConnectionReceiver.isConnectedOrConnecting(getContext());
        if (isConnected) {
            pl.sysazo.RestService.DataLoader.Enabled enabledLaoder = new pl.sysazo.RestService.DataLoader.Enabled(this);
            enabledLaoder.setOnEventListener(new pl.sysazo.RestService.DataLoader.Enabled.IDataLoaderCallback<ArrayList<Enabled>>() {
                @Override
                public void onCallSuccess(ArrayList<Enabled> listEnabled) {
                    showhideBottomMenuItem();
                }

                @Override
                public void onCallFailure(String message) {

                }
            });
            enabledLaoder.Load();
        }
    }

    /**
     * Fetches offline entry codes when the "offline-mode-enabler" status is non-zero and a
     * connection exists; the loader's callback does nothing further here.
     */
    private void getOfflineCode() {
        Integer offLineMode = AppController.getInstance().getEnabledStatusByName("offline-mode-enabler");
        if (offLineMode != 0) {
            boolean isConnected = ConnectionReceiver.isConnectedOrConnecting(AppController.getContext());
            if (isConnected) {
                CodesOffLine codeLoader = new CodesOffLine(this);
                codeLoader.setOnLinkClickListener(() -> {

                });
                codeLoader.Call();
            }
        }
    }

    /**
     * Set by the first back press and cleared two seconds later, so only a second press inside
     * that window leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.double_click_exit), Toast.LENGTH_SHORT).show();

        // The reset is posted on a handler so that after 2000 ms the next back press needs
        // confirming again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }


}
