/*
 * Displays one news item taken from the "pNews" extra: title, date, HTML content with tappable
 * links, and an image loaded over the network. The screen runs in sticky immersive mode. onCreate
 * reads the extra and binds and styles the views, then sets up the toolbar and fills the fields.
 * That order is needed because setFields dereferences both pNews and the views.
 */
package pl.sysazo.Activitis;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TextHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.News;
import pl.sysazo.R;

public class MoreNewsDetailsActivity extends BaseAppCompactActivity {

    private News pNews;
    private Toolbar toolbar;
    private TextView txt_news_title;
    private TextView txt_news_date;
    private TextView txt_news_description;
    /**
     * Field initializers run when the activity is constructed, before onCreate, so the
     * AppController instance must already exist by then.
     */
    private ImageLoader imageLoader =  AppController.getInstance().getImageLoader();
    private NetworkImageView iv_news_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_news_details);

        // Nothing here checks for null, and setFields dereferences pNews, so callers must supply
        // this extra as the list screen does.
        pNews = (News)getIntent().getSerializableExtra("pNews");

        txt_news_title = (TextView) findViewById(R.id.txt_news_title);
        txt_news_title.setTypeface(TypefaceUtil.getTypeface(1, getApplicationContext()));
        txt_news_date = (TextView) findViewById(R.id.txt_date_news);
        txt_news_date.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        txt_news_description = (TextView)findViewById(R.id.txt_news_description);
        txt_news_description.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        // LinkMovementMethod makes the links in the converted HTML respond to taps; without it
        // they would render but not react.
        txt_news_description.setMovementMethod(LinkMovementMethod.getInstance());
        txt_news_description.setLinkTextColor(getResources()
                .getColor(R.color.sysazo_color_text_navigate));
        iv_news_img = (NetworkImageView) findViewById(R.id.iv_news_img);


        // Hides the status and navigation bars before the toolbar is set up.
        hideSystemUI();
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
        // Unlike the list screen, this version guards both the toolbar and the action bar against
        // null.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
            tvTitle.setText(getResources().getString(R.string.text_news_title));
            tvTitle.setTypeface(TypefaceUtil.getTypeface(0, this));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setFields()
    {
        txt_news_date.setText(pNews.getDate_news());
        txt_news_title.setText(pNews.getTitle());
        // The content is treated as HTML and converted by TextHelper, so its links become
        // clickable spans.
        txt_news_description.setText(TextHelper.fromHtmllLinkedText(pNews.getContent()));
        // NetworkImageView fetches the URL through the shared loader and shows the image once it
        // arrives.
        iv_news_img.setImageUrl(pNews.getImages_link(), imageLoader);
    }

    public void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        // The LAYOUT flags let content extend under the system bars, HIDE_NAVIGATION and
        // FULLSCREEN hide them, and IMMERSIVE_STICKY lets a swipe reveal them briefly before they
        // hide again.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
