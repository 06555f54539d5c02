/*
 * Shows an information screen for the current profile, with its thumbnail, its name and a fixed
 * title and description, plus two buttons that hand control to OffLineFragment's entry flow. Each
 * button records in isCancel which one was pressed and then calls OffLineFragment.startEntry with
 * this fragment. onActivityResult passes every result, together with that flag, to
 * OffLineFragment.onEntryResult. The profile data comes from AppController's current profile, and
 * the image loads through the application's Volley ImageLoader.
 */
package pl.sysazo.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import pl.sysazo.AppController;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

public class EntranceStartInfoFragment extends Fragment {
    private FragmentActivity myContext;
    private Toolbar toolbar;
    /**
     * Static, so all instances share it. onViewCreated assigns it before loadContent passes it to
     * the NetworkImageView.
     */
    private static ImageLoader imageLoader;
    private AppCompatButton button_register;
    private AppCompatTextView text_pakiet_name, text_title, text_description, button_cancel;
    private NetworkImageView image;
    private ProgressDialog pDialog;
    /**
     * Records which button started the entry flow. It is set before startEntry and later handed to
     * onEntryResult together with the returned result.
     */
    private boolean isCancel;

    /**
     * Neither argument is stored. The screen reads its data from AppController instead.
     */
    public static EntranceStartInfoFragment newInstance(String sPerson, String sProfile) {

        return new EntranceStartInfoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a FragmentActivity host. myContext then serves as the context of the
        // loading dialog.
        myContext = (FragmentActivity) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_entrance_start_info, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Must be assigned before loadContent runs, which is why it comes first here.
        imageLoader = AppController.getInstance().getImageLoader();
        setupLoadingDialog();
        setupToolbar();
        setupFields(view);
        loadContent(myContext,this);

    }

    private void setupFields(View view) {
        text_title = (AppCompatTextView) view.findViewById(R.id.text_title);
        text_description = (AppCompatTextView) view.findViewById(R.id.text_description);
        text_pakiet_name = (AppCompatTextView) view.findViewById(R.id.text_pakiet_name);

        image = (NetworkImageView) view.findViewById(R.id.image);
        button_register = (AppCompatButton) view.findViewById(R.id.button_register);
        button_cancel = (AppCompatTextView) view.findViewById(R.id.button_cancel);

        text_pakiet_name.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        text_title.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        text_description.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        button_register.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));
        button_cancel.setTypeface(TypefaceUtil.getTypeface(0, getView().getContext()));


        text_title.setText(getString(R.string.entrance_register_ins_title));
        text_description.setText(getString(R.string.entrance_register_ins_description));

        // The same entry flow as the offline screen's buttons.
        button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCancel = false;
                OffLineFragment.startEntry(EntranceStartInfoFragment.this, isCancel);
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCancel = true;
                OffLineFragment.startEntry(EntranceStartInfoFragment.this, isCancel);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded to OffLineFragment together with isCancel, and this
        // fragment checks none itself.
        OffLineFragment.onEntryResult(this, requestCode, resultCode, data, isCancel);
    }


    private void setupLoadingDialog() {
        pDialog = new ProgressDialog(myContext);
        pDialog.setMessage(getResources().getString(
                R.string.text_dialog_loadind));
    }

    /**
     * Only the support action bar call is guarded. The title lookup and getSupportActionBar run
     * either way, so the layout must contain the toolbar with its title view.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.text_entrance_title));
        Typeface font = TypefaceUtil.getTypeface(0, getView().getContext());
        toolbarTitle.setTypeface(font);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * With no current profile, the image and the name keep whatever the layout sets. Otherwise the
     * thumbnail URL loads through the shared ImageLoader.
     */
    private void loadContent(Context context, Fragment fragment) {

        if (AppController.getInstance().getCurrentProfile() != null) {
            String sUrl = AppController.getInstance().getCurrentProfile().getThumbnailUrl();
            image.setImageUrl(sUrl, imageLoader);
            text_pakiet_name.setText(AppController.getInstance().getCurrentProfile().getName());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the loading dialog, the only resource this fragment holds across its lifecycle.
        dismissDialog();
    }

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.hide();
        }
    }

    /**
     * Dismisses the dialog and nulls the field, so a later call does nothing.
     */
    private void dismissDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
