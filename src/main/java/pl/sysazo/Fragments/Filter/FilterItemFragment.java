/*
 * Draws a clickable filter row showing a title, the chosen value and a summary, and forwards taps
 * on the summary or the row area to a listener set by the owning screen. The title, value and
 * display text first come from XML attributes. SetValues replaces the value and display text and
 * rebuilds the row through init. The value is an id string in which several ids are joined by ';',
 * and init picks what to show from it. Saving goes through a SavedState that holds the children's
 * hierarchy state under this view.
 */
package pl.sysazo.Fragments.Filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Interfaces.IOpenIntentListener;
import pl.sysazo.R;

public class FilterItemFragment extends LinearLayout {
    private IOpenIntentListener mListener;
    String sTitle = "";
    String sTypeSource = "";
    String sValueDisplay = "";
    /**
     * Selected id or ids: an empty value or a single id counts as "all" in init, while several ids
     * joined by ';' count as a selection.
     */
    String sValue = "";
    String sTypeControl = "";
    String sSumaryText = "";


    public FilterItemFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
        // indices into the FilterItemFragment styleable
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FilterItemFragment);
        sTypeSource = array.getString(R.styleable.FilterItemFragment_sTypeSource);
        sTypeControl = array.getString(R.styleable.FilterItemFragment_sTypeControl);
        sTitle = array.getString(R.styleable.FilterItemFragment_sTitle);
        sValueDisplay = array.getString(R.styleable.FilterItemFragment_sValueDisplay);
        sValue = array.getString(R.styleable.FilterItemFragment_sValue);
        array.recycle();
        init();
    }

    /**
     * The listener is read at click time, so it may be set after init has run.
     */
    public void setOpenIntentListener(IOpenIntentListener listener) {
        mListener = listener;
    }

    private void init() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears the previous row before inflating, so repeated calls from SetValues do not stack
        // copies.
        removeAllViews();
        li.inflate(R.layout.fragment_filter_itemlist, this, true);

        Boolean isAll = false;
        // isAll is true for an empty value or one without ';', e.g. "0" or "12"; "3;7" makes it
        // false.
        if (TextUtils.isEmpty(sValue) || ((!TextUtils.isEmpty(sValue) && !sValue.contains(";")))) {
            isAll = true;
        }

        // With isAll, "0" picks the all-items summary string and any other single id uses the
        // display text; a multi-id value picks the items-selected string.
        if (isAll && sValue.equals("0")) {
            sSumaryText = getResources().getString(R.string.text_filter_item_sumaryall);
        } else if (isAll && !sValue.equals("0")) {
            sSumaryText = sValueDisplay;
        } else if (!isAll) {
            sSumaryText = getResources().getString(R.string.text_filter_item_sumaryselected);
        }

        TextView ntTitle = findViewById(R.id.Title);
        if (ntTitle != null) {
            ntTitle.setText(sTitle);
            ntTitle.setTypeface(TypefaceUtil.getTypeface(0, getContext()));
        }

        TextView nttxtItemDisplay = findViewById(R.id.Value);
        if (nttxtItemDisplay != null) {
            // The value line is hidden for an empty or single value and shows the display text
            // only for a multi-id selection.
            nttxtItemDisplay.setText(isAll ? "" : sValueDisplay);
            nttxtItemDisplay.setVisibility(isAll ? View.GONE : View.VISIBLE);
            nttxtItemDisplay.setTypeface(TypefaceUtil.getTypeface(0, getContext()));
        }

        TextView ntSumary = findViewById(R.id.Sumary);
        if (ntSumary != null) {
            // sSumaryText is shown only for a multi-id selection; otherwise the summary shows the
            // display text directly.
            ntSumary.setText(!isAll ? sSumaryText : sValueDisplay);
            ntSumary.setTypeface(TypefaceUtil.getTypeface(1, getContext()));
            ntSumary.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onEvent();
                    }
                }
            });
        }

        // A tap on the row area triggers the same listener as a tap on the summary.
        RelativeLayout ntItem = findViewById(R.id.rldata);
        if (ntItem != null) {
            ntItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onEvent();
                    }
                }
            });
        }
    }

    /**
     * Replaces the stored id and display text, then re-renders through init, which inflates the
     * row afresh in place of the previous one.
     */
    public void SetValues(String sval, String sdisplay) {
        sValue = sval;
        sValueDisplay = sdisplay;
        init();
    }

    @Override
    protected void onFinishInflate() {
        // Runs after XML inflation, which comes after the constructor's setSaveEnabled(true), and
        // leaves saving disabled.
        setSaveEnabled(false);
        super.onFinishInflate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Collects every child's hierarchy state, keyed by child view id, into one SparseArray
        // inside SavedState, so rows built from the same layout keep their child states apart.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.childrenStates = new SparseArray();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(ss.childrenStates);
        }
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built above; any other Parcelable throws ClassCastException.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState(ss.childrenStates);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezes only this view, so children write nothing into the shared container; their state
        // travels inside SavedState.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    static class SavedState extends BaseSavedState {
        /**
         * The class-loader variant lets readSparseArray rebuild child states of any Parcelable
         * type; the plain variant passes null.
         */
        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader cl) {
                return new SavedState(source, cl);
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return createFromParcel(source, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SparseArray childrenStates;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the order writeToParcel writes: base state first, then the child states.
         */
        private SavedState(Parcel in, ClassLoader loader) {
            super(in);
            childrenStates = in.readSparseArray(loader);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeSparseArray(childrenStates);
        }

    }
}
