/*
 * The setters fill in the title, message and never-button text and return this, so they chain
 * before showAfter. This one object is the listener for all three buttons, and its only state
 * between calls is the "count" and "disabled" entries.
 */
package pl.sysazo.Controls.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import pl.sysazo.AppController;
import pl.sysazo.R;

/**
 * "Rate the app" prompt. showAfter counts its calls in the "RatingsDialog" preferences and shows
 * the dialog on the n-th one; rating or "never" turns it off for good, "later" starts the count
 * again.
 */
public class RatingsDialog implements DialogInterface.OnClickListener {

    private final Context context;
    private final SharedPreferences prefs;
    private String title;
    private String rateText;
    private String neverButtonText;

    public RatingsDialog(Context mContext) {
        this.context = mContext;
        this.prefs = mContext.getSharedPreferences("RatingsDialog", Context.MODE_PRIVATE);
    }

    public RatingsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public RatingsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public RatingsDialog setNeverButtonText(String neverButtonText) {
        this.neverButtonText = neverButtonText;
        return this;
    }

    public void showAfter(int n) {
        if (prefs.getBoolean("disabled", false)) return;

        // With n = 3, the first two calls store 1 and 2 and return; the third reaches 3, resets to
        // 0 and shows. Any n of 1 or less shows on every call.
        int count = prefs.getInt("count", 0) + 1;
        if (count < n) {
            prefs.edit().putInt("count", count).commit();
            return;
        }
        // Reset before showing, so closing the dialog without a button, which calls no handler,
        // counts as later.
        prefs.edit().putInt("count", 0).commit();
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(rateText)
                .setPositiveButton(R.string.rates_button_rate, this)
                .setNeutralButton(R.string.rates_button_later, this)
                .setNegativeButton(neverButtonText, this)
                .create()
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppController.updateApplication(context);
        }
        // Rate and never both end the prompts; later keeps them on with the count already at 0.
        if (which != DialogInterface.BUTTON_NEUTRAL) {
            prefs.edit().putBoolean("disabled", true).commit();
        }
        dialog.dismiss();
    }
}
