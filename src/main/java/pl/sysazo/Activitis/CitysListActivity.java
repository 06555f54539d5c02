/*
 * Lets the user pick cities from one complete list that is downloaded once and then narrowed
 * locally as the user types, and returns the selection to the caller. onCreate reads the
 * preselected id and the current-position flag, builds the toolbar, dialog, list and search view,
 * then starts the Cities request. When that request succeeds, the list is rebuilt as the optional
 * current-location row, an always-present "all cities" row, and then the downloaded cities, and
 * the preselected id is marked. finish() always reports RESULT_OK, with "0" as the id string when
 * nothing is selected.
 */
package pl.sysazo.Activitis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import pl.sysazo.Adapters.CitysListAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.City;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.Cities;

public class CitysListActivity extends BaseAppCompactActivity {
    private Toolbar toolbar;
    private CitysListAdapter adapter;
    private SearchView mSearchView;
    private ProgressDialog pDialog;
    ListView listView;
    final ArrayList<City> arrayOfCitys = new ArrayList<>();
    String isIncludeCurrentPos = "0";
    String fCityId = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citys_list);
        // Both extras are stored as given and may be null. The null checks below treat a missing
        // flag as "not 1", and a null id is passed straight to setSelectItemById.
        this.fCityId = getIntent().getStringExtra("fCityId");
        this.isIncludeCurrentPos = getIntent().getStringExtra("isIncludeCurrentPos");

        setupToolbar();
        setupLoadingDialog();
        adapter = new CitysListAdapter(this, arrayOfCitys);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setClickable(true);
        listView.setTextFilterEnabled(true);
        listView.setAdapter(adapter);

        mSearchView = (SearchView) findViewById(R.id.mSearch);
        setupSearchView();

        loadContent(this);
    }
    private void initList(){
        adapter.removeAllData();
        if(this.isIncludeCurrentPos != null && this.isIncludeCurrentPos.equals("1"))
            adapter.addListItem(new City("-1",getString(R.string.text_twoja_aktualna_lokalizacja)));
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    /**
     * Returns early when there is no connection, leaving the list empty. Unlike the search screen,
     * this loads every city with no parameters, and the text field only filters what was loaded.
     */
    private void loadContent(Context ctx){
        if(!checkConnection(true)) return;
        try {
            Cities cities = new Cities(ctx);
            cities.setProgressDialog(pDialog);
            cities.setOnEventListener(new Cities.IDataLoaderCallback<ArrayList<City>>() {
                @Override
                public void onCallFailure(String s) {
                    runOnUiThread(() -> {
                        hidePDialog();
                    });
                }
                @Override
                public void onCallSuccess(ArrayList<City> citys) {
                    // The list is rebuilt rather than appended to, so the order is: current
                    // location ("-1", only when the flag is "1"), then all cities ("0"), then the
                    // downloaded cities.
                    adapter.removeAllData();
                    if(isIncludeCurrentPos != null && isIncludeCurrentPos.equals("1"))
                        adapter.addListItem(new City("-1",getString(R.string.text_twoja_aktualna_lokalizacja)));
                    adapter.addListItem(new City("0", getResources().getString(R.string.text_cities_selectall)));
                    adapter.addListItem(citys);
                    // Applied after the rows exist, since setSelectItemById can only mark an item
                    // already in the adapter.
                    getSavedValues();
                    hidePDialog();
                }
            });
            cities.Call();
        }
        catch (Exception e){
            // An exception while building or starting the request hides the dialog and is printed;
            // the list stays as it was.
            hidePDialog();
            e.printStackTrace();
        }
    }

    private void setupSearchView(){
        AutoCompleteTextView search_text = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
        search_text.setTextColor(getResources().getColor(R.color.sysazo_search_view_color_edit_text));
        search_text.setHintTextColor(getResources().getColor(R.color.sysazo_search_view_color_hint_text));
        search_text.setLeft(15);

        mSearchView.setIconified(false);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setFocusable(true);
        mSearchView.requestFocusFromTouch();
        mSearchView.clearFocus();

        // Filtering runs on every keystroke through the adapter's filter, with no delay and no
        // network call.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView carry out its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter's filter works on the loaded items. An empty string is passed
                // through unchanged, and how it is matched depends on the adapter's filter.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.text_city_tooltip_title));
        toolbarTitle.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() is used without a null check here, so it relies on
        // setSupportActionBar having run with a toolbar from the layout.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
           * Set SavedValues on list
           * */
    public void getSavedValues(){
        adapter.setSelectItemById(fCityId);
    }

    /*
    * Create Result
    * */
    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        ArrayList<City> selectedValues = adapter.getSelectedItem();
        StringBuilder sId = new StringBuilder();
        StringBuilder sName = new StringBuilder();
        for(City city : selectedValues) {
            if(sName.length() > 0) sName.append(", ");
            sName.append(city.getName());
            if(sId.length() > 0) sId.append(";");
            sId.append(city.getId());
        }
        // An empty selection still returns RESULT_OK, with sId "0" and an empty sName, so callers
        // cannot tell "cancelled" from "chose nothing" by the result code alone.
        if(selectedValues.size() == 0)
            sId.append("0");
        returnIntent.putExtra("sId", sId.toString());
        returnIntent.putExtra("sName", sName.toString());
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        dismissDialog();
    }

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.hide();
        }
    }

    private void dismissDialog(){
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so that onNetworkConnectionChanged below receives connection
        // changes while this screen is in front.
        AppController.getInstance().setConnectionListener(this);
    }
    /*
     * Callback used when internet connection changed.
     * */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection is acted on, by showing the offline alert; regaining the
        // connection does not reload the list.
        if(!isConnected) AppController.showAlertOffline(this);
    }
}
