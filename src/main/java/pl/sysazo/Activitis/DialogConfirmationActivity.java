/*
 * Shows a confirmation screen styled as a dialog, filled from intent extras, and returns RESULT_OK
 * for the positive button and RESULT_CANCELED for the negative one. Unlike the cancel-entry
 * dialog, it also reads a "description:gravity" extra, and both actions are Buttons.
 */
package pl.sysazo.Activitis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TextHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

public class DialogConfirmationActivity extends BaseAppCompactActivity {
    private String title = "", description = "", positiveButtonText = "", negativeButtonText = "", neverButtonText = "", descriptionGravity = "";
    private int image = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_confirmation);

        Intent intent = getIntent();
        image = intent.getIntExtra("image", 0);
        title = intent.getStringExtra("title");
        description = intent.getStringExtra("description");
        // Only the exact value "left" changes the alignment; a missing or any other value keeps
        // the gravity set in the layout.
        descriptionGravity = intent.getStringExtra("description:gravity");
        positiveButtonText = intent.getStringExtra("positiveButtonText");
        negativeButtonText = intent.getStringExtra("negativeButtonText");
        setupFields();
    }

    private void setupFields(){
        ImageView imgIcon = (ImageView) findViewById(R.id.dlg_icon);
        // A resource id of 0 means no icon was supplied, and the layout's default image stays.
        if(image != 0)
            imgIcon.setImageDrawable(getDrawable(image));
        AppCompatTextView textTitle = findViewById(R.id.text_title);
        // A null title is turned into an empty string so that Html.fromHtml always receives text.
        if(title == null) title = "";
        textTitle.setText(Html.fromHtml(title));
        textTitle.setTypeface(TypefaceUtil.getTypeface(0, this));
        AppCompatTextView textContent = findViewById(R.id.text_content);
        if(description == null) description = "";
        // The description is only set when it is non-empty; otherwise the content view keeps its
        // text and typeface from the layout.
        if(!description.isEmpty()) {
            textContent.setText(TextHelper.fromHtml(description));
            textContent.setTypeface(TypefaceUtil.getTypeface(0, this));
        }
        // This check runs even when the description is empty, so it can realign whatever text the
        // layout already shows.
        if(descriptionGravity != null && descriptionGravity.equals("left"))
            textContent.setGravity(Gravity.START);

        Button btnSuccess = (Button) findViewById(R.id.btn_success);
        btnSuccess.setText(positiveButtonText);
        btnSuccess.setTypeface(TypefaceUtil.getTypeface(0, this));
        btnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the result before finish() is required, because the caller reads this
                // code when the screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        Button btnCancel = findViewById(R.id.btn_cancel);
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
