/*
 * Shows Package items in a caller-chosen row layout with name, optional description, a thumbnail
 * from the app-wide Volley ImageLoader and a selected marker. Two selection records exist: the
 * row's marker and activated state come from each Package's getSelected, while selectedItems holds
 * positions toggled through toggleSelection, which the positional addData and removeData shift to
 * follow their rows. Taps run from the holder through onItemHolderClick to an
 * AdapterView.OnItemClickListener.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import pl.sysazo.AppController;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.Package;
import pl.sysazo.R;

public class PackagesAdapter extends RecyclerView.Adapter<PackagesAdapter.ListItemViewHolder> {

    public int layout;
    public String level;
    public List<Package> dataList;
    public Context ctx;
    /**
     * Taken from the AppController singleton at creation and fetched again in onBindViewHolder if
     * null.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private SparseBooleanArray selectedItems;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public PackagesAdapter(List<Package> myPackages, Context context, int rowLayout, String levels) {
        dataList = myPackages;
        selectedItems = new SparseBooleanArray();
        ctx = context;
        layout = rowLayout;
        level = levels;
    }

    /**
     * position may range from 0 to size inclusive; only the inserted row is notified. Selected
     * positions from there on move one down with their rows.
     */
    public void addData(Package mPackage, int position) {
        dataList.add(position, mPackage);
        // Keys at or past the insertion point move up by one: with {1, 4} selected, inserting at 2
        // gives {1, 5}.
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            shifted.put(key >= position ? key + 1 : key, true);
        }
        selectedItems = shifted;
        notifyItemInserted(position);
    }

    /**
     * Appending puts the new row after every selected key, so no shift is needed; the whole list
     * is refreshed.
     */
    public void addData(Package mPackage) {
        dataList.add(mPackage);
        notifyDataSetChanged();

    }


    public void removeData(int position) {
        dataList.remove(position);
        // The removed row's selection goes, and the selected rows after it move one up.
        SparseBooleanArray shifted = new SparseBooleanArray();
        // Removing index 2 with {1, 2, 4} selected yields {1, 3}.
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            if (key != position)
                shifted.put(key > position ? key - 1 : key, true);
        }
        selectedItems = shifted;
        notifyItemRemoved(position);
    }

    public void removeAllData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public Package getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(ctx).inflate(layout, viewGroup, false);
        return new ListItemViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder viewHolder, int position) {

        final Package item = dataList.get(position);
        // The marker and activated state follow the model's flag, not selectedItems; setActivated
        // lets an activated-state background in the layout highlight the row.
        boolean isSelected = item.getSelected();

        viewHolder.txtPakietName.setTypeface(TypefaceUtil.getTypeface(1, ctx));
        viewHolder.txtPakietName.setText(item.getName());

        if (viewHolder.txtPakietDescription != null) {
            viewHolder.txtPakietDescription.setTypeface(TypefaceUtil.getTypeface(0, ctx));
            viewHolder.txtPakietDescription.setText(item.getDescription());
        }


        viewHolder.ivSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        viewHolder.itemView.setActivated(isSelected);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // Setting the url on each bind replaces the thumbnail a recycled holder showed; the
        // default resource is the placeholder for an absent or loading image.
        viewHolder.ivPakietLogo.setImageUrl(item.getThumbnailUrl(), imageLoader);
        viewHolder.ivPakietLogo.setDefaultImageResId(R.drawable.pakiety_razem);
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView txtPakietName;
        AppCompatTextView txtPakietDescription;
        ImageView ivSelected;
        NetworkImageView ivPakietLogo;
        public PackagesAdapter mAdapter;

        public ListItemViewHolder(View v, PackagesAdapter adpater) {
            super(v);

            mAdapter = adpater;

            // Every row layout must contain txt_pakiet_name, iv_pakiet_selected and
            // iv_pakiet_logo; only the description view is optional.
            txtPakietName = (AppCompatTextView) v.findViewById(R.id.txt_pakiet_name);

            if (v.findViewById(R.id.txt_pakiet_description) != null)
                txtPakietDescription = (AppCompatTextView) v.findViewById(R.id.txt_pakiet_description);

            ivSelected = (ImageView) v.findViewById(R.id.iv_pakiet_selected);
            ivPakietLogo = (NetworkImageView) v.findViewById(R.id.iv_pakiet_logo);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(ListItemViewHolder.this);
        }
    }


    public void setOnItemClickListener(final AdapterView.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    private void onItemHolderClick(ListItemViewHolder itemHolder) {

        // The AdapterView argument is null and the id is always RecyclerView.NO_ID, since
        // getItemId is not overridden; the position may be NO_POSITION (-1) during layout changes.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    // this method toggles the selection
    public void toggleSelection(int position) {


        // Keys are positions, which addData and removeData shift with the rows. Toggling does not
        // change Package.getSelected, which the row displays.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    // this methods clears the selected items
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    // this method returns the number of selected items
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    // this method return all the selected items
    public List<Integer> getSelectedItems() {
        // Keys come back ascending, so positions toggled as 5 then 1 read [1, 5].
        List items = new ArrayList(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

}
