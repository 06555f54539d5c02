/*
 * Shows a mixed list of rows and section headings in a RecyclerView, each element a
 * SectionOrRowModel. getItemViewType sorts elements into row (0), header (1) or empty row (2).
 * onCreateViewHolder inflates a card_pos_item for rows and a card_pos_header for both other kinds.
 * onBindViewHolder fills in a Pos's name, address or description, favourite icon and opening
 * hours, or a heading's text. Row taps reach the listener set by setOnItemClickListener, together
 * with the tapped adapter position.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.Pos;
import pl.sysazo.Models.SectionOrRowModel;
import pl.sysazo.R;

public abstract class PosSearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private List<SectionOrRowModel> mItemList;
    private Context context;

    /**
     * The list is kept by reference, so clear and updateList change the caller's list.
     */
    public PosSearchListAdapter(Context context,List<SectionOrRowModel> itemList) {
        this.context = context;
        this.mItemList = itemList;
    }

    /**
     * Flags are checked in the order row, header, empty row, so the first true one wins; an
     * element with none gives -1, which onCreateViewHolder's default branch answers with null.
     */
    public int getItemViewType(int position) {
        SectionOrRowModel item = mItemList.get(position);
        if (item.isRow()) {
            return 0;
        } else if (item.isHeader()) {
            return 1;
        } else if (item.isEmptyRow()) {
            return 2;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.card_pos_item, parent, false);
                return new ViewHolderRow(view, context);

            case 1:
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.card_pos_header, parent, false);
                return new ViewHolderSection(view, context);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionOrRowModel section = getItem(position);
        if (getItemViewType(position) == 0) {
            // A type 0 element's row must be a Pos; any other object fails this cast.
            Pos pos = (Pos) section.getRow();

            String address = pos.getAddress();
            String description = pos.getDescription();
            // The description replaces the address only when the address is null or empty and the
            // description is not: address "" with description "Kiosk" shows "Kiosk", while address
            // "" with description "" shows "". Because of short-circuiting, the description is
            // read only when the address is missing, and it must not be null then.
            if((address == null || address.isEmpty()) && !description.isEmpty()){
                ((ViewHolderRow) holder).tv_description.setText(description);
            }else{
                ((ViewHolderRow) holder).tv_description.setText(address);
            }
                ((ViewHolderRow) holder).tv_name.setText(pos.getName());
            // A missing favourite flag is shown as false and stored back on the Pos.
            Boolean booleanIsFavourite = pos.getIs_favourite() == null ? false : pos.getIs_favourite();
            pos.setIs_favourite(booleanIsFavourite);
            if (booleanIsFavourite){
                ((ViewHolderRow) holder).iv_selected.setImageResource(R.drawable.ic_nav_favourite_selected);
                ((ViewHolderRow) holder).iv_selected.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_favourite_selected_icon_tint)));
                ((ViewHolderRow) holder).iv_selected.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_favourite_selected_icon_tint)));
            }else {
                ((ViewHolderRow) holder).iv_selected.setImageResource(R.drawable.ic_nav_favourite);
                ((ViewHolderRow) holder).iv_selected.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_background_icon_tint)));
                ((ViewHolderRow) holder).iv_selected.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_background_icon_tint)));
            }
            // Opening hours are hidden for an empty string; getOpening_hour must not return null.
            if(((ViewHolderRow) holder).tv_openinghour != null) {
                ((ViewHolderRow) holder).tv_openinghour.setVisibility(pos.getOpening_hour().isEmpty() ? View.GONE : View.VISIBLE);
                ((ViewHolderRow) holder).tv_openinghour.setText(pos.getOpening_hour());
            }
        } else if (getItemViewType(position) == 1) {
         ((ViewHolderSection) holder).TextSection.setText(section.getSection());
        }else {
            ((ViewHolderSection) holder).TextSection.setText(section.getSection());
        }
    }

    /**
     * Returns the text after the colon only when the value splits into exactly two parts: "open:9"
     * gives "9", "a:b:c" gives "", and "open:" gives "" because split drops the trailing empty
     * part.
     */
    private String getValueText(String value){
        String[] parts = value.split(":");
        if( parts.length == 2){

           return parts[1];
        }else{
            return "";
        }
    }



    /**
     * Empties the list passed to the constructor, which the caller still holds.
     */
    public void clear() {
        mItemList.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(PosSearchListAdapter.OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Copies newlist into the shared list; passing that same list object leaves it empty, since
     * clear runs before addAll.
     */
    public void updateList(List<SectionOrRowModel> newlist) {
        mItemList.clear();
        mItemList.addAll(newlist);
       notifyDataSetChanged();
    }

    public SectionOrRowModel getItem(int position) {
        return mItemList.get(position);
    }

    /**
     * Inner, not static, so its click handler can read the adapter's current listener.
     */
    public class ViewHolderRow extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView tv_name;
        AppCompatTextView tv_description;
        AppCompatTextView tv_openinghour;
        ImageView iv_selected;
        ImageView iv_ico;


        ViewHolderRow(View itemView, Context context) {
            super(itemView);
            tv_name = (AppCompatTextView) itemView.findViewById(R.id.tv_posname);
            tv_description = (AppCompatTextView) itemView.findViewById(R.id.tv_posadres);
            tv_openinghour = (AppCompatTextView) itemView.findViewById(R.id.tv_openinghours);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);
            tv_name.setTypeface(TypefaceUtil.getTypeface(0,context));
            tv_description.setTypeface(TypefaceUtil.getTypeface(0,context));
            tv_openinghour.setTypeface(TypefaceUtil.getTypeface(0,context));
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(mOnItemClickListener!=null){
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) for a holder being
                // removed or not yet laid out.
                mOnItemClickListener.onItemClick(v, getAdapterPosition()); // call back position
            }
        }
    }

    /**
     * Serves both header and empty-row elements; it is static because it needs nothing from the
     * adapter.
     */
    public static class ViewHolderSection extends RecyclerView.ViewHolder {
        AppCompatTextView TextSection;
        ViewHolderSection(View itemView, Context context) {
            super(itemView);
            TextSection = (AppCompatTextView) itemView.findViewById(R.id.TextSection);
            TextSection.setTypeface(TypefaceUtil.getTypeface(0,context));
        }
    }
}
