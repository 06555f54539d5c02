/*
 * Shows customer entries in a RecyclerView as cards with a name, an optional description and a
 * selection mark, and lets the host read back which entries are marked selected. The adapter keeps
 * the caller's list of AdapterItem wrappers, each holding a CustomerInfo payload and a selected
 * flag. onCreateViewHolder inflates one card layout, ViewHolderRow caches its views and passes
 * clicks to the listener given to setOnItemClickListener, and onBindViewHolder paints the card
 * from the wrapper at that position. Selection state lives in the wrappers, so a change there
 * shows only after the host notifies the adapter.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.AdapterItem;
import pl.sysazo.Models.CustomerInfo;
import pl.sysazo.R;

public class PersonEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, not copied, so the caller's later changes are seen here but
     * need a notify call to redraw.
     */
    private List<AdapterItem> mItemList;
    /**
     * Optional; while it is null, taps on cards are ignored.
     */
    private OnItemClickListener mOnItemClickListener;
    private Context context;


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(final OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public PersonEntryAdapter(Context context,
                              List<AdapterItem> itemList) {
        this.context = context;
        this.mItemList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets the RecyclerView attach the card itself while
        // still applying the parent's layout params.
        View v = LayoutInflater.from(context).
                inflate(R.layout.card_person_entry, parent, false);

        return new ViewHolderRow(v);
    }



    public class ViewHolderRow extends RecyclerView.ViewHolder implements View.OnClickListener {

            public AppCompatTextView txt_name;
            public AppCompatTextView txt_description;
            public ImageView img_selected;
            public RelativeLayout rlmain;

            public ViewHolderRow(final View view) {

                super(view);


                txt_name = (AppCompatTextView) view.findViewById(R.id.txt_name);
                txt_description = (AppCompatTextView) view.findViewById(R.id.txt_description);
                img_selected = (ImageView) view.findViewById(R.id.img_selected);
                rlmain = (RelativeLayout) view.findViewById(R.id.rlmain);
                // The whole card is the click target, so a tap anywhere on it reports the row.
                view.setOnClickListener(this);

            }

            @Override
            public void onClick(final View v) {

                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed, so the listener must check it before indexing the list.
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, getAdapterPosition());

            }
        }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every payload is cast to CustomerInfo; a wrapper holding another type throws
        // ClassCastException here.
        CustomerInfo item = (CustomerInfo)getItem(position).getItem();
        ViewHolderRow viewHolderRow = (ViewHolderRow) holder;

        viewHolderRow.txt_name.setTypeface(TypefaceUtil.getTypeface(1, context));
        viewHolderRow.txt_name.setText(item.getName());
        // The null check lets the card layout leave out the description view.
        if(viewHolderRow.txt_description != null)
        {
            viewHolderRow.txt_description.setTypeface(TypefaceUtil.getTypeface(0, context));
            viewHolderRow.txt_description.setText(item.getDescription());
        }
        // Both branches set visibility and background, so a recycled card never keeps the previous
        // row's selection look.
        if (getItem(position).isSelected()) {
            viewHolderRow.img_selected.setVisibility(View.VISIBLE);
            viewHolderRow.rlmain.setBackground(context.getDrawable(R.drawable.cardview_border_orange));
        } else {
            viewHolderRow.img_selected.setVisibility(View.GONE);
            viewHolderRow.rlmain.setBackground(context.getDrawable(R.drawable.cardview_border));
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, and onCreateViewHolder ignores viewType.
        return 0;
    }

    public AdapterItem getItem(int position) {
        return mItemList.get(position);
    }

    public List<AdapterItem> getItemSelected() {
        // Streams need API 24 (N), so older devices take the loop; both keep list order and return
        // a new list.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return mItemList.stream().filter(item -> item.isSelected()).collect(Collectors.toList());
        }
        else
        {
            List<AdapterItem> result = new ArrayList<>();
            for(int i=0;i<mItemList.size();i++)
            {
                if(mItemList.get(i).isSelected())
                    result.add(mItemList.get(i));
            }
            return result;
        }

    }
}
