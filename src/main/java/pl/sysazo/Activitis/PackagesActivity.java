/*
 * Lets the user pick one package from a list fetched through the Packages data loader, and returns
 * that package's id and name to the caller. onCreate wires two toggle labels, then builds the
 * toolbar, the dialog and the list, and finally starts the load. On success the whole response is
 * kept in pakietyArrayList, and getLevelItem filters it by mLevel ("1" or "2") to feed the
 * adapter. The labels switch mLevel and refill the adapter from that stored list. Tapping a row
 * stores its id and name and calls finish, which turns them into the activity result.
 */
package pl.sysazo.Activitis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.sysazo.Adapters.PackagesAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Interfaces.IClickListener;
import pl.sysazo.Listeners.RecyclerTouchListener;
import pl.sysazo.Models.Package;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.Packages;

public class PackagesActivity extends BaseAppCompactActivity {

    private TextView tvtitleView;

    /**
     * Both stay empty until a row is tapped; finish decides between RESULT_OK and RESULT_CANCELED
     * by whether sId is still empty.
     */
    private String sId = "";
    private String sName = "";
    /**
     * Holds the full unfiltered response, so switching levels never needs a new network call.
     */
    private List<Package> pakietyArrayList;

    private RecyclerView recyclerView;
    private PackagesAdapter adapter;
    private Toolbar toolbar;

    private ProgressDialog pDialog;
    /**
     * Compared with each Package's getPackagelevel() value and copied into the adapter's level
     * field; only "1" and "2" are used.
     */
    private String mLevel="1";


    private TextView tvpakiety_powrot;
    private TextView tvpakiety_pozostale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pakiety);
        tvtitleView = (TextView) findViewById(R.id.title_view);
        tvtitleView.setTypeface(TypefaceUtil.getTypeface(0, PackagesActivity.this));
        tvpakiety_powrot = (TextView) findViewById(R.id.tvpakiety_powrot);
        tvpakiety_powrot.setTypeface(TypefaceUtil.getTypeface(0, PackagesActivity.this));
        tvpakiety_powrot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // adapter stays null until the load succeeds, so a tap before then changes
                // nothing, not even mLevel.
                if (adapter != null) {
                    if (mLevel.equals("2")){
                        mLevel = "1";
                        adapter.level = mLevel;
                    }
                    // The list is rebuilt from the stored response on every tap, and getLevelItem
                    // also flips which of the two labels is visible.
                    adapter.dataList = getLevelItem();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        tvpakiety_pozostale = (TextView) findViewById(R.id.tvpakiety_pozostale);
        tvpakiety_pozostale.setTypeface(TypefaceUtil.getTypeface(0, PackagesActivity.this));
        tvpakiety_pozostale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    if (mLevel.equals("1")){
                        mLevel = "2";
                        adapter.level = mLevel;
                    }
                    adapter.dataList = getLevelItem();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        pakietyArrayList = new ArrayList<Package>();

        checkConnection();

        setupToolbar();
        setupLoadingDialog();
        setupList();
        // Must run after setupLoadingDialog, because it shows pDialog, and after setupList,
        // because the success callback sets the adapter on recyclerView.
        loadContent(PackagesActivity.this);
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(PackagesActivity.this);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if ( toolbar != null ) {
            setSupportActionBar(toolbar);
        }
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.text_pakiety_title));
        toolbarTitle.setTypeface(TypefaceUtil.getTypeface(0, PackagesActivity.this));
        // The built-in title is hidden so only the custom toolbar_title text appears.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupList() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // linear layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        // set layout manager
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Row taps come through this touch listener rather than the adapter, and each tap ends the
        // activity, so exactly one package is returned.
        recyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(getApplicationContext(), recyclerView, new
                        IClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                            adapter.toggleSelection(position);

                        final Package item = adapter.getItem(position);
                        sId = item.getId();
                        sName = item.getName();
                        // The overridden finish below reads sId and sName to build the result.
                        finish();
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                })
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving this way keeps sId empty unless a row was already chosen, so the caller normally
        // gets RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the dialog, registers both callbacks, then starts the call. Each callback posts its
     * view and dialog work through runOnUiThread.
     */
    private void loadContent(final Context ctx) {
        try {
            pDialog.show();
            Packages packagesService = new Packages(this);
            packagesService.setOnEventListener(new Packages.IDataLoaderCallback<ArrayList<Package>>() {
                @Override
                public void onCallFailure(String response) {
                    runOnUiThread(() -> {
                        hidePDialog();
                    });
                }

                @Override
                public void onCallSuccess(ArrayList<Package> response) {
                    // Stored before the UI post so any later level switch filters this newest
                    // list.
                    pakietyArrayList = response;
                    runOnUiThread(() -> {
                        // Level switches are ignored while adapter is null, so mLevel is still "1"
                        // here and matches the level passed in.
                        adapter = new PackagesAdapter(getLevelItem(), ctx, R.layout.card_package, "1");
                        recyclerView.setAdapter(adapter);

                        hidePDialog();
                    });

                }
            });

            packagesService.Call();
        } catch (Exception e) {
            hidePDialog();
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list if no response has arrived. For example, with items at levels "1",
     * "2", "1" and mLevel "2", only the middle item is returned. It also sets the label visibility
     * as a side effect.
     */
    public ArrayList<Package> getLevelItem() {
        ArrayList<Package> result = new ArrayList<>();
        if (pakietyArrayList != null) {
            for (Package item :
                    pakietyArrayList) {
                if (item.getPackagelevel().equals(mLevel)) {
                    result.add(item);
                }
            }
        }
        // At level "1" only tvpakiety_pozostale shows, and it moves to level "2". At level "2"
        // only tvpakiety_powrot shows, and it moves back.
        if (mLevel.equals("1")){
            tvpakiety_powrot.setVisibility(View.GONE);
            tvpakiety_pozostale.setVisibility(View.VISIBLE);
        } else {
            tvpakiety_powrot.setVisibility(View.VISIBLE);
            tvpakiety_pozostale.setVisibility(View.GONE);
        }
        return result;
    }

    @Override
    public void finish() {
        Intent output = new Intent();
        // A tapped row with an empty id is treated the same as no choice.
        if (!sId.isEmpty()) {
            output.putExtra("sId", sId);
            output.putExtra("sName", sName);
            setResult(RESULT_OK, output);
        } else {

            setResult(RESULT_CANCELED, output);
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismissDialog releases the dialog and drops the reference, whereas hidePDialog only
        // hides it so it can be shown again.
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
        // Registers this activity as the connection listener each time it resumes, so
        // onNetworkConnectionChanged is delivered here.
        AppController.getInstance().setConnectionListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            AppController.showAlertOffline(this);
        }
    }
}
