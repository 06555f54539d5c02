/*
 * Builds a vertical filter row of a title over a seek bar that picks a whole number from 1 to
 * MAX_KM, passed around as a decimal string. The bar's progress is always the value minus one, so
 * getValue and setValue convert at that boundary. Every progress change rewrites the title through
 * the text_filter_range string. The listener hears a drag only when the finger lifts, and hears
 * every other change, such as setValue, at once; the constructor's own setValue runs before a
 * listener can be set, so it only sets the title.
 */
package pl.sysazo.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.R;

/**
 * Filter row choosing a search range of 1 to MAX_KM km, as text. The listener hears a change once
 * the user lets go of the bar, and every change made by setValue.
 */
public class MySeekBarLayout extends LinearLayout {
    private static final int MAX_KM = 50;
    private OnChangeValueListener mListener;
    private TextView mTitle;
    private SeekBar mSeekBar;

    public MySeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16 dp turned into pixels for the sides; top and bottom get half of it.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);

        mTitle = new TextView(context);
        mTitle.setTypeface(TypefaceUtil.getTypeface(0, context));
        addView(mTitle);

        mSeekBar = new SeekBar(context);
        // Progress 0 stands for 1 km.
        mSeekBar.setMax(MAX_KM - 1);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The title follows each step of a drag, while the listener waits for the release.
                setValueTitle(getValue());
                if (!fromUser && mListener != null) {
                    mListener.onChangeValue(getValue());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onChangeValue(getValue());
                }
            }
        });
        addView(mSeekBar);
        // Moves progress from 0 to 4, which goes through onProgressChanged, so this also sets the
        // first title.
        setValue("5");
    }

    public String getValue() {
        // Progress 0 to 49 becomes "1" to "50"; for example, progress 4 gives "5".
        return String.valueOf(mSeekBar.getProgress() + 1);
    }

    public void setValue(String value) {
        // Text that is not a whole number throws NumberFormatException; SeekBar clamps results
        // below 0 or above MAX_KM - 1 to that range.
        mSeekBar.setProgress(Integer.parseInt(value) - 1);
    }

    public void setValueTitle(String value) {
        mTitle.setText(getResources().getString(R.string.text_filter_range, value));
    }

    public void setOnChangeValueListener(OnChangeValueListener listener) {
        mListener = listener;
    }

    public interface OnChangeValueListener {
        void onChangeValue(String value);
    }
}
