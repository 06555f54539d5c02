/*
 * Builds a horizontal filter row: a label read from the layout's android:text attribute takes the
 * spare width, and a switch sits on the right. The value is the string "1" or "0", and every
 * checked change, whether from a touch or from setValue, reaches the listener if one is set.
 */
package pl.sysazo.Controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import pl.sysazo.Common.TypefaceUtil;

/**
 * Filter row with the android:text label and a switch. The value is "1" when on and "0" when off;
 * the listener hears every change, also those made by setValue.
 */
public class MyToggleButton extends LinearLayout {
    private OnChangeValueListener mListener;
    private SwitchCompat mSwitch;

    public MyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:text is read from the layout attributes; the TypedArray must be recycled
        // once the label is taken.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence label = array.getText(0);
        array.recycle();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);

        TextView title = new TextView(context);
        title.setText(label);
        title.setTypeface(TypefaceUtil.getTypeface(0, context));
        // Width 0 with weight 1 lets the label fill all the width the switch leaves.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mSwitch = new SwitchCompat(context);
        mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mListener != null) {
                mListener.onChangeValue(getValue());
            }
        });
        addView(mSwitch);
    }

    public String getValue() {
        return mSwitch.isChecked() ? "1" : "0";
    }

    public void setValue(String value) {
        // Any value other than "1", null included, turns the switch off; setting the state it
        // already has fires no listener call.
        mSwitch.setChecked("1".equals(value));
    }

    public void setOnChangeValueListener(OnChangeValueListener listener) {
        mListener = listener;
    }

    public interface OnChangeValueListener {
        void onChangeValue(String value);
    }
}
