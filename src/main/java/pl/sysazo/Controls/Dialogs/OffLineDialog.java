/*
 * Shows a non-cancelable AlertDialog for a missing internet connection, with a settings button and
 * a cancel button. The constructor builds the dialog and show only displays it. The settings
 * button opens the system settings screen and cancels the dialog; the cancel button notifies the
 * optional listener and then cancels.
 */
package pl.sysazo.Controls.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import pl.sysazo.R;

public class OffLineDialog implements DialogInterface.OnClickListener {

    private static final String TAG = OffLineDialog.class.getSimpleName();
    private final Context context;
    private AlertDialog alertDialog;
    private OnClickListener onClickListener;

    public void setOnClickListener(
            OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public OffLineDialog(Context mContext) {
        this.context = mContext;
        build();
    }

    private void build() {
        alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.text_error)
                .setMessage(R.string.text_no_internet)
                .setNegativeButton(R.string.cancel, this)
                .setPositiveButton(R.string.settings, this)
                .setCancelable(false)
                .create();

    }

    public void show() {
        alertDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both buttons share this handler and are told apart by the which argument.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // Launched from the stored context, and the dialog is cancelled after the settings
            // screen starts.
            context.startActivity(intent);
            dialog.cancel();
        }
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (onClickListener != null) {
                onClickListener.onClickNegative(dialog, which);
            }
            dialog.cancel();
        }
    }

    public interface OnClickListener {
        void onClickNegative(DialogInterface dialog, int which);
    }
}
