/*
 * Shows the Contact screen with two buttons, one for phone and one for email, using a fixed number
 * and address held in fields. The phone button resolves the handlers of a tel: VIEW intent,
 * targets one whose package name contains "sms" if there is one, and shows a toast on any
 * exception. The email button sends a SENDTO mailto: intent with a subject. A CALL_PHONE
 * permission helper asks for the permission; when it is granted, onRequestPermissionsResult places
 * a direct ACTION_CALL to the same number.
 */
package pl.sysazo.Activitis;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

public class MoreContactActivity extends BaseAppCompactActivity {

    private String callCenterNumber = "+48123456789";
    private String sendToUs = "support@company.example";

    private Toolbar toolbar;

    /**
     * The request code links requestPermissions to the matching case in
     * onRequestPermissionsResult; both sides must use the same value.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL = 88;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setupToolbar();


        Button btnWriteToUs = (Button) findViewById(R.id.btnWriteToUs);
        Button btnCallCenter = (Button) findViewById(R.id.btnCallCenter);
        TextView tvDescription1 = (TextView) findViewById(R.id.tvDescription);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        btnWriteToUs.setTypeface(TypefaceUtil.getTypeface(0, this));
        btnCallCenter.setTypeface(TypefaceUtil.getTypeface(0, this));
        tvDescription1.setTypeface(TypefaceUtil.getTypeface(0, this));
        tvTitle.setTypeface(TypefaceUtil.getTypeface(1, this));


        btnCallCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty number makes the click do nothing, without even a toast.
                if(callCenterNumber != null && !callCenterNumber.isEmpty()) {
                    try {

                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse("tel:" + callCenterNumber));

                        PackageManager pm = getPackageManager();
                        // Flags 0 lists every activity that can handle the tel: VIEW intent, not
                        // only the default one.
                        List<ResolveInfo> apps = pm.queryIntentActivities(sendIntent , 0);

                        // Target a handler whose package name contains "sms", if any
                        for (int i = 0; i < apps.size(); i++) {
                            ResolveInfo resolveInfo = apps.get(i);

                            String packageName = resolveInfo.activityInfo.packageName;
                            // The loop does not break, so when several packages match, the last
                            // match in the returned order wins. When none match, the intent stays
                            // implicit and the system picks the handler.
                            if( packageName.contains( "sms" ) )
                            {
                                sendIntent.setComponent( new ComponentName( packageName, resolveInfo.activityInfo.name ) );
                            }
                        }

                        // The broad catch covers ActivityNotFoundException as well as any other
                        // failure, and all of them produce the same toast.
                        startActivity( sendIntent );
                    } catch (Exception e) {
                        Toast.makeText(MoreContactActivity.this, " unable to find phone app", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        btnWriteToUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sendToUs != null && !sendToUs.isEmpty()) {

                    String mailto = "mailto:" + sendToUs;

                    // SENDTO with mailto: data limits the choice to email apps; the recipient
                    // comes from the URI and the subject from EXTRA_SUBJECT.
                    Intent sendIntent = new Intent (Intent.ACTION_SENDTO);
                    sendIntent.putExtra( Intent.EXTRA_SUBJECT, "Kontakt");


                    sendIntent.setData( Uri.parse(mailto));

                    try {
                        // the user can choose the email client
                        startActivity(sendIntent);

                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MoreContactActivity.this, " unable to find email app", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        mTextViewTitle.setText(getString(R.string.text_more_kontakt));
        mTextViewTitle.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        mTextViewTitle.setGravity(Gravity.LEFT);

        final ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        mActionBar.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Returns true when CALL_PHONE is already granted. Otherwise it starts a permission request
     * and returns false, and the outcome arrives later in onRequestPermissionsResult under
     * MY_PERMISSIONS_REQUEST_CALL.
     */
    public boolean checkCallPermission()
    {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request, so the rationale result does not change what
            // happens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL);
            }

            // A false result means the request is still pending, so the caller must not place the
            // call itself.
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // ACTION_CALL needs CALL_PHONE granted, otherwise startActivity throws a
                    // SecurityException, so the grant is checked again before building the intent.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);

                        // the phone number that we want call automatical
                        callIntent.setData(Uri.parse("tel:"+callCenterNumber));
                        // ACTION_CALL dials at once, without the dialer's confirmation step used
                        // by the VIEW intent on the button.
                        startActivity(callIntent);

                    }

                }
            }
        }
    }

}
