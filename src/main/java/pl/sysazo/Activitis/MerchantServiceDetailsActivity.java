/*
 * Shows the detail view of one merchant service. onCreate reads the service, merchant id and
 * package id from the launching Intent, then builds the toolbar, a progress dialog and a vertical
 * list. If the base class reports a connection, it requests the tariff data, and the success
 * callback fills the list and the description text. The dialog and the RecyclerView must exist
 * before loadContent runs, because the callbacks use both. While the activity is resumed it is
 * registered as the app's connection listener, so losing connectivity shows an offline alert.
 */
package pl.sysazo.Activitis;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.sysazo.Adapters.ServicesMerchantsDetailsAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.Hours;
import pl.sysazo.Models.Service;
import pl.sysazo.Models.ServiceDetails;
import pl.sysazo.Models.ServiceDetailsResult;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.MerchantTariffs;

public class MerchantServiceDetailsActivity extends BaseAppCompactActivity {

    /**
     * Only loadContentMock fills this list; the network path hands the result's services straight
     * to a new adapter.
     */
    private List<ServiceDetails> mListServices;
    private RecyclerView mRecyclerView;
    private ServicesMerchantsDetailsAdapter mAdapter;
    private TextView mDescription;
    private ServiceDetailsResult mDetailsResult;
    private ProgressDialog pDialog;
    private Service pService;
    private String pMerchantId;
    private String pPackageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_service_details);

        // The extra keys must match what the caller put into the Intent. If the "mService" extra
        // is absent, pService is null, and loadContent's pService.getId() throws inside its try
        // block, where the exception is caught and printed.
        pService = ((Service) getIntent().getSerializableExtra("mService"));
        pMerchantId = getIntent().getStringExtra("mMerchantId");
        pPackageId = getIntent().getStringExtra("mPackageId");

        mDescription = (TextView) findViewById(R.id.txt_Description);
        mDescription.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));

        checkConnection();
        setupToolbar();
        setupLoadingDialog();
        setupList();
        // Content is requested only when this check returns true; without a connection the screen
        // keeps an empty list and description.
        if (checkConnection(true)) {
            loadContent(this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here releases the dialog window with the activity. Nulling the field turns a
        // late hidePDialog, posted by a callback that arrives after destroy, into a no-op.
        dismissDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes the screen, but the method still returns whatever the superclass
        // decides rather than true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));

    }

    private void setupToolbar() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
        }

        TextView mTextViewTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);
        mTextViewTitle.setText(R.string.text_merchants_accesible_services);
        mTextViewTitle.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));

        final ActionBar mActionBar = getSupportActionBar();
        // Hiding the default title leaves the custom toolbar_title TextView as the only title
        // shown.
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        mActionBar.setDisplayHomeAsUpEnabled(true);


    }

    private void setupList() {

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_services);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list does not take part in nested scrolling with its parent.
        mRecyclerView.setNestedScrollingEnabled(false);

    }

    private void setFields(String information) {

        mDescription.setText(information);
    }

    /**
     * Builds a MerchantTariffs request with package, service and merchant ids, shows the dialog,
     * registers the callback and only then calls. Both callbacks move their work onto the UI
     * thread with runOnUiThread. A failure only hides the dialog. A null success result also just
     * hides it, leaving the list without an adapter.
     */
    private void loadContent(Context context) {

        MerchantTariffs mTariff = new MerchantTariffs(this);
        mTariff.unSetSilentMode();
        try {
            mTariff.addParam("package_id", pPackageId);
            mTariff.addParam("service_id", pService.getId());
            mTariff.addParam("merchant_id", pMerchantId);
            // The dialog is shown before the listener is set and the call starts, so it is already
            // visible when any response arrives.
            if (pDialog != null) pDialog.show();
            mTariff.setOnEventListener(new MerchantTariffs.IDataLoaderCallback<ServiceDetailsResult>() {
                @Override
                public void onCallFailure(String message) {
                    runOnUiThread(() -> hidePDialog());
                }

                @Override
                public void onCallSuccess(ServiceDetailsResult serviceList) {
                    runOnUiThread(() -> {
                        if (serviceList != null) {

                            // A new adapter is created on each success and replaces the previous
                            // one; the empty anonymous body adds no behaviour.
                            mAdapter = new ServicesMerchantsDetailsAdapter(context, serviceList.getServices()) {
                            };
                            mRecyclerView.setAdapter(mAdapter);
                            setFields(serviceList.getInformation());
                        }
                        hidePDialog();
                    });
                }
            });
            mTariff.Call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two fixed ServiceDetails entries locally, without any request. The entry without
     * hours is added first, then the entry with three Hours rows. Both go into mListServices and
     * an mDetailsResult, and the list is bound to them. The description TextView is not set here.
     */
    private void loadContentMock(Context context) {

        ServiceDetails details = new ServiceDetails();
        details.setAdditional_information("Wymagana wcześniejsza rezerwacja");
        details.setName("Fitness");

        List<Hours> mListHours = new ArrayList<>();
        mListHours.add(new Hours("Pon. - Pt.", "8:00 - 24:00", "5,00 PLN", "-"));
        mListHours.add(new Hours("Sobota", "9:00 - 23:00", "5,00 PLN", "-"));
        mListHours.add(new Hours("Niedziela", "11:00 - 23:00", "5,00 PLN", "-"));
        details.setOpening_hours(mListHours);

        ServiceDetails details1 = new ServiceDetails();
        details1.setAdditional_information("");
        details1.setName("Siłownia");

        mListServices = new ArrayList<>();
        mListServices.add(details1);
        mListServices.add(details);

        mDetailsResult = new ServiceDetailsResult();
        mDetailsResult.setInformation("Prosimy o zapoznanie się z dostępnością obiektu, która może zostać ograniczona w sytuacji związanej np. z remontem, z zawieszeniem w prowadzeniu zajęć grupowych, przerwą technologiczną etc.");
        mDetailsResult.setServices(mListServices);

        mAdapter = new ServicesMerchantsDetailsAdapter(context, mListServices) {
        };
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * hide() keeps the dialog object, so a later show() can reuse it; only onDestroy dismisses it
     * for good.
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
        // Registration is repeated on every resume so that this activity is the one receiving
        // onNetworkConnectionChanged.
        AppController.getInstance().setConnectionListener(this);
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection reacts; regaining it shows nothing and does not reload the
        // content.
        if (!isConnected) {
            AppController.showAlertOffline(this);
        }
    }
}
