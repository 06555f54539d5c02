/*
 * Shows a news item opened from the list for any type other than 1, with title, date and content
 * set as plain text. When the item carries a non-empty merchant id, a button opens
 * MerchantActivity for that merchant; otherwise the button is removed from the layout. onCreate
 * binds the views and decides the button's state before it sets up the toolbar and fills the
 * fields.
 */
package pl.sysazo.Activitis;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.News;
import pl.sysazo.R;

public class MoreNewsDetailsPushActivity extends BaseAppCompactActivity {

    private News pNews;
    private Toolbar toolbar;
    private TextView txt_news_title;
    private TextView txt_news_date;
    private TextView txt_news_description;
    private Button btn_Object_detail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_news_details_push);

        // The button check below handles a null pNews, but setFields still dereferences it.
        pNews = (News)getIntent().getSerializableExtra("pNews");

        txt_news_title = (TextView) findViewById(R.id.txt_news_title);
        txt_news_title.setTypeface(TypefaceUtil.getTypeface(1, getApplicationContext()));
        txt_news_date = (TextView) findViewById(R.id.txt_date_news);
        txt_news_date.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        txt_news_description = (TextView)findViewById(R.id.txt_news_description);
        txt_news_description.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        btn_Object_detail = (Button)findViewById(R.id.btn_object_details);

        // The button is wired only when both checks pass. For example, an empty merchant id ""
        // takes the else branch and the button is hidden.
        if(pNews != null && !pNews.getMerchant_id().isEmpty())
        {
            btn_Object_detail.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
            btn_Object_detail.setOnClickListener(v -> {
                Intent i = new Intent(MoreNewsDetailsPushActivity.this, MerchantActivity.class);
                // The merchant screen receives the id under the key "merchantsId".
                i.putExtra("merchantsId",pNews.getMerchant_id());
                startActivity(i);
            });
        }
        else
        {
            // GONE also removes the button's space from the layout, not just its visibility.
            btn_Object_detail.setVisibility(View.GONE);
        }

        setupToolbar();
        setFields();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // The title goes into the toolbar's custom TextView, since the built-in title is switched
        // off below.
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(getString(R.string.text_news_title));
        tvTitle.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        tvTitle.setGravity(Gravity.LEFT);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setFields()
    {
        txt_news_title.setText(pNews.getTitle());
        txt_news_date.setText(pNews.getDate_news());
        // Plain text here, unlike the other details screen, which converts the content from HTML
        // and enables links.
        txt_news_description.setText(pNews.getContent());
    }
}
