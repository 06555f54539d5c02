/*
 * Lets the user pick cities from a list filled by a remote city-name search, then hands the picked
 * ids and names back to the calling screen. onCreate reads the preselected city and option flags
 * from the intent, builds the toolbar, progress dialog, search field and list, and seeds the list
 * with the optional fixed rows. Each search first obtains a session token through GoogleTokenUtil,
 * and only in that callback does the Citiesgoog request run. Its results are appended to the
 * adapter and the preselected id is marked again. finish() turns the adapter's selection into the
 * "sId" and "sName" result extras.
 */
package pl.sysazo.Activitis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import pl.sysazo.Common.GoogleTokenUtil;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.DelayedTextWatcher;
import pl.sysazo.Models.City;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.Citiesgoog;

public class CitysGoogleListActivity extends BaseAppCompactActivity {
    private Toolbar toolbar;
    private CitysListAdapter adapter;
    private SearchView mSearchView;
    private ProgressDialog pDialog;
    private String googleToken = "";
    ListView listView;
    final ArrayList<City> arrayOfCitys = new ArrayList<>();
    String isIncludeCurrentPos = "0";
    String isIncludeAllCity = "1";
    String fCityId = "0", fCityName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citys_list);
        // The caller must supply fCityId, because it is dereferenced with isEmpty() below;
        // fCityName may be null, in which case loadContent returns without searching.
        this.fCityId = getIntent().getStringExtra("fCityId");
        this.fCityName = getIntent().getStringExtra("fCityName");
        // Both flags keep their field defaults ("0" for current position, "1" for all cities)
        // unless the intent carries a value.
        if (getIntent().getStringExtra("isIncludeCurrentPos") != null)
            this.isIncludeCurrentPos = getIntent().getStringExtra("isIncludeCurrentPos");
        if (getIntent().getStringExtra("isIncludeAllCity") != null)
            this.isIncludeAllCity = getIntent().getStringExtra("isIncludeAllCity");

        setupToolbar();
        setupLoadingDialog();
        setupSearchView("");
        setupList();
        // The list is cleared before the fixed rows are added, so they always sit at the top in
        // this order: current location with id "-1", then all cities with id "0".
        adapter.removeAllData();
        if(this.isIncludeCurrentPos != null && this.isIncludeCurrentPos.equals("1"))
            adapter.addListItem(new City("-1",getString(R.string.text_twoja_aktualna_lokalizacja)));
        if(this.isIncludeAllCity != null && this.isIncludeAllCity.equals("1"))
            adapter.addListItem(new City("0", getResources().getString(R.string.text_cities_selectall)));

        // The preselected name is used as the search text, so the returned results can contain the
        // preselected city and getSavedValues can mark it; an empty id skips this search.
        if (!this.fCityId.isEmpty()) {
            loadContent(this, this.fCityName);
        }
        // Runs at once because the search is asynchronous; this lets a preselected fixed row, such
        // as id "0", be marked before any results arrive.
        getSavedValues();
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupList() {
        adapter = new CitysListAdapter(this, arrayOfCitys);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setClickable(true);
        listView.setTextFilterEnabled(true);
        listView.setAdapter(adapter);
    }


    /**
     * Returns without doing anything when there is no connection or no text. Otherwise it only
     * starts the token request; the city query itself happens in onGenerateToken. An exception
     * while starting the request hides the dialog and is printed, and nothing is loaded.
     */
    private void loadContent(Context ctx, String searchText){
        if(!checkConnection(true)) return;
        if(searchText == null) return;
        try {
            GoogleTokenUtil tokenUtil = new GoogleTokenUtil(new GoogleTokenUtil.IGoogleTokenCallback<String>() {
                @Override
                public void onGenerateToken(String data) {
                    loadContentCitiesgoog(ctx, searchText, data);
                }
            });
            tokenUtil.GenerateToken(ctx);
        }
        catch (Exception e){
            hidePDialog();
            e.printStackTrace();
        }
    }

    /**
     * Sends the search text and token as the "city_name" and "google_session_token" parameters.
     * Both callbacks post to the UI thread, since they touch the adapter and the dialog. On
     * success the results are appended after the fixed rows already in the list, and the saved
     * selection is applied again.
     */
    private void loadContentCitiesgoog(Context ctx, String searchText, String token){
        Citiesgoog cities = new Citiesgoog(this);
        cities.addParam("city_name", searchText);
        cities.addParam("google_session_token", token);
        cities.setProgressDialog(pDialog);
        cities.unSetSilentMode();
        cities.setOnEventListener(new Citiesgoog.IDataLoaderCallback<ArrayList<City>>() {
            @Override
            public void onCallFailure(String s) {
                runOnUiThread(() -> {
                    hidePDialog();
                });
            }
            @Override
            public void onCallSuccess(ArrayList<City> citys) {
                runOnUiThread(() -> {
                    // Appends rather than replaces; the text watcher has already cleared the list
                    // and re-added the fixed rows before the request started.
                    adapter.addListItem(citys);
                    getSavedValues();
                    hidePDialog();
                });
            }
        });
        cities.Call();
    }

    private void setupSearchView(String text){
        mSearchView = (SearchView) findViewById(R.id.mSearch);
        AutoCompleteTextView search_text = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
        search_text.setLeft(15);
        search_text.setText(text);
        mSearchView.setIconified(false);
        mSearchView.setIconifiedByDefault(false);
        // Each delayed text change rebuilds the list from scratch: clear, re-add the enabled fixed
        // rows, then search if the text is long enough.
        search_text.addTextChangedListener(new DelayedTextWatcher(1000) {
            @Override
            public void afterTextChangedDelayed(Editable s) {
                adapter.removeAllData();
                if(isIncludeCurrentPos != null && isIncludeCurrentPos.equals("1"))
                    adapter.addListItem(new City("-1",getString(R.string.text_twoja_aktualna_lokalizacja)));
                if(isIncludeAllCity != null && isIncludeAllCity.equals("1"))
                    adapter.addListItem(new City("0", getResources().getString(R.string.text_cities_selectall)));
                // At least three characters are needed: "Kr" leaves only the fixed rows, while
                // "Kra" starts a search.
                if (s.length() > 2) {
                    // googleToken is private and keeps its initial empty string in this class, so
                    // this branch goes through loadContent and requests a new token for each
                    // search.
                    if(googleToken.isEmpty() || googleToken.equals(""))
                        loadContent(CitysGoogleListActivity.this, s.toString());
                    else
                        loadContentCitiesgoog(CitysGoogleListActivity.this, s.toString(), googleToken);
                }
            }

        });
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // toolbar is used here without the null guard above, so the layout must contain
        // R.id.toolbar.
        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.text_city_tooltip_title));
        toolbarTitle.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The up arrow goes through finish(), so the selection result is set there as well.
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
        // Marks the adapter entry whose id equals fCityId. It is called again after each load
        // because loading rebuilds the adapter's items.
        adapter.setSelectItemById(fCityId);
    }

    /*
    * Create Result
    * */
    @Override
    public void finish() {
        // Joins the selected cities in adapter order. For example, id 12 "Kraków" and id 7
        // "Gdańsk" give sId "12;7" and sName "Kraków, Gdańsk".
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
        // With nothing selected the caller gets RESULT_CANCELED and an intent without extras.
        if(selectedValues.size() == 0){
            sId.append("0");
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        else {
            returnIntent.putExtra("sId", sId.toString());
            returnIntent.putExtra("sName", sName.toString());
            setResult(Activity.RESULT_OK, returnIntent);
        }
        super.finish();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // dismiss releases the dialog, and nulling it makes any later hidePDialog call do nothing.
        dismissDialog();
    }

    private void hidePDialog() {
        if (pDialog != null) {
            // hide keeps the dialog so the next request can show it again; it is only released in
            // onDestroy.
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
        // Re-registers this screen as the connection listener each time it returns to the
        // foreground.
        AppController.getInstance().setConnectionListener(this);
    }
}
