/*
 * Shows a paged list of points of sale for the service passed in the launching intent, filtered by
 * a chosen city or, for location-enabled services, by the device position, and optionally by
 * stored package ids. onCreate sets up the views and either loads page 1 at once or starts a
 * chain: the Google API client connects, settingRequest checks the location settings, getLocation
 * reads a position, and that position triggers the first load. loadContent builds the request
 * parameters and shows the dialog or footer spinner. Its callbacks append each page to the adapter
 * on the UI thread, and scrolling to the end requests the next page. onActivityResult handles the
 * city picker, the location settings prompt and the merchant screen, which reports favourite
 * changes back. setFavorite adds or removes a merchant favourite remotely and then refreshes the
 * list.
 */
package pl.sysazo.Activitis;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;

import pl.sysazo.Adapters.PosListAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TextHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.Dialogs.RatingsDialog;
import pl.sysazo.Interfaces.ISetFavourite;
import pl.sysazo.Models.Pos;
import pl.sysazo.Models.Service;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.MerchantFavourite;
import pl.sysazo.RestService.DataLoader.MerchantServices;

/**
 * The fields pageCount, loading, mList and profile_id are shared between the scroll listener, the
 * load callbacks and the menu switch. Together they decide which page is requested next and with
 * which filters.
 */
