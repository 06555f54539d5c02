/*
 * Shows the three language codes in a one-column list. Choosing one goes through
 * LocaleManager.setNewLocale, which commits the code to the "LocaleSettings" preferences, sets the
 * default Locale and updates this activity's resources. Only then does it set the result and
 * close. The toolbar shows the title in its own TextView with the activity font, so the action
 * bar's built-in title is switched off.
 */
package pl.sysazo.Activitis;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import pl.sysazo.Adapters.LanguageAdapter;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.LocaleManager;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

/**
 * Lists the app languages. A tap stores the chosen code and returns RESULT_OK, so the caller can
 * restart its screens in that language.
 */
public class LanguageActivity extends BaseAppCompactActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        setupToolbar();
        setupList();
    }

    /**
     * The adapter and the click handler share mData, so a clicked position always indexes the code
     * that row shows.
     */
    private void setupList() {
        // LanguageAdapter draws flags for exactly these codes.
        final List<String> mData = Arrays.asList("pl", "en", "uk");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new LanguageAdapter(this, mData);
        adapter.setOnItemClickListener((view, position) -> {
            // The write uses commit, so it is stored before finish and the caller reads the new
            // code from getLanguagePref; the returned Context is not used.
            LocaleManager.setNewLocale(this, mData.get(position));
            // No data Intent is set, so the caller's onActivityResult gets null data.
            setResult(RESULT_OK);
            finish();
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
            mTitle.setText(getString(R.string.text_language_title));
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
