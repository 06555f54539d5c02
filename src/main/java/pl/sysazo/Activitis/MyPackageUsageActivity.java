/*
 * Shows usage details for one package. The "selPerson" and "selProfile" extras from the launching
 * intent are sent as "customer_ids" and "package_ids" to the PackageInfo loader. The single
 * MyPackageUsege it returns is wrapped in a one-element list and bound to a new
 * MyPackagesUsageAdapter. The progress dialog is shown before the call and hidden on both success
 * and failure. A link click from the loader closes the screen.
 */
package pl.sysazo.Activitis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.sysazo.Adapters.MyPackagesUsageAdapter;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.MyPackageUsege;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.PackageInfo;

public class MyPackageUsageActivity extends BaseAppCompactActivity {

    private ProgressDialog pDialog;
    private List<MyPackageUsege> pakietyArrayList;
    private RecyclerView recyclerView;
    private MyPackagesUsageAdapter adapter;
    private Toolbar toolbar;
    /**
     * Sent as "customer_ids"; null if the intent lacked "selPerson".
     */
    private String sEntrancePerson;
    /**
     * Sent as "package_ids"; null if the intent lacked "selProfile".
     */
    private String sEntranceProfile;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_package_usage);


        //Pobranie wartości z poprzedniego intytntu
        Intent intent = getIntent();

        String selPerson = intent.getStringExtra("selPerson");
        String selProfile = intent.getStringExtra("selProfile");
        sEntrancePerson = selPerson;
        sEntranceProfile = selProfile;

        setupToolbar();
        setupLoadingDialog();
        setupList();

        // The connection is checked here and again at the top of loadContent.
        if (checkConnection()) {
            loadContent(this);
        }
    }


    /**
     * Only delegates; nothing is reloaded on resume.
     */
    protected void onResume() {
        super.onResume();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getResources().getString(R.string.text_more_mypackages_title));
            toolbarTitle.setTypeface(TypefaceUtil.getTypeface(0, this));
        }

        final ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupList() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Without the view, no layout manager is set and the list stays unconfigured.
        if (recyclerView != null) {
            final LinearLayoutManager llm = new LinearLayoutManager(this);

            llm.setOrientation(LinearLayoutManager.VERTICAL);
            llm.scrollToPosition(0);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(llm);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    /**
     * Builds a fixed two-entry list and binds it, without any network call.
     */
    private void loadContentMock(final Context ctx) {
        pakietyArrayList = new ArrayList<>();
        pakietyArrayList.add(new MyPackageUsege("6", "13-03-2020", "", "Pakiet GO Fit"));
        pakietyArrayList.add(new MyPackageUsege("8", "13-03-2020", "", "Pakiet GO Fit"));

        adapter = new MyPackagesUsageAdapter(pakietyArrayList, ctx, R.layout.card_my_package_usage);
        recyclerView.setAdapter(adapter);
    }

    private void loadContent(final Context ctx) {
        // Returns without showing the dialog when there is no connection.
        if (!checkConnection()) return;

        PackageInfo packageInfo = new PackageInfo(this);

        packageInfo.addParam("customer_ids", sEntrancePerson);
        packageInfo.addParam("package_ids", sEntranceProfile);

        // The loader also receives the dialog, the same one shown and hidden here.
        packageInfo.setProgressDialog(pDialog);
        // A link click from the loader closes this screen.
        packageInfo.setOnLinkClickListener(this::finish);

        packageInfo.setOnEventListener(new PackageInfo.IDataLoaderCallback<MyPackageUsege>() {
            @Override
            public void onCallFailure(String message) {
                // On failure only the dialog is hidden, and the list keeps whatever it showed
                // before.
                MyPackageUsageActivity.this.runOnUiThread(() -> hidePDialog());
            }

            @Override
            public void onCallSuccess(MyPackageUsege packageInfoResponse) {

                // Each success replaces the list with exactly one entry, the returned response.
                pakietyArrayList = new ArrayList<>();
                pakietyArrayList.add(packageInfoResponse);

                // A new adapter is attached instead of updating the old one, so any earlier entry
                // is dropped.
                adapter = new MyPackagesUsageAdapter(pakietyArrayList, ctx, R.layout.card_my_package_usage);
                recyclerView.setAdapter(adapter);

                MyPackageUsageActivity.this.runOnUiThread(() -> {
                    hidePDialog();
                });
            }
        });

        // The dialog is shown before the call starts, and the success and failure paths hide it here.
        pDialog.show();
        packageInfo.Call();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    /**
     * Hides without releasing, so the dialog can be shown again later.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.hide();
        }
    }

    /**
     * Nulls the field after dismissing, so later hide calls are skipped.
     */
    private void dismissDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
