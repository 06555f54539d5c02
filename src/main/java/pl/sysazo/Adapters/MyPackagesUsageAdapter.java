/*
 * Shows a user's package usage as card_my_package_usage cards: a package name, entrance quantity,
 * an end-date line, a thumbnail loaded through the app-wide Volley ImageLoader, and a table with
 * one row per usage detail built at bind time. Taps travel from the holder, which keeps a
 * reference back to this adapter, through onItemHolderClick to an AdapterView.OnItemClickListener.
 * A SparseBooleanArray keyed by position records selection for callers; binding does not read it.
 * Edits to dataList go through addData, removeData and removeAllData so the RecyclerView is
 * notified.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import pl.sysazo.AppController;
import pl.sysazo.Common.TextHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.MyPackageUsege;
import pl.sysazo.Models.MyPackageUsegeDetails;
import pl.sysazo.R;

public class MyPackagesUsageAdapter extends RecyclerView.Adapter<MyPackagesUsageAdapter.ListItemViewHolder> {

    public int layout;
    public List<MyPackageUsege> dataList;
    public Context ctx;
    /**
     * Taken from the AppController singleton when the adapter is created; onBindViewHolder fetches
     * it again if it is null.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private SparseBooleanArray selectedItems;


    // Provide a suitable constructor (depends on the kind of dataset)
    public MyPackagesUsageAdapter(List<MyPackageUsege> myPackages, Context context, int rowLayout) {
        dataList = myPackages;
        selectedItems = new SparseBooleanArray();
        ctx = context;
    }

    /**
     * position may be 0 to size inclusive; only the new row is notified.
     */
    public void addData(MyPackageUsege myPackageUsege, int position) {
        dataList.add(position, myPackageUsege);
        notifyItemInserted(position);
    }

    /**
     * Appends at the end and refreshes every row rather than notifying only the insertion.
     */
    public void addData(MyPackageUsege myPackageUsege) {
        dataList.add(myPackageUsege);
        notifyDataSetChanged();

    }

    /**
     * Only the removed row is notified; holders read their position on click through
     * getAdapterPosition, so rows below need no rebind.
     */
    public void removeData(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
    }


    public void removeAllData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public MyPackageUsege getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(ctx).inflate(R.layout.card_my_package_usage, viewGroup, false);
        return new ListItemViewHolder(v, this);
    }

    /**
     * Converts dp to whole pixels using the screen density, truncating any fraction; at density
     * 2.0, 6 dp gives 12 px, and at 1.5, 3 dp gives 4.5, cut to 4.
     */
    private int DptoPxConvertion(int data) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, data, ctx.getResources().getDisplayMetrics());
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder viewHolder, final int position) {

        MyPackageUsege item = dataList.get(position);

        viewHolder.text_pakiet_name.setText(item.getPackage_name());
        viewHolder.entrance_qty.setText(item.getEntrance_quantity());

        // With a value the line reads "L: <b>V</b>" for label L and value V, so fromHtml shows V
        // in bold; without one it shows just "L:".
        if (item.getEntrance_enddate_value()!= null) {
            String enddate = item.getEntrance_enddate_label() + ": <b>" + item.getEntrance_enddate_value() + "</b>";

            viewHolder.entrance_enddate_label.setText(TextHelper.fromHtml(enddate));
        } else {
            viewHolder.entrance_enddate_label.setText(TextHelper.fromHtml(item.getEntrance_enddate_label() + ":"));
        }


        List<MyPackageUsegeDetails> details = item.getDetails();

        // getDetails must not return null. The rows of the item the holder showed before go, and
        // each entry adds one TableRow holding a single TextView to tlDetails.
        viewHolder.tlDetails.removeAllViews();
        for (int i=0; i<details.size(); i++){

            TableRow tr = new TableRow(ctx);
            TableRow.LayoutParams trParamx = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            // setMargins takes left, top, right, bottom, so each row gets 6 dp above it and 3 dp
            // to its right, converted to pixels.
            trParamx.setMargins(0, DptoPxConvertion(6), DptoPxConvertion(3),0);

            TextView txtPackageDetails = new TextView(ctx);
            txtPackageDetails.setGravity(Gravity.LEFT);
            txtPackageDetails.setTypeface(TypefaceUtil.getTypeface(0, ctx));
            txtPackageDetails.setTextColor(ctx.getResources().getColor(R.color.sysazo_color_text_primary));
            // The single-argument setTextSize reads the value as scaled pixels, so 16 follows the
            // user's font-size setting.
            txtPackageDetails.setTextSize(16);
            txtPackageDetails.setText(TextHelper.fromHtml(details.get(i).getPackage_label() + ": <b>" + details.get(i).getPackage_value() + "</b>"));

            tr.addView(txtPackageDetails, 0, trParamx);

            TableLayout.LayoutParams tlParam = new TableLayout.LayoutParams();
            viewHolder.tlDetails.addView(tr, tlParam);
        }

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // The default resource is the placeholder NetworkImageView shows while the thumbnail is
        // absent or still loading.
        viewHolder.image.setImageUrl(item.getPackage_thumbnail_url(), imageLoader);
        viewHolder.image.setDefaultImageResId(R.drawable.pakiety_razem);

        viewHolder.text_pakiet_name.setTypeface(TypefaceUtil.getTypeface(0, ctx));
        viewHolder.entrance_enddate_label.setTypeface(TypefaceUtil.getTypeface(0, ctx));
        viewHolder.entrance_qty.setTypeface(TypefaceUtil.getTypeface(1, ctx));
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private NetworkImageView image;
        private AppCompatTextView text_pakiet_name;
        private AppCompatTextView entrance_enddate_label;
        private AppCompatTextView entrance_qty;
        private TableLayout tlDetails;

        /**
         * Back-reference that lets the static holder route clicks into the adapter's private
         * onItemHolderClick.
         */
        public MyPackagesUsageAdapter mAdapter;

        public ListItemViewHolder(View v, MyPackagesUsageAdapter adpter) {
            super(v);

            mAdapter = adpter;

            image = (NetworkImageView) v.findViewById(R.id.image);
            text_pakiet_name = (AppCompatTextView) v.findViewById(R.id.text_pakiet_name);
            entrance_enddate_label = (AppCompatTextView) v.findViewById(R.id.entrance_enddate_label);
            entrance_qty = (AppCompatTextView) v.findViewById(R.id.entrance_qty);
            tlDetails = (TableLayout) v.findViewById(R.id.tlDetails);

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

    /**
     * Passes null as the AdapterView; the id from getItemId is always RecyclerView.NO_ID because
     * the adapter does not override getItemId, and the position can be NO_POSITION (-1)
     * mid-layout.
     */
    private void onItemHolderClick(ListItemViewHolder itemHolder) {

        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    // this method toggles the selection
    public void toggleSelection(int position) {


        // get with a default of false treats an absent key as unselected; toggling the same
        // position twice leaves the array as it was.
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
        // keyAt walks keys in ascending order, so toggling 5 and then 1 returns [1, 5].
        List items = new ArrayList(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }
}
