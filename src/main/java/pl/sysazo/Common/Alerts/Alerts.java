/*
 * Static helpers for user prompts. One checks whether a location provider is on and, if not,
 * offers a dialog that leads to the system location settings. The other passes a title and message
 * on to AppController.showAlert.
 */
package pl.sysazo.Common.Alerts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import pl.sysazo.AppController;
import pl.sysazo.R;

public class Alerts {

    /**
     * True when GPS or network location is on. Otherwise asks the user to open the location
     * settings and returns false; ctx should be an Activity, as the dialog needs its window.
     */
    public static boolean checkForEnablingGPS(final Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return true;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.text_gps_title).setMessage(R.string.text_gps_message).setCancelable(true).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ctx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialog.cancel();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog; nothing reports the refusal to the caller.
                dialog.cancel();
            }
        });
        // The dialog is shown without waiting, so false only means the user was asked; a caller
        // learns of a change by calling again.
        builder.create().show();
        return false;
    }

    public static void show(Context context, String title, String message) {
        AppController.showAlert(context, title, message);
    }
}
