/*
 * Shows a time-limited entry code as a QR image and as text, counts down its validity on a
 * progress bar, and asks a server whether the code has been used. onViewCreated binds the views
 * and calls getCodeValue. That method fetches a code online through CodesOnLine or takes a stored
 * one from CodesHelper when offline, and both paths then call drawQRCode and loadContent.
 * loadContent sizes the bar and starts the countdown, which, when online, schedules confirmation
 * polls through startConfirmTimer and getCodeConfirm. A "true" answer stops the countdown and
 * opens a success dialog that closes the task. The views, both timers, the current code and the
 * request values are static fields, so every instance of the fragment shares them.
 */
package pl.sysazo.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.concurrent.TimeUnit;

import pl.sysazo.Activitis.DialogConfirmationActivity;
import pl.sysazo.AppController;
import pl.sysazo.Common.CodesHelper;
import pl.sysazo.Common.ColorHelper;
import pl.sysazo.Common.QRCodeHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.Dialogs.InformationDialog;
import pl.sysazo.Models.Codes;
import pl.sysazo.Models.ResultValueAndMessage;
import pl.sysazo.R;
import pl.sysazo.Receivers.ConnectionReceiver;
import pl.sysazo.RestService.DataLoader.CodesConfirm;
import pl.sysazo.RestService.DataLoader.CodesOnLine;

public class EntranceFragment extends Fragment {
    /**
     * Not null only while a validity countdown runs. loadContent checks it so it never starts a
     * second countdown, and getCodeConfirm checks it to decide whether to poll again. onFinish and
     * stopCountdown both set it back to null.
     */
    private static CountDownTimer countDownTimer = null;
    /**
     * One-shot delay before the next confirmation request. Each schedule replaces it, and it is
     * cancelled when the countdown expires or the fragment is destroyed.
     */
    private static CountDownTimer countDownConfirmTimer = null;
    /**
     * The code on screen. It is null while a new code is being fetched. Its getCode value is what
     * drawQRCode renders and what getCodeConfirm sends.
     */
    private static Codes oCode;
    /**
     * Set by newInstance and sent as request parameters. The person value is also appended to
     * offline codes.
     */
    private static String sEntrancePerson, sEntranceProfile, sEntranceVariant;
    private FragmentActivity myContext;
    private Toolbar toolbar;
    private static AppCompatTextView entrance_show_code_text1, entrance_show_code_text2, countdownText1, countdownText2;
    private static AppCompatImageView entrance_code;
    private static AppCompatTextView entrance_code_value, text_code_end;
    private static AppCompatButton button_regenerate_code;
    private static ProgressBar pb;
    private static LinearLayout ll_code, ll_progress, ll_theend;
    private ProgressDialog pDialog;

    /**
     * The three values go into static fields, not into the fragment's argument Bundle. Every
     * instance therefore sees the values from the latest call.
     */
    public static EntranceFragment newInstance(String sPerson, String sProfile, String sVariant) {
        sEntrancePerson = sPerson;
        sEntranceProfile = sProfile;
        sEntranceVariant = sVariant;
        return new EntranceFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a FragmentActivity host. myContext is then used as the dialog context,
        // as the loader context and as the activity that finishAndRemoveTask closes.
        myContext = (FragmentActivity) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_entrance, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        // The dialog must exist before getCodeValue shows it. setupFields must bind pb and the
        // layouts before loadContent and the timer use them.
        setupLoadingDialog();
        setupToolbar();
        setupFields(view);


        getCodeValue();
    }