public class ServicePOSListsActivity extends BaseAppCompactActivity implements ISetFavourite, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "ServicePOSListsActivity";
    /**
     * Holds only the most recently received page, because each successful load replaces it. The
     * scroll listener requires it to be non-empty, so once a page comes back empty, scrolling
     * requests no further pages.
     */
    private ArrayList<Pos> mList;
    /**
     * Null until a position is known. For location-enabled services, loadContent returns early
     * while it is null.
     */
    Location mLastLocation;
    private Service service;
    private Toolbar toolbar;
    private String selectServicetext;
    /**
     * Request code for the fine location permission request; onRequestPermissionsResult matches on
     * it.
     */
    private static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;
    private static final String BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";
    private ProgressDialog pDialog;
    private SwipeRefreshLayout refreshLayout;
    private PosListAdapter adapter;
    View footer;
    private ListView listView;
    /**
     * Last page requested. Any page-1 load resets it to 1, and the scroll listener increments it
     * before each further request.
     */
    private int pageCount = 1;
    /**
     * Set true just before a request is sent and cleared in its callbacks, so the scroll listener
     * does not start a second page while one is in flight.
     */
    private boolean loading = false;
    private TextView mselect_city, select_package;
    /**
     * City filter sent as city_id. "0" is the default, and getSavedValues sets "-1" for
     * location-enabled services, where loadContent drops the parameter anyway.
     */
    private String mselect_city_id = "0";

    /**
     * Semicolon-separated package ids used as a filter; an empty string sends no package
     * parameters.
     */
    private String profile_id = "";
    /**
     * The row last tapped. It is kept so the favourite state returned with request code 20 can be
     * written back onto it.
     */
    private Pos itemSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: setupList must run before any load because loadContent uses the
        // adapter, list and refresh layout, and getSavedValues must run before the first load so
        // the city id is set.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pos_services_list);

        Intent intent = getIntent();
        // The extra must be present, since its name and flags are read immediately.
        service = (Service) intent.getSerializableExtra("mService");
        selectServicetext = service.getName();

        mselect_city = (TextView) findViewById(R.id.select_city);
        mselect_city.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        // Opens the city picker with request code 10. The picker receives the current id and name,
        // and onActivityResult applies its answer.
        mselect_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CitysGoogleListActivity.class);
                intent.putExtra("fCityId", mselect_city_id);
                intent.putExtra("fCityName", mselect_city.getText().toString());

                startActivityForResult(intent, 10);
            }
        });

        setupToolbar();
        setupLoadingDialog();
        setupList();
        checkConnection();
        getSavedValues();
        // The first load filters by the stored package, as the switch then shows.
        profile_id = getProfilesId();

        // For a location-enabled service the city chooser is disabled by removing its listener and
        // arrow drawable, and loading waits for the location chain. Any other service loads page 1
        // at once.
        if (service.getGpsenabled().equals("1")) {
            mselect_city.setOnClickListener(null);
            mselect_city.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            buildGoogleApiClient();
        } else
            loadContent(this, pageCount);


    }

    @Override
    protected void onStop() {
        // Releases the location client whenever the activity leaves the screen.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();

        super.onStop();
    }

    /**
     * Static, so a single client is shared by all instances of this activity. Each
     * buildGoogleApiClient call replaces it.
     */
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Replaced on each settingRequest call and reused when getLocation registers for updates.
     */
    LocationRequest mLocationRequest;

    @Override
    public void onConnected(Bundle bundle) {
        // Every connection, including reconnects made by getLocation and by the settings prompt
        // result, schedules a fresh settings check one second later on the main thread.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                settingRequest();
            }
        };
        handler.postDelayed(r, 1000);

    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "Connection Suspended!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();

        // When Play services offers a fix, its resolution screen is started. Otherwise only the
        // error code is logged, and the list stays empty.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Current Location", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }


    protected synchronized void buildGoogleApiClient() {
        // A new client is built on each call, with this activity receiving the connection and
        // failure callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // The settings check runs once here before connecting and again from onConnected after the
        // connection succeeds.
        settingRequest();
        mGoogleApiClient.connect();
    }


    /**
     * Asks for high-accuracy updates every two seconds and checks whether the device settings
     * allow them. On SUCCESS it reads a location; on RESOLUTION_REQUIRED it shows the system
     * prompt with request code 1000; on SETTINGS_CHANGE_UNAVAILABLE nothing happens, so no list is
     * loaded.
     */
    public void settingRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder()
                .addLocationRequest(mLocationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        getLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // The answer to this prompt arrives in onActivityResult under code
                            // 1000.
                            status.startResolutionForResult(ServicePOSListsActivity.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on the request code: 10 is the city picker, 1000 is the location settings
        // prompt, and 20 is the merchant screen.
        switch (requestCode) {
            case 10:

                // A new city is persisted through getNewValues and the list is reloaded from page
                // 1. Cancelling the picker or returning no extras leaves the current filter
                // unchanged.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            mselect_city_id = extras.getString("sId");
                            mselect_city.setText(extras.getString("sName"));
                            getNewValues();
                            adapter.clearItems();
                            loadContent(this, 1);
                        }
                    }
                }

                break;
            case 1000:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // onPause disconnected the client while the prompt was shown. Connecting
                        // again runs the settings check, which then reads the location.
                        if (mGoogleApiClient.isConnected())
                            getLocation();
                        else
                            mGoogleApiClient.connect();
                        break;
                    case Activity.RESULT_CANCELED:
                        // Declining the prompt leaves a location-enabled list empty.
                        Toast.makeText(this, "Location Service not Enabled", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                break;
            case 20:
                // The merchant screen may return posIsFavourite. The flag is written onto the
                // tapped row, the list is redrawn, and a rating prompt is queued; any exception
                // raised while doing so is swallowed.
                if (resultCode == RESULT_OK) {

                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            if (extras.containsKey("posIsFavourite")) {

                                if (this.itemSelected != null) {
                                    try {
                                        this.itemSelected.setIs_favourite(extras.getBoolean("posIsFavourite"));
                                        adapter.notifyDataSetChanged();

                                        RatingsDialog ratingsDialog = new RatingsDialog(ServicePOSListsActivity.this);
                                        ratingsDialog.setRateText(getResources().getString(R.string.rates_message));
                                        ratingsDialog.setTitle(getResources().getString(R.string.rates_title));
                                        ratingsDialog.setNeverButtonText(getResources().getString(R.string.rates_button_remainmelater));
                                        ratingsDialog.showAfter(5);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }
                    }
                }

                break;
        }

    }

    private static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Requests fine location under ACCESS_FINE_LOCATION_INTENT_ID, and the answer is handled in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_INTENT_ID);
        } else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_INTENT_ID);
    }

    public void getLocation() {
        // The location read goes ahead if either fine or coarse location is granted; permission is
        // requested only when both are missing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestLocationPermission();

        } else {

            // The last known location may be null. In that case the client is reconnected if
            // needed, and onConnected starts another settings check and location attempt; a
            // connected client is asked for location updates instead.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                hidePDialog();
                // Loads with the current pageCount, which is 1 on the first pass through this
                // chain.
                loadContent(this, pageCount);

            } else {
                Log.i("Current Location", "No data for location found");
                if (!mGoogleApiClient.isConnected())
                    mGoogleApiClient.connect();
                else
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant rebuilds the client, which restarts the whole connect, settings and location
        // chain. A denial, or an empty result array, closes the activity.
        switch (requestCode) {
            case ACCESS_FINE_LOCATION_INTENT_ID:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mGoogleApiClient == null) {
                        buildGoogleApiClient();
                    } else {
                        buildGoogleApiClient();
                    }
                } else {
                    finish();
                }
                break;
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // A new location is stored and the dialog hidden. Only the first one, when getLocation
        // found none, loads the list.
        boolean first = mLastLocation == null;
        // Later updates only refresh the stored position, which the next page request then uses.
        mLastLocation = location;
        hidePDialog();
        if (first)
            loadContent(this, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow simply closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupLoadingDialog() {
        // The dialog is not cancelable, so it blocks the screen until a page-1 load ends.
        // hidePDialog keeps it for reuse, while dismissDialog releases it.
        pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
        pDialog.setCancelable(false);

    }

    private void setupToolbar() {
        // The custom title shows the service name. The package label only gets its typeface here,
        // and the menu switch fills it later.
        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            title.setText(selectServicetext);
            title.setTypeface(TypefaceUtil.getTypeface(0, this));

            TextView toolbar_packege = (TextView) toolbar.findViewById(R.id.toolbar_packege);
            toolbar_packege.setTypeface(TypefaceUtil.getTypeface(0, this));
        }
        // The built-in title is hidden in favour of the custom toolbar views, and an up arrow is
        // enabled.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowCustomEnabled(true);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_menu, menu);
        // The switch lives in a custom action view inflated into the menu item.
        menu.findItem(R.id.switch_action_bar).setActionView(R.layout.switch_layout);
        final Switch sw = (Switch) menu.findItem(R.id.switch_action_bar).getActionView().findViewById(R.id.switch2);
        sw.setTextColor(getResources().getColor(R.color.white));

        // The switch starts checked when a package id is stored, matching the filter that onCreate
        // already applied.
        profile_id = getProfilesId();
        if (!TextHelper.IsNullOrEmpty(profile_id))
            sw.setChecked(true);

        if (sw.isChecked())
            sw.setText(TextHelper.fromHtml(getResources().getString(R.string.menu_selected_package)));
        else
            sw.setText(TextHelper.fromHtml(getResources().getString(R.string.menu_all_package)));

        // Turning the switch off clears the package filter and hides the label. Turning it on
        // restores the stored ids and shows the profile name. Either way the list reloads from
        // page 1, but profile_id changes only when the toolbar exists.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    sw.setText(TextHelper.fromHtml(getResources().getString(R.string.menu_all_package)));
                    if (toolbar != null) {
                        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_packege);
                        title.setText("");
                        title.setVisibility(View.GONE);
                        title.setTypeface(TypefaceUtil.getTypeface(0, getContext()));

                        profile_id = "";
                    }
                } else {
                    sw.setText(TextHelper.fromHtml(getResources().getString(R.string.menu_selected_package)));
                    if (toolbar != null) {
                        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_packege);
                        title.setText(getProfilesName());
                        title.setVisibility(View.VISIBLE);
                        title.setTypeface(TypefaceUtil.getTypeface(0, getContext()));
                        profile_id = getProfilesId();
                    }
                }

                loadContent(getParent(), 1);
            }
        });


        return true;
    }

    /**
     * Returns an empty string when the app has no current profile.
     */
    private String getProfilesName() {
        String name = "";
        if (AppController.getInstance().getCurrentProfile() != null)
            name = AppController.getInstance().getCurrentProfile().getName();

        return name;
    }

    /**
     * Stored package ids from the "ForFilter" preferences are returned only while a current
     * profile exists. Otherwise the result is empty and no package filter applies.
     */
    private String getProfilesId() {
        String id = "";
        if (AppController.getInstance().getCurrentProfile() != null) {
            SharedPreferences sharedPref = getSharedPreferences("ForFilter", MODE_PRIVATE);
            id = sharedPref.getString("mPackage", "");
        }
        return id;
    }


    private void setupList() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Swipe-to-refresh reloads from page 1. loadContent stops the spinner immediately, without
        // waiting for the response.
        refreshLayout.setColorSchemeColors(
                Color.RED, Color.GREEN);

        refreshLayout.setOnRefreshListener(
                () -> loadContent(getParent(), 1));

        mList = new ArrayList<Pos>();
        listView = (ListView) findViewById(R.id.list_view);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer spinner is inflated once and hidden; loadContent attaches it the first time a
        // later page is requested.
        footer = inflater.inflate(R.layout.progresbar_listview, null, false);
        footer.setVisibility(View.GONE);

        // Creating the PosListAdapter instance
        adapter = new PosListAdapter(this);

        listView.setClickable(true);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opens the merchant screen with request code 20, and its favourite result is
                // applied to this row.
                itemSelected = (Pos) listView.getItemAtPosition(position);

                Intent i = new Intent(ServicePOSListsActivity.this, MerchantActivity.class);
                i.putExtra("merchantsId", itemSelected.getId());
                startActivityForResult(i, 20);
            }
        });


        // Load the next page when the list is scrolled to its end
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Worked example: firstVisibleItem 10 and visibleItemCount 5 give lastInScreen 15. If
            // totalItemCount is also 15, the end is visible and the next page is requested,
            // provided no load is running and the last page was non-empty.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((totalItemCount > 0) && (lastInScreen == totalItemCount) && !(loading) && mList.size() > 0) {
                    pageCount = pageCount + 1;
                    loadContent(getParent(), pageCount);
                }
            }

        });
    }

    /**
     * Builds the request parameters, shows progress, sends the request and appends the returned
     * rows. For example, profile_id "4;7" sends package_id[0]=4 and package_id[1]=7.
     */
    private void loadContent(Context context, final int page) {
        refreshLayout.setRefreshing(false);
        // A first-page load always starts from an empty adapter and pages on from page 1. This
        // covers the city change, the package switch and swipe-to-refresh.
        if (page == 1) {
            adapter.clearItems();
            pageCount = 1;
        }

        HashMap<String, String> mapParam = new HashMap<String, String>();
        mapParam.put("service_id", service.getId());
        if (!profile_id.isEmpty()) {
            String[] idsStr = profile_id.split(";");
            for (int loop = 0; loop < idsStr.length; loop++)
                mapParam.put("package_id[" + String.valueOf(loop) + "]", idsStr[loop]);

        }

        if (mselect_city_id != null && mselect_city_id.length() > 0)
            mapParam.put("city_id", mselect_city_id);

        // For location-enabled services, the city filter is replaced by latitude and longitude.
        // Without a position it returns before loading is set, so no request is made.
        if (service.getGpsenabled().equals("1")) {
            if (mLastLocation == null) {
                hidePDialog();
                return;
            }
            mapParam.remove("city_id");
            mapParam.put("user_location[latitude]", String.valueOf(mLastLocation.getLatitude()));
            mapParam.put("user_location[longitude]", String.valueOf(mLastLocation.getLongitude()));
        }
        mapParam.put("page", String.valueOf(page));

        MerchantServices services = new MerchantServices(this);
        services.AddParamRange(mapParam);


        try {

            // Page 1 shows the blocking dialog. Later pages show the footer spinner instead, and
            // the footer is attached only once, not selectable, so a tap on it opens no merchant.
            if (page == 1) {
                this.showDialog();
            } else {
                footer.setVisibility(View.VISIBLE);
                if (listView.getFooterViewsCount() == 0)
                    listView.addFooterView(footer, null, false);
            }

            // Set before Get so a scroll event during the request cannot start another page.
            loading = true;

            services.setOnEventListener(new MerchantServices.IDataLoaderCallback<ArrayList<Pos>>() {
                @Override
                public void onCallSuccess(ArrayList<Pos> data) {
                    // Replaces mList with just this page, which is what the scroll listener
                    // checks.
                    mList = data;
                    runOnUiThread(() -> {
                        adapter.addListItem(mList);
                        loading = false;
                        if (page == 1) hidePDialog();

                        // An empty page removes the footer, and because mList is now empty the
                        // scroll listener stops paging.
                        if (mList.size() == 0) listView.removeFooterView(footer);
                    });
                }

                @Override
                public void onCallFailure(String message) {
                    // On failure only the progress indicators are cleared and the loading flag
                    // reset; the rows already in the adapter stay.
                    runOnUiThread(() -> {
                        if (page == 1) hidePDialog();
                        loading = false;
                        listView.removeFooterView(footer);
                    });
                }
            });
            services.Get();
        } catch (Exception ex) {
            // Reached if anything before or within sending the request throws. The indicators are
            // reset the same way as in the callbacks.
            if (page == 1) pDialog.hide();
            loading = false;
            if (mList.size() == 0) listView.removeFooterView(footer);
        }
    }

    public void getNewValues() {
        // Saves the chosen city id and label under "ServicePosList" with a synchronous commit;
        // getSavedValues reads them back on the next launch.
        SharedPreferences sharedPref = getSharedPreferences("ServicePosList", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("mCity", mselect_city_id);
        editor.putString("mCityText", mselect_city.getText().toString());
        editor.commit();
    }

    public void getSavedValues() {
        // Only flag "0" restores the saved city, defaulting to id "0" and the all-cities text. Any
        // other flag takes the location branch, which sets id "-1" and the your-location text.
        if (service.getGpsenabled().equals("0")) {
            SharedPreferences sharedPref = getSharedPreferences("ServicePosList", MODE_PRIVATE);
            mselect_city_id = sharedPref.getString("mCity", "0");
            mselect_city.setText(sharedPref.getString("mCityText", getString(R.string.text_service_pos_all_city_list)));
        } else {
            mselect_city_id = "-1";
            mselect_city.setText(getString(R.string.text_twoja_lokalizacja));
        }
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it is not left attached to a destroyed window.
        dismissDialog();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The location client is dropped while paused, and the dialog is released; showDialog
        // rebuilds the dialog on the next load.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
        dismissDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showDialog() {
        // Recreates the dialog after dismissDialog has released it, for example after onPause.
        if (pDialog == null) {
            setupLoadingDialog();
        }

        if (pDialog != null)
            pDialog.show();
    }

    private void hidePDialog() {
        // Does nothing once the dialog has been dismissed.
        if (pDialog != null) {
            pDialog.hide();
        }
    }

    /**
     * Nulling the field lets showDialog know it must build a new dialog.
     */
    private void dismissDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public void setFavorite(final Context context, String mId, Boolean setFav) {
        try {

            showDialog();
            MerchantFavourite merchantFavourite = new MerchantFavourite(this);
            if (setFav) {
                merchantFavourite.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>() {

                    @Override
                    public void onCallSuccess(String data) {
                        runOnUiThread(() -> {
                            hidePDialog();
                            // ArrayList.clone yields a new list object holding the same Pos items.
                            adapter.mItemList = (ArrayList<Pos>) adapter.mItemList.clone();
                            adapter.notifyDataSetChanged();

                            RatingsDialog ratingsDialog = new RatingsDialog(context);

                            ratingsDialog.setRateText(getResources().getString(R.string.rates_message));
                            ratingsDialog.setTitle(getResources().getString(R.string.rates_title));
                            ratingsDialog.setNeverButtonText(getResources().getString(R.string.rates_button_remainmelater));
                            ratingsDialog.showAfter(5);
                        });
                    }

                    @Override
                    public void onCallFailure(String message) {
                        // Failure only hides the dialog, so the list is not redrawn.
                        runOnUiThread(() -> hidePDialog());
                        Log.d("Response onCallFailure", "onFailure");
                    }
                });
                merchantFavourite.Set(mId);
            } else {
                merchantFavourite.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>() {

                    @Override
                    public void onCallSuccess(String data) {
                        runOnUiThread(() -> {
                            hidePDialog();
                            adapter.mItemList = (ArrayList<Pos>) adapter.mItemList.clone();
                            adapter.notifyDataSetChanged();

                        });
                    }

                    @Override
                    public void onCallFailure(String message) {
                        runOnUiThread(() -> hidePDialog());
                    }
                });
                merchantFavourite.Remove(mId);
            }
        } catch (Exception ex) {
            // Covers exceptions thrown while setting up or sending the request; callback failures
            // are handled above.
            hidePDialog();
            ex.printStackTrace();
        }
    }
}
