/*
 * Lets the user type feedback and send it through the Feedback loader as the parameter "text". An
 * empty field shows an error alert instead of sending. SendOpinion checks the connection, shows
 * the progress dialog and starts the request. On success it shows the message the server returned
 * and hides the keyboard a second later. On failure it hides the dialog and shows a "not sent"
 * alert, but only when an error message is present. On each resume the activity registers with
 * AppController for connection changes.
 */
package pl.sysazo.Activitis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import pl.sysazo.AppController;
import pl.sysazo.Common.Alerts.Alerts;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.ResponseValue;
import pl.sysazo.R;
import pl.sysazo.Receivers.ConnectionReceiver;
import pl.sysazo.RestService.Client.ApiCall;
import pl.sysazo.RestService.DataLoader.Feedback;

public class MoreOpiniaActivity extends BaseAppCompactActivity implements ConnectionReceiver.ConnectionReceiverListener {

    private Toolbar toolbar;
    private EditText tvTextOpinion;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_opinia);
        setupToolbar();
        // The dialog lives from onCreate until onDestroy nulls it, which is why the later uses
        // check it for null.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
        TextView tvTitle = (TextView) findViewById(R.id.tvPackageTitle);
        tvTextOpinion = (EditText) findViewById(R.id.tvTextOpinion);

        // From API 24 (N) fromHtml takes a mode flag; older versions only have the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvTitle.setText(Html.fromHtml(getString(R.string.text_more_opinia_desc1), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvTitle.setText(Html.fromHtml(getString(R.string.text_more_opinia_desc1)));
        }
        tvTitle.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        tvTextOpinion.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));

        Button btnSendOpinion = (Button) findViewById(R.id.btnSendOpinion);
        btnSendOpinion.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        btnSendOpinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = tvTextOpinion.getText().toString();
                // Only zero length is rejected; whitespace-only input such as two spaces has
                // length 2 and is sent.
                if (text.length() > 0) {
                    SendOpinion(MoreOpiniaActivity.this, text);
                } else {
                    Alerts.show(MoreOpiniaActivity.this, getResources().getString(R.string.text_error), getResources().getString(R.string.more_opinia_error_desc));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            // Returning true consumes the up-arrow event here, unlike the news screens, which pass
            // it on to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(getString(R.string.send_feedback));
        tvTitle.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        tvTitle.setGravity(Gravity.LEFT);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void SendOpinion(Context ctx, String text) {
        // When the base class reports no connection, the method returns before the dialog is shown
        // or any request is built.
        if (!checkConnection()) {
            return;
        }
        new ApiCall();

        try {
            if (pDialog != null)
                pDialog.show();
            Feedback feedback = new Feedback(this);
            // The parameter is added before the listener is set and before Call starts the
            // request.
            feedback.addParam("text", text);

            feedback.setOnEventListener(new Feedback.IDataLoaderCallback<ResponseValue>() {
                @Override
                public void onCallFailure(String errorMessage) {
                    // Tasks while failure
                    runOnUiThread(() -> {
                        hidePDialog();
                        // A null or empty error message skips the alert, and the user only sees
                        // the dialog close.
                        if (errorMessage != null && !errorMessage.isEmpty())
                            AppController.showAlert(ctx, getResources().getString(R.string.text_error), getResources().getString(R.string.more_opinia_error_notsend));
                    });
                }

                @Override
                public void onCallSuccess(ResponseValue value) {
                    // Tasks while success
                    runOnUiThread(() -> {
                        hidePDialog();
                        // The Handler is created on the UI thread, so the keyboard is hidden there
                        // one second after the alert is shown.
                        new Handler().postDelayed(() -> hideSoftKeyboard(MoreOpiniaActivity.this), 1000);
                        // The alert body is the text returned by the server in the response value.
                        AppController.showAlert(ctx, getResources().getString(R.string.more_opinia_information), value.getValue());
                    });
                }
            });

            feedback.Call();
        }
        catch (Exception ex) {
            hidePDialog();
            Log.e("MoreOpinia -> Send", Log.getStackTraceString(ex));
        }
    }

    /**
     * The keyboard is hidden through the focused view's window token, so nothing happens if no
     * view has focus. HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it to
     * show.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null)
            return;
        View v = activity.getCurrentFocus();
        if (v != null)
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        // Registering on every resume means the connection listener always points at the screen
        // that most recently came to the front.
        super.onResume();

        // register connection status listener
        AppController.getInstance().setConnectionListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    /**
     * hide keeps the dialog for reuse on the next send, while dismissDialog releases it in
     * onDestroy.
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
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection raises an alert; a restored connection is ignored.
        if(!isConnected)
        {
            AppController.showAlertOffline(this);
        }
    }
}
