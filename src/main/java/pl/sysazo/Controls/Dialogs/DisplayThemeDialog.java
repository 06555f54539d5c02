/*
 * Builds an AlertDialog with three radio buttons for choosing the app's night mode: follow system,
 * light or dark. The constructor inflates the layout and checks the button that matches the stored
 * "MODE_NIGHT" setting, so the dialog is ready once constructed and show only displays it.
 * Clicking a radio button stores the chosen mode and applies it through AppCompatDelegate; if a
 * close listener is set, it is notified and the dialog is cancelled. The cancel button notifies
 * the same listener and cancels the dialog, and setCancelable(false) keeps back presses and
 * outside touches from closing it.
 */
package pl.sysazo.Controls.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import pl.sysazo.AppController;
import pl.sysazo.Common.SharedPrefHelper;
import pl.sysazo.R;

public class DisplayThemeDialog implements DialogInterface.OnClickListener {

    private static final String TAG = DisplayThemeDialog.class.getSimpleName();
    private final Context context;
    /**
     * Created once in build, which the constructor calls; show and the radio handler both rely on
     * it being set.
     */
    private AlertDialog alertDialog;
    private DisplayThemeDialog.OnCloseListener onCloseListener;

    public void setOnClickListener(
            OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public DisplayThemeDialog(Context mContext) {
        this.context = mContext;
        build();
    }

    private void build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_display_theme, null);

        // Follow-system is also the fallback when nothing is stored, so with no saved setting the
        // default option is checked.
        int mode = SharedPrefHelper.getSettingValue("MODE_NIGHT", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        RadioButton themeDefault;
        themeDefault = view.findViewById(R.id.radio_theme_default);
        // Each button is checked by comparing the stored mode with one constant, so a stored value
        // matching none of the three leaves every button unchecked.
        themeDefault.setChecked((mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
        // All three listeners route to onRadioButtonClicked, which tells the buttons apart by view
        // id.
        themeDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view);
            }
        });

        RadioButton themeLight;
        themeLight = view.findViewById(R.id.radio_theme_light);
        themeLight.setChecked((mode == AppCompatDelegate.MODE_NIGHT_NO));
        themeLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view);
            }
        });

        RadioButton themeDark;
        themeDark = view.findViewById(R.id.radio_theme_dark);
        themeDark.setChecked((mode == AppCompatDelegate.MODE_NIGHT_YES));
        themeDark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view);
            }
        });

        alertDialog = builder.setView(view)
                .setTitle(context.getString(R.string.more_display_theme_display))
                .setNegativeButton(R.string.cancel, this)
                .setCancelable(false)
                .create();
    }

    public void show() {
        alertDialog.show();
    }

    public void onRadioButtonClicked(View view) {
        // Reads the state after the click; the setting is written only when the clicked button is
        // checked.
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.radio_theme_default:
                if (checked) {
                    // The stored value stays MODE_NIGHT_FOLLOW_SYSTEM, but the mode applied now is
                    // resolved to a fixed YES or NO from
                    // AppController.CheckSystemIsNightModeActive at click time.
                    SharedPrefHelper.setSettingValue("MODE_NIGHT", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

                    if (AppController.CheckSystemIsNightModeActive())
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    else
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;
            case R.id.radio_theme_light:
                if (checked) {
                    SharedPrefHelper.setSettingValue("MODE_NIGHT", AppCompatDelegate.MODE_NIGHT_NO);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;
            case R.id.radio_theme_dark:
                if (checked) {
                    SharedPrefHelper.setSettingValue("MODE_NIGHT", AppCompatDelegate.MODE_NIGHT_YES);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                break;
        }

        // Without a close listener the dialog stays open after a choice; with one, the listener
        // runs first and then the dialog is cancelled.
        if (onCloseListener != null) {
            onCloseListener.onCloce();
            alertDialog.cancel();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the negative button is registered with this listener, so other values of which do
        // nothing.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (onCloseListener != null) {
                onCloseListener.onCloce();
            }
            dialog.cancel();
        }
    }

    /**
     * Callback run when the dialog closes through a radio choice or through the cancel button.
     */
    public interface OnCloseListener {
        void onCloce();
    }
}
