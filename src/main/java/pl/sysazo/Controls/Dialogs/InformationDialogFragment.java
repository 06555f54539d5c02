/*
 * Shows a full-screen dialog fragment with an icon, an HTML title, an optional HTML description, a
 * positive button and an optional negative button. newInstance puts the icon id, title and
 * description into the argument Bundle, and onViewCreated reads them back before setupFields fills
 * the views. Button texts and listeners are stored in fields by the two setter methods and must be
 * set before the view is created. Each button runs its listener, when one is set, and then
 * dismisses the fragment.
 */
package pl.sysazo.Controls.Dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

public class InformationDialogFragment extends DialogFragment {

    private int image;
    private String title;
    private String description;
    public String positiveButtonText;
    public String negativeButtonText;
    private OnButtonDialogListener mOnButtonPositiveDialogListener;
    private OnButtonDialogListener mOnButtonNegativeDialogListener;

    /**
     * Content travels in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment; an imageId of 0 means no icon is set.
     */
    public static InformationDialogFragment newInstance(int imageId, String title, String content) {
        InformationDialogFragment frag = new InformationDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", imageId);
        args.putString("title", title);
        args.putString("description", content);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_information, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get data from bundle
        this.image = getArguments().getInt("icon", 0);
        // Bundle.getString returns the default for a missing key or a null value, so
        // newInstance(0, null, null) yields empty strings for both title and description.
        this.title = getArguments().getString("title", "");
        this.description = getArguments().getString("description", "");

        setupFields(view);
    }

    public void setOnButtonPositiveDialogListener(String buttonText, OnButtonDialogListener listener) {
        positiveButtonText = buttonText;
        mOnButtonPositiveDialogListener = listener;
    }

    public void setOnButtonNegativeDialogListener(String buttonText, OnButtonDialogListener listener) {
        negativeButtonText = buttonText;
        mOnButtonNegativeDialogListener = listener;
    }

    /**
     * One callback type serves both buttons here and in InformationDialog; which button fired
     * depends on the setter that registered the listener.
     */
    public interface OnButtonDialogListener {
        void OnClickDialog();
    }

    private void setupFields(View view) {
        ImageView icon = view.findViewById(R.id.dlg_icon);
        if (image != 0)
            icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), image, null));

        AppCompatTextView tvTitle = view.findViewById(R.id.text_title);
        if (title == null) {
            title = "";
        }
        tvTitle.setText(Html.fromHtml(title));
        tvTitle.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, getContext()));

        AppCompatTextView tvDescription = view.findViewById(R.id.text_content);
        if (description == null) {
            description = "";
        }
        // An empty description leaves the content view with its layout text and typeface
        // untouched.
        if (!description.isEmpty()) {
            tvDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
            tvDescription.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, getContext()));
        }

        Button button_positive = view.findViewById(R.id.btn_positive);
        // A null text leaves the positive button blank, but the button is still shown.
        button_positive.setText(positiveButtonText);
        button_positive.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, getContext()));
        button_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonPositiveDialogListener != null)
                    mOnButtonPositiveDialogListener.OnClickDialog();
                dismiss();
            }
        });

        Button button_negative = view.findViewById(R.id.btn_negative);
        // Null or empty negative text hides the button with GONE, so no listener is attached to
        // it.
        if (negativeButtonText != null && !negativeButtonText.isEmpty()) {
            button_negative.setText(negativeButtonText);
            button_negative.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, getContext()));
            button_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnButtonNegativeDialogListener != null)
                        mOnButtonNegativeDialogListener.OnClickDialog();
                    dismiss();
                }
            });
        } else {
            button_negative.setVisibility(View.GONE);
        }
    }
}
