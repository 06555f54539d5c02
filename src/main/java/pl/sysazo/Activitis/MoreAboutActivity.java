/*
 * Shows the About screen: a toolbar with a back arrow, the app version, and two HTML-formatted
 * descriptions in custom typefaces. Three buttons open the store listing, start
 * MoreOpiniaActivity, and share an SMS containing a store link to this package. Each external
 * action catches ActivityNotFoundException and shows a toast when no app can handle the Intent.
 */
package pl.sysazo.Activitis;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

public class MoreAboutActivity extends BaseAppCompactActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar();

        Button btnOcen = (Button) findViewById(R.id.btnOcen);
        Button btnOpinia = (Button) findViewById(R.id.btnOpinia);
        Button btnPowiadom = (Button) findViewById(R.id.btnPowiadom);
        TextView tvDescription2 = (TextView) findViewById(R.id.tvDescription2);
        TextView tvDescription1 = (TextView) findViewById(R.id.tvDescription);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);

        // The label is the version string resource, one space, then the value from
        // AppController.GetAppVersion().
        tvVersion.setText(getString(R.string.text_more_about_version) + " " + AppController.GetAppVersion());


        btnOcen.setTypeface(TypefaceUtil.getTypeface(0, this));
        btnOpinia.setTypeface(TypefaceUtil.getTypeface(0, this));
        btnPowiadom.setTypeface(TypefaceUtil.getTypeface(0, this));
        tvDescription1.setTypeface(TypefaceUtil.getTypeface(0, this));
        tvDescription2.setTypeface(TypefaceUtil.getTypeface(1, this));

        // From API 24 the two-argument fromHtml with legacy mode is used; older versions only have
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvDescription2.setText(Html.fromHtml(getString(R.string.text_more_about_description_1), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvDescription2.setText(Html.fromHtml(getString(R.string.text_more_about_description_1)));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvDescription1.setText(Html.fromHtml(getString(R.string.text_more_about_description), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvDescription1.setText(Html.fromHtml(getString(R.string.text_more_about_description)));
        }


        tvTitle.setTypeface(TypefaceUtil.getTypeface(1, this));
        tvVersion.setTypeface(TypefaceUtil.getTypeface(0, this));


        btnOcen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMarket();
            }
        });
        btnOpinia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreAboutActivity.this, MoreOpiniaActivity.class);
                startActivity(intent);
            }
        });
        btnPowiadom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "smsto:" carries no recipient, so the user picks one in the SMS app. The body is
                // the resource text followed directly by a store web link built from
                // getPackageName(); for a package p the link ends with "details?id=p".
                Uri uri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                sendIntent.putExtra("sms_body", MoreAboutActivity.this.getResources().getString(R.string.text_sms_powiadom) + "http://play.google.com/store/apps/details?id=" + getPackageName());
                // Without an SMS app (e.g. on a tablet) a toast is shown, as for the market link.
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MoreAboutActivity.this, " unable to find SMS app", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is consumed here by returning true, so the superclass never sees it.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        TextView mTextViewTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTextViewTitle.setText(getString(R.string.text_more_about));
        mTextViewTitle.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        // Left gravity keeps the custom title next to the Up arrow instead of in the layout's
        // default position.
        mTextViewTitle.setGravity(Gravity.LEFT);

        // getSupportActionBar() is assumed non-null here because setSupportActionBar was just
        // called with the toolbar.
        final ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        mActionBar.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * The market: scheme needs an installed store app. Without one, startActivity throws
     * ActivityNotFoundException and only a toast appears; there is no web fallback.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
}
