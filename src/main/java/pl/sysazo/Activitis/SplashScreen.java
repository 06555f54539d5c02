/*
 * Decides where the app goes after launch. onCreate checks connectivity, starts the service-flag
 * load in getEnabled and starts a background thread that waits until isEnabledLoaded turns true.
 * The loader callbacks, updateAppOpenDialog and onActivityResult set that flag, after first
 * closing the task when the app must not go on. The thread then stops if the activity is finishing
 * and does nothing if an update was accepted. Otherwise it sends an activated user through
 * callCustomerInfoData and getData to MainBNActivity, and anyone else to LoginActivity.
 */
package pl.sysazo.Activitis;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import pl.sysazo.AppConstants;
import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Controls.Dialogs.InformationDialog;
import pl.sysazo.R;
import pl.sysazo.Receivers.ConnectionReceiver;
import pl.sysazo.RestService.DataLoader.CustomerInfo;
import pl.sysazo.RestService.DataLoader.Enabled;

public class SplashScreen extends BaseAppCompactActivity {

    /**
     * Written by loader callbacks and dialog results and polled by the background thread in
     * onCreate; volatile so that thread sees each write.
     */
    volatile boolean isEnabledLoaded = false;
    /**
     * Keeps getEnabled from starting a second load; set true after Load() and cleared only when
     * service mode is off or by the customer-info link listener.
     */
    volatile boolean isEnabledLoadedInProgress = false;

    /**
     * Set before the waiting thread is released when the user accepts an update, so the thread
     * skips all navigation.
     */
    volatile boolean isUpdateAvailable = false;

    /**
     * Delay in milliseconds for getData's postDelayed, so the main screen opens after 1 ms.
     */
    private static int SPLASH_TIME_OUT = 1;
    /**
     * Static, so it outlives this activity instance for the life of the process; getData does
     * nothing until a caller sets it.
     */
    private static boolean iscallustomerInfoDataLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        isSetRegisterConnectionReceiver = true;

