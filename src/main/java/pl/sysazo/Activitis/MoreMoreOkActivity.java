/*
 * Shows a paged list of merchants from the MerchantMoreOk request, filtered by a city picked in
 * CitysGoogleListActivity and remembered in the "MoreMoreOkList" preferences. onCreate restores
 * the city, builds the dialog, toolbar and list, then loads page 1. The scroll listener asks for
 * the next page when the last row comes into view, and a new city or a merchant screen returning
 * RESULT_OK reloads from page 1. mList, pageCount and loading are shared by loadContent, its
 * callbacks and the scroll listener to decide whether another page may be requested. setFavorite,
 * the ISetFavourite callback, sends add or remove requests through MerchantFavourite and redraws
 * the list.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import pl.sysazo.Adapters.PosNewListAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.Dialogs.RatingsDialog;
import pl.sysazo.Interfaces.ISetFavourite;
import pl.sysazo.Models.Pos;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.MerchantFavourite;
import pl.sysazo.RestService.DataLoader.MerchantMoreOk;

public class MoreMoreOkActivity extends BaseAppCompactActivity implements ISetFavourite {
    private Toolbar toolbar;
    private PosNewListAdapter adapter;
    private ListView listView;
    private TextView mselect_city;
    /**
     * City id sent as city_id; it comes from preferences or from the picker's "sId" extra, and "0"
     * matches the default getSavedValues uses when nothing is stored.
     */
    private String mselect_city_id = "0";
    private ProgressDialog pDialog;
    View footer;
    /**
     * Items of the most recently loaded page only, starting as an empty list in setupList; an
     * empty list stops the scroll listener from paging.
     */
    private ArrayList<Pos> mList;
    /**
     * Number of the last page requested; loadContent resets it to 1 whenever page 1 is loaded.
     */
    private int pageCount = 1;
    /**
     * True while a page request is outstanding, so repeated onScroll calls at the list end do not
     * send a second request for the same page.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_more_ok);
        checkConnection();

        mselect_city = findViewById(R.id.select_city);
        mselect_city.setTypeface(TypefaceUtil.getTypeface(0,getApplicationContext()));

        // The picker gets the current id and name, and its answer returns to onActivityResult
        // under request code 10.
        mselect_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CitysGoogleListActivity.class);
                intent.putExtra("fCityId", mselect_city_id);
                intent.putExtra("fCityName", mselect_city.getText().toString());
                startActivityForResult(intent, 10);
            }
        });

        // getSavedValues writes into mselect_city, so it must follow findViewById; the dialog,
        // toolbar and list must be set up before loadContent, which uses pDialog, adapter, footer
        // and mList.
        getSavedValues();
        setupLoadingDialog();
        setupToolbar();
        setupList();

        // pageCount is still 1 here, so this first load clears the adapter and shows the blocking
        // dialog rather than the footer.
        loadContent(this,pageCount);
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

    /**
     * The dialog is hidden rather than dismissed between loads so it can be shown again; it is
     * dismissed only in onDestroy.
     */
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
        tv.setText(getString(R.string.text_more_moreok_title));
        tv.setTypeface(TypefaceUtil.getTypeface(0,getApplicationContext()));
        tv.setGravity(Gravity.LEFT);

        ActionBar ab = getSupportActionBar();
        // The built-in title is hidden so only toolbar_title shows, and the up arrow is handled by
        // onOptionsItemSelected, which finishes the activity.
        ab.setDisplayShowTitleEnabled(false);
        ab.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void setupList(){
        mList = new ArrayList<Pos>();
        listView = findViewById(R.id.list_view);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holds the paging spinner. It is registered before setAdapter, which older
        // Android versions require for footer views. It starts hidden and only becomes visible
        // when a page after the first is requested. It is not selectable, so a tap on it opens no
        // merchant.
        footer = inflater.inflate(R.layout.progresbar_listview, null, false);
        footer.setVisibility(View.GONE);
        listView.addFooterView(footer, null, false);
        adapter = new PosNewListAdapter(this);
        listView.setClickable(true);
        listView.setAdapter(adapter);
        // Request code 20 lets onActivityResult reload the list when the merchant screen returns
        // RESULT_OK.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Pos pos = (Pos) listView.getItemAtPosition(position);
                Intent i = new Intent(MoreMoreOkActivity.this, MerchantActivity.class);
                i.putExtra("merchantsId", pos.getId());
                startActivityForResult(i, 20);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is reached
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                    if(!loading) {
                        // An empty mList means the last page came back empty, so no further page
                        // is requested.
                        if (mList.size() > 0) {
                            pageCount++;
                            // loadContent ignores its context argument and always builds the
                            // request from this activity.
                            loadContent(getParent(), pageCount);
                        }
                    }
                }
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
                    // The chosen city is saved before reloading page 1, so the next onCreate
                    // restores it.
                    getNewValues();
                    loadContent(this,1);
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
                loadContent(this,1);
            }
        }
    }

    /**
     * Requests page pageNumber for the current city and appends the result to the adapter on the
     * UI thread. Page 1 uses the blocking dialog; later pages show the footer spinner instead.
     */
    private void loadContent(Context context, int pageNumber){
        // Successful loads append to the adapter, so the old rows are cleared first to make page 1
        // replace them, and paging starts again after it.
        if(pageNumber==1) {
            adapter.clearItems();
            pageCount = 1;
        }
        MerchantMoreOk req = new MerchantMoreOk(this);
        if(mselect_city_id != null && mselect_city_id.length() > 0)
            req.addParam("city_id", mselect_city_id);

        // Example: after two pages have loaded, one more scroll to the end raises pageCount to 3
        // and this sends page=3.
        req.addParam("page", String.valueOf(pageNumber));

        try {
            if(pageNumber==1)
                pDialog.show();
            else
                footer.setVisibility(View.VISIBLE);
            // Set before Get so a scroll during the request cannot start another page.
            loading = true;

            req.setOnEventListener(new MerchantMoreOk.IDataLoaderCallback<ArrayList<Pos>>(){
                @Override
                public void onCallFailure(String error) {
                    // The callbacks switch to the UI thread before touching the dialog, adapter
                    // and list views.
                    MoreMoreOkActivity.this.runOnUiThread(() -> {
                        if(pageNumber==1)
                            hidePDialog();
                        loading = false;
                        // The footer is removed from the list, not just hidden, so later pages
                        // show no spinner even though loadContent still sets it visible.
                        listView.removeFooterView(footer);
                    });
                }

                @Override
                public void onCallSuccess(ArrayList<Pos> mItemList) {
                    MoreMoreOkActivity.this.runOnUiThread(() -> {
                        // Example: page 2 with 3 items appends them and keeps paging; page 3 with
                        // 0 items empties mList, removes the footer and ends paging.
                        adapter.addListItem(mItemList);
                        // mList holds the latest page only, so the scroll listener stops paging
                        // once a page comes back empty.
                        mList = mItemList;
                        loading = false;
                        if(pageNumber==1)
                            hidePDialog();

                        if(mItemList.size()==0) {
                            listView.removeFooterView(footer);
                        }

                    });
                }
            });

            req.Get();
        }
        catch (Exception ex){
            // Covers exceptions thrown while building or sending the request; the footer is
            // removed only when the last loaded page was empty.
            if(pageNumber==1)
                pDialog.hide();
            loading = false;
            if(mList.size()==0)
                listView.removeFooterView(footer);

            ex.printStackTrace();
        }
    }

    @Override
    public void setFavorite(final Context ctx, final String id, Boolean isFavorite) {
        try {
            pDialog.show();
            MerchantFavourite req = new MerchantFavourite(this);

            if (isFavorite) {

                req.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>(){
                    @Override
                    public void onCallFailure(String error) {
                        MoreMoreOkActivity.this.runOnUiThread(() -> MoreMoreOkActivity.this.hidePDialog());
                        Log.d("Response onCallFailure", "onFailure");
                    }

                    @Override
                    public void onCallSuccess(String errorInfo) {
                        MoreMoreOkActivity.this.runOnUiThread(() -> {
                            MoreMoreOkActivity.this.hidePDialog();
                            MoreMoreOkActivity.this.adapter.mItemList = (ArrayList<Pos>)MoreMoreOkActivity.this.adapter.mItemList.clone();
                            MoreMoreOkActivity.this.adapter.notifyDataSetChanged();
                            RatingsDialog ratingsDialog = new RatingsDialog(ctx);
                            ratingsDialog.setRateText(MoreMoreOkActivity.this.getResources().getString(R.string.rates_message))
                                    .setTitle(MoreMoreOkActivity.this.getResources().getString(R.string.rates_title))
                                    .setNeverButtonText(MoreMoreOkActivity.this.getResources().getString(R.string.rates_button_remainmelater))
                                    .showAfter(5);
                        });
                    }
                });

                req.Set(id);
            } else {
                req.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>(){
                    @Override
                    public void onCallFailure(String error) {
                        MoreMoreOkActivity.this.runOnUiThread(() -> MoreMoreOkActivity.this.hidePDialog());
                    }

                    @Override
                    public void onCallSuccess(String errorInfo) {
                        MoreMoreOkActivity.this.runOnUiThread(() -> {
                            MoreMoreOkActivity.this.hidePDialog();
                            MoreMoreOkActivity.this.adapter.mItemList = (ArrayList<Pos>)MoreMoreOkActivity.this.adapter.mItemList.clone();
                            MoreMoreOkActivity.this.adapter.notifyDataSetChanged();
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
     * Saves the current city id and label to the "MoreMoreOkList" preferences; commit writes them
     * synchronously.
     */
    public void getNewValues() {
        SharedPreferences settings = getSharedPreferences("MoreMoreOkList", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("mCity", mselect_city_id);
        editor.putString("mCityText", mselect_city.getText().toString());
        editor.commit();
    }

    /**
     * Restores the city id and label, defaulting to "0" and the all-cities label when nothing is
     * stored.
     */
    public void getSavedValues() {
        SharedPreferences settings = getSharedPreferences("MoreMoreOkList", MODE_PRIVATE);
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
        // register connection status listener
        AppController.getInstance().setConnectionListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if(!isConnected) {
            AppController.showAlertOffline(this);
        }
    }
}
