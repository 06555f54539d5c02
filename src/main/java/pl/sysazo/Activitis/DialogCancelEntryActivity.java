/*
 * Shows a dialog-style screen whose icon, title, description and two button labels all come from
 * intent extras. It reports the user's choice through the result code: RESULT_OK for the positive
 * button and RESULT_CANCELED for the negative one. Leaving by Back sets no result, so the caller
 * gets Android's default RESULT_CANCELED.
 */
package pl.sysazo.Activitis;

import android.app.Activity;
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

public class DialogCancelEntryActivity extends BaseAppCompactActivity {
    private String title = "", description = "", positiveButtonText = "", negativeButtonText = "", neverButtonText = "";
    private int image = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_cancelentry);

        Intent intent = getIntent();
        // An image of 0 means no drawable was passed; the layout's own icon is left in place.
        image = intent.getIntExtra("image", 0);
        title = intent.getStringExtra("title");
        description = intent.getStringExtra("description");
        positiveButtonText = intent.getStringExtra("positiveButtonText");
        negativeButtonText = intent.getStringExtra("negativeButtonText");
        setupFields();
    }

    private void setupFields(){
        ImageView imgIcon = (ImageView) findViewById(R.id.dlg_icon);
        if(image != 0)
            imgIcon.setImageDrawable(getDrawable(image));
        AppCompatTextView textTitle = findViewById(R.id.text_title);
        // A missing title becomes an empty string before it is parsed as HTML, so the title view
        // is cleared instead of failing.
        if(title == null) title = "";
        textTitle.setText(Html.fromHtml(title));
        textTitle.setTypeface(TypefaceUtil.getTypeface(0, this));

        AppCompatTextView textContent = findViewById(R.id.text_content);
        if(description == null) description = "";
        // An empty or missing description leaves the content view exactly as the layout defines
        // it, including its typeface.
        if(!description.isEmpty()) {
            textContent.setText(TextHelper.fromHtml(description));
            textContent.setTypeface(TypefaceUtil.getTypeface(0, this));
        }

        Button btnSuccess = (Button) findViewById(R.id.btn_success);
        btnSuccess.setText(positiveButtonText);
        btnSuccess.setTypeface(TypefaceUtil.getTypeface(0, this));
        btnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();

            }
        });

        // The negative action is a text view rather than a Button, but a click on it ends the
        // screen with RESULT_CANCELED in the same way.
        AppCompatTextView btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setText(negativeButtonText);
        btnCancel.setTypeface(TypefaceUtil.getTypeface(0, this));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();

            }
        });
    }
}
