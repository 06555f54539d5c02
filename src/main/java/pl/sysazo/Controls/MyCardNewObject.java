package pl.sysazo.Controls;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Interfaces.INewPOSListener;
import pl.sysazo.Models.Pos;
import pl.sysazo.R;

/**
 * Card for one new object on the map. The caller inflates R.layout.content_new_object into it
 * before SetValues, so the child views are looked up there. Its buttons report the shown Pos to
 * the INewPOSListener set at the time of the tap.
 */
public class MyCardNewObject extends FrameLayout {
    private INewPOSListener mListener;

    /**
     * The second argument (the map passes "0") is not used.
     */
    public MyCardNewObject(Context context, String type) {
        super(context);
    }

    public void setNewPOSListener(INewPOSListener listener) {
        mListener = listener;
    }

    public void SetValues(final Pos pos) {
        TextView name = findViewById(R.id.txt_new_object_name);
        name.setText(pos.getName());
        name.setTypeface(TypefaceUtil.getTypeface(1, getContext()));

        TextView address = findViewById(R.id.txt_new_object_address);
        address.setText(pos.getStreet() + ", " + pos.getPostalcode_city());
        address.setTypeface(TypefaceUtil.getTypeface(0, getContext()));

        findViewById(R.id.btn_new_object_close).setOnClickListener(view -> {
            if (mListener != null) mListener.onCloseEvent(pos);
        });
        findViewById(R.id.btn_new_object_show_in_map).setOnClickListener(view -> {
            if (mListener != null) mListener.onShowInMapEvent(pos);
        });
        findViewById(R.id.btn_new_object_details).setOnClickListener(view -> {
            if (mListener != null) mListener.onShowDetailsEvent(pos);
        });
    }
}
