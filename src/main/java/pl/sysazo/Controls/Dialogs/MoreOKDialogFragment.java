/*
 * Shows a dialog fragment with a title and a description taken from string resources, and a close
 * button that dismisses it. newInstance attaches an empty argument Bundle, and nothing reads from
 * it. The image loader is taken from AppController when the object is constructed and fetched
 * again in onViewCreated if that returned null.
 */
package pl.sysazo.Controls.Dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.toolbox.ImageLoader;

import pl.sysazo.AppController;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

public class MoreOKDialogFragment extends DialogFragment {
    /**
     * Fetched when the fragment object is constructed; onViewCreated retries if this returned
     * null.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public static MoreOKDialogFragment newInstance() {
        MoreOKDialogFragment frag = new MoreOKDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_moreok_info, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String title = getResources().getString(R.string.text_dialog_moreOK_title);
        String description = getResources().getString(R.string.text_dialog_moreOK_description);

        if (imageLoader == null) {
            imageLoader = AppController.getInstance().getImageLoader();
        }

        TextView tvTitle = view.findViewById(R.id.dlg_one_button_tv_title);
        tvTitle.setText(title);
        // The title is set bold and the description and close button normal, all through
        // TypefaceUtil with the fragment's context.
        tvTitle.setTypeface(TypefaceUtil.getTypeface(Typeface.BOLD, getContext()));

        TextView tvDescription = view.findViewById(R.id.dlg_one_button_tv_title2);
        tvDescription.setText(description);
        tvDescription.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, getContext()));

        TextView btnClose = view.findViewById(R.id.btnClose);
        btnClose.setText(getResources().getString(R.string.text_dialog_zamknij));
        btnClose.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, getContext()));

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
