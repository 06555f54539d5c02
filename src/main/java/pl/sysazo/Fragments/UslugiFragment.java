/*
 * Shows the offered services in a three-column grid and opens ServicePOSListsActivity for a tapped
 * service. Once the view exists it prepares a progress dialog, sets up the list, and loads the
 * services through ServicesOffer if the host reports a connection. The loader receives the dialog,
 * and the fragment's callbacks hide it on failure, on success and on the loader's link event;
 * onDestroy dismisses it. A successful load replaces mList and the adapter together, so tap
 * positions index the same list the grid shows.
 */
package pl.sysazo.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.sysazo.Activitis.ServicePOSListsActivity;
import pl.sysazo.Adapters.ServicesAdapter;
import pl.sysazo.Interfaces.IClickListener;
import pl.sysazo.Interfaces.INetworkConnection;
import pl.sysazo.Listeners.RecyclerTouchListener;
import pl.sysazo.Models.Service;
import pl.sysazo.R;
import pl.sysazo.RestService.DataLoader.ServicesOffer;

public class UslugiFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private ServicesAdapter mAdapter;

    /**
     * Starts empty and is swapped for the loaded result; the click handler reads from it by
     * position.
     */
    private List<Service> mList = new ArrayList<>();
    private ProgressDialog pDialog;

    private FragmentActivity myContext;

    public static UslugiFragment newInstance() {
        return new UslugiFragment();
    }

    @Override
    public void onAttach(@NonNull Context act) {
        super.onAttach(act);
        myContext = (FragmentActivity) act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uslugi,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The dialog must exist before loadContent hands it to the loader, and the list must be
        // set up before the success callback sets its adapter.
        setupLoadingDialog();
        setupList(view);
        loadContent(myContext);
    }

    private void setupLoadingDialog(){
        // Dismisses a dialog left from an earlier view before creating a new one.
        dismissDialog();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupList(View v){
        mRecyclerView = v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(myContext, 3));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(myContext, mRecyclerView, new IClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The grid position matches mList because the adapter and the list are set from
                // the same result.
                Service objService = mList.get(position);
                final Intent goChoiceintent = new Intent(getActivity(), ServicePOSListsActivity.class);
                goChoiceintent.putExtra("mService", objService);
                startActivityForResult(goChoiceintent, 15);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * The parameter shadows the field of the same name, so the cast and the callbacks name the
     * field explicitly; the host must implement INetworkConnection.
     */
    private void loadContent(Context myContext) {

        // Without a connection nothing is requested and the grid stays empty.
        if (!((INetworkConnection) this.myContext).checkConnection(false))
            return;

        try {
            ServicesOffer so = new ServicesOffer(myContext);
            so.setProgressDialog(pDialog);
            so.unSetSilentMode();
            so.setOnLinkClickListener(() -> UslugiFragment.this.myContext.runOnUiThread(this::hidePDialog));
            so.setOnEventListener(new ServicesOffer.IDataLoaderCallback<ArrayList<Service>>() {
                @Override
                public void onCallFailure(String message) {
                    UslugiFragment.this.myContext.runOnUiThread(() -> hidePDialog());
                }

                @Override
                public void onCallSuccess(ArrayList<Service> result) {
                    mList = result;
                    mAdapter = new ServicesAdapter(myContext, mList) {
                    };
                    mRecyclerView.setAdapter(mAdapter);
                    UslugiFragment.this.myContext.runOnUiThread(() -> hidePDialog());
                }
            });
            so.Call();
        } catch (Exception ex) {
            hidePDialog();
            ex.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        dismissDialog();
    }

    /**
     * hide keeps the dialog for reuse, while dismissDialog releases it and clears the field; that
     * is why onDestroy and setupLoadingDialog use dismissDialog.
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
}
