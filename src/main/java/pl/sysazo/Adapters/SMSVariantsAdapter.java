/*
 * Lists SMSVariants in a RecyclerView as card_sms_variants cards with one title each. The title is
 * the variant's name when the hosting SMSVariantsActivity has isSMS set, and its name_qrcode
 * otherwise, so the context must be that activity. A tap on a card goes from GridItemViewHolder
 * through onItemHolderClick to the AdapterView.OnItemClickListener set by setOnItemClickListener.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.sysazo.Activitis.SMSVariantsActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.SMSVariants;
import pl.sysazo.R;

public abstract class SMSVariantsAdapter extends RecyclerView.Adapter<SMSVariantsAdapter.GridItemViewHolder> {
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private List<SMSVariants> mItemList;
    private Context context;

    public SMSVariantsAdapter(Context context, List<SMSVariants> itemList) {
        this.context = context;
        this.mItemList = itemList;
    }

    @Override
    public GridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_sms_variants, parent, false);
        return new GridItemViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(GridItemViewHolder holder, int position) {
        SMSVariants item = mItemList.get(position);
        // isSMS is read at each bind, so once it changes the list needs notifyDataSetChanged
        // before every title switches.
        if (((SMSVariantsActivity)context).isSMS) {
            holder.mTitle.setText(item.getName());
        }else{
            holder.mTitle.setText(item.getName_qrcode());
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    private void onItemHolderClick(GridItemViewHolder itemHolder) {
        if (mOnItemClickListener != null) {
            // No AdapterView exists here, so the parent argument is null; the id is
            // RecyclerView.NO_ID unless stable ids are enabled.
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    public class GridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatTextView mTitle;
        /**
         * Kept so the holder can reach the adapter's context for the typeface and its
         * onItemHolderClick for taps.
         */
        public SMSVariantsAdapter mAdapter;

        public GridItemViewHolder(View itemView, SMSVariantsAdapter adapter) {
            super(itemView);
            mAdapter = adapter;
            mTitle = (AppCompatTextView) itemView.findViewById(R.id.txt_title);
            mTitle.setTypeface(TypefaceUtil.getTypeface(0,mAdapter.context));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }
    }
}
