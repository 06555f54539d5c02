/*
 * Shows a short-lived entry code for a chosen person, package and service, either as a QR image or
 * as plain text, and waits for the server to confirm it was used. getCodeValue fetches the code
 * online through CodesOnLine, or takes a stored one from CodesHelper when offline. drawQRCode
 * renders it, and loadContent starts a countdown sized from the code's validity time. While
 * online, a one-shot timer queries CodesConfirm after 10 s and again every 5 s while the answer is
 * not "true"; a "true" answer shows a success dialog that closes the task. Views, timers and the
 * current code sit in static fields shared across instances, so onDestroy cancels the timers and
 * clears the code, and the code survives recreation as Gson JSON in the saved state.
 */
package pl.sysazo.Activitis;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.CodesHelper;
import pl.sysazo.Common.ColorHelper;
import pl.sysazo.Common.QRCodeHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.Dialogs.InformationDialog;
import pl.sysazo.Models.Codes;
import pl.sysazo.Models.ResultValueAndMessage;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.CodesConfirm;
import pl.sysazo.RestService.DataLoader.CodesOnLine;

public class EntryActivity extends BaseAppCompactActivity {

    private Toolbar toolbar;
    private ProgressDialog pDialog;
    private static LinearLayout ll_code;
    private static LinearLayout ll_theend;
    private static LinearLayout ll_progress;
    private static AppCompatTextView entrance_show_code_text1;
    private static AppCompatTextView entrance_show_code_text2;
    private static AppCompatTextView countdownText1;
    private static AppCompatTextView countdownText2;
    private static AppCompatImageView entrance_code;
    private static AppCompatTextView entrance_code_value;
    private static AppCompatTextView text_code_end;
    private static AppCompatButton button_regenerate_code;
    /**
     * True when the screen shows a cancellation code. It selects the singular request parameter
     * names and swaps the heading and success texts.
     */
    private static boolean bIsCancel = false;
    /**
     * Validity countdown. Null means none is running, which loadContent checks so it never starts
     * a second one.
     */
    private static CountDownTimer countDownTimer = null;
    /**
     * Pending one-shot confirmation query. It is only scheduled while checkConnection reports a
     * connection.
     */
    private static CountDownTimer countDownConfirmTimer = null;
    private static ProgressBar pb;
    /**
     * Code currently shown. It is null until a fetch succeeds, and it is set back to null at the
     * start of every fetch and in onDestroy.
     */
    private static Codes oCode = null;

    private static String sEntrancePerson;
    private static String sEntranceProfile;
    private static String sEntranceVariant;