        // checkConnection's return value decides whether loading starts at all; if the
        // dialog-click listener passed in is invoked, it skips the service-flag and activation
        // steps and opens the main screen through getData.
        if (checkConnection(true, (dialog, which) -> {
            iscallustomerInfoDataLoaded = true;
            getData();
        })) {
            getEnabled();

            new Thread() {
                @Override
                public void run() {
                    // Busy-waits on the volatile flag, which is the only handoff between the
                    // callbacks and this thread.
                    while (!isEnabledLoaded) {
                        //Do Nothing
                    }
                    // Paths that close the task set the flag after finishAndRemoveTask, so this
                    // check ends the thread there.
                    if (isFinishing()) {
                        return;
                    }
                    if (!isUpdateAvailable) {
                        if (AppController.getInstance().getActivatedStatus()) {
                            callCustomerInfoData();
                        } else {
                            Intent mainIntent = new Intent(SplashScreen.this, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK makes login the only activity in a
                            // fresh task.
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mainIntent);
                        }
                    }
                }
            }.start();
        }
    }

    private void getData() {
        // Opens the main screen only after a caller has set the static flag.
        if(!iscallustomerInfoDataLoaded)
            return;

        // new Handler() binds to the calling thread's Looper, so getData must run on a thread that
        // has one, such as the UI thread used by the customer-info callbacks.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(this, MainBNActivity.class));
            finish();
        }, SPLASH_TIME_OUT);
    }

    private void getEnabled() {

        // Starts the load only when a network is up and no load is already running.
        if (ConnectionReceiver.isConnectedOrConnecting(getContext())) {
            if (!isEnabledLoadedInProgress) {
                Enabled enabled = new Enabled(this);

                // A link click ends the task and then frees the waiting thread, which sees
                // isFinishing and stops.
                enabled.setOnLinkClickListener(() -> {
                    finishAndRemoveTask();
                    isEnabledLoaded = true;
                });

                enabled.setOnEventListener(new Enabled.IDataLoaderCallback<ArrayList<pl.sysazo.Models.Enabled>>() {
                    @Override
                    public void onCallFailure(String message) {
                        finishAndRemoveTask();
                        isEnabledLoaded = true;
                    }

                    @Override
                    public void onCallSuccess(ArrayList<pl.sysazo.Models.Enabled> result) {
                        pl.sysazo.Models.Enabled serviceModeEnabled = AppController.getInstance().getEnabledByName("service-mode");
                        // A status of 1 on "service-mode" shows a dialog whose only button closes
                        // the task and then releases the waiting thread. The dialog is
                        // posted to the main executor because this callback's thread is not fixed
                        // here.
                        if (serviceModeEnabled.getStatus() == AppConstants.SERVICE_MODE_ACTIVE) {
                            ContextCompat.getMainExecutor(SplashScreen.this).execute(() -> {
                                InformationDialog dialog = new InformationDialog(getContext(), R.layout.dialog_service_unavailable);
                                dialog.setImage(R.drawable.info);
                                dialog.setTitle(serviceModeEnabled.getMessage());
                                dialog.setDescriptionL1(getContext().getString(R.string.information_service_description_1));
                                dialog.setDescriptionL2(getContext().getString(R.string.information_service_description_2));
                                dialog.setOnButtonPositiveDialogListener(getContext().getString(R.string.text_dialog_zamknij), () -> {
                                    finishAndRemoveTask();
                                    isEnabledLoaded = true;
                                });
                                dialog.show();
                            });
                        } else {
                            // With service mode off, the update flags decide whether the thread is
                            // released now or after an update dialog returns.
                            updateAppOpenDialog();
                            isEnabledLoadedInProgress = false;
                        }
                    }
                });
                enabled.Load();
                isEnabledLoadedInProgress = true;
            }
        }
    }

    private void updateAppOpenDialog() {
        // The hard flag wins. With both statuses at 1, the hard dialog is shown, without negative
        // button text, under request 1002. Soft alone adds the negative button and uses 1001. With
        // neither, the thread is released at once.
        int acceptUpdateAppEnabledSoft = AppController.getInstance().getEnabledStatusByName("accept-updateapp-soft");
        int acceptUpdateAppEnabledHard = AppController.getInstance().getEnabledStatusByName("accept-updateapp-hard");

        Intent intent = new Intent(this, DialogInformationActivity.class);

        intent.putExtra("image", R.drawable.logo_bluedark);
        intent.putExtra("title", getString(R.string.text_dialog_updateapp_title));
        intent.putExtra("positiveButtonText", getString(R.string.text_dialog_updateapp_positive));

        if (acceptUpdateAppEnabledHard == 1) {
            intent.putExtra("description", AppController.getInstance().getEnabledByName("accept-updateapp-hard").getMessage());
            startActivityForResult(intent, 1002);
        } else if (acceptUpdateAppEnabledSoft == 1) {
            intent.putExtra("negativeButtonText", getString(R.string.dialog_cancel_entry_button_yes));
            intent.putExtra("description", AppController.getInstance().getEnabledByName("accept-updateapp-soft").getMessage());
            startActivityForResult(intent, 1001);

        } else {
            isEnabledLoaded = true;
        }
    }

    /**
     * Loads customer data with the second argument true. Success, failure and the link listener
     * all set the static flag and call getData, so the main screen opens whatever the outcome.
     */
    private void callCustomerInfoData() {

        CustomerInfo info = new CustomerInfo(this, true);
        info.setOnLinkClickListener(() -> {
            isEnabledLoaded = true;
            isEnabledLoadedInProgress = false;
            iscallustomerInfoDataLoaded = true;

            getData();
        });

        info.setOnEventListener(new CustomerInfo.IDataLoaderCallback<String>() {

            @Override
            public void onCallFailure(String message) {
                // Posted to the UI thread so getData's Handler gets the main Looper.
                runOnUiThread(() -> {
                    iscallustomerInfoDataLoaded = true;
                    getData();
                });
            }

            @Override
            public void onCallSuccess(String result) {
                runOnUiThread(() -> {
                    iscallustomerInfoDataLoaded = true;
                    getData();
                });
            }
        });
        info.Call();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001: soft update dialog
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // Set before the flag is released so the thread, on leaving its loop, skips
                // navigation.
                isUpdateAvailable = true;
                AppController.updateApplication(SplashScreen.this);
                finishAndRemoveTask();
                isEnabledLoaded = true;
            } else {
                // A declined soft update lets the thread go on to customer info or login.
                isEnabledLoaded = true;
            }
        }

        // 1002: hard update dialog
        if (requestCode == 1002) {
            // Declining the hard update also closes the task. isEnabledLoaded is set after it so
            // the waiting thread leaves its loop and then sees isFinishing.
            if (resultCode == RESULT_OK) {
                isUpdateAvailable = true;
                AppController.updateApplication(SplashScreen.this);
                finishAndRemoveTask();
                isEnabledLoaded = true;
            } else {
                finishAndRemoveTask();
                isEnabledLoaded = true;
            }
        }
    }

    /**
     * Connection changes after start are ignored on this screen.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

    }
}
