/*
 * Lets the user pick one package from a list fetched by the Packages loader and stores that choice
 * in the "appConfig" preferences. The list is split by each package's level value ("1" or "2"),
 * and only the current level is shown. Two text views switch between the levels: each switch
 * rebuilds the adapter's list from the full download through getLevelItem, which also swaps which
 * of the two views is visible. The package whose id matches the stored "mPackage" value is marked
 * selected when the data arrives. Tapping a row saves its id and name, then closes the screen with
 * RESULT_OK.
 */
package pl.sysazo.Activitis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import pl.sysazo.Receivers.ConnectionReceiver;
import pl.sysazo.RestService.DataLoader.Packages;

public class MorePackagesActivity extends BaseAppCompactActivity implements ConnectionReceiver.ConnectionReceiverListener {

    private ProgressDialog pDialog;
    /**
     * Full download from the loader, holding both levels; the adapter only ever receives a
     * filtered copy built by getLevelItem.
     */
    private List<Package> pakietyArrayList;
    private RecyclerView recyclerView;
    private PackagesAdapter adapter;
    private Toolbar toolbar;
    private String sId = "";
    private String sName = "";
    private String mLevel = "1"; // package level currently shown: "1" or "2"
    /**
     * Package id read from "appConfig" under "mPackage" in onCreate; used to preselect the
     * matching row and returned as the "data" extra by finish.
     */
    private String mMyPackageId;
    private TextView tvPackageTitle;
    private TextView tvPackageDescription;
    private TextView tvpakiety_powrot;
    private TextView tvpakiety_pozostale;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_packages);


        tvPackageTitle = (TextView) findViewById(R.id.tvPackageTitle);
        tvPackageTitle.setTypeface(TypefaceUtil.getTypeface(1, this));

        tvPackageDescription = (TextView) findViewById(R.id.tvPackageDescription);
        tvPackageDescription.setTypeface(TypefaceUtil.getTypeface(0, this));

        tvpakiety_powrot = (TextView) findViewById(R.id.tvpakiety_powrot);
        tvpakiety_powrot.setTypeface(TypefaceUtil.getTypeface(0, this));
        tvpakiety_powrot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back view: drops from level 2 to 1 and keeps adapter.level in step; at level 1
                // the list is still refiltered with the same result.
                if (mLevel.equals("2")) {
                    mLevel = "1";
                    adapter.level = mLevel;
                }

                // getLevelItem also hides this view and shows the other one, so refiltering here
                // updates both the list and the level buttons.
                adapter.dataList = getLevelItem();
                adapter.notifyDataSetChanged();
            }
        });

        tvpakiety_pozostale = (TextView) findViewById(R.id.tvpakiety_pozostale);
        tvpakiety_pozostale.setTypeface(TypefaceUtil.getTypeface(0, this));
        tvpakiety_pozostale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the back view: moves from level 1 to level 2, then refilters.
                if (mLevel.equals("1")) {
                    mLevel = "2";
                    adapter.level = mLevel;
                }

                adapter.dataList = getLevelItem();
                adapter.notifyDataSetChanged();
            }
        });

        // Starts empty so getLevelItem returns an empty list, not a crash, if it runs before the
        // download completes.
        pakietyArrayList = new ArrayList<>();




        SharedPreferences sp = getSharedPreferences("appConfig", MODE_PRIVATE);
        // Defaults to "" when no package has been stored yet.
        mMyPackageId = sp.getString("mPackage", "");

        // Order matters: views and mMyPackageId are set first, and the dialog must exist before
        // loadContent shows it.
        checkConnection();
        setupToolbar();
        setupLoadingDialog();
        setupList();
        loadContent(this);
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.text_more_package));
        toolbarTitle.setTypeface(TypefaceUtil.getTypeface(0, this));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void setupList() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.scrollToPosition(0);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A tap on any row commits that package as the user's choice and closes the screen; long
        // press does nothing.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new IClickListener() {
            @Override
            public void onClick(View view, int position) {
                adapter.toggleSelection(position);

                // Data ednego elementu
                Package item = adapter.getItem(position);
                sId = item.getId();
                sName = item.getName();

                SharedPreferences sp = getSharedPreferences("appConfig", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("mPackage", sId);
                editor.putString("mPackageText", sName);
                // commit writes synchronously, so the new "mPackage" and "mPackageText" values are
                // saved before finish runs and the caller resumes.
                editor.commit();
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After finish, home still falls through to the superclass handler.
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the dialog, starts the download, and on success marks the stored package and binds a
     * level "1" adapter.
     */
    private void loadContent(final Context ctx) {

        try {
            pDialog.show();
            Packages loader = new Packages(this);
            loader.setOnEventListener(new Packages.IDataLoaderCallback<ArrayList<Package>>() {
                @Override
                public void onCallFailure(final String message) {
                    // Loader callbacks may arrive off the main thread, so dialog and view work is
                    // posted with runOnUiThread.
                    MorePackagesActivity.this.runOnUiThread(() -> {
                        hidePDialog();
                    });
                }

                @Override
                public void onCallSuccess(ArrayList<Package> result) {
                    pakietyArrayList = result;

                    // Every item is cleared before matching. For example, with ids "3" and "5" and
                    // a stored id of "5", only the second item ends up selected.
                    for (int i = 0; i < pakietyArrayList.size(); i++) {
                        pakietyArrayList.get(i).setSelected(false);
                        if(pakietyArrayList.get(i).getId().equals(mMyPackageId))
                        {
                            pakietyArrayList.get(i).setSelected(true);
                        }
                    }

                    MorePackagesActivity.this.runOnUiThread(() -> {
                        // specify an adapter
                        adapter = new PackagesAdapter(getLevelItem(), ctx, R.layout.card_package, "1");
                        recyclerView.setAdapter(adapter);
                        hidePDialog();
                    });
                }
            });
            loader.Call();
        } catch (Exception e) {
            pDialog.hide();
            e.printStackTrace();
        }
    }

    /**
     * Filters pakietyArrayList by mLevel into a new list and syncs the two level views. For
     * example, items with levels "1", "2", "1" at mLevel "1" yield the first and third items.
     */
    public ArrayList<Package> getLevelItem() {
        ArrayList<Package> tempList = new ArrayList<>();

        if (pakietyArrayList != null) {
            for (Package item : pakietyArrayList) {
                if (item.getPackagelevel().equals(mLevel)) {
                    tempList.add(item);
                }
            }
        }

        // At level 1 only the forward view is shown; at level 2 only the back view is shown.
        if (mLevel.equals("1")) {
            tvpakiety_powrot.setVisibility(View.GONE);
            tvpakiety_pozostale.setVisibility(View.VISIBLE);
        } else {
            tvpakiety_powrot.setVisibility(View.VISIBLE);
            tvpakiety_pozostale.setVisibility(View.GONE);
        }

        return tempList;
    }

    @Override
    public void finish() {
        // Every close path (home and row tap) goes through here. The result carries the id read
        // from preferences in onCreate.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("data", mMyPackageId);
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismiss releases the dialog for good, unlike hidePDialog, which only hides it so it can
        // be shown again.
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
        // Re-registers on every resume, so connection changes reach this screen while it is in
        // front.
        AppController.getInstance().setConnectionListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            // Only a loss of connection triggers the offline alert; regaining the connection does
            // nothing here.
            AppController.showAlertOffline(this);
        }
    }
}
