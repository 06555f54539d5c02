/*
 * Shows a full-screen dialog fragment with an optional image, an HTML title and an HTML
 * description, and wires one button. The chained setters only store values in fields, and
 * onViewCreated reads them when the layout is inflated, so the setters must be called before the
 * fragment's view is created. Pressing the wired button calls the listener's positive callback, if
 * a listener is set, and then dismisses the fragment. onStart widens the dialog window to fill its
 * parent in both directions.
 */
package pl.sysazo.Controls.Dialogs;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import pl.sysazo.Common.TextHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

public class CustomDialogFragment extends DialogFragment {
    private final static String TAG = CustomDialogFragment.class.getSimpleName();
    private String positiveButtonText;
    private String negativeButtonText;
    private String neverButtonText;
    private String title = "";
    private String description = "";
    /**
     * Drawable resource id, where 0 means no image is set; in that case onViewCreated leaves the
     * icon view as the layout defines it.
     */
    private int image = 0;

    /**
     * Optional and may stay null; without it the button only dismisses the fragment.
     */
    private OnButtonDialogListener mOnButtonDialogListener;

    public void setOnButtonDialogListener(OnButtonDialogListener listener) {
        mOnButtonDialogListener = listener;
    }

    public interface OnButtonDialogListener {
        void OnPositiveDialog();

        void OnNegativeDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style takes effect only when set before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_confirm_custom, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView icon = view.findViewById(R.id.dlg_icon);
        if (image != 0)
            icon.setImageDrawable(getContext().getDrawable(image));

        AppCompatTextView tvTitle = view.findViewById(R.id.text_title);
        // Title and description are parsed as HTML, so markup such as <b> is rendered, and the
        // empty-string defaults make an unset title or description show as empty text.
        tvTitle.setText(Html.fromHtml(title));
        tvTitle.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, getContext()));

        AppCompatTextView tvDescription = view.findViewById(R.id.text_content);
        tvDescription.setText(TextHelper.fromHtml(description));
        tvDescription.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, getContext()));


        Button button_positive = view.findViewById(R.id.btn_success);
        button_positive.setText(positiveButtonText);
        button_positive.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, getContext()));
        button_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check is needed because setting a listener is optional; dismiss runs
                // either way.
                if (mOnButtonDialogListener != null)
                    mOnButtonDialogListener.OnPositiveDialog();
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, so the resize is skipped
        // then. Setting both sizes to MATCH_PARENT makes the window fill the screen.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    private void build() {

    }

    /**
     * Each setter stores its value and returns this so calls can be chained, e.g. new
     * CustomDialogFragment().setTitle(t).setDescription(d).setPositiveButtonText(ok).
     */
    public CustomDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomDialogFragment setDescription(String description) {
        this.description = description;
        return this;
    }

    public CustomDialogFragment setImage(int image) {
        this.image = image;
        return this;
    }

    public CustomDialogFragment setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
        return this;
    }

    public CustomDialogFragment setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
        return this;
    }

    public CustomDialogFragment setNeverButtonText(String neverButtonText) {
        this.neverButtonText = neverButtonText;
        return this;
    }

}
