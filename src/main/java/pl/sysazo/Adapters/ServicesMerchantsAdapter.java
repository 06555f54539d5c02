/*
 * Binds ServicePackageModel entries to cards that show each service's underlined name and a
 * thumbnail loaded through Volley, dimmed when the service is not in the item's package. The
 * constructor reads the current profile from AppController and keeps its package id as an int.
 * Card clicks go through each GridItemViewHolder to the adapter and on to an optional
 * AdapterView.OnItemClickListener with a null parent view.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import pl.sysazo.AppController;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.ServicePackageModel;
import pl.sysazo.R;

public abstract class ServicesMerchantsAdapter extends RecyclerView.Adapter<ServicesMerchantsAdapter.GridItemViewHolder> {

    private Context context;
    private List<ServicePackageModel> mItemList;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Stays -1 when there is no current profile or its id is empty.
     */
    private int mMyPackageId = -1;

    public ServicesMerchantsAdapter(Context context, List<ServicePackageModel> itemList) {
        this.context = context;
        this.mItemList = itemList;
        pl.sysazo.Models.Package pack = AppController.getInstance().getCurrentProfile();

        // A non-empty id that is not a whole number makes Integer.parseInt, and so the
        // constructor, throw NumberFormatException.
        if (pack != null && pack.getId() != "" && pack.getId().isEmpty() == false)
            mMyPackageId = Integer.parseInt(pack.getId());
    }

    @NonNull
    @Override
    public ServicesMerchantsAdapter.GridItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.card_services_merchants,
                parent, false);
        return new GridItemViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ServicesMerchantsAdapter.GridItemViewHolder holder, int position) {
        ServicePackageModel item = this.mItemList.get(position);
        // The underline spans the whole name, from 0 to its length, with no span flags.
        SpannableString content = new SpannableString(item.getService().getName());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        holder.mTitle.setText(content);

        // Fetched again if the loader was null when the adapter was built.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        holder.ivLogo.setImageUrl(item.getService().getThumbnail_url(), imageLoader);

        // Services outside the item's package are dimmed. setAlpha(int) takes 0 to 255, so 100 is
        // about 39% opacity, and the title gets the disabled tint. Others get the full opacity and
        // the layout's title colour back, as the holder may have shown a dimmed service.
        if(!item.getService().isInMyPackage(item.getPackageid())) {
            holder.ivLogo.setAlpha(100);
            holder.mTitle.setTextColor(context.getResources().getColor(R.color.sysazo_color_logo_icon_disabled_tint));
        } else {
            holder.ivLogo.setAlpha(255);
            holder.mTitle.setTextColor(holder.mTitleColors);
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
     * Passes null as the AdapterView and the position from getAdapterPosition, which is -1 if the
     * item was removed before the click is handled.
     */
    private void onItemHolderClick(GridItemViewHolder itemHolder) {
        if (mOnItemClickListener != null) {

            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    public class GridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatTextView mTitle;
        public ColorStateList mTitleColors;
        public AppCompatTextView mPosition;
        public NetworkImageView ivLogo;

        public ServicesMerchantsAdapter mAdapter;

        /**
         * Applies typeface style 0 to the title and makes the holder the click listener for the
         * whole card.
         */
        public GridItemViewHolder(View itemView, ServicesMerchantsAdapter adapter) {
            super(itemView);
            mAdapter = adapter;

            mTitle = itemView.findViewById(R.id.txt_service_name);
            mTitle.setTypeface(TypefaceUtil.getTypeface(0, mAdapter.context));
            // Saved before any bind so onBindViewHolder can put the layout's own colours back.
            mTitleColors = mTitle.getTextColors();
            ivLogo = itemView.findViewById(R.id.iv_kindservice);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }
    }
}
