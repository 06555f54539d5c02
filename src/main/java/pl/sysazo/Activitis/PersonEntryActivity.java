/*
 * Lets the user choose a person from the customer profiles held by AppController. It returns that
 * person's id, name and profile id, together with the entryType extra it was started with. If
 * AppController has no profiles, they are fetched through the CustomerInfo data loader under a
 * non-cancelable dialog, and the list is rebuilt on success. Tapping a row returns that person at
 * once through setSelectedPerson. The register button returns every selected row as comma-joined
 * strings. When exactly one person is listed, that row is selected and the button is clicked in
 * code, so the screen closes without user input.
 */
package pl.sysazo.Activitis;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.sysazo.Adapters.PersonEntryAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.AdapterItem;
import pl.sysazo.Models.CustomerInfo;
import pl.sysazo.R;
import pl.sysazo.Receivers.ConnectionReceiver;

public class PersonEntryActivity extends BaseAppCompactActivity implements ConnectionReceiver.ConnectionReceiverListener,
        PersonEntryAdapter.OnItemClickListener {

    /**
     * prepareData clears and refills this list in place instead of assigning a new one.
     */
    private List<AdapterItem> mArrayList;

    private RecyclerView recyclerView;
    private PersonEntryAdapter adapter;
    private Toolbar toolbar;
    private Button btnRegisterEntry;
    private ProgressDialog pDialog;
    /**
     * Set in onCreate before loadContent. callustomerInfoData uses it for the loader and the error
     * alert.
     */
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_entry);
        ctx = this;
        mArrayList = new ArrayList<>();
        setupToolbar();

        // Must come before loadContent, which may call btnRegisterEntry.callOnClick when only one
        // person exists.
        setupFields();
        setupLoadingDialog();
        setupList();
        loadContent(PersonEntryActivity.this);
    }

    private void setupFields() {

        btnRegisterEntry = (Button) findViewById(R.id.btnRegisterEntry);
        btnRegisterEntry.setTypeface(TypefaceUtil.getTypeface(0, PersonEntryActivity.this));
        btnRegisterEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent output = new Intent();
                String person = "", selPerson = "", selProfile = "";
                // adapter is created in loadContent during onCreate, before the button can be
                // tapped or clicked in code.
                List<AdapterItem> itemSelected = adapter.getItemSelected();

                // With nothing selected the click does nothing and the screen stays open.
                if (itemSelected.size() > 0) {

                    for (int i = 0; i < itemSelected.size(); i++) {
                        // The separator is added only when the string already has content. For
                        // example, selected ids "2" then "3" give "2,3", and names and profile ids
                        // are joined the same way in the same order.
                        selPerson = selPerson + (selPerson.isEmpty() ? "" : ",") + ((CustomerInfo) itemSelected.get(i).getItem()).getId();
                        selProfile = selProfile + (selProfile.isEmpty() ? "" : ",") + ((CustomerInfo) itemSelected.get(i).getItem()).getProfile().getId();

                        person = person + (person.isEmpty() ? "" : ",") + ((CustomerInfo) itemSelected.get(i).getItem()).getName();
                    }

                    output.putExtra("person", person);
                    output.putExtra("selPerson", selPerson);
                    output.putExtra("selProfile", selProfile);
                    // entryType is echoed back unchanged from the launching intent.
                    output.putExtra("entryType", getIntent().getStringExtra("entryType"));
                    setResult(RESULT_OK, output);
                    finish();
                }
            }
        });
    }

    /**
     * The single-tap path returns plain values rather than joined lists, and unlike the button
     * path it adds isChildEntry.
     */
    private void setSelectedPerson(CustomerInfo item) {
        Intent output = new Intent();
        output.putExtra("person", item.getName());
        output.putExtra("selPerson", item.getId());
        output.putExtra("selProfile", item.getProfile().getId());
        output.putExtra("entryType", getIntent().getStringExtra("entryType"));
        // True when more than one person is listed. For example, three profiles give true and a
        // single profile gives false.
        output.putExtra("isChildEntry", mArrayList.size() > 1);
        setResult(RESULT_OK, output);
        finish();
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(PersonEntryActivity.this);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.text_person_entry_title));
        toolbarTitle.setTypeface(TypefaceUtil.getTypeface(0, PersonEntryActivity.this));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close2_light);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupList() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        // set layout manager
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadContent(final Context ctx) {
        // prepareData fills mArrayList, which the adapter keeps by reference.
        prepareData();

        adapter = new PersonEntryAdapter(ctx, mArrayList) {
        };
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // With exactly one row, it is selected and the button is clicked, which returns it with
        // RESULT_OK. When profiles must still be fetched the count is 0 here, so onCallSuccess
        // repeats this check.
        if (adapter.getItemCount() == 1) {
            // Every row starts unselected, so toggling makes it selected, which getItemSelected
            // needs in order to report it.
            adapter.getItem(0).setSelected(!adapter.getItem(0).isSelected());
            adapter.notifyItemChanged(0);

            btnRegisterEntry.callOnClick();
        }

    }

    private void prepareDataMock() {
        mArrayList = new ArrayList<AdapterItem>();
        mArrayList.add(new AdapterItem<CustomerInfo>(false, new CustomerInfo("1", "Roman", "Osoba dorosła")));
        mArrayList.add(new AdapterItem<CustomerInfo>(false, new CustomerInfo("2", "Janek", "Dziecko")));
        mArrayList.add(new AdapterItem<CustomerInfo>(false, new CustomerInfo("3", "Hania", "Dziecko")));
    }

    /**
     * Only a null profile list triggers a fetch; an empty list simply leaves the screen with no
     * rows.
     */
    private void prepareData() {
        mArrayList.clear();
        List<CustomerInfo> profiles = AppController.getInstance().getProfiles();

        if (profiles != null) {
            for (int i = 0; i < profiles.size(); i++) {
                mArrayList.add(new AdapterItem<CustomerInfo>(false, profiles.get(i)));
            }
        } else {
            // The request is asynchronous, so the list stays empty until onCallSuccess calls
            // prepareData again to read AppController's profiles anew.
            callustomerInfoData();
        }
    }

    private void callustomerInfoData() {
        pl.sysazo.RestService.DataLoader.CustomerInfo customerService =
                new pl.sysazo.RestService.DataLoader.CustomerInfo(ctx, false);
        customerService.setOnEventListener(new pl.sysazo.RestService.DataLoader.CustomerInfo.IDataLoaderCallback<String>() {
            @Override
            public void onCallFailure(String response) {
                runOnUiThread(() -> {
                    hidePDialog();

                    // With a null or empty message only the dialog is hidden and the empty screen
                    // remains. Otherwise a non-cancelable alert closes the activity when its
                    // button is pressed.
                    if (response != null && !response.isEmpty()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("Error")
                                .setMessage(response)
                                .setCancelable(false)
                                .setPositiveButton("Zamknij",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                // No result is set on this path, so the caller
                                                // receives Android's default RESULT_CANCELED.
                                                finish();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }

            @Override
            public void onCallSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hidePDialog();
                        prepareData();
                        // Setting the same adapter again makes the RecyclerView rebind the
                        // refilled list.
                        recyclerView.setAdapter(adapter);

                        if (adapter.getItemCount() == 1) {
                            adapter.getItem(0).setSelected(!adapter.getItem(0).isSelected());
                            adapter.notifyItemChanged(0);

                            btnRegisterEntry.callOnClick();
                        }
                    }
                });
            }
        });
        // Not cancelable, so the user cannot dismiss it while the request runs; each callback
        // hides it.
        pDialog.setCancelable(false);
        pDialog.show();

        customerService.Call();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The result is set explicitly here, so closing with the toolbar button is reported as
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The toggle only gives visual feedback, because setSelectedPerson reads the tapped item
        // directly and closes the screen.
        adapter.getItem(position).setSelected(!adapter.getItem(position).isSelected());
        adapter.notifyItemChanged(position);

        setSelectedPerson((CustomerInfo) adapter.getItem(position).getItem());
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing releases the dialog window, while hidePDialog only hides it for reuse during
        // the activity's life.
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
        // Re-registered on each resume so connection changes are delivered to this activity while
        // it is in front.
        AppController.getInstance().setConnectionListener(PersonEntryActivity.this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only loss of connection is reported; regaining it does nothing here.
        if (!isConnected) {
            AppController.showAlertOffline(this);
        }
    }


}
