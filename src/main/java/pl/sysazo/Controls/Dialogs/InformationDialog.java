/*
 * Builds a full-screen AlertDialog from a caller-supplied layout, filling an icon, a bold HTML
 * title, up to two HTML description paragraphs, a positive button and an optional negative button.
 * The constructor only inflates the layout, and the setters store values. show calls build, which
 * runs setupFields on the inflated view and then creates the dialog, so setters must be called
 * before show. The first description is formatted with a fixed phone number and linkified for
 * phone numbers; tapping a tel: link that contains that number opens an SMS composer. Each button
 * runs its listener, when one is set, and cancels the dialog.
 */
package pl.sysazo.Controls.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import pl.sysazo.Common.TypefaceUtil;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import pl.sysazo.R;

public class InformationDialog implements DialogInterface.OnClickListener {

    private static final String TAG = InformationDialog.class.getSimpleName();
    private final Context context;
    private int image;
    private String title;
    private String descriptionL1;
    private String descriptionL2;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Assigned in build; the button lambdas read this field at click time, when it is already set.
     */
    private AlertDialog alertDialog;
    /**
     * Inflated once in the constructor with a null parent, so every show fills the same view.
     */
    private View dialogView;
    private InformationDialogFragment.OnButtonDialogListener mOnButtonPositiveDialogListener;
    private InformationDialogFragment.OnButtonDialogListener mOnButtonNegativeDialogListener;
    /**
     * Returning true marks the link as handled; returning false leaves the tap to
     * BetterLinkMovementMethod's default handling, so other tel: numbers keep their normal
     * behaviour.
     */
    private final BetterLinkMovementMethod.OnLinkClickListener urlClickListener = (textView, url) -> {
        if (isPhoneNumber(url) && isPhoneNumberToSMS(url)) {
            // The number after "tel:" is the recipient. Uri.encode escapes spaces, so
            // "tel:555 010 100" becomes "smsto:555%20010%20100".
            Intent mSMSIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(url.substring("tel:".length()))));
            textView.getContext().startActivity(mSMSIntent);
            return true;
        }

        return false;
    };

    /**
     * Sets the button text and its listener in one call; the listener type is the one declared by
     * InformationDialogFragment.
     */
    public void setOnButtonPositiveDialogListener(String buttonText, InformationDialogFragment.OnButtonDialogListener listener) {
        positiveButtonText = buttonText;
        mOnButtonPositiveDialogListener = listener;
    }

    public void setOnButtonNegativeDialogListener(String buttonText, InformationDialogFragment.OnButtonDialogListener listener) {
        negativeButtonText = buttonText;
        mOnButtonNegativeDialogListener = listener;
    }

    public InformationDialog(Context mContext, int resourceId) {
        this.context = mContext;
        dialogView = LayoutInflater.from(context).inflate(resourceId, null);
    }

    /**
     * Runs on every show, so the views are refilled from the current field values and a new
     * AlertDialog is created each time.
     */
    private void build() {
        setupFields(dialogView);

        alertDialog = new AlertDialog.Builder(context, R.style.FullScreenAlertDialogStyle)
                .setView(dialogView).setCancelable(false).create();

        // This makes the dialog take up the full screen
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void show() {
        build();
        alertDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }

    private boolean isPhoneNumber(String url) {
        return url.startsWith("tel:");
    }

    private boolean isPhoneNumberToSMS(String url) {
        // Whitespace is stripped from the url and from the literal before comparing, so
        // "tel:555010100" and "tel:555 010 100" both match; contains also matches when the number
        // sits inside a longer one.
        return url.startsWith("tel:") && url.replaceAll("\\s", "").contains("555 010 100".replaceAll("\\s", ""));
    }

    private boolean isEmailAddress(String url) {
        return url.contains("@");
    }

    private boolean isMapAddress(String url) {
        return url.contains("goo.gl/maps");
    }

    /**
     * Expects the layout to have views with ids dlg_icon, text_title, text_content_1, btn_positive
     * and btn_negative; text_content_2 is the only one null-checked, so only that one may be
     * absent.
     */
    private void setupFields(View view) {
        ImageView icon = view.findViewById(R.id.dlg_icon);
        if (image != 0)
            icon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), image, null));

        // A null title becomes empty so the concatenation below yields "<b></b>" rather than
        // "<b>null</b>".
        if (title == null) {
            title = "";
        }

        AppCompatTextView tvTitle = view.findViewById(R.id.text_title);
        tvTitle.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, context));
        // From API 24 (N) the overload with a mode flag is used; older versions only have the
        // one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvTitle.setText(Html.fromHtml("<b>" + title + "</b>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvTitle.setText(Html.fromHtml("<b>" + title + "</b>"));
        }

        AppCompatTextView tvDescription = view.findViewById(R.id.text_content_1);
        tvDescription.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, context));
        if (descriptionL1 == null)
            descriptionL1 = "";

        if (!descriptionL1.isEmpty()) {
            // The description acts as a format pattern: a %s placeholder receives the phone
            // number, e.g. "Call %s" becomes "Call 555 010 100".
            descriptionL1 = String.format(descriptionL1, "555 010 100");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvDescription.setText(Html.fromHtml(descriptionL1, Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvDescription.setText(Html.fromHtml(descriptionL1));
            }

            // Linkify turns phone numbers in the rendered text into tel: links, which are then
            // passed to urlClickListener when tapped.
            BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkify(Linkify.PHONE_NUMBERS, tvDescription);
            linkMovementMethod.setOnLinkClickListener(urlClickListener);
        }

        AppCompatTextView tvDescription2 = view.findViewById(R.id.text_content_2);
        if (tvDescription2 != null) {
            if (descriptionL2 == null)
                descriptionL2 = "";

            if (!descriptionL2.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvDescription2.setText(Html.fromHtml(descriptionL2, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tvDescription2.setText(Html.fromHtml(descriptionL2));
                }
                tvDescription2.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, context));
            }
        }

        Button button_positive = view.findViewById(R.id.btn_positive);
        // The positive button is always shown; a null text leaves it blank.
        button_positive.setText(positiveButtonText);
        button_positive.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, context));
        button_positive.setOnClickListener(view1 -> {
            if (mOnButtonPositiveDialogListener != null)
                mOnButtonPositiveDialogListener.OnClickDialog();
            alertDialog.cancel();
        });

        AppCompatTextView button_negative = view.findViewById(R.id.btn_negative);
        // Null or empty negative text hides the button with GONE, so it also takes no space in the
        // layout.
        if (negativeButtonText != null && !negativeButtonText.isEmpty()) {
            button_negative.setText(negativeButtonText);
            button_negative.setTypeface(TypefaceUtil.getTypeface(Typeface.NORMAL, context));
            button_negative.setOnClickListener(view1 -> {
                if (mOnButtonNegativeDialogListener != null)
                    mOnButtonNegativeDialogListener.OnClickDialog();
                alertDialog.cancel();
            });
        } else {
            button_negative.setVisibility(View.GONE);
        }
    }

    public InformationDialog setImage(int image) {
        this.image = image;
        return this;
    }

    public InformationDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Expects at least two elements, where index 0 is the first paragraph and index 1 the second;
     * a shorter list makes get throw IndexOutOfBoundsException.
     */
    public InformationDialog setDescription(List<String> description) {
        this.descriptionL1 = description.get(0);
        this.descriptionL2 = description.get(1);
        return this;
    }

    public InformationDialog setDescriptionL1(String description) {
        this.descriptionL1 = description;
        return this;
    }

    public InformationDialog setDescriptionL2(String description) {
        this.descriptionL2 = description;
        return this;
    }

    public InformationDialog setPositiveButtonText(String buttonText) {
        this.positiveButtonText = buttonText;
        return this;
    }

    public InformationDialog setNegativeButtonText(String buttonText) {
        this.negativeButtonText = buttonText;
        return this;
    }


    public interface OnCloseInformationDialogClickListener {

        void onClick();
    }
}
