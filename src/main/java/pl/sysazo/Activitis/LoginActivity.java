/*
 * Builds the screen in two steps, the toolbar and then the fields, and leaves it through openMain.
 * openMain is reached either at once from the skip button or after MorePhoneNumberActivity returns
 * RESULT_OK for request code 2020. That request code is the only link between the activate button
 * and onActivityResult, so both places must use the same number.
 */
package pl.sysazo.Activitis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

/**
 * Start screen for an app that is not activated yet (SplashScreen opens it with a cleared task).
 * It offers activation through MorePhoneNumberActivity or goes on to MainBNActivity without it.
 */
public class LoginActivity extends BaseAppCompactActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setupToolbar();
        setupFields();
    }

    /**
     * Typeface 1 goes to the title and typeface 0 to the content and both buttons; the two click
     * listeners are the screen's only actions.
     */
    private void setupFields() {
        AppCompatTextView text_title = (AppCompatTextView) findViewById(R.id.text_title);
        AppCompatTextView text_content = (AppCompatTextView) findViewById(R.id.text_content);
        Button btn_activate = (Button) findViewById(R.id.btn_activate);
        Button btn_skip = (Button) findViewById(R.id.btn_skip);

        text_title.setTypeface(TypefaceUtil.getTypeface(1, this));
        text_content.setTypeface(TypefaceUtil.getTypeface(0, this));
        btn_activate.setTypeface(TypefaceUtil.getTypeface(0, this));
        btn_skip.setTypeface(TypefaceUtil.getTypeface(0, this));

        btn_activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so that a completed activation comes back through
                // onActivityResult, while this screen stays beneath it.
                startActivityForResult(new Intent(LoginActivity.this, MorePhoneNumberActivity.class), 2020);
            }
        });

        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMain();
            }
        });
    }

    /**
     * The toolbar's own TextView shows the app name, and the action bar's built-in title is hidden
     * below so the name does not appear twice.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
            mTitle.setText(getString(R.string.app_name));
            mTitle.setTypeface(TypefaceUtil.getTypeface(0, this));
        }

        // This is the root of the task, so there is no up arrow.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Finishing right after the start keeps this screen off the back stack, so back from
     * MainBNActivity does not return here.
     */
    private void openMain() {
        startActivity(new Intent(this, MainBNActivity.class));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2020: returning from the activation screen. A cancelled activation stays here.
        if (requestCode == 2020 && resultCode == RESULT_OK) {
            openMain();
        }
    }
}
