/*
 * Shows a vertical list of News items loaded from NewsPushApk and opens a detail screen for the
 * tapped item. onViewCreated sets up the toolbar, a progress dialog and the RecyclerView, then
 * starts the load. The loader's callbacks switch to the UI thread to install a fresh NewsAdapter
 * and hide the dialog, and the click handler reads items from whatever adapter the last successful
 * load installed. The host activity is cast to FragmentActivity, AppCompatActivity and
 * INetworkConnection, so it has to be all three. The dialog is hidden after each load and
 * dismissed in onDestroy.
 */
package pl.sysazo.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pl.sysazo.Activitis.MoreNewsDetailsActivity;
import pl.sysazo.Activitis.MoreNewsDetailsPushActivity;
import pl.sysazo.Adapters.NewsAdapter;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Interfaces.IClickListener;
import pl.sysazo.Interfaces.INetworkConnection;
import pl.sysazo.Listeners.RecyclerTouchListener;
import pl.sysazo.Models.News;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.NewsPushApk;

public class NewsFragment extends Fragment  {

    /**
     * Created in onViewCreated, shown while a load runs and hidden after it, then dismissed and
     * set to null in onDestroy; that is why both helpers check it for null.
     */
    private ProgressDialog pDialog;
    private RecyclerView recyclerView;
    /**
     * Null until the first successful load; each later load replaces it with a new adapter over
     * the new list.
     */
    private NewsAdapter adapter;
    private Toolbar toolbar;
    /**
     * The host captured in onAttach; it is the Context for the dialog, the list and the intents,
     * and the target of runOnUiThread in the loader callbacks.
     */
    private FragmentActivity myContext;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a FragmentActivity fails here with a ClassCastException.
        myContext=(FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain toolbar, toolbar_title and recycler_view, which the setup
        // methods look up by id.
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: the dialog and the list must exist before loadContent, which shows the
        // dialog and later sets the adapter on recyclerView.
        setupToolbar();
        setupLoadingDialog();
        setupList(view);
        loadContent(myContext);
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(myContext);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupToolbar() {
        // Installs the layout's toolbar as the support action bar, then hides the default title so
        // that only the custom title view shows, set to the news title with typeface 0.
        toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.text_news_title));
        toolbar_title.setTypeface(TypefaceUtil.getTypeface(0,getView().getContext()));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupList(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        // Vertical linear layout starting at the top item, with a divider between rows and the
        // default add and remove animations.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(myContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(mLayoutManager);
        // Declares that the RecyclerView's own size does not depend on its content, so it can skip
        // relayout of itself when the adapter changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(myContext, DividerItemDecoration.VERTICAL));
        // RecyclerTouchListener turns touches on rows into click and long-click callbacks that
        // carry the row position.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(myContext, recyclerView, new IClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The position indexes the adapter installed by the last successful load.
                News selNews = NewsFragment.this.adapter.getItem(position);
                // Type 1 opens MoreNewsDetailsActivity, and any other type value opens
                // MoreNewsDetailsPushActivity. Both screens get the whole News under the extra key
                // pNews, so both must read that key.
                if (selNews.getType()==1) {
                    Intent i = new Intent(myContext, MoreNewsDetailsActivity.class);
                    i.putExtra("pNews", selNews);
                    startActivity(i);
                }
                else{
                    Intent i = new Intent(myContext, MoreNewsDetailsPushActivity.class);
                    i.putExtra("pNews", selNews);
                    startActivity(i);
                }
            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Loads only when the host's checkConnection(false) reports a connection. Otherwise it returns
     * at once, no dialog appears and the current adapter stays.
     */
    private void loadContent(final Context ctx) {
        if (!((INetworkConnection)myContext).checkConnection(false))
            return;

        try
        {

            pDialog.show();
            NewsPushApk com = new NewsPushApk(ctx);
            // The listener is registered before Call() so that a result arriving during or right
            // after the call already has a receiver.
            com.setOnEventListener(new NewsPushApk.IDataLoaderCallback<ArrayList<News>>() {
                @Override
                public void onCallFailure(String msg) {
                    // Callbacks may arrive off the main thread, so view and dialog work is posted
                    // with runOnUiThread. On failure only the dialog is hidden and a debug line
                    // logged, and any list already shown stays.
                    myContext.runOnUiThread(() -> {hidePDialog();});
                    Log.d("Response onCallFailure", "onFailure");
                }

                @Override
                public void onCallSuccess(ArrayList<News> list) {
                    myContext.runOnUiThread(() -> {
                        // Builds a new adapter for each result rather than updating the old one,
                        // using the card_news row layout and the fixed argument "1".
                        adapter = new NewsAdapter(list, ctx, R.layout.card_news,"1");
                        recyclerView.setAdapter(adapter);
                        hidePDialog();
                    });
                }
            });
            com.Call();
        }
        catch (Exception ex)
        {
            // An exception thrown while creating or starting the loader hides the dialog shown
            // above and prints the stack trace.
            hidePDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Fills the list from two News objects built in code, each with a date, title, heading,
     * content and image link. It installs them with the same adapter settings as a real load, but
     * with no connection check and no dialog.
     */
    private void loadContentMock(Context context)
    {
        ArrayList<News> arList = new ArrayList<News>();
        News _model = new News();

        _model.setDate_news("24.10.18");

        _model.setTitle("Lorem ipsum dolor sit amet, ut amet, dui platea dui");
        _model.setHeading("Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl");

        _model.setContent("Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl");

        _model.setImages_link("http://s3.party.pl/styl-zycia/zdrowie/fitnes-i-sport/zajecia-fitness-411684-article.jpg");
        arList.add(_model);

        News _model1 = new News();
        _model1.setDate_news("23.10.18");
        _model1.setTitle("Lorem ipsum dolor sit amet, ut amet, dui platea dui");
        _model1.setHeading("Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl");

        _model1.setContent("Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia vel est " +
                "neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui vitae magna nibh nulla, a eget porttitor. " +
                "Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus " +
                "nulla conubia vel est neque, semper tempor arcu urna pellentesque libero nisl Lorem ipsum dolor sit amet, ut amet, dui platea dui " +
                "vitae magna nibh nulla, a eget porttitor. Mauris suspendisse a. Dui nunc mattis, odit dapibus blandit, tempor lacus nulla conubia " +
                "vel est neque, semper tempor arcu urna pellentesque libero nisl");

        _model1.setImages_link("https://club.example/wp-content/uploads/2017/02/photo-min.png");
        arList.add(_model1);

        adapter = new NewsAdapter(arList, context, R.layout.card_news, "1");
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = data.getExtras();

        // Only request code 20 with RESULT_OK reloads the list through loadContent, which repeats
        // the connection check and shows the dialog again; every other code or result does
        // nothing.
        switch (requestCode) {
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    loadContent(myContext);
                }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here releases the dialog's window when the fragment goes. Nulling the field
        // makes a later hidePDialog from a pending callback do nothing.
        dismissDialog();
    }

    private void hidePDialog() {
        if (pDialog != null) {
            // Uses hide, not dismiss, so the same dialog can be shown again when onActivityResult
            // triggers a reload.
            pDialog.hide();
        }
    }

    private void dismissDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
 }
