package pl.sysazo.Activitis;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Fragments.Filter.FilterFragment;
import pl.sysazo.Models.Pos;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.MerchantList;

/**
 * Hosts FilterFragment and shows on the apply button how many merchants match the current filter.
 * Applying saves the "ForFilter" preferences and returns RESULT_OK with an empty Intent.
 * Optional String extras "mLatitude"/"mLongitude" are used when the city is "-1" (my location).
 */
public class FilterActivity extends BaseAppCompactActivity {

    private Toolbar toolbar;
    private Button btnApply;
    private FilterFragment filterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        setupToolbar();

        // The button must exist before the fragment's onCreateView asks for the first count.
        btnApply = (Button) findViewById(R.id.btnApply);
        btnApply.setTypeface(TypefaceUtil.getTypeface(0, this));
        btnApply.setOnClickListener(v -> {
            filterFragment.getNewValues();
            setResult(RESULT_OK, new Intent());
            finish();
        });

        filterFragment = FilterFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, filterFragment).commit();
    }

    /**
     * Called by FilterFragment on every change. The count replaces the apply button's text when
     * the answer arrives; a failure leaves the text as it was.
     */
    public void getSearchObjectNumber(HashMap<String, String> params) {
        String sLatitude = getIntent().getStringExtra("mLatitude");
        String sLongitude = getIntent().getStringExtra("mLongitude");
        // "-1" means search around the user, as in MapBoxFragment.
        if ("-1".equals(params.get("city_id")) && sLatitude != null && sLongitude != null) {
            params.remove("city_id");
            params.put("user_location[latitude]", sLatitude);
            params.put("user_location[longitude]", sLongitude);
        }

        // "Only my package" counts with the package ids the searches add from "mPackage".
        if ("1".equals(params.get("only_my_package"))) {
            String[] keys = getSharedPreferences("ForFilter", MODE_PRIVATE).getString("mPackage", "0").split(";");
            for (int i = 0; i < keys.length; i++)
                params.put("package_id[" + String.valueOf(i) + "]", keys[i]);
        }

        MerchantList merchantList = new MerchantList(this);
        merchantList.AddParamRange(params);
        merchantList.setOnEventListener(new MerchantList.IDataLoaderCallback<ArrayList<Pos>>() {
            @Override
            public void onCallSuccess(ArrayList<Pos> result) {
                btnApply.setText(getString(R.string.text_filter_show_objects_count, result.size()));
            }

            @Override
            public void onCallFailure(String message) {
            }
        });
        merchantList.Get();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
            mTitle.setText(getString(R.string.text_filter_title));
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
