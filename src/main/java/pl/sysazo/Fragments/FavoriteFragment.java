/*
 * Shows the user's favorite merchants in a one-column list, loaded through the Favorite REST
 * loader for the current profile's package id. onViewCreated builds the progress dialog, toolbar
 * and RecyclerView, then loadContent shows the dialog and starts the loader, whose success
 * callback installs a new adapter on the UI thread. The adapter's ctxFrm is set to this fragment,
 * and openMerchant and ChangeFavourite are public entry points on it. Coming back from the
 * merchant screen with an OK result shows a rating prompt and reloads the list. One progress
 * dialog is shared by every request until onDestroy dismisses it.
 */
package pl.sysazo.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pl.sysazo.Activitis.MerchantActivity;
import pl.sysazo.Adapters.FavoritesAdapter;
import pl.sysazo.AppController;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Controls.Dialogs.RatingsDialog;
import pl.sysazo.Interfaces.INetworkConnection;
import pl.sysazo.Models.Favorites;
import pl.sysazo.Models.Package;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.Favorite;
import pl.sysazo.RestService.DataLoader.MerchantFavourite;

public class FavoriteFragment extends Fragment {
    private Toolbar toolbar;
    private FragmentActivity myContext;
    private FavoritesAdapter mAdapter;
    private ProgressDialog pDialog;
    private RecyclerView mRecyclerView;

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, and loadContent also casts it to
        // INetworkConnection, so it must implement that too.
        myContext = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: loadContent shows pDialog and its success callback uses mRecyclerView, so
        // both must exist first; getView() is already set here because onCreateView has returned.
        setupLoadingDialog();
        setupToolbar();
        setupList(view);
        loadContent(myContext,this);
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(myContext);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupToolbar() {
        toolbar = getView().findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.text_favorites_title));
        toolbarTitle.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, getView().getContext()));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupList(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(myContext, 1));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // This adapter has only a context and is not attached to the list, so the list has no
        // adapter until a successful load replaces mAdapter.
        mAdapter = new FavoritesAdapter(myContext);
    }

    private void loadContent(Context ctx,Fragment fragment) {
        // With no connection the method returns before the dialog is shown, so the dialog is not
        // left open.
        if (!((INetworkConnection)myContext).checkConnection(false))
            return;

        Favorite data = new Favorite(myContext);
        Package profile = AppController.getInstance().getCurrentProfile();
        // Without a current profile an empty package_id is still sent rather than omitting the
        // parameter.
        if (profile != null)
            data.addParam("package_id", profile.getId());
        else
            data.addParam("package_id", "");
        // A link click only closes the loading dialog, on the UI thread.
        data.setOnLinkClickListener(() -> {
            myContext.runOnUiThread(() -> {
                hidePDialog();
            });
        });
        // Each callback posts its work through runOnUiThread, so changes to the views and the
        // dialog happen on the main thread.
        data.setOnEventListener(new Favorite.IDataLoaderCallback<ArrayList<Favorites>>() {
                                    @Override
                                    public void onCallFailure(String error) {
                                        myContext.runOnUiThread(() -> hidePDialog());
                                    }
                                    @Override
                                    public void onCallSuccess(ArrayList<Favorites> result) {
                                        myContext.runOnUiThread(() -> {
                                            // Every successful load builds a fresh adapter, so a
                                            // reload replaces the whole list instead of merging
                                            // into it.
                                            mAdapter = new FavoritesAdapter(result, ctx);
                                            mAdapter.ctxFrm = fragment;
                                            mRecyclerView.setAdapter(mAdapter);
                                            hidePDialog();
                                        });
                                    }
                                }
        );
        // The dialog is shown before Load starts, so a callback's hidePDialog always has an open
        // dialog to close.
        pDialog.show();
        data.Load();
    }

    public void openMerchant(String id) {
        Intent intent = new Intent(myContext, MerchantActivity.class);
        intent.putExtra("merchantsId", id);
        // Request code 20 is the value onActivityResult checks before prompting and reloading.
        startActivityForResult(intent, 20);
    }

    public void ChangeFavourite(String id, int position) {
        try {
            pDialog.show();
            MerchantFavourite merchantFavourite = new MerchantFavourite(myContext);
            merchantFavourite.setOnEventListener(new MerchantFavourite.IDataLoaderCallback<String>() {
                @Override
                public void onCallFailure(String error) {
                    myContext.runOnUiThread(() -> hidePDialog());
                }

                @Override
                public void onCallSuccess(String result) {
                    myContext.runOnUiThread(() -> {
                        // position is the one passed when the removal started, so the row is
                        // removed by that index after the server replies.
                        mAdapter.removeAt(position);
                        hidePDialog();
                    });
                }
            });
            merchantFavourite.Remove(id);
        } catch (Exception ex) {
            // Hides the dialog that was shown above if building the loader or starting Remove
            // throws synchronously.
            hidePDialog();
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, requestCode 20 with RESULT_OK prompts and reloads, while RESULT_CANCELED or
        // any other request code leaves the list unchanged.
        if (requestCode==20 && resultCode==Activity.RESULT_OK)
        {
            new RatingsDialog(myContext)
                    .setRateText(getResources().getString(R.string.rates_message))
                    .setTitle(getResources().getString(R.string.rates_title))
                    .setNeverButtonText(getResources().getString(R.string.rates_button_remainmelater))
                    .showAfter(5);
            loadContent(myContext,this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dismissDialog nulls pDialog, so a callback that runs later finds null in hidePDialog and
        // does nothing.
        dismissDialog();
    }

    private void hidePDialog() {
        if (pDialog != null) {
            // hide, unlike dismiss, keeps the dialog so the next request can show it again.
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
