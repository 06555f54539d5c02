package pl.sysazo.Activitis;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import pl.sysazo.Adapters.SMSVariantsAdapter;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.SMSVariants;
import pl.sysazo.R;

/**
 * Lets the user pick one of a merchant's entry variants ("listSmsVariants"). For an SMS entry
 * ("isSMS") it opens the SMS app with the variant's number and text and returns RESULT_OK with no
 * extras. For a QR entry it returns RESULT_OK with the variant's sms_text as "selVariant", which
 * the caller hands to EntryActivity.
 */
public class SMSVariantsActivity extends BaseAppCompactActivity {

    /**
     * Read by SMSVariantsAdapter to show the SMS name or the QR code name.
     */
    public boolean isSMS;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SMSVariantsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_variants);

        // Must be set before the adapter binds.
        isSMS = getIntent().getBooleanExtra("isSMS", false);

        setupToolbar();
        setupList();
    }

    private void setupList() {
        final SMSVariants[] variants = (SMSVariants[]) getIntent().getSerializableExtra("listSmsVariants");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new SMSVariantsAdapter(this, Arrays.asList(variants)) {
        };
        adapter.setOnItemClickListener((parent, view, position, id) -> selectVariant(variants[position]));
        recyclerView.setAdapter(adapter);
    }

    private void selectVariant(SMSVariants variant) {
        // The callers read data.getExtras() on RESULT_OK, so the result Intent is never null.
        Intent returnIntent = new Intent();
        if (isSMS) {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + variant.getPhone_number()));
            smsIntent.putExtra("sms_body", variant.getSms_text());
            startActivity(smsIntent);
        } else {
            returnIntent.putExtra("selVariant", variant.getSms_text());
        }
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
            mTitle.setText(getString(R.string.text_sms_variants_title));
            mTitle.setTypeface(TypefaceUtil.getTypeface(0, this));
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }
}
