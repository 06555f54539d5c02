/*
 * Shows the packages loaded from the server in a list, one level at a time: level "1" by default
 * and level "2" after tapping the "remaining" label. When the view is created it reads the user's
 * own package id from preferences, builds the progress dialog and a vertical RecyclerView, and
 * then starts the network load. On success each package is marked selected only if its id matches
 * the stored id, and an adapter is built on the UI thread from the items of the current level.
 * Both label handlers keep mLevel and adapter.level equal, and getLevelItem filters the full list
 * by mLevel and shows the label that leads to the other level.
 */
package pl.sysazo.Fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.sysazo.Adapters.PackagesAdapter;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Interfaces.IClickListener;
import pl.sysazo.Interfaces.INetworkConnection;
import pl.sysazo.Listeners.RecyclerTouchListener;
import pl.sysazo.Models.Package;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.Packages;

public class PackagesFragment extends Fragment {
    private FragmentActivity myContext;

    private ProgressDialog pDialog;

    /**
     * Current level, "1" or "2". Each package's level is compared to it as a string, so a package
     * with any other level value is never listed.
     */
    private String mLevel = "1";

    private String mMyPackageId;

    private TextView tvpakiety_powrot;
    private TextView tvpakiety_pozostale;

    /**
     * Full list from the last successful load, kept so a level switch can filter it again without
     * a new call; while it is null getLevelItem returns an empty list.
     */
    private List<Package> pakietyArrayList;

    private RecyclerView recyclerView;
    private PackagesAdapter adapter;

    public static PackagesFragment newInstance() {
        return new PackagesFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, and loadContent also casts it to
        // INetworkConnection, so any other host throws ClassCastException.
        myContext = (FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pakiety, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        SharedPreferences settings = myContext.getSharedPreferences("ForFilter", Context.MODE_PRIVATE);
        // Id of the user's own package from "ForFilter". The list item with the same id is marked
        // selected after loading.
        mMyPackageId = settings.getString("mPackage", "");

        tvpakiety_powrot = view.findViewById(R.id.tvpakiety_powrot);
        tvpakiety_powrot.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        tvpakiety_powrot.setVisibility(View.GONE);
        tvpakiety_powrot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On level 2 this goes back to level 1; on level 1 it only rebuilds the same list.
                // The chained assignment keeps the adapter's level equal to mLevel.
                if(mLevel.equals("2"))
                    adapter.level = mLevel = "1";

                adapter.dataList = getLevelItem();
                adapter.notifyDataSetChanged();
            }
        });
        tvpakiety_pozostale = view.findViewById(R.id.tvpakiety_pozostale);
        tvpakiety_pozostale.setTypeface(TypefaceUtil.getTypeface(0, myContext));
        tvpakiety_pozostale.setVisibility(View.VISIBLE);
        tvpakiety_pozostale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful load there is no adapter, so a tap here does
                // nothing.
                if(adapter == null) return;

                if(adapter.level == null) return;

                // Example: on level 1 a tap sets both values to "2", getLevelItem returns only the
                // level-2 packages, hides this label and shows the back label.
                if(mLevel.equals("1"))
                    adapter.level = mLevel = "2";

                adapter.dataList = getLevelItem();
                adapter.notifyDataSetChanged();
            }
        });

        // The order matters: loadContent shows the dialog, so it must exist first, and the success
        // callback sets the adapter on recyclerView, so setupList must run before it.
        setypLoadingDialog();
        setupList(view);
        loadContent(myContext, view);
    }

    private void setypLoadingDialog() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupList(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(myContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(myContext, recyclerView, new IClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void loadContent(Context myc, View view) {
        // With no connection nothing loads and the list stays empty.
        if(!((INetworkConnection) myContext).checkConnection(false)) return;

        // Every load starts on level 1, so the new adapter is built from level-1 items.
        mLevel = "1";

        try {
            if(pDialog != null)
                pDialog.show();

            Packages call = new Packages(myContext);
            call.setProgressDialog(pDialog);
            // When the loader reports a link click, the dialog is hidden on the UI thread.
            call.setOnLinkClickListener(() -> myContext.runOnUiThread(this::hidePDialog));
            call.setOnEventListener(new Packages.IDataLoaderCallback<ArrayList<Package>>() {
                @Override
                public void onCallFailure(String error) {
                    myContext.runOnUiThread(() -> hidePDialog());
                }

                @Override
                public void onCallSuccess(ArrayList<Package> list) {
                    // The list is prepared in the callback, and only the adapter and view work is
                    // posted to the UI thread.
                    pakietyArrayList = list;

                    // Every item is reset first, so the server's own flag has no effect. Example:
                    // with stored id "7", only the package with id "7" ends up selected.
                    for(int i=0; i<pakietyArrayList.size(); i++) {
                        pakietyArrayList.get(i).setSelected(false);
                        if(pakietyArrayList.get(i).getId().equals(mMyPackageId))
                            pakietyArrayList.get(i).setSelected(true);
                    }

                    myContext.runOnUiThread(() -> {
                        // A new adapter is made on each load, with the level current at this
                        // moment; the label handlers change it later.
                        adapter = new PackagesAdapter(getLevelItem(), myc, R.layout.card_package_ext, mLevel);
                        recyclerView.setAdapter(adapter);
                        hidePDialog();
                    });
                }
            });
            call.Call();
        } catch (Exception e) {
            // An exception while starting the call hides the dialog so it does not stay on screen.
            hidePDialog();
            e.printStackTrace();
        }

    }

    /**
     * Returns a new list of the packages whose level equals mLevel, in the server's order. It also
     * shows the back label on level 2 and the "remaining" label on level 1, so it has to run on
     * the UI thread.
     */
    private ArrayList<Package> getLevelItem() {
        ArrayList<Package> l = new ArrayList<>();
        if(pakietyArrayList!=null)
            for(Package e : pakietyArrayList)
                if(e.getPackagelevel().equals(mLevel))
                    l.add(e);

        if(mLevel.equals("1")) {
            tvpakiety_powrot.setVisibility(View.GONE);
            tvpakiety_pozostale.setVisibility(View.VISIBLE);
        } else {
            tvpakiety_powrot.setVisibility(View.VISIBLE);
            tvpakiety_pozostale.setVisibility(View.GONE);
        }
        return l;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing releases the dialog window, and setting it to null turns later hide calls
        // into no-ops.
        dismissDialog();
    }

    private void hidePDialog() {
        // Hide keeps the dialog so a later call can show it again, unlike dismissDialog.
        if (pDialog != null) pDialog.hide();
    }

    private void dismissDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
