/*
 * Binds Service entries to cards in a RecyclerView, each showing the name, a merchant count line,
 * a badge for new merchants and a thumbnail loaded through Volley's ImageLoader. Clicks go from
 * each GridItemViewHolder to the adapter, which forwards them to an optional
 * AdapterView.OnItemClickListener with a null parent view. The class is abstract, so it is used
 * through subclasses.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import pl.sysazo.AppController;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.Service;
import pl.sysazo.R;

public abstract class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.GridItemViewHolder> {

    private Context context;
    private List<Service> mItemList;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ServicesAdapter(Context context, List<Service> itemList) {
        this.context = context;
        this.mItemList = itemList;
    }

    @NonNull
    @Override
    public ServicesAdapter.GridItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.card_services,
                parent, false);
        return new GridItemViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ServicesAdapter.GridItemViewHolder holder, int position) {
        Service item = this.mItemList.get(position);
        holder.mTitle.setText(item.getName());

        // The count line appears only when getGpsenabled is "0": the label, " : ", then the
        // merchant count, or "0" when the count is null. Otherwise the line is cleared, which also
        // wipes text that a recycled holder showed.
        if(item.getGpsenabled().equals("0"))
        {
            if(item.getNumber_of_merchants() != null) {
                holder.mPosition.setText(context.getString(R.string.texttab_oferta_count) + " : " + item.getNumber_of_merchants());
            }
            else
            {
                holder.mPosition.setText(context.getString(R.string.texttab_oferta_count) + " : " + "0");
            }
        }
        else
        {
            holder.mPosition.setText("");
        }

        // The badge shows only for a positive number: "3" shows "3", while "0", "-1" or text that
        // is not a number stay hidden.
        if (tryParseInt(item.getNumber_of_new_merchants()) > 0) {
            holder.mFabQtyNew.setVisibility(View.VISIBLE);
            holder.mFabQtyNew.setText(item.getNumber_of_new_merchants());
        }
        else
        {
            holder.mFabQtyNew.setVisibility(View.GONE); }

        // Fetched again if the loader was null when the adapter was built.
        if(imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        holder.ivLogo.setImageUrl(item.getThumbnail_url(), imageLoader);
    }

    /**
     * Returns 0 when the value cannot be parsed; Integer.parseInt also throws
     * NumberFormatException for null, so a null count gives 0 too.
     */
    private int tryParseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Passes null as the AdapterView, so listeners must not use their parent argument. The
     * position comes from getAdapterPosition, which is RecyclerView.NO_POSITION (-1) if the item
     * was removed before the click is handled.
     */
    private void onItemHolderClick(GridItemViewHolder itemHolder) {
        if (mOnItemClickListener != null) {

            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(),itemHolder.getItemId());
        }
    }

    public class GridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatTextView mTitle;
        public AppCompatTextView mPosition;
        public NetworkImageView ivLogo;
        public TextView mFabQtyNew;

        public ServicesAdapter mAdapter;

        /**
         * Looks up the card's views once and gives the three text views typeface style 0; the
         * holder itself listens for clicks on the whole card.
         */
        public GridItemViewHolder(View itemView, ServicesAdapter adapter) {
            super(itemView);
            mAdapter = adapter;

            mTitle = itemView.findViewById(R.id.txt_service_name);
            mTitle.setTypeface(TypefaceUtil.getTypeface(0, mAdapter.context));
            mPosition = itemView.findViewById(R.id.txt_servicepos_count);
            mPosition.setTypeface(TypefaceUtil.getTypeface(0, mAdapter.context));
            ivLogo = itemView.findViewById(R.id.iv_kindservice);
            mFabQtyNew = itemView.findViewById(R.id.fab_qty_new);
            mFabQtyNew.setTypeface(TypefaceUtil.getTypeface(0, mAdapter.context));
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }
    }
}
