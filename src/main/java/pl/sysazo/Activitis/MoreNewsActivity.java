/*
 * Shows a vertical list of news items fetched through NewsApk, with a progress dialog that stays
 * up until the load succeeds or fails. onCreate builds the toolbar, the dialog and the list before
 * it starts the load, because loadContent shows the dialog and its success callback attaches the
 * adapter to the list. Tapping a row opens one of two detail screens, chosen by the item's type,
 * and passes the item as the "pNews" extra. On each resume the activity registers with
 * AppController for connection changes and shows an offline alert when the connection drops.
 */
package pl.sysazo.Activitis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pl.sysazo.Adapters.NewsAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.BaseAppCompactActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Interfaces.IClickListener;
import pl.sysazo.Listeners.RecyclerTouchListener;
import pl.sysazo.Models.News;
import pl.sysazo.R;
import pl.sysazo.Receivers.ConnectionReceiver;
import pl.sysazo.RestService.DataLoader.NewsApk;

public class MoreNewsActivity extends BaseAppCompactActivity implements ConnectionReceiver.ConnectionReceiverListener {
    private ProgressDialog pDialog;
    private RecyclerView recyclerView;
    private ArrayList<News> newsArrayList = new ArrayList<>();
    /**
     * Set only in the load's success callback, so the list has no rows to tap until a load has
     * succeeded.
     */
    private NewsAdapter adapter;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_news);

        checkConnection();
        setupToolbar();
        // Must run before loadContent, which calls pDialog.show() without a null check.
        setupLoadingDialog();
        setupList();
        loadContent(this);
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // The title goes into the toolbar's own TextView, since the action bar's built-in title is
        // switched off below.
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(getString(R.string.text_more_news_title));
        tvTitle.setTypeface(TypefaceUtil.getTypeface(0, getApplicationContext()));
        tvTitle.setGravity(Gravity.LEFT);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_dark);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupList() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        // A new list starts at its first item.
        manager.scrollToPosition(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                recyclerView, new IClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The touch position indexes the adapter's list, so this only runs once a
                // successful load has attached an adapter.
                News pNews = adapter.getItem(position);
                // Type 1 opens the standard details screen. Any other value, for example 0 or 2,
                // opens the push variant.
                if(pNews.getType() == 1)
                {
                    Intent i = new Intent(MoreNewsActivity.this, MoreNewsDetailsActivity.class);
                    // Both detail screens read this key back with getSerializableExtra, so the key
                    // name must match on both sides.
                    i.putExtra("pNews", pNews);
                    startActivity(i);
                }
                else
                {
                    Intent i = new Intent(MoreNewsActivity.this, MoreNewsDetailsPushActivity.class);
                    i.putExtra("pNews", pNews);
                    startActivity(i);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow closes the screen, and the event still goes on to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadContent(Context ctx) {
        try {
            pDialog.show();
            NewsApk news = new NewsApk(this);
            news.setOnEventListener(new NewsApk.IDataLoaderCallback<ArrayList<News>>() {
                @Override
                public void onCallFailure(String errorMessage) {
                    // Tasks while failure
                    runOnUiThread(() -> {
                        hidePDialog();
                    });
                }

                @Override
                public void onCallSuccess(ArrayList<News> value) {
                    // Tasks while success
                    runOnUiThread(() -> {
                        // Each successful load builds a new adapter from the returned list,
                        // replacing any adapter set earlier.
                        adapter = new NewsAdapter(value, ctx, R.layout.card_news, "1");
                        recyclerView.setAdapter(adapter);
                        hidePDialog();
                    });
                }
            });
            news.Call();
        }
        catch (Exception ex){
            hidePDialog();
            ex.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    /**
     * hide keeps the dialog so it can be shown again, while dismissDialog in onDestroy releases it
     * and nulls the field. After that, a late callback's hidePDialog does nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.hide();
        }
    }

    private void dismissDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        AppController.getInstance().setConnectionListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection raises an alert; a restored connection is ignored.
        if(!isConnected)
        {
            AppController.showAlertOffline(this);
        }
    }
}
