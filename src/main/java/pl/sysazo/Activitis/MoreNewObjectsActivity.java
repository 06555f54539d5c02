/*
 * Shows new merchants from the MerchantNew request for a chosen city, optionally filtered by the
 * package ids stored under "mPackage" in the "ForFilter" preferences. Each load fetches one full
 * list with no paging, and onCreate restores the city from "MoreNewObjectsList", sets up the
 * views, reads profile_id and loads when checkConnection(true) passes. A switch in the action bar
 * toggles between all packages, with profile_id empty, and the stored packages, showing the
 * profile name in the toolbar, and then reloads. A new city or a merchant screen returning
 * RESULT_OK also reloads, and setFavorite adds or removes a favourite through MerchantFavourite
 * and redraws the list.
 */
package pl.sysazo.Activitis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import pl.sysazo.Adapters.PosNewListAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TextHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.Dialogs.RatingsDialog;
import pl.sysazo.Interfaces.ISetFavourite;
import pl.sysazo.Models.Pos;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.MerchantFavourite;
import pl.sysazo.RestService.DataLoader.MerchantNew;

public class MoreNewObjectsActivity extends BaseAppCompactActivity implements ISetFavourite {
    private Toolbar toolbar;
    private PosNewListAdapter adapter;
    private ListView listView;
    private TextView mselect_city;
    /**
     * City id sent as city_id; "0" matches the default getSavedValues uses when nothing is stored.
     */
    private String mselect_city_id = "0";
    private ProgressDialog pDialog;
    /**
     * Semicolon-separated package ids used as the filter, or empty for all packages; onCreate, the
     * menu and the switch handler all write it.
     */
    private String  profile_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_objects);

        mselect_city = findViewById(R.id.select_city);
        mselect_city.setTypeface(TypefaceUtil.getTypeface(0,getApplicationContext()));

        mselect_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CitysGoogleListActivity.class);
                intent.putExtra("fCityId", mselect_city_id);
                intent.putExtra("fCityName", mselect_city.getText().toString());
                startActivityForResult(intent, 10);
            }
        });

        // getSavedValues writes into mselect_city, so it must follow findViewById; the dialog and
        // list must exist before loadContent uses them.
        getSavedValues();
        setupLoadingDialog();
        setupToolbar();
        setupList();
        // The first load filters by the stored package, as the switch then shows.
        profile_id = getProfilesId();
        // Loads only when checkConnection(true) reports a connection; otherwise the list stays
        // empty.
        if (checkConnection(true))
            loadContent(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_menu, menu);
        MenuItem item = menu.findItem(R.id.switch_action_bar);
        item.setActionView(R.layout.switch_layout);

        Switch sw = (Switch) item.getActionView().findViewById(R.id.switch2);
        sw.setTextColor(this.getResources().getColor(R.color.white));
        // Re-read here so the switch starts checked exactly when a package filter is stored,
        // matching what the first load used.
        profile_id = getProfilesId();
        // setChecked runs before the listener is attached, so this initial state does not trigger
        // a reload.
        if (!TextHelper.IsNullOrEmpty(profile_id))
            sw.setChecked(true);

        if(sw.isChecked()) {
            sw.setText(TextHelper.fromHtml(getResources().getString(R.string.menu_selected_package)));
        }
        else
            sw.setText(TextHelper.fromHtml(getResources().getString(R.string.menu_all_package)));

        // Off clears profile_id and hides the package label; on restores the stored ids and shows
        // the profile name. profile_id changes only when the toolbar exists, but the list reloads
        // either way.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    sw.setText(TextHelper.fromHtml(getResources().getString(R.string.menu_all_package)));
                    if(toolbar != null) {
                        TextView tv = toolbar.findViewById(R.id.toolbar_packege);
                        tv.setText("");
                        tv.setVisibility(View.GONE);
                        tv.setTypeface(TypefaceUtil.getTypeface(0, getContext()));
                        profile_id = "";
                    }
                }
                else {
                    sw.setText(TextHelper.fromHtml(getResources().getString(R.string.menu_selected_package)));
                    if(toolbar != null) {
                        TextView tv = toolbar.findViewById(R.id.toolbar_packege);
                        tv.setText(getProfilesName());
                        tv.setVisibility(View.VISIBLE);
                        tv.setTypeface(TypefaceUtil.getTypeface(0, getContext()));
                        profile_id = getProfilesId();
                    }
                }
                loadContent(getContext());
            }
        });
        return true;
    }

    private String getProfilesName() {
        if (AppController.getInstance().getCurrentProfile() != null) {
            return AppController.getInstance().getCurrentProfile().getName();
        }
        return "";
    }

    /**
     * Returns the stored ids only while AppController has a current profile; otherwise the empty
     * result turns off the package filter and leaves the switch unchecked.
     */
    private String getProfilesId() {
        if (AppController.getInstance().getCurrentProfile() != null) {
            SharedPreferences settings = getSharedPreferences("ForFilter", MODE_PRIVATE);
            return settings.getString("mPackage", "");
        }
        return "";
    }

    private void setupLoadingDialog(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupToolbar(){
        toolbar = findViewById(R.id.toolbar);

        if(toolbar != null){
            setSupportActionBar(toolbar);
        }

        // The layout must supply R.id.toolbar with a toolbar_title child, since both are used here
        // without a check.
        TextView tv = toolbar.findViewById(R.id.toolbar_title);
        tv.setText(getString(R.string.text_more_newobjects_title));
        tv.setTypeface(TypefaceUtil.getTypeface(0,getApplicationContext()));
        tv.setGravity(Gravity.LEFT);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * There is no footer or scroll listener, because each load replaces the whole adapter list.
     */
    private void setupList(){
        listView = findViewById(R.id.list_view);
        adapter = new PosNewListAdapter(this);
        listView.setClickable(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Pos pos = (Pos) listView.getItemAtPosition(position);
                Intent i = new Intent(MoreNewObjectsActivity.this, MerchantActivity.class);
                i.putExtra("merchantsId", pos.getId());
                // Request code 20 lets onActivityResult reload the list when the merchant screen
                // returns RESULT_OK.
                startActivityForResult(i, 20);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the started activity returns no intent, so extras are read only when
        // present.
        Bundle b = data != null ? data.getExtras() : null;

        if(requestCode==10)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                if(b!=null)
                {
                    mselect_city_id = b.getString("sId");
                    mselect_city.setText(b.getString("sName"));
                    // The chosen city is saved before reloading, so the next onCreate restores it.
                    getNewValues();
                    loadContent(this);
                }
            }
        }
        if(requestCode==20)
        {
            if(resultCode == Activity.RESULT_OK) {
                RatingsDialog ratingsDialog = new RatingsDialog(this);
                ratingsDialog.setRateText(getResources().getString(R.string.rates_message))
                        .setTitle(getResources().getString(R.string.rates_title))
                        .setNeverButtonText(getResources().getString(R.string.rates_button_remainmelater))
                        .showAfter(5);
                loadContent(this);
            }
        }
    }

    /**
     * Returns early without a connection. The context argument is unused; the request is built
     * from this activity and also receives the progress dialog.
     */
    private void loadContent(Context context){
        if (!checkConnection(true))
            return;

        try {
            pDialog.show();
            MerchantNew req = new MerchantNew(this);

            req.setProgressDialog(pDialog);
            // city_id is always sent, including the default "0".
            req.addParam("city_id", mselect_city_id);

            if (!profile_id.isEmpty()) {
                // Example: profile_id "3;7" adds package_id[0]=3 and package_id[1]=7; an empty
                // profile_id adds no package parameter.
                String[] ids = profile_id.split(";");
                for (int i=0; i < ids.length; i++)
                    req.addParam("package_id[" + String.valueOf(i) + "]", ids[i]);
            }
            req.setOnLinkClickListener(() -> { });

            req.setOnEventListener(new MerchantNew.IDataLoaderCallback<ArrayList<Pos>>(){
                @Override
                public void onCallFailure(String error){}

                @Override
                public void onCallSuccess(ArrayList<Pos> mItemList) {
                    // Replaces the adapter's whole list, so each load shows exactly one result
                    // set; only the dialog hide is posted to the UI thread.
                    adapter.mItemList = mItemList;
                    adapter.notifyDataSetChanged();
                    runOnUiThread(() -> hidePDialog());
                }
            });

            req.Get();
        }
        catch (Exception ex){
            hidePDialog();
            ex.printStackTrace();
        }
    }

    @Override
    public void setFavorite(final Context ctx, final String id, Boolean isFavorite) {
        // Favourite requests also need a connection, and without one the call does nothing.
        if (!checkConnection(true))
            return;

        try {
            pDialog.show();
            MerchantFavourite req = new MerchantFavourite(this);

            // isFavorite true sends Set(id) and false sends Remove(id). On success the adapter's
            // list is replaced by a shallow clone of itself and the list is notified so rows
            // redraw; only adding also sets up the rating prompt.
            if (isFavorite) {

                req.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>(){
                    @Override
                    public void onCallFailure(String error) {
                        // A failed add still hides the dialog and redraws the rows from a shallow
                        // clone of the list.
                        MoreNewObjectsActivity.this.runOnUiThread(() -> {
                            MoreNewObjectsActivity.this.hidePDialog();
                            MoreNewObjectsActivity.this.adapter.mItemList = (ArrayList<Pos>)MoreNewObjectsActivity.this.adapter.mItemList.clone();
                            MoreNewObjectsActivity.this.adapter.notifyDataSetChanged();
                        });
                        Log.d("Response onCallFailure", "onFailure");
                    }

                    @Override
                    public void onCallSuccess(String errorInfo) {
                        MoreNewObjectsActivity.this.runOnUiThread(() -> {
                            MoreNewObjectsActivity.this.hidePDialog();
                            MoreNewObjectsActivity.this.adapter.mItemList = (ArrayList<Pos>)MoreNewObjectsActivity.this.adapter.mItemList.clone();
                            MoreNewObjectsActivity.this.adapter.notifyDataSetChanged();
                            RatingsDialog ratingsDialog = new RatingsDialog(ctx);
                            ratingsDialog.setRateText(MoreNewObjectsActivity.this.getResources().getString(R.string.rates_message))
                                    .setTitle(MoreNewObjectsActivity.this.getResources().getString(R.string.rates_title))
                                    .setNeverButtonText(MoreNewObjectsActivity.this.getResources().getString(R.string.rates_button_remainmelater))
                                    .showAfter(5);
                        });
                   }
                });

                req.Set(id);
            } else {
                req.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>(){
                    @Override
                    public void onCallFailure(String error) {
                        MoreNewObjectsActivity.this.runOnUiThread(() -> MoreNewObjectsActivity.this.hidePDialog());
                    }

                    @Override
                    public void onCallSuccess(String errorInfo) {
                        MoreNewObjectsActivity.this.runOnUiThread(() -> {
                            MoreNewObjectsActivity.this.hidePDialog();
                            MoreNewObjectsActivity.this.adapter.mItemList = (ArrayList<Pos>)MoreNewObjectsActivity.this.adapter.mItemList.clone();
                            MoreNewObjectsActivity.this.adapter.notifyDataSetChanged();
                        });
                    }
                });

                req.Remove(id);
            }
        }
        catch (Exception ex)
        {
            hidePDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Saves the current city id and label to the "MoreNewObjectsList" preferences; apply writes
     * them asynchronously.
     */
    public void getNewValues() {
        SharedPreferences settings = getSharedPreferences("MoreNewObjectsList", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("mCity", mselect_city_id);
        editor.putString("mCityText", mselect_city.getText().toString());
        editor.apply();
    }

    /**
     * Restores the city id and label, defaulting to "0" and the all-cities label when nothing is
     * stored.
     */
    public void getSavedValues() {
        SharedPreferences settings = getSharedPreferences("MoreNewObjectsList", MODE_PRIVATE);
        mselect_city_id = settings.getString("mCity", "0");
        mselect_city.setText(settings.getString("mCityText", getString(R.string.text_service_pos_all_city_list)));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismissDialog nulls pDialog, and hidePDialog's null check then makes a late callback
        // leave the dialog alone.
        dismissDialog();
    }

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
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if(!isConnected) {
            AppController.showAlertOffline(this);
        }
    }
}