    private AppCompatImageView imgLogo;
    private AppCompatImageView imgLogoEntrance;
    private static ObjectAnimator anim = null;
    /**
     * Endless pulse on imgLogo, cancelled in onDestroy.
     */
    private ObjectAnimator logoAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_);
        // FLAG_SECURE keeps the code out of screenshots and the recent-apps thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Intent intent = getIntent();
        String selPerson = intent.getStringExtra("selPerson");
        String selProfile = intent.getStringExtra("selProfile");
        String selVariant = intent.getStringExtra("selVariant");
        Boolean isCancel = intent.getBooleanExtra("isCancel", false);

        // The extras are kept in statics because getCodeValue reads them again on every fetch,
        // including retries from the error dialog and the regenerate button.
        sEntrancePerson = selPerson;
        sEntranceProfile = selProfile;
        sEntranceVariant = selVariant;
        bIsCancel = isCancel;

        // setupFields has to run before getCodeValue or loadContent, because both use the static
        // views and pb that it assigns.
        setupLoadingDialog();
        setupToolbar();
        setupFields();

        if (savedInstanceState != null) {
            String temp = savedInstanceState.getString("oCode");
            if (!temp.isEmpty()) {
                Gson gson = new Gson();
                oCode = gson.fromJson(temp, Codes.class);
                // Drawn once the view is laid out: from onCreate its width is still 0.
                entrance_code.post(this::drawQRCode);
            }
        }

        // A new code is fetched only when none is already held. A restored code gets its
        // countdown and confirmation polling again, which onDestroy cancelled; the countdown
        // starts from the full validity time.
        if (EntryActivity.oCode == null) {
            getCodeValue();
        } else {
            loadContent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupFields() {
        entrance_show_code_text1 = (AppCompatTextView) findViewById(R.id.entrance_show_code_text1);
        entrance_show_code_text2 = (AppCompatTextView) findViewById(R.id.entrance_show_code_text2);
        countdownText1 = (AppCompatTextView) findViewById(R.id.countdownText1);
        countdownText2 = (AppCompatTextView) findViewById(R.id.countdownText2);
        entrance_code = (AppCompatImageView) findViewById(R.id.entrance_code);
        entrance_code_value = (AppCompatTextView) findViewById(R.id.entrance_show_code_value);
        text_code_end = (AppCompatTextView) findViewById(R.id.text_code_end);
        button_regenerate_code = (AppCompatButton) findViewById(R.id.button_regenerate_code);

        ll_theend = (LinearLayout) findViewById(R.id.ll_theend);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);

        imgLogo = (AppCompatImageView) findViewById(R.id.imgLogo);

        imgLogoEntrance = (AppCompatImageView) findViewById(R.id.imgLogoEntrance);
        imgLogoEntrance.setVisibility(View.GONE);

        countdownText1.setTypeface(TypefaceUtil.getTypeface(0, this));
        countdownText2.setTypeface(TypefaceUtil.getTypeface(0, this));
        entrance_show_code_text1.setTypeface(TypefaceUtil.getTypeface(0, this));
        entrance_show_code_text2.setTypeface(TypefaceUtil.getTypeface(0, this));
        entrance_code_value.setTypeface(TypefaceUtil.getTypeface(0, this));
        text_code_end.setTypeface(TypefaceUtil.getTypeface(0, this));
        button_regenerate_code.setTypeface(TypefaceUtil.getTypeface(0, this));

        // A cancellation code replaces the second heading line with its own text.
        if (bIsCancel) {
            entrance_show_code_text2.setText(getString(R.string.entrance_show_cancel_code_text2));
        }

        // Tapping the QR image shows the code as text instead; tapping the text switches back.
        entrance_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entrance_code.setVisibility(View.GONE);
                entrance_code_value.setVisibility(View.VISIBLE);
                imgLogoEntrance.setVisibility(View.GONE);
            }
        });

        entrance_code_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entrance_code.setVisibility(View.VISIBLE);
                entrance_code_value.setVisibility(View.GONE);
                // When switching back to the image, the logo overlay appears only if the app
                // setting allows a logo and the code's animation flag is 1.
                if (showLogoOnQRCode())
                    if (oCode.getAnimation() == 1) {
                        imgLogoEntrance.setVisibility(View.VISIBLE);
                        if (anim != null)
                            anim.resume();
                    } else {
                        imgLogoEntrance.setVisibility(View.GONE);
                        if (anim != null)
                            anim.end();
                    }
            }
        });

        // Undoes the expired layout set by stopCountdown or onFinish, then requests a new code.
        button_regenerate_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_code.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.VISIBLE);
                ll_theend.setVisibility(View.GONE);
                getCodeValue();
            }
        });

        // Scales the logo to 120% and back, 310 ms each way, with no end.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
        logoAnimator = ObjectAnimator.ofPropertyValuesHolder(imgLogo, pvhX, pvhY);
        logoAnimator.setDuration(310);
        logoAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        logoAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        logoAnimator.start();

        // ProgressBar.setMin exists only from API 26. Older versions keep the default minimum of
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pb = (ProgressBar) findViewById(R.id.pb);
            pb.setMin(0);
            pb.setProgress(0);
        } else {
            pb = (ProgressBar) findViewById(R.id.pb);
            pb.setProgress(0);
        }
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(this.getContext());
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            mTitle.setText(getResources().getString(R.string.text_entrance_title));
            mTitle.setTypeface(TypefaceUtil.getTypeface(0, this));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close2_light);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Besides cancelling, it switches to the expired layout, but only if a countdown was running.
     * A confirmed entry calls this, so the expired layout sits behind the success dialog.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            ll_code.setVisibility(View.GONE);
            ll_progress.setVisibility(View.GONE);
            ll_theend.setVisibility(View.VISIBLE);
        }
    }

    private void stopCountdownConfirm() {
        if (countDownConfirmTimer != null) {
            countDownConfirmTimer.cancel();
            countDownConfirmTimer = null;
        }
    }

    /**
     * timeout is in milliseconds, and the display refreshes every 100 ms.
     */
    private void startTimer(int timeout) {
        countDownTimer = new CountDownTimer(timeout, 100) {
            public void onTick(long millisUntilFinished) {
                long millis = millisUntilFinished;
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
                // Seconds left over after whole minutes: 95,400 ms gives 1 minute and 95 − 60 = 35
                // seconds, shown as "1 min 35 sek".
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
                long max = pb.getMax();
                String t = "";

                // An exception during a tick is caught and ignored; the next tick, 100 ms later,
                // tries again.
                try {
                    if (minutes > 0) {
                        t = String.format("%s min %s sek", String.valueOf(minutes), String.valueOf(seconds));
                    } else {
                        t = String.format(" %s sek", String.valueOf(seconds));
                    }

                    if (countdownText2 != null) {
                        countdownText2.setText(t);

                        // first half of the validity time is shown in green, the rest in red
                        if (millis > (max / 2)) {
                            // millis never exceeds the int timeout, so the value fits an int.
                            int progress = Integer.valueOf(String.valueOf(millis)).intValue();
                            pb.setProgress(progress);
                            pb.setSecondaryProgress(0);
                            countdownText2.setTextColor(ColorHelper.getColor(getApplicationContext(), R.color.sysazo_green));
                        } else {
                            pb.setProgress(0);
                            pb.setSecondaryProgress(Integer.valueOf(String.valueOf(millis)));
                            countdownText2.setTextColor(ColorHelper.getColor(getApplicationContext(), R.color.sysazo_red2));
                        }
                    }
                } catch (Exception e) {
                }
            }

            // On expiry the code and progress are hidden, the end view with the regenerate button
            // is shown, and confirmation polling stops.
            public void onFinish() {
                countDownTimer = null;
                ll_code.setVisibility(View.GONE);
                ll_progress.setVisibility(View.GONE);
                ll_theend.setVisibility(View.VISIBLE);
                imgLogoEntrance.setVisibility(View.GONE);

                if (checkConnection())
                    stopCountdownConfirm();
            }
        }.start();

        // The first confirmation query runs 10 s after the countdown starts.
        if (checkConnection())
            startConfirmTimer(10000);
    }

    /**
     * Fires once: after timeout ms it queries the server, and getCodeConfirm's callback decides
     * whether to schedule another run.
     */
    private void startConfirmTimer(int timeout) {
        countDownConfirmTimer = new CountDownTimer(timeout, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                getCodeConfirm();
            }
        }.start();
    }

    /**
     * The validity time in seconds is turned into milliseconds, e.g. 90 becomes 90,000, which
     * serves as both the progress maximum and the countdown length. Without a code it is 20,000
     * ms.
     */
    private void loadContent() {
        int seconds = 20000;
        if (oCode != null)
            seconds = oCode.getValiditytime() * 1000;

        pb.setMax(seconds);
        // A running countdown is kept rather than restarted.
        if (countDownTimer == null) {
            startTimer(seconds);
        }
    }

    /**
     * Both sides of the bitmap take the view's width, so the image is square whatever the view's
     * height. Nothing is drawn when there is no code or its text is empty.
     */
    private void drawQRCode() {
        if ((oCode != null) && (!oCode.getCode().isEmpty())) {
            Bitmap bitmapQRMain = QRCodeHelper.encodeAsBitmap(oCode.getCode(), entrance_code.getWidth(), entrance_code.getWidth());
            Bitmap resultBitmap = Bitmap.createBitmap(entrance_code.getWidth(), entrance_code.getWidth(), Bitmap.Config.ARGB_8888);

            if (showLogoOnQRCode()) {
                Bitmap bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bluedark);

                if (bitmapLogo != null) {
                    boolean filter = false;
                    // Scaled to its own dimensions, so the logo keeps its natural size.
                    Bitmap scaledLogo = Bitmap.createScaledBitmap(bitmapLogo, bitmapLogo.getWidth(), bitmapLogo.getHeight(), filter);
                    Canvas canvas = new Canvas(resultBitmap);

                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setAntiAlias(true);

                    int bigwidth = bitmapQRMain.getWidth();
                    int bigheight = bitmapQRMain.getWidth();
                    int smallwidth = scaledLogo.getWidth();
                    int smallheight = scaledLogo.getHeight();

                    // Centres the logo; integer division happens before the float conversion. For
                    // a 600 px QR and a 100×80 logo, the logo goes at (250, 260) and the white
                    // square has side max(110, 90) = 110, spanning 245 to 355.
                    float tempLeft = (bigwidth - smallwidth) / 2;
                    float tempTop = (bigheight - smallheight) / 2;

                    int margin = 5;

                    // white square behind the logo, slightly larger than the logo itself
                    int logoSize = Math.max(scaledLogo.getWidth() + margin * 2, scaledLogo.getHeight() + margin * 2);
                    int tempSize = (bigwidth - logoSize) / 2;

                    float left = tempSize;
                    float top = tempSize;

                    int tempRight = tempSize + logoSize;
                    int tempBottom = tempSize + logoSize;

                    canvas.drawBitmap(bitmapQRMain, 0f, 0f, null);

                    // If the animation flag is not 1, only the plain QR is drawn and no logo
                    // appears.
                    if (oCode.getAnimation() == 1) {
                        canvas.drawRect(left, top, tempRight, tempBottom, paint);
                        canvas.drawBitmap(scaledLogo, tempLeft, tempTop, null);
                    }
                }
            } else {
                Canvas canvas = new Canvas(resultBitmap);
                canvas.drawBitmap(bitmapQRMain, 0f, 0f, null);
            }

            entrance_code.setImageBitmap(resultBitmap);
            // Also fills the text view shown when the image is tapped.
            entrance_code_value.setText(oCode.getCode());
        }
    }

    private boolean showLogoOnQRCode() {
        return AppController.getInstance().showLogoOnQRCode();
    }

    /**
     * Clearing oCode first makes getCodeConfirm return early until the new code arrives. Online, a
     * cancellation code sends singular parameter names and a normal entry sends plural ones.
     * Offline, it uses a stored code, and if none is stored it opens an error screen.
     */
    private void getCodeValue() {
        if (this.isFinishing()) {
            return;
        }

        oCode = null;
        boolean isOnLine = checkConnection();
        if (isOnLine) {
            CodesOnLine oDataLoader = new CodesOnLine(getContext(), bIsCancel);
            if (!bIsCancel) {
                oDataLoader.addParam("service_id", sEntranceVariant);
                oDataLoader.addParam("customer_ids", sEntrancePerson);
                oDataLoader.addParam("package_ids", sEntranceProfile);
            } else {
                oDataLoader.addParam("service_id", sEntranceVariant);
                oDataLoader.addParam("customer_id", sEntrancePerson);
                oDataLoader.addParam("package_id", sEntranceProfile);
            }
            oDataLoader.setProgressDialog(pDialog);
            oDataLoader.setOnLinkClickListener(() -> finishAndRemoveTask());
            oDataLoader.setOnEventListener(new CodesOnLine.IDataLoaderCallback<Codes>() {
                @Override
                public void onCallSuccess(Codes response) {
                    // Hiding the progress dialog is posted to the UI thread.
                    EntryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hidePDialog();
                        }
                    });
                    oCode = response;
                    drawQRCode();
                    loadContent();
                }

                @Override
                public void onCallFailure(String message) {
                }
            });
            if (pDialog != null) pDialog.show();
            oDataLoader.Call();
        } else {
            oCode = CodesHelper.getCode_Offline();
            if (oCode == null) {
                // The answer comes back under request code 1025: OK retries the fetch, and
                // anything else closes the task.
                Intent intent = new Intent(EntryActivity.this, DialogConfirmationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("image", R.drawable.ic_error);
                intent.putExtra("title", getString(R.string.dialog_entrance_codesempty_error));
                intent.putExtra("description", getString(R.string.dialog_entrance_codesempty_description));
                intent.putExtra("negativeButtonText", getString(R.string.dialog_entrance_codesempty_cancel));
                intent.putExtra("positiveButtonText", getString(R.string.dialog_entrance_codesempty_retry));
                startActivityForResult(intent, 1025);
            } else {
                // The offline code gets a dash and the person id appended: "ABC123" for person
                // "42" becomes "ABC123-42", and this is what the QR and the text show.
                oCode.setCode(oCode.getCode() + "-" + sEntrancePerson);
                // Drawn once the view is laid out: from onCreate its width is still 0.
                entrance_code.post(this::drawQRCode);
                loadContent();
            }
        }
    }

    /**
     * Sends the shown code and asks whether it has been used.
     */
    private void getCodeConfirm() {
        if (oCode == null) return;

        CodesConfirm oDataLoader = new CodesConfirm(this);
        oDataLoader.addParam("code", EntryActivity.oCode.getCode());
        oDataLoader.setOnLinkClickListener(() -> finishAndRemoveTask());
        oDataLoader.setOnEventListener(new CodesConfirm.IDataLoaderCallback<ResultValueAndMessage>() {
            @Override
            public void onCallSuccess(final ResultValueAndMessage response) {
                // "true" means the code was accepted, so the countdown stops and the success
                // dialog appears. Any other value schedules another query in 5 s. For normal
                // entries, type 1 shows the fixed success title, and other types show the server's
                // title and message.
                if (response.geValue().equals("true")) {
                    stopCountdown();
                    InformationDialog dialog = new InformationDialog(EntryActivity.this, R.layout.dialog_confirm_entrance);
                    dialog.setImage(R.drawable.sukces);
                    if (!bIsCancel) {
                        if (response.getType() == 1)
                            dialog.setTitle(getString(R.string.dialog_entrance_succes));
                        else {
                            dialog.setTitle(response.getTitle());
                            dialog.setDescriptionL1(response.getMessage());
                        }
                    } else
                        dialog.setTitle(getString(R.string.dialog_entrance_succes_cancel));

                    // The dialog's OK closes the whole task.
                    dialog.setOnButtonPositiveDialogListener(getString(R.string.dialog_entrance_OK),
                            () -> finishAndRemoveTask());
                    dialog.show();
                } else {
                    startConfirmTimer(5000);
                }
            }

            @Override
            public void onCallFailure(String message) {
            }
        });
        oDataLoader.Call();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1025) {
            if (resultCode == RESULT_OK)
                getCodeValue();
            else
                finishAndRemoveTask();
        }

        // Request 9000 is handled like 1025: OK fetches a new code, and anything else closes the
        // task.
        if (requestCode == 9000) {
            if (resultCode == RESULT_OK)
                getCodeValue();
            else
                finishAndRemoveTask();
        }

        // Request 1000 closes the task only on OK.
        if ((requestCode == 1000) && (resultCode == RESULT_OK)) {
            finishAndRemoveTask();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers and the logo's endless pulse are cancelled so their callbacks stop touching views
        // of a destroyed activity. Clearing oCode lets the next instance fetch a fresh code.
        dismissDialog();
        stopCountdown();
        stopCountdownConfirm();
        logoAnimator.cancel();
        oCode = null;
    }

    /**
     * hide keeps the dialog object so the next fetch can show it again, whereas dismissDialog
     * discards it.
     */
    private void hidePDialog() {
        if (pDialog != null) pDialog.hide();
    }

    /**
     * Nulling the field makes the later null checks in hidePDialog and getCodeValue skip it.
     */
    private void dismissDialog() {
        if (pDialog != null) {
            pDialog.cancel();
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * The close icon set in setupToolbar ends the whole task rather than going back one screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finishAndRemoveTask();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        Gson gson = new Gson();
        String temp = gson.toJson(oCode);
        savedState.putString("oCode", temp);
    }

    /**
     * Redrawn after layout so the bitmap gets the view's real width.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        String temp = savedState.getString("oCode");
        if (!temp.isEmpty()) {
            Gson gson = new Gson();
            oCode = gson.fromJson(temp, Codes.class);
            entrance_code.post(this::drawQRCode);
        }
    }
}
