/*
 * Shows a dialog-like screen built from intent extras (an optional icon, an HTML title and
 * description, a positive button and an optional negative button) and reports the user's choice as
 * the activity result. onCreate reads the extras into fields, and setupFields binds those fields
 * to the layout's views. The positive button finishes with RESULT_OK and the negative one with
 * RESULT_CANCELED.
 */
package pl.sysazo.Activitis;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TextHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

public class DialogInformationActivity extends BaseAppCompactActivity {
    private String title = "";
    private String description = "";
    private String positiveButtonText = "";
    private String negativeButtonText = "";
    private String neverButtonText = "";
    /**
     * Drawable resource id for the icon. 0 means none, and getIntExtra also returns 0 when the
     * extra is absent, so the layout's own icon stays.
     */
    private int image = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_information);
        Intent intent = getIntent();
        this.image = intent.getIntExtra("image", 0);
        this.title = intent.getStringExtra("title");
        this.description = intent.getStringExtra("description");
        this.positiveButtonText = intent.getStringExtra("positiveButtonText");
        this.negativeButtonText = intent.getStringExtra("negativeButtonText");
        setupFields();
    }

    private void setupFields() {
        ImageView imageView = (ImageView) findViewById(R.id.dlg_icon);
        if (this.image != 0) {
            imageView.setImageDrawable(getDrawable(this.image));
        }
        AppCompatTextView textTitle = (AppCompatTextView) findViewById(R.id.text_title);
        // getStringExtra returns null for a missing extra, so it is replaced with an empty string
        // before it reaches Html.fromHtml.
        if (this.title == null) {
            this.title = "";
        }
        textTitle.setText(Html.fromHtml(this.title));
        textTitle.setTypeface(TypefaceUtil.getTypeface(0, this));
        AppCompatTextView textContent = (AppCompatTextView) findViewById(R.id.text_content);
        if (this.description == null) {
            this.description = "";
        }
        // An empty description leaves the content view's text and typeface exactly as the layout
        // defines them.
        if (!this.description.isEmpty()) {
            textContent.setText(TextHelper.fromHtml(this.description));
            textContent.setTypeface(TypefaceUtil.getTypeface(0, this));
        }
        Button button_success = findViewById(R.id.btn_success);
        button_success.setText(this.positiveButtonText);
        button_success.setTypeface(TypefaceUtil.getTypeface(0, this));
        button_success.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // RESULT_OK is the value a caller checks to treat the positive button as
                // accepted.
                setResult(RESULT_OK);
                finish();
            }
        });
        AppCompatTextView button_cancel = (AppCompatTextView) findViewById(R.id.button_cancel_i);
        // With no negative text the cancel control is hidden and the method returns early, so no
        // cancel listener is attached. Leaving by back then yields Android's default
        // RESULT_CANCELED.
        if (this.negativeButtonText == null || this.negativeButtonText.isEmpty()) {
            button_cancel.setVisibility(View.GONE);
            return;
        }
        button_cancel.setText(this.negativeButtonText);
        button_cancel.setTypeface(TypefaceUtil.getTypeface(0, this));
        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
