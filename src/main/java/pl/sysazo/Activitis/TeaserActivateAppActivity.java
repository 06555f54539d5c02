/*
 * Screen that invites the user to activate the app. It shows a title, HTML benefits text and two
 * buttons, sends the activate button to MorePhoneNumberActivity for result 2020, and closes itself
 * when that screen returns or when cancel is tapped.
 */
package pl.sysazo.Activitis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TextHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

public class TeaserActivateAppActivity extends BaseAppCompactActivity {

    private Toolbar toolbar;
    private AppCompatImageView imgLogo;
    private AppCompatTextView text_title;
    private AppCompatTextView text_content;
    private Button btn_success;
    private AppCompatTextView btn_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaser);

        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setupToolbar();
        setupFields();
    }

    private void setupFields() {
        imgLogo = findViewById(R.id.imgLogo);
        text_title = (AppCompatTextView) findViewById(R.id.text_title);
        text_content = (AppCompatTextView) findViewById(R.id.text_content);

        btn_success = (Button) findViewById(R.id.btn_success);
        btn_cancel = (AppCompatTextView) findViewById(R.id.btn_cancel);

        // The title and the activate button share one string.
        text_title.setText(getString(R.string.text_teaser_activate));

        // The benefits string carries HTML markup, which TextHelper converts before display.
        text_content.setText(TextHelper.fromHtml(getString(R.string.text_teaser_benefits)));

        btn_success.setText(getString(R.string.text_teaser_activate));

        // Typeface style 0 is used for every text on this screen, the toolbar title included.
        text_title.setTypeface(TypefaceUtil.getTypeface(0, this));
        text_content.setTypeface(TypefaceUtil.getTypeface(0, this));
        btn_success.setTypeface(TypefaceUtil.getTypeface(0, this));
        btn_cancel.setTypeface(TypefaceUtil.getTypeface(0, this));

        btn_success.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(TeaserActivateAppActivity.this, MorePhoneNumberActivity.class);
                // Request code 2020 is matched in onActivityResult.
                startActivityForResult(i, 2020);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The toolbar shows its own title view, so the action bar's built-in title is turned
            // off below.
            TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
            mTitle.setText(getResources().getString(R.string.text_activate_application_title));
            mTitle.setTypeface(TypefaceUtil.getTypeface(0, this));
        }

        // Checked for null, since getSupportActionBar can return none when no toolbar was set.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2020: returning from the activation screen
        if (requestCode == 2020) {
            // Any result code, cancel included, closes this screen too.
            finish();
        }
    }
}
