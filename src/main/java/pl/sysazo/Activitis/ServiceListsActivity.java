/*
 * Shows a filterable list of services and returns the user's selection to the caller as joined ids
 * and names. onCreate reads the previous choice from the mKindServices extra, sets up the toolbar,
 * dialog and search view, and starts a Services load. On success the list gets a leading
 * select-all entry with id "0", the adapter is built, and the earlier choice is re-selected. The
 * search view filters the adapter once it exists, and finish() reads the adapter's selection.
 * While resumed, the activity is AppController's connection listener and shows an offline alert
 * when the connection drops.
 */
package pl.sysazo.Activitis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import pl.sysazo.Adapters.ServiceListAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.Service;
import pl.sysazo.R;
import pl.sysazo.Receivers.ConnectionReceiver;
import pl.sysazo.RestService.DataLoader.Services;

public class ServiceListsActivity extends BaseAppCompactActivity implements ConnectionReceiver.ConnectionReceiverListener {

    ListView listView;
    private Button mBtnShowObjects;

    private ServiceListAdapter adapter;
    private ArrayList<Service> servicesArrayList;

    private ProgressDialog pDialog;

    /**
     * The previous selection from the launching intent; getSavedValues hands it to the adapter
     * once the list has loaded.
     */
    private String mKindServices;
    private SearchView mSearchView;

    private Toolbar toolbar;

    private OkHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_list);

        // Take by intent the kind of services
        mKindServices = getIntent().getStringExtra("mKindServices");

        mBtnShowObjects = findViewById(R.id.btnShowObjects);

        mBtnShowObjects.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        mBtnShowObjects.setOnClickListener(v -> finish());
        checkConnection();

        setupToolbar();
        setupLoadingDialog();

        client = new OkHttpClient();
        listView = findViewById(R.id.list_view);
        listView.setClickable(true);
        listView.setTextFilterEnabled(true);

        mSearchView = findViewById(R.id.mSearch);

        setupSearchView(mSearchView);

        // Fetching Content
        loadContent(this);
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(this);
        // Progress dialog shown while the services are loading
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    /**
     * Shows the progress dialog, registers the callbacks, then starts the call. Success, failure
     * and an exception while starting all hide the dialog.
     */
    private void loadContent(Context ctx) {
        Services services = new Services(this);
        try {
            pDialog.show();
            services.setOnEventListener(new Services.IDataLoaderCallback<ArrayList<Service>>() {
                @Override
                public void onCallSuccess(ArrayList<Service> data) {

                    servicesArrayList = new ArrayList<>();
                    // The select-all entry with id "0" heads the list, ahead of every loaded
                    // service.
                    servicesArrayList.add(new Service("0", getResources().getString(R.string.text_services_selectall)));
                    servicesArrayList.addAll(data);
                    // runOnUiThread makes the adapter, selection and dialog changes on the UI
                    // thread, whichever thread delivers the callback.
                    runOnUiThread(() -> {
                        // updating listview
                        adapter = new ServiceListAdapter(ctx, servicesArrayList);
                        listView.setAdapter(adapter);

                        // Get saved values for selected service
                        getSavedValues();

                        // Clearing focus of SearchView
                        mSearchView.clearFocus();
                        // Hide loading gialog
                        hidePDialog();
                    });
                }

                @Override
                public void onCallFailure(String errorMessage) {
                    // A failed load only hides the dialog, leaving the list empty and adapter
                    // null.
                    runOnUiThread(() -> hidePDialog());
                }

            });

            services.Call();
        } catch (Exception e) {
            hidePDialog();
            e.printStackTrace();
        }
    }

    private void setupSearchView(SearchView searchView){
        final AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);

        searchTextView.setTextColor(getResources().getColor(R.color.sysazo_search_view_color_edit_text));
        searchTextView.setHintTextColor(getResources().getColor(R.color.sysazo_search_view_color_hint_text));
        searchTextView.setLeft(15);

        // Turning iconification off keeps the text field expanded, and the focus request followed
        // by clearFocus leaves it without focus at start.
        mSearchView.setIconified(false);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setFocusable(true);
        mSearchView.requestFocusFromTouch();
        mSearchView.clearFocus();

        // Filter the list as the query text changes
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering goes through the adapter's Filter, which exists once the services have
                // loaded. Returning false leaves SearchView's default handling in place.
                if (adapter != null)
                    adapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    /* --------------------------------
     * TOOLBAR
     * -------------------------------- */

    /**
     * Setup the toolbar -> add it, hide title, add custom one and display the back button
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getString(R.string.text_services_tooltip_title));
            toolbarTitle.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        }

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    //Get saved values when activity is opening
    public void getSavedValues() {
        // Called only from the load success path, after the adapter exists; mKindServices is null
        // when the intent carried no such extra.
        adapter.setSelectItemById(mKindServices);
    }

    @Override
    public void finish() {

        // Prepare data intent
        Intent data = new Intent();
        // A result is set only when the adapter exists and reports a selection, so closing before
        // the load finishes returns no result.
        if (adapter != null && adapter.getSelectedItem() != null) {

            ArrayList<Service> services = adapter.getSelectedItem();

            StringBuilder mKindServicesId = new StringBuilder();
            StringBuilder mKindServicesName = new StringBuilder();

            // Names are joined with ", " and ids with ";": selecting ids "3" and "5" named A and B
            // gives sId "3;5" and sName "A, B".
            for (Service item : services) {

                if (mKindServicesName.length() > 0) mKindServicesName.append(", ");
                mKindServicesName.append(item.getName());

                if (mKindServicesId.length() > 0) mKindServicesId.append(";");
                mKindServicesId.append(item.getId());
            }
            // An empty selection is reported as sId "0", the select-all id, with an empty sName.
            if(services.size() == 0){
                mKindServicesId.append("0");
            }

            data.putExtra("sId", mKindServicesId.toString());
            data.putExtra("sName", mKindServicesName.toString());

            setResult(Activity.RESULT_OK, data);
        }
        super.finish();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    /**
     * hide() keeps the dialog object; dismissDialog in onDestroy releases it and nulls the field,
     * so a callback arriving later finds nothing to hide.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.hide();
        }
    }

    private void dismissDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so this screen receives connection changes whenever it
        // returns to the foreground.
        AppController.getInstance().setConnectionListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is acted on; regaining it does nothing here.
        if(!isConnected){
            AppController.showAlertOffline(ServiceListsActivity.this);
        }
    }
}
