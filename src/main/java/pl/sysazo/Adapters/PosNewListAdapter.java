/*
 * Feeds a ListView with Pos entries, one inflated list_item_pos row each, showing name, address,
 * favourite icon, a highlighted "new" label and a points count. Every count, lookup and bound row
 * reads mItemList, while filterList only gets a copy on each add. getView reuses recycled rows
 * through a ServiceHolder kept in the view tag. A tap on the favourite icon flips the model's flag
 * and reports it to the context, which must implement ISetFavourite.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Interfaces.ISetFavourite;
import pl.sysazo.Models.Pos;
import pl.sysazo.R;

public class PosNewListAdapter extends BaseAdapter {
    /**
     * Source for count, lookup and binding; it is public, so outside code that changes it must
     * call refreshItems to redraw.
     */
    public ArrayList<Pos> mItemList = new ArrayList<Pos>();
    /**
     * After any add this is a separate shallow copy of mItemList; with the two-argument
     * constructor it starts as the very same list object.
     */
    public ArrayList<Pos> filterList = new ArrayList<Pos>();
    private LayoutInflater mInflater;
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    private Context context;

    public PosNewListAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PosNewListAdapter(Context context, ArrayList<Pos> items) {
        this.context = context;
        mItemList = items;
        filterList = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(Pos item) {
        mItemList.add(item);
        // clone copies the list but not the Pos objects, so later adds to mItemList leave this
        // snapshot alone, while edits to a shared Pos show in both.
        filterList = (ArrayList<Pos>) mItemList.clone();
        notifyDataSetChanged();
    }

    public void addListItem(ArrayList<Pos> item) {
        mItemList.addAll(item);
        filterList = (ArrayList<Pos>) mItemList.clone();
        notifyDataSetChanged();
    }

    /**
     * Only mItemList is emptied; filterList keeps its items unless it is still the same object as
     * mItemList from the two-argument constructor.
     */
    public void clearItems() {
        mItemList.clear();
        notifyDataSetChanged();
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first match by equals, so for two equal items at positions 2 and 5
        // both get id 2.
        return mItemList.indexOf(getItem(position));
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        ServiceHolder holder = null;

        getItemViewType(position);

        // Only a fresh inflation looks up the child views; a recycled row reuses the ServiceHolder
        // saved in its tag.
        if (convertView == null) {
            holder = new ServiceHolder();

            convertView = mInflater.inflate(R.layout.list_item_pos, null);

            holder.name = (TextView) convertView.findViewById(R.id.tvposname);
            holder.description = (TextView) convertView.findViewById(R.id.tvposadres);
            holder.selected = (ImageView) convertView.findViewById(R.id.selected);
            holder.bardziejokile = (TextView) convertView.findViewById(R.id.bardziejokile);
            convertView.setTag(holder);
        } else {
            holder = (ServiceHolder) convertView.getTag();
        }

        holder.name.setText(mItemList.get(position).getName());
        holder.name.setTypeface(TypefaceUtil.getTypeface(0,context));
        holder.description.setText(mItemList.get(position).getAddress());
        holder.description.setTypeface(TypefaceUtil.getTypeface(0,context));
        // An item whose id is the string "0" shows no address line; getId must not return null
        // here.
        holder.description.setVisibility(mItemList.get(position).getId().equals("0") ? View.GONE : View.VISIBLE);
        // A null favourite flag becomes false and is written back to the model, so the click
        // handler's negation never unboxes null.
        Boolean booleanIsFavourite = mItemList.get(position).getIs_favourite() == null ? false : mItemList.get(position).getIs_favourite();
        mItemList.get(position).setIs_favourite(booleanIsFavourite);
        if (booleanIsFavourite){
            holder.selected.setImageResource(R.drawable.ic_nav_favourite_selected);
            holder.selected.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_favourite_selected_icon_tint)));
            holder.selected.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_favourite_selected_icon_tint)));
        }else {
            holder.selected.setImageResource(R.drawable.ic_nav_favourite);
            holder.selected.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_background_icon_tint)));
            holder.selected.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_background_icon_tint)));
        }

        if (mItemList.get(position).getIs_new()) {
            String label = context.getString(R.string.text_lbl_nowy);
            String name = mItemList.get(position).getName();
            // With a name of length 3 the two spans cover indices 4 to 9: the second separator
            // space and the five characters after it, a fixed width whatever the label's length.
            SpannableString  spannablestring = new SpannableString(name + "  " + label + " ");

            // highlight the "new" label placed after the name
            spannablestring.setSpan(new ForegroundColorSpan(Color.WHITE), name.length() + 1, name.length() + 7, 0);
            spannablestring.setSpan(new BackgroundColorSpan(Color.RED), name.length() + 1, name.length() + 7, 0);

            holder.name.setText(spannablestring);
        }
        else{
            holder.name.setText(mItemList.get(position).getName());
        }
        if(holder.moreok != null) {
            holder.moreok.setVisibility((mItemList.get(position).getIs_moreok()||mItemList.get(position).getIs_recomended()) ? View.VISIBLE : View.GONE);
        }

        // Zero or fewer points makes the view INVISIBLE rather than GONE, so it still keeps its
        // space in the row.
        if(mItemList.get(position).getMore_ok_points()>0) {
            holder.bardziejokile.setTypeface(TypefaceUtil.getTypeface(1,context));
            holder.bardziejokile.setText(String.valueOf(mItemList.get(position).getMore_ok_points()));
            holder.bardziejokile.setVisibility(View.VISIBLE);
        }else{
            holder.bardziejokile.setVisibility(View.INVISIBLE);
        }
        // The handler changes only the model, so the icon changes on the next getView, for example
        // after refreshItems.
        holder.selected.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mItemList.get(position).setIs_favourite(!mItemList.get(position).getIs_favourite());
                ((ISetFavourite) context).setFavorite( context,mItemList.get(position).getId(),mItemList.get(position).getIs_favourite());
            }
        });
        return convertView;

    }
    public class ServiceHolder {
        ImageView selected;
        TextView name;
        TextView description;
        ImageView moreok;
        TextView newobject;
        TextView bardziejokile;
    }
}
