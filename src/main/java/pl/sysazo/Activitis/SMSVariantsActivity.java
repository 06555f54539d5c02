package pl.sysazo.Activitis;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.sysazo.Adapters.SMSVariantsAdapter;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.PackageId;
import pl.sysazo.Models.SMSVariants;
import pl.sysazo.R;

/**
 * Lets the user pick one of a merchant's entry variants ("listSmsVariants") that the chosen persons'
 * packages allow. For an SMS entry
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
        final List<SMSVariants> variants = forChosenPackages((SMSVariants[]) getIntent().getSerializableExtra("listSmsVariants"));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new SMSVariantsAdapter(this, variants) {
        };
        adapter.setOnItemClickListener((parent, view, position, id) -> selectVariant(variants.get(position)));
        recyclerView.setAdapter(adapter);
    }

    /**
     * With "profile" (the chosen persons' package ids, comma-joined) only the variants whose
     * package_ids hold every one of them; without it, as for an entry without persons, all.
     */
    private List<SMSVariants> forChosenPackages(SMSVariants[] variants) {
        String profile = getIntent().getStringExtra("profile");
        if (profile == null)
            return Arrays.asList(variants);

        List<SMSVariants> offered = new ArrayList<>();
        for (SMSVariants variant : variants) {
            List<Integer> packages = new ArrayList<>();
            if (variant.getPackage_ids() != null)
                for (PackageId packageId : variant.getPackage_ids())
                    packages.add(packageId.getId());

            boolean forEveryone = true;
            for (String id : profile.split(","))
                forEveryone &= packages.contains(Integer.parseInt(id));
            if (forEveryone)
                offered.add(variant);
        }
        return offered;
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
