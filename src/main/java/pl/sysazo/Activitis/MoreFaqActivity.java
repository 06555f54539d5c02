/*
 * Shows a FAQ screen: six question and answer entries are built from string resources and shown in
 * a RecyclerView. Tapping a row toggles that entry's collapse flag and redraws only that row. The
 * map action reported by the adapter ends the activity with RESULT_OK and an "actionKey" of
 * "showMap", so the caller can react to it. The toolbar and list must be set up before loadContent
 * binds the adapter.
 */
package pl.sysazo.Activitis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.sysazo.Adapters.FaqAdapter;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.Faq;
import pl.sysazo.R;

public class MoreFaqActivity extends BaseAppCompactActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private FaqAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_faq);

        setupToolbar();
        setupList();
        loadContent(this);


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
        mTextViewTitle.setText(getResources().getString(R.string.text_more_faq_title));
        mTextViewTitle.setTypeface(TypefaceUtil.getTypeface(0, this));
        // This first call runs without a null check; the guarded block below repeats it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupList() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A fixed size tells the RecyclerView that adapter changes do not resize it; row updates
        // come only through notifyItemChanged.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * The result reaches the caller only if it started this activity for a result; a caller that
     * did not will simply see the screen close.
     */
    public void showMap() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("actionKey","showMap");
        setResult(RESULT_OK,returnIntent);
        finish();

    }

    private void loadContent(Context context) {

        List<Faq> mData = new ArrayList<Faq>() {
            {
            }
        };

        Faq item = new Faq();
        item.setTitle(context.getString(R.string.faq_question_1));
        item.setDescription(context.getString(R.string.faq_description_1));
        // Every entry starts with the flag false; how the adapter draws each state is decided
        // there.
        item.setCollapse(false);
        mData.add(item);

        item = new Faq();
        item.setTitle(context.getString(R.string.faq_question_2));
        item.setDescription(context.getString(R.string.faq_description_2));
        item.setCollapse(false);
        mData.add(item);

        item = new Faq();
        item.setTitle(context.getString(R.string.faq_question_3));
        item.setDescription(context.getString(R.string.faq_description_3));
        item.setCollapse(false);
        mData.add(item);

        item = new Faq();
        item.setTitle(context.getString(R.string.faq_question_4));
        item.setDescription(context.getString(R.string.faq_description_4));
        item.setCollapse(false);
        mData.add(item);

        item = new Faq();
        item.setTitle(context.getString(R.string.faq_question_5));
        item.setDescription(context.getString(R.string.faq_description_5));
        // Only this fifth entry gets an action text, unlike the other five.
        item.setActionText(context.getString(R.string.faq_action_5));
        item.setCollapse(false);
        mData.add(item);

        item = new Faq();
        item.setTitle(context.getString(R.string.faq_question_6));
        item.setDescription(context.getString(R.string.faq_description_6));
        item.setCollapse(false);
        mData.add(item);

        adapter = new FaqAdapter(context, mData) {
        };

        adapter.setOnItemClickListener(new FaqAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The flag of the tapped entry is flipped and only that position is rebound; for
                // example, a tap on position 2 inverts mData.get(2).isCollapse() and notifies
                // index 2.
                mData.get(position).setCollapse(!mData.get(position).isCollapse());
                adapter.notifyItemChanged(position);

            }

            @Override
            public void onShowMapClick(View view, int position) {
                // Leaves the screen at once instead of changing anything in the list.
                showMap();
            }
        });

        recyclerView.setAdapter(adapter);
    }
}
