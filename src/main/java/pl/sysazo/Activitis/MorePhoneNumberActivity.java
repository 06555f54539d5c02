/*
 * Collects a phone number, sends it to the Registration loader, and on success stores it and opens
 * ApplicationActivateActivity. The field is prefilled from the "mPhoneNumber" setting and is
 * capped at 9 characters. A text watcher enables and restyles the save button only at full length.
 * When the activation screen returns RESULT_OK for request 1020, this activity passes that result
 * up and finishes. Leaving through home returns RESULT_CANCELED.
 */
package pl.sysazo.Activitis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.SharedPrefHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.RegistrationResult;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.Registration;

public class MorePhoneNumberActivity extends BaseAppCompactActivity {


    private String sPhoneNumber;
    private ProgressDialog pDialog;
    private Toolbar toolbar;
    /**
     * Activity context handed to the Registration loader.
     */
    Context ctx = this;
    private Button btnZapisz;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);

        setupToolbar();
        setupLoadingDialog();

        TextView tvPhoneTitle = (TextView) findViewById(R.id.tvPhoneTitle);
        TextView tvPhoneDescription = (TextView) findViewById(R.id.tvPhoneDescription);

        TextView tvPhoneNumberPrefix = (TextView) findViewById(R.id.PhoneNumberPrefix);
        final EditText edPhoneNumber = (EditText) findViewById(R.id.PhoneNumber);
        final ImageView calc_clear_txt = (ImageView) findViewById(R.id.calc_clear_txt);
        btnZapisz = (Button) findViewById(R.id.btnZapisz);

        tvPhoneTitle.setTypeface(TypefaceUtil.getTypeface(1, this));
        tvPhoneDescription.setTypeface(TypefaceUtil.getTypeface(0, this));
        tvPhoneNumberPrefix.setTypeface(TypefaceUtil.getTypeface(0, this));
        btnZapisz.setTypeface(TypefaceUtil.getTypeface(0, this));
        // The cap of 9 combines with the watcher's length check below: the button is enabled only
        // when exactly 9 characters are entered.
        edPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        edPhoneNumber.setTypeface(TypefaceUtil.getTypeface(0, this));

        edPhoneNumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field has text.
                calc_clear_txt.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

                // For example, "12345678" (8 characters) leaves the button disabled and grey,
                // while a ninth digit enables it with the orange border.
                if (s == null || s.length() < 9) {
                    btnZapisz.setEnabled(false);
                    btnZapisz.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_dalej_normal));
                    btnZapisz.setTextColor(getResources().getColor(R.color.sysazo_color_text_secondary));
                } else {
                    btnZapisz.setEnabled(true);
                    btnZapisz.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_border));
                    btnZapisz.setTextColor(getResources().getColor(R.color.sysazo_color_text_primary));
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        // setText fires the watcher, so a stored 9-character number enables the button right away.
        edPhoneNumber.setText(SharedPrefHelper.getSettingValue("mPhoneNumber", ""));
        calc_clear_txt.setVisibility(edPhoneNumber.getText().length() > 0 ? View.VISIBLE : View.GONE);
        calc_clear_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the watcher too, which hides the icon and disables the button.
                edPhoneNumber.setText("");
            }
        });

        btnZapisz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is sent only when checkConnection reports a connection.
                if (checkConnection()) {
                    sPhoneNumber = edPhoneNumber.getText().toString();
                    callRegistration(sPhoneNumber);
                }
            }
        });
    }

    /**
     * Sets up the Registration call with the phone number and the shared dialog, shows the dialog,
     * and starts the call.
     */
    private void callRegistration(final String pPhone_raw) {
        Registration registration = new Registration(ctx);

        registration.setProgressDialog(pDialog);
        registration.addParamPhoneNumber(pPhone_raw);
        // A link click on the loader is given an empty handler.
        registration.setOnLinkClickListener(() -> {
        });
        registration.setOnEventListener(new Registration.IDataLoaderCallback<RegistrationResult>() {
            @Override
            public void onCallSuccess(RegistrationResult result) {
                MorePhoneNumberActivity.this.runOnUiThread(() -> {
                    hidePDialog();
                    // The number is saved before the activation screen opens, so it is prefilled
                    // on the next visit.
                    setPhoneNumberToSharedPreferences(pPhone_raw);
                    // A null result still opens the activation screen, just without title and
                    // description extras.
                    openApplicationActivate(result);
                });
            }

            @Override
            public void onCallFailure(String message) {
            }
        });
        pDialog.show();
        registration.Call();
    }

    private void setPhoneNumberToSharedPreferences(String pPhone_raw) {
        SharedPrefHelper.setSettingValue("mPhoneNumber", pPhone_raw);
    }

    private void openApplicationActivate(RegistrationResult pRegistrationResult) {
        Intent intent = new Intent(this, ApplicationActivateActivity.class);
        if (pRegistrationResult != null) {
            intent.putExtra("sTitle", pRegistrationResult.getName());
            intent.putExtra("sDescription", pRegistrationResult.getDescription());
        }
        // 1020 is the request code checked in onActivityResult.
        startActivityForResult(intent, 1020);
        hidePDialog();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home reports RESULT_CANCELED with an empty intent, and the event is consumed.
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void finish() {
        super.finish();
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
        toolbarTitle.setText(getString(R.string.text_more_activate_application_title));
        toolbarTitle.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        // Unlike the other screens, this title is aligned to the left.
        toolbarTitle.setGravity(Gravity.LEFT);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for 1020 leaves this screen open so the number can be
        // changed.
        if (requestCode == 1020) {
            if (resultCode == Activity.RESULT_OK) {
                // Forwards the activation screen's intent unchanged to this activity's caller.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the dialog so it does not outlive the activity.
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
}