    private void setupFields(View view) {
        entrance_show_code_text1 = (AppCompatTextView) view.findViewById(R.id.entrance_show_code_text1);
        entrance_show_code_text2 = (AppCompatTextView) view.findViewById(R.id.entrance_show_code_text2);
        countdownText1 = (AppCompatTextView) view.findViewById(R.id.countdownText1);
        countdownText2 = (AppCompatTextView) view.findViewById(R.id.countdownText2);

        entrance_code = (AppCompatImageView) view.findViewById(R.id.entrance_code);
        entrance_code_value = (AppCompatTextView) view.findViewById(R.id.entrance_show_code_value);
        text_code_end = (AppCompatTextView) view.findViewById(R.id.text_code_end);
        button_regenerate_code = (AppCompatButton) view.findViewById(R.id.button_regenerate_code);
        ll_theend = (LinearLayout) view.findViewById(R.id.ll_theend);
        ll_code = (LinearLayout) view.findViewById(R.id.ll_code);
        ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);
        // getView() already returns the inflated view here, because onViewCreated runs after
        // onCreateView has returned it.
        countdownText1.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        countdownText2.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        entrance_show_code_text1.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        entrance_show_code_text2.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        entrance_code_value.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        text_code_end.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));

        button_regenerate_code.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));

        // Tapping the QR image swaps it for the plain text code, and tapping the text swaps back,
        // so the two views toggle against each other.
        entrance_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entrance_code.setVisibility(View.GONE);
                entrance_code_value.setVisibility(View.VISIBLE);
            }
        });
        entrance_code_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entrance_code.setVisibility(View.VISIBLE);
                entrance_code_value.setVisibility(View.GONE);
            }
        });
        // Brings back the code and progress sections that onFinish or stopCountdown hid, then
        // fetches a fresh code. countDownTimer is null by then, so loadContent starts a new
        // countdown.
        button_regenerate_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_code.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.VISIBLE);
                ll_theend.setVisibility(View.GONE);
                getCodeValue();
            }
        });

        // ProgressBar.setMin exists only from API 26. Older versions keep their built-in minimum
        // of zero, and both branches bind pb and reset its progress.
        if (Build.VERSION.SDK_INT >= 26) {
            pb = (ProgressBar) view.findViewById(R.id.pb);
            pb.setMin(0);
            pb.setProgress(0);
        } else {
            pb = (ProgressBar) view.findViewById(R.id.pb);
            pb.setProgress(0);
        }
    }


    private void setupLoadingDialog() {
        // Built on the activity context, so onAttach must already have run. The same dialog is
        // reused by every fetch.
        pDialog = new ProgressDialog(myContext);
        pDialog.setMessage(getResources().getString(
                R.string.text_dialog_loadind));
    }

    private void setupToolbar() {
        // Each step is guarded. With no activity, nothing is set up. Without a view or toolbar,
        // any existing support action bar still gets the back arrow and a hidden title.
        if (getActivity() != null) {
            if (getView() != null) {
                toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
                if (toolbar != null) {
                    ((AppCompatActivity) getActivity())
                            .setSupportActionBar(toolbar);
                    TextView toolbarTitle = toolbar
                            .findViewById(R.id.toolbar_title);
                    toolbarTitle.setText(getResources().getString(
                            R.string.text_entrance_title));
                    Typeface font = TypefaceUtil.getTypeface(0, getView().getContext());
                    toolbarTitle.setTypeface(font);
                }
            }

            ActionBar ab = ((AppCompatActivity) getActivity())
                    .getSupportActionBar();
            if (ab != null) {
                ab.setDisplayShowTitleEnabled(false);
                ab.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Acts only while a countdown runs. It cancels the timer and nulls it, which also stops
     * further polling in getCodeConfirm, and switches to the end section just as onFinish does.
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

    /**
     * Cancels without nulling the field. Cancelling a CountDownTimer that has already finished has
     * no effect.
     */
    private void stopCountdownConfirm() {
        if (countDownConfirmTimer != null) {
            countDownConfirmTimer.cancel();
        }
    }

    /**
     * Ticks every 100 ms for a smooth bar. Online, it also schedules the first confirmation poll,
     * so polling runs only while a countdown exists.
     */
    private void startTimer(int iMilis) {
        countDownTimer = new CountDownTimer(iMilis, 100) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and seconds. For example, 125400 ms gives
                // 2 minutes and 125 − 120 = 5 seconds, shown as "2 min 5 sek". Under a minute only
                // the seconds are shown.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                // loadContent set the bar maximum to the full validity in milliseconds, so half of
                // it marks the colour switch.
                long fullTimerValue = pb.getMax();
                // An exception during a tick's view updates is caught here, so the countdown keeps
                // running for the following ticks.
                try {
                    String sText = "";
                    if (minutes > 0) {
                        sText = String.format("%s min %s sek",
                                String.valueOf(minutes), String.valueOf(seconds));
                    } else {
                        sText = String.format(" %s sek", String.valueOf(seconds));

                    }

                    if (countdownText2 != null) {
                        countdownText2.setText(sText);
                        // Above half the validity, the primary bar carries the remaining time in
                        // green. At half or below, the primary bar is cleared and the secondary
                        // bar carries it in red. For example, with a total of 20000, 12000 left is
                        // green and 9000 left is red.
                        if (millisUntilFinished > fullTimerValue / 2) {
                            // The long is turned into an int through its decimal string. The value
                            // never exceeds the int that was passed to startTimer.
                            pb.setProgress(Integer.valueOf(String.valueOf(millisUntilFinished)));
                            pb.setSecondaryProgress(0);
                            countdownText2.setTextColor(ColorHelper.getColor(getContext(),
                                    R.color.sysazo_green));
                        } else {
                            pb.setProgress(0);
                            pb.setSecondaryProgress(Integer.valueOf(String.valueOf(millisUntilFinished)));
                            countdownText2.setTextColor(ColorHelper.getColor(getContext(),
                                    R.color.sysazo_red2));
                        }


                    }
                } catch (Exception ex) {

                }
            }

            // On expiry, hides the code and shows the end section with the regenerate button. It
            // cancels any pending confirmation so no poll is sent for an expired code.
            public void onFinish() {
                countDownTimer = null;
                ll_code.setVisibility(View.GONE);
                ll_progress.setVisibility(View.GONE);
                ll_theend.setVisibility(View.VISIBLE);
                stopCountdownConfirm();
            }
        }.start();

        // The first check whether the code was used comes 10 s after the countdown starts, and
        // only when online: an offline code is shown without polling.
        if (ConnectionReceiver.isConnectedOrConnecting(AppController.getContext()))
            startConfirmTimer(10000);
    }

    /**
     * Only onFinish matters. It makes one confirmation request after iMilis, and a negative answer
     * schedules the next one while the countdown runs.
     */
    private void startConfirmTimer(int iMilis) {
        // The 1 s tick interval has no effect, because onTick is empty.
        countDownConfirmTimer = new CountDownTimer(iMilis,
                1 * 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                getCodeConfirm();
            }
        }.start();
    }

    private void loadContent() {

        // Uses 20000 ms when there is no code. Otherwise the validity time in seconds is
        // multiplied by 1000, so 90 becomes 90000 ms.
        int ilength = 20000;
        if (oCode != null) {
            ilength = oCode.getValiditytime() * 1000;
        }


        pb.setMax(ilength);

        // A countdown that is already running continues. A new code still sets the new bar maximum
        // but gets no new timer.
        if (countDownTimer == null) {
            startTimer(ilength);
        }
    }

    private void drawQRCode() {
        // Nothing is drawn for a null or empty code, and the image and text keep their previous
        // content.
        if (oCode != null && !oCode.getCode().isEmpty()) {

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // Encodes the code string as a QR bit matrix of QRCodeHelper's size and renders it
                // as a Bitmap. On a WriterException the stack trace is printed and neither view is
                // updated.
                BitMatrix bitMatrix = multiFormatWriter.encode(
                        oCode.getCode(),
                        BarcodeFormat.QR_CODE, QRCodeHelper.WIDTH, QRCodeHelper.HEIGHT);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                entrance_code.setImageBitmap(bitmap);
                entrance_code_value.setText(oCode.getCode());
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

    }

    private void getCodeValue() {
        // Clears the previous code first, so no callback or later step sees a stale one.
        oCode = null;
        // When checkConnection returns false, it has already shown the offline alert.
        if (checkConnection()) {


            CodesOnLine mLoader = new CodesOnLine(myContext, false);

            // Maps the stored variant, person and profile values to the server's service, customer
            // and package parameters.
            mLoader.addParam("service_id", sEntranceVariant);
            mLoader.addParam("customer_ids", sEntrancePerson);
            mLoader.addParam("package_ids", sEntranceProfile);

            mLoader.setProgressDialog(pDialog);
            mLoader.setOnLinkClickListener(() -> myContext.finishAndRemoveTask());
            mLoader.setOnEventListener(new CodesOnLine.IDataLoaderCallback<Codes>() {
                @Override
                public void onCallSuccess(final Codes mCode) {
                    myContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hidePDialog();
                        }
                    });
                    oCode = mCode;

                    drawQRCode();
                    loadContent();

                }

                @Override
                public void onCallFailure(String sError) {
                }
            });
            // Shown before the request starts. hidePDialog in the success callback takes it down
            // again.
            pDialog.show();

            mLoader.Call();

        } else {
            // Offline, takes a stored code and appends a hyphen and the person value, so "ABC"
            // with person "12" becomes "ABC-12". The countdown starts without polling.
            Codes mCode = CodesHelper.getCode_Offline();
            oCode = mCode;
            if (mCode != null) {
                mCode.setCode(mCode.getCode() + "-" + sEntrancePerson);
                drawQRCode();
                loadContent();
            } else {
                // When no offline code is left, an error screen offers retry or cancel. Its answer
                // returns as request 1025 to onActivityResult.
                Intent mIntent = new Intent(
                        myContext, DialogConfirmationActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mIntent.putExtra("image", R.drawable.ic_error);
                mIntent.putExtra("title", getString(R.string.dialog_entrance_codesempty_error));
                mIntent.putExtra("description", getString(R.string.dialog_entrance_codesempty_description));
                mIntent.putExtra("negativeButtonText", getString(R.string.dialog_entrance_codesempty_cancel));
                mIntent.putExtra("positiveButtonText", getString(R.string.dialog_entrance_codesempty_retry));

                startActivityForResult(mIntent, 1025);
            }
        }
    }

    /**
     * Checks connectivity against the application context but shows the alert on the activity.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectionReceiver.isConnectedOrConnecting(AppController.getContext());
        if (!isConnected) {
            AppController.showAlertOffline(myContext);
        }
        return isConnected;
    }

    private void getCodeConfirm() {


        // Sends the displayed code. oCode is set before loadContent starts the countdown that
        // schedules this poll.
        CodesConfirm mLoader = new CodesConfirm(myContext);
        mLoader.setProgressDialog(pDialog);
        mLoader.addParam("code", oCode.getCode());
        mLoader.setOnLinkClickListener(() -> myContext.finishAndRemoveTask());
        mLoader.setOnEventListener(new CodesConfirm.IDataLoaderCallback<ResultValueAndMessage>() {
            @Override
            public void onCallSuccess(ResultValueAndMessage mResult) {
                // Only the exact string "true" counts as confirmed. Any other value polls again in
                // 5 s while the code's countdown still runs.
                if (mResult.geValue().equals("true")) {
                    stopCountdown();
                    InformationDialog dialog = new InformationDialog(myContext, R.layout.dialog_confirm_entrance);
                    dialog.setImage(R.drawable.sukces);
                    // Type 1 gets the fixed success title. Any other type shows the server's title
                    // and message.
                    if (mResult.getType() == 1) {
                        dialog.setTitle(getString(R.string.dialog_entrance_succes));
                    } else {
                        dialog.setTitle(mResult.getTitle());
                        dialog.setDescriptionL1(mResult.getMessage());
                    }
                    // Pressing OK on the success dialog closes the whole task.
                    dialog.setOnButtonPositiveDialogListener(getString(R.string.dialog_entrance_OK),
                            () -> myContext.finishAndRemoveTask());
                    dialog.show();
                } else if (countDownTimer != null) {
                    // A null countdown timer means the code has expired or been confirmed, so
                    // polling ends there.
                    startConfirmTimer(5000);
                }


            }

            @Override
            public void onCallFailure(String sError) {
            }
        });
        mLoader.Call();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1025 is the empty offline codes screen. RESULT_OK retries the fetch, and any other
        // result, including back, closes the task.
        if (requestCode == 1025) {
            if (resultCode == Activity.RESULT_OK) {
                getCodeValue();
            } else {
                myContext.finishAndRemoveTask();
            }
        }
        // Handled the same way as 1025: retry on RESULT_OK, otherwise close the task.
        if (requestCode == 9000) {
            if (resultCode == Activity.RESULT_OK) {
                getCodeValue();
            } else {
                myContext.finishAndRemoveTask();
            }
        }
        // Closes the task only on RESULT_OK. Other results leave the screen as it is.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                myContext.finishAndRemoveTask();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog and stops both timers, so no tick or poll touches the views after
        // destruction. If a countdown was running, stopCountdown also switches the static layouts
        // to the end section.
        dismissDialog();
        stopCountdown();
        stopCountdownConfirm();

    }

    /**
     * hide keeps the dialog for the next fetch. dismissDialog releases it and nulls the field.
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
}
