/*
 * Shows the offline screen: a toolbar with the entrance title, a title, a description, an image
 * and three actions. Register and Cancel start the same entry flow through startEntry and differ
 * only in the isCancel flag. The check-internet action re-tests connectivity and shows the offline
 * alert when there is none. startEntry and onEntryResult are static so other fragments in the
 * package can run the same flow. onActivityResult forwards the person-picker result together with
 * the remembered isCancel flag.
 */
package pl.sysazo.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import pl.sysazo.Activitis.EntryActivity;
import pl.sysazo.Activitis.PersonEntryActivity;
import pl.sysazo.AppController;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.CustomerInfo;
import pl.sysazo.R;
import pl.sysazo.Receivers.ConnectionReceiver;

public class OffLineFragment extends Fragment{

    private Toolbar toolbar;
    private FragmentActivity myContext;
    private ProgressDialog pDialog;

    /**
     * Static, so these hold the views of the most recently created instance; setupFields reassigns
     * them each time a view is created.
     */
    private static AppCompatTextView text_title;
    private static AppCompatTextView text_description;
    private static AppCompatButton button_register;
    private static AppCompatTextView button_cancel;
    private static AppCompatTextView button_checkinternet;
    private static NetworkImageView image;

    /**
     * Set by the last Register or Cancel press and read again in onActivityResult, so the flag
     * chosen before the person picker still reaches EntryActivity after it.
     */
    private boolean isCancel = false;
    public OffLineFragment() {
    }

    /**
     * Both arguments are ignored; the result matches the no-argument constructor.
     */
    public static OffLineFragment newInstance(String param1, String param2) {
        return new OffLineFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myContext=(FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The dialog is created first so it exists for the whole view lifetime; getView() is
        // already set here, which the toolbar and field setup rely on.
        setupLoadingDialog();
        setupToolbar();
        setupFields(view);
        loadContent(myContext, this);
    }

    private void setupFields(View view) {
        text_title = (AppCompatTextView)view.findViewById(R.id.text_title);
        text_description = (AppCompatTextView)view.findViewById(R.id.text_description);
        image = (NetworkImageView) view.findViewById(R.id.image);
        button_register= (AppCompatButton)view.findViewById(R.id.button_register);
        button_cancel= (AppCompatTextView)view.findViewById(R.id.button_cancel);
        button_checkinternet = (AppCompatTextView)view.findViewById(R.id.button_checkinternet);

        // Every text view and button gets the same typeface 0 from TypefaceUtil.
        text_title.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        text_description.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        button_register.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        button_cancel.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        button_checkinternet.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));

        button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel = false;
                // Example: with two profiles, Cancel sets isCancel to true and opens
                // PersonEntryActivity with request 2025. An OK result from it then opens
                // EntryActivity with isCancel true.
                startEntry(OffLineFragment.this, isCancel);
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel = true;
                startEntry(OffLineFragment.this, isCancel);
            }
        });

        button_checkinternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkConnection();
            }
        });

    }

    private boolean checkConnection() {
        // Checks through the application context, but the alert is shown on the host activity; the
        // click handler discards the returned value.
        boolean isConnected = ConnectionReceiver.isConnectedOrConnecting(AppController.getContext());
        if (!isConnected)
        {
            AppController.showAlertOffline(myContext);
        }
        return isConnected;
    }

    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(myContext);
        pDialog.setMessage(getResources().getString(R.string.text_dialog_loadind));
    }

    private void setupToolbar() {
        // Assigns toolbar inside the condition; when the view or the toolbar is missing, the
        // action bar is left unchanged.
        if ( getView()!=null && (toolbar = (Toolbar) getView().findViewById(R.id.toolbar)) != null){
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
            toolbar_title.setText(getResources().getString(R.string.text_entrance_title));
            toolbar_title.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        }
    }

    private void loadContent(final Context ctx, final Fragment parentFragment) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        onEntryResult(this, requestCode, resultCode, data, isCancel);
    }

    /**
     * The entry flow of the Register and Cancel buttons, shared with EntranceStartInfoFragment.
     * With more than one profile the user first picks a person (request 2025). With exactly
     * one, EntryActivity opens directly (request 2030). With no profiles, nothing happens.
     */
    static void startEntry(Fragment fragment, boolean isCancel) {
        List<CustomerInfo> profiles =  AppController.getInstance().getProfiles();
        if (profiles!=null && profiles.size() > 0) {
            if (profiles.size() > 1) {
                Intent i = new Intent(fragment.getActivity(), PersonEntryActivity.class);
                fragment.startActivityForResult(i, 2025);
            } else {
                Intent i = new Intent(fragment.getActivity(), EntryActivity.class);
                i.putExtra("selPerson", profiles.get(0).getId());
                i.putExtra("isCancel", isCancel);
                fragment.startActivityForResult(i, 2030);
            }
        }
    }

    /**
     * Handles only request 2025 with RESULT_OK. It reads the chosen person id as the string extra
     * selPerson and opens EntryActivity under request 2030 with that id and isCancel. Results for
     * 2030 and for any other code pass through with no action.
     */
    static void onEntryResult(Fragment fragment, int requestCode, int resultCode, Intent data, boolean isCancel) {
        switch (requestCode) {
            case 2025:
                if (resultCode == Activity.RESULT_OK) {
                    String selIdPersona = data.getStringExtra("selPerson");
                    Intent i = new Intent(fragment.getActivity(), EntryActivity.class);
                    i.putExtra("selPerson", selIdPersona);
                    i.putExtra("isCancel", isCancel);
                    fragment.startActivityForResult(i, 2030);
                }
        }
    }

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.hide();
        }
    }

    private void dismissDialog() {
        if (pDialog != null) {
            // Dismissed and nulled so the dialog's window is released and later calls to either
            // helper do nothing.
            pDialog.dismiss();
            pDialog = null;
        }
    }

}
