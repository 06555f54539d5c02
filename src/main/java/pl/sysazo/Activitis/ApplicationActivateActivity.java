/*
 * Collects a four-character SMS code through four single-character fields, joins it into a PIN and
 * sends it as an activation request; on success it marks the app activated, opens a confirmation
 * screen and, once that returns OK, finishes with RESULT_OK. Focus changes record which field is
 * active in whoHasFocus, afterTextChanged stores that field's character in the matching code[]
 * slot and moves focus forward, and the delete key clears a field and steps focus back. After
 * every edit setButtonDalejActivate rebuilds sPIN from code[] and enables the button only when
 * four characters are present. Tapping the resend text requests a new code for the phone number
 * kept in the shared settings.
 */
package pl.sysazo.Activitis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.SharedPrefHelper;
import pl.sysazo.Common.TextHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.ActivationModel;
import pl.sysazo.Models.RegistrationResult;
import pl.sysazo.R;

public class ApplicationActivateActivity extends BaseAppCompactActivity implements
        TextWatcher, View.OnKeyListener, View.OnFocusChangeListener {

	private ProgressDialog pDialog;
	/**
	 * sTitle and sDescription start empty but onCreate always replaces them before setupFields
	 * shows them; sPIN is rebuilt from code[] by setButtonDalejActivate and read by the button's
	 * click handler.
	 */
	private String sTitle = "", sDescription = "", sPhoneNumber, sPIN;

    
    /*
     *
     * TODO: 	CONTEXT */

    private Context ctx;

    /*
     *
     * TODO: 	UI */

    private Toolbar toolbar;
    private AppCompatTextView tvSMSCodeTitle, tvPhoneDescription, tvPinResend;
    /**
     * Field N holds the character stored in code[N-1].
     */
    private AppCompatEditText SMSCodeNumber_1, SMSCodeNumber_2, SMSCodeNumber_3, SMSCodeNumber_4;
    private Button btnDalej;

    /*
     *
     * TODO: 	ON CREATE */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_activate);

        ctx = this;

            // A "sTitle" or "sDescription" extra overrides the default text; when the extra is
            // absent (null) the matching string resource is used instead.
            Intent intent = getIntent();
            if (intent.getStringExtra("sTitle") != null) {
                sTitle = intent.getStringExtra("sTitle");
            } else {
                sTitle = getString(R.string.text_sms_code_title);
            }

            if (intent.getStringExtra("sDescription") != null) {
                sDescription = intent.getStringExtra("sDescription");
            } else {
                sDescription = getString(R.string.text_sms_code_description);
            }

            // setupFields puts sTitle and sDescription into the views, so both must be resolved
            // before this call; pDialog is created afterwards, which works because only click
            // handlers use it.
            setupFields();
            setupToolbar();
            setupLoadingDialog();

    }

    /*
     *
     * TODO: 	SETUP FIELDS */

    private void setupFields() {
        tvSMSCodeTitle = (AppCompatTextView) findViewById(R.id.tvSMSCodeTitle);
        tvPhoneDescription = (AppCompatTextView) findViewById(R.id.tvPhoneDescription);
        tvPinResend = (AppCompatTextView) findViewById(R.id.tvPinResend);

        SMSCodeNumber_1 = (AppCompatEditText) findViewById(R.id.SMSCodeNumber_1);
        SMSCodeNumber_2 = (AppCompatEditText) findViewById(R.id.SMSCodeNumber_2);
        SMSCodeNumber_3 = (AppCompatEditText) findViewById(R.id.SMSCodeNumber_3);
        SMSCodeNumber_4 = (AppCompatEditText) findViewById(R.id.SMSCodeNumber_4);

        btnDalej = (Button) findViewById(R.id.btnDalej);

        // All four fields share this activity as their watcher, so afterTextChanged cannot tell
        // from its argument which field changed and relies on whoHasFocus instead.
        SMSCodeNumber_1.addTextChangedListener(this);
        SMSCodeNumber_2.addTextChangedListener(this);
        SMSCodeNumber_3.addTextChangedListener(this);
        SMSCodeNumber_4.addTextChangedListener(this);

        // Field 1 gets no key listener, so a delete press there keeps the default behaviour;
        // fields 2 to 4 send delete presses to onKey.
        SMSCodeNumber_2.setOnKeyListener(this);
        SMSCodeNumber_3.setOnKeyListener(this);
        SMSCodeNumber_4.setOnKeyListener(this);

        // Every field reports focus changes, which keeps whoHasFocus pointing at the field the
        // user is typing into.
        SMSCodeNumber_1.setOnFocusChangeListener(this);
        SMSCodeNumber_2.setOnFocusChangeListener(this);
        SMSCodeNumber_3.setOnFocusChangeListener(this);
        SMSCodeNumber_4.setOnFocusChangeListener(this);

        SMSCodeNumber_1.setTypeface(TypefaceUtil.getTypeface(0, this));
        SMSCodeNumber_2.setTypeface(TypefaceUtil.getTypeface(0, this));
        SMSCodeNumber_3.setTypeface(TypefaceUtil.getTypeface(0, this));
        SMSCodeNumber_4.setTypeface(TypefaceUtil.getTypeface(0, this));
        tvSMSCodeTitle.setTypeface(TypefaceUtil.getTypeface(0, this));
        tvPhoneDescription.setTypeface(TypefaceUtil.getTypeface(0, this));
        btnDalej.setTypeface(TypefaceUtil.getTypeface(0, this));

    	tvSMSCodeTitle.setText(sTitle);
    	tvPhoneDescription.setText(TextHelper.fromHtml(sDescription));

    	btnDalej.setOnClickListener(v -> {
			// The dialog is shown before the PIN check; the success callback hides it again
			// through hidePDialog.
			pDialog.show();
			// The button is enabled only when sPIN has four characters (see
			// setButtonDalejActivate), so this normally sees a full code.
			if (sPIN != null && !sPIN.isEmpty()) {
				pl.sysazo.RestService.DataLoader.Activation activation = new pl.sysazo.RestService.DataLoader.Activation(ctx);
				activation.addParam("code", sPIN);
				activation.setProgressDialog(pDialog);
				activation.setOnLinkClickListener(() -> { });

				activation.setOnEventListener(new pl.sysazo.RestService.DataLoader.Activation.IDataLoaderCallback<ActivationModel>() {

					@Override
					public void onCallSuccess(ActivationModel pResult) {
						// The hide is posted through runOnUiThread so the dialog is touched on the
						// UI thread, whichever thread delivers the callback.
						runOnUiThread(() -> hidePDialog());
						AppController.getInstance().setActivatedStatus();
						Intent intent = new Intent(ApplicationActivateActivity.this, DialogInformationActivity.class);
						intent.putExtra("image", R.drawable.ic_tick);
						intent.putExtra("title", pResult.getMessage());
						intent.putExtra("positiveButtonText", getString(R.string.dialog_activate_application_button_OK));
						// Request code 1020 is matched in onActivityResult, which passes RESULT_OK
						// back to this screen's caller when the confirmation screen returns OK.
						startActivityForResult(intent, 1020);
					}

					@Override
					public void onCallFailure(String pMessage) {
					}
				});
				activation.Call();
			}
		});
    	
    	// The phone number is read from the "mPhoneNumber" setting with an empty default;
    	// callRegistration does nothing when it is empty.
    	tvPinResend.setOnClickListener(v -> callRegistration(SharedPrefHelper.getSettingValue("mPhoneNumber", "")));
    }
    
    /*
     * 
     * TODO: 	FIELDS LISTENERS */

    @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// NOP
	}

	/**
	 * Index from 1 to 4 of the focused code field; it starts at 1 so the first typed character
	 * goes into code[0].
	 */
	private int whoHasFocus = 1;
	@Override
	public void afterTextChanged(Editable s) {
		// Example: typing '7' while field 2 has focus stores code[1] = '7' and focuses field 3,
		// and onFocusChange then sets whoHasFocus to 3; emptying a field stores '\0', which
		// setButtonDalejActivate treats as a missing character.
		switch (whoHasFocus) {
			case 1:
				Editable nrT1 = Objects.requireNonNull(SMSCodeNumber_1.getText());
				if (!nrT1.toString().isEmpty()) {
					// Only the first character of the field is kept.
					code[0] = SMSCodeNumber_1.getText().toString().charAt(0);
					SMSCodeNumber_2.requestFocus();
				} else {
					code[0] = '\0';
				}
				break;
			case 2:
				Editable nrT2 = Objects.requireNonNull(SMSCodeNumber_2.getText());
				if (!nrT2.toString().isEmpty()) {
					code[1] = SMSCodeNumber_2.getText().toString().charAt(0);
					SMSCodeNumber_3.requestFocus();
				} else {
					code[1] = '\0';
				}
				break;
			case 3:
				Editable nrT3 = Objects.requireNonNull(SMSCodeNumber_3.getText());
				if (!nrT3.toString().isEmpty()) {
					code[2] = SMSCodeNumber_3.getText().toString().charAt(0);
					SMSCodeNumber_4.requestFocus();
				} else {
					code[2] = '\0';
				}
				break;
			case 4:
				Editable nrT4 = Objects.requireNonNull(SMSCodeNumber_4.getText());
				if (!nrT4.toString().isEmpty()) {
					code[3] = SMSCodeNumber_4.getText().toString().charAt(0);
					// After the last field, focus moves to the button rather than to another
					// field.
					btnDalej.requestFocus();
				} else {
					code[3] = '\0';
				}
				break;
		}

		// This runs after every edit, including ones that empty a field, so sPIN and the button
		// state always follow code[].
		setButtonDalejActivate();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// NOP
	}

	@Override
	public void onFocusChange(View theview, boolean hasFocus) {
		// Views that lose focus are ignored; only the view gaining focus updates whoHasFocus.
		if (!hasFocus) return;
		switch (theview.getId()) {
			case R.id.SMSCodeNumber_1:
				whoHasFocus = 1;
				break;
			case R.id.SMSCodeNumber_2:
				whoHasFocus = 2;
				break;
			case R.id.SMSCodeNumber_3:
				whoHasFocus = 3;
				break;
			case R.id.SMSCodeNumber_4:
				whoHasFocus = 4;
				break;
		}
	}

	@Override
	public boolean onKey(View theview, int keyCode, KeyEvent event) {
		// Only key-down events for delete are handled, and they are consumed by returning true;
		// every other key returns false and keeps its normal handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
				(keyCode == KeyEvent.KEYCODE_DEL)) {
			switch (theview.getId()) {
				case R.id.SMSCodeNumber_1:
					Editable nrT1 = Objects.requireNonNull(SMSCodeNumber_1.getText());
					if (nrT1.toString().isEmpty()) {
						SMSCodeNumber_1.requestFocus();
					}
					break;
				case R.id.SMSCodeNumber_2:
					// Clearing the text fires afterTextChanged while this field still has focus,
					// which resets its code[] slot; the text is then empty, so focus moves back
					// one field. Example: delete in field 3 clears code[2] and focuses field 2.
					SMSCodeNumber_2.setText("");
					Editable nrT2 = Objects.requireNonNull(SMSCodeNumber_2.getText());
					if (nrT2.toString().isEmpty()) {
						SMSCodeNumber_1.requestFocus();
					}
					break;
				case R.id.SMSCodeNumber_3:
					SMSCodeNumber_3.setText("");
					Editable nrT3 = Objects.requireNonNull(SMSCodeNumber_3.getText());
					if (nrT3.toString().isEmpty()) {
						SMSCodeNumber_2.requestFocus();
					}
					break;
				case R.id.SMSCodeNumber_4:
					SMSCodeNumber_4.setText("");
					Editable nrT4 = Objects.requireNonNull(SMSCodeNumber_4.getText());
					if (nrT4.toString().isEmpty()) {
						SMSCodeNumber_3.requestFocus();
					}
					break;
			}
			return true;
		}
		return false;
	}

	/*
     *
     * TODO: 	ON OPTIONS ITEM SELECTED */
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /*
     *
     * TODO: 	ON FINISH */

	@Override
	public void finish() {
		super.finish();
	}

    /*
     *
     * TODO: 	ON ACTIVITY RESULT */

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A request-1025 result other than RESULT_OK closes this screen.
		if (requestCode == 1025 && resultCode != RESULT_OK) {
			this.finish();
		}
		// A confirmation dialog closed with OK passes RESULT_OK on to this screen's caller and
		// closes it.
		if (requestCode == 1020 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

    /*
     *
     * TODO: 	ON DESTROY */
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog and setting the field to null releases its window, and later
		// hidePDialog calls then do nothing.
		dismissDialog();
	}

    /*
     *
     * TODO: 	SET BUTTON DALEJ ACTIVATE */
    
    private void setButtonDalejActivate() {
        // A '\0' slot becomes an empty string, so the length of sPIN equals the number of filled
        // slots. A new char[4] holds '\0' in every slot, so sPIN starts empty. Example:
        // {'1','\0','3','4'} gives "134", length 3, and the button stays disabled.
        sPIN = String.format("%1$s%2$s%3$s%4$s", 
        		code[0] == '\0' ? "" : code[0], 
        		code[1] == '\0' ? "" : code[1], 
        		code[2] == '\0' ? "" : code[2], 
        		code[3] == '\0' ? "" : code[3]);
    	// With all four characters present, the keyboard is hidden and the button is enabled with
    	// the orange border; otherwise the button is disabled with its normal background.
    	if ((sPIN != null && sPIN.length() == 4)) {
    		/*
        	 * 
        	 * TODO: 	HIDE KEYBOARD */
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(btnDalej.getWindowToken(), 0);
        	    		
    		btnDalej.setEnabled(true);
    		btnDalej.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_border));
    	} else {
    		btnDalej.setEnabled(false);
    		btnDalej.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_dalej_normal));
    	}
    }

    /*
     *
     * TODO: 	SETUP LOADING DIALOG */

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so the user cannot dismiss it while a request is
        // running.
        pDialog.setCancelable(false);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    /*
     *
     * TODO: 	CALL REGISTRATION */
    
    private void callRegistration(String pPhoneNumber) {
    	// An empty number skips the request entirely, so no dialog is shown.
    	if (pPhoneNumber.isEmpty()) return;
    	
		pl.sysazo.RestService.DataLoader.Registration registration = new pl.sysazo.RestService.DataLoader.Registration(ctx);
		registration.addParamPhoneNumber(pPhoneNumber);
		registration.setProgressDialog(pDialog);

		registration.setOnEventListener(new pl.sysazo.RestService.DataLoader.Registration.IDataLoaderCallback<RegistrationResult>() {
			@Override
			public void onCallSuccess(RegistrationResult pResult) {
				runOnUiThread(() -> hidePDialog());
			}

			@Override
			public void onCallFailure(String pMessage) {
			}
		});
    	
		// The dialog is shown before the call starts and is hidden in the success callback.
		pDialog.setCancelable(false);
		pDialog.show();
		registration.Call();
    }
    
    /*
     *
     * TODO: 	SETUP TOOLBAR */
    
    private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		// The toolbar is used here without a null check, so the layout must contain R.id.toolbar
		// with a toolbar_title view.
		TextView vTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		vTitle.setText(getString(R.string.text_more_main_activate_application_title));
		vTitle.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
		vTitle.setGravity(Gravity.LEFT);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

    /*
     *
     * TODO: 	HIDE PROGRESS DIALOG */
    
	private void hidePDialog() {
        if (pDialog != null) {
        	// hide() keeps the dialog instance so the next request can show it again, unlike
        	// dismissDialog, which discards it.
        	pDialog.hide();
        }
    }
    
    /*
     *
     * TODO: 	DISMISS PROGRESS DIALOG */
	
	private void dismissDialog() {
        if (pDialog != null) {
        	pDialog.dismiss();
        	pDialog = null;
        }
    }

    /*
     *
     * TODO: 	CODE */
	
	private char[] code = new char[4];
}
