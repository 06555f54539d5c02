/*
 * Feeds a ListView of points of sale built from three row kinds: ordinary rows with address or
 * description, opening hours, a count badge and a favourite star; section header rows; and a
 * current-location row. getItemViewType picks the kind for each position. An id of "0" marks
 * current location, and positions recorded in sectionHeader mark headers. Items are appended
 * through addItem, addListItem and addSectionHeaderItem, which refresh filterList as a copy and
 * notify the list, while clearItems resets the items and header positions. Tapping a star flips
 * the item's favourite flag and passes the new value to the hosting context when it implements
 * ISetFavourite.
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

import pl.sysazo.Common.TextHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Interfaces.ISetFavourite;
import pl.sysazo.Models.Pos;
import pl.sysazo.R;

public class PosListAdapter extends BaseAdapter {

    /**
     * Public so callers may read or change it directly; after such edits they must call
     * notifyDataSetChanged themselves.
     */
    public ArrayList<Pos> mItemList = new ArrayList<>();
    /**
     * Shares the list given to the two-argument constructor, and each add method replaces it with
     * a shallow copy of mItemList.
     */
    public ArrayList<Pos> filterList = new ArrayList<>();
    /**
     * When true, every ordinary row hides its favourite star.
     */
    private boolean mIsGoogle = false;
    /**
     * Absolute positions in mItemList that render as headers, so they stay correct only while
     * items are appended, not inserted or removed.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private LayoutInflater mInflater;
    private Context context;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public PosListAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PosListAdapter(Context context, ArrayList<Pos> mItemList) {
        this.context = context;
        this.mItemList = mItemList;
        this.filterList = mItemList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public PosListAdapter(Context context, boolean isGoogle) {
        this.context = context;
        this.mIsGoogle = isGoogle;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //Add an item to the adapter
    public void addItem(final Pos item) {
        try {
            mItemList.add(item);
            // ArrayList.clone is shallow: the copy is a new list but holds the same Pos objects.
            filterList = (ArrayList<Pos>) mItemList.clone();
            notifyDataSetChanged();
        }
        catch (Error ex)
        {
            //add item error
        }
    }

       //Add an item list to the adapter
        public void addListItem(ArrayList<Pos> items) {
        try {
            mItemList.addAll(items);
            filterList = (ArrayList<Pos>) mItemList.clone();
            notifyDataSetChanged();
        }
        catch (Error ex)
        {
            //add item error
        }

    }

    //Clear the list
    public void clearItems() {
        mItemList.clear();
        sectionHeader.clear();
        notifyDataSetChanged();
    }

    //Add a separator item to the adapter
    public void addSectionHeaderItem(final Pos item) {
        mItemList.add(item);
        filterList = (ArrayList<Pos>) mItemList.clone();
        // The header's index is size - 1 because it was just appended; for example, appended to a
        // list of 3 items it is stored as 3.
        sectionHeader.add(mItemList.size() - 1);
        notifyDataSetChanged();
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_CURLOC = 2;
    private static final int TYPE_ITEM_NEW = 3;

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
        // indexOf returns the first element equal to the item, so the id equals the position
        // unless an equal Pos occurs earlier in the list.
        return mItemList.indexOf(getItem(position));
    }

    @Override
     public int getItemViewType(int position) {
        // The id test runs before the header test, so an item with id "0" shows as the
        // current-location row even at a header position.
        if (mItemList.get(position).getId().equals("0"))
        	return TYPE_CURLOC;
        else
            return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values getItemViewType returns (0 to 2); ListView requires every view
        // type to be below this count.
        return 3;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int itemType = getItemViewType(position);
        final ServiceHolder holder;

        // Recycled views are handed back only for the same view type, so the holder taken from the
        // tag matches the layout of this row kind.
        if (convertView == null) {

            holder = new ServiceHolder();

            switch (itemType) {
                case TYPE_ITEM_NEW:
                case TYPE_ITEM:
                    // Inflating with a null root drops the layout params declared on the row's
                    // root element.
                    convertView = mInflater.inflate(R.layout.list_item_pos, null);
                    holder.name = (TextView) convertView.findViewById(R.id.tvposname);
                    holder.description = (TextView) convertView.findViewById(R.id.tvposadres);
                    holder.selected = (ImageView) convertView.findViewById(R.id.selected);
                    holder.bardziejokile = (TextView) convertView.findViewById(R.id.bardziejokile);

                    holder.opening_hour = (TextView) convertView.findViewById(R.id.tvopeninghours);
                    break;

                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.list_item_pos_header, null);
                    holder.name = (TextView) convertView.findViewById(R.id.textSeparator);
                    break;

                case TYPE_CURLOC:
                    convertView = mInflater.inflate(R.layout.list_item_pos_currentlocation, null);
                    holder.name = (TextView) convertView.findViewById(R.id.tvposname);
                    holder.ico = (ImageView) convertView.findViewById(R.id.ivico);
                    break;

                default:
                    break;
            }

            // The holder rides on the view's tag, so later calls for a recycled view skip the
            // findViewById lookups.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ServiceHolder) convertView.getTag();
        }

        // Runs for every row kind, header and current-location rows included.
        if (mItemList.get(position).getIs_new()) {

            String word = context.getString(R.string.text_lbl_nowy);
            String palce = mItemList.get(position).getName();
            int wordLength = word.length();

            // Builds name, two spaces, label, one space; for example, a 4-character name and a
            // 4-character label give 11 characters, and the span from 5 to 11 colours the second
            // space, the label and the trailing space white on red.
            word = palce + "  " + word + " ";
            SpannableString sp = new SpannableString(word);

            sp.setSpan(new ForegroundColorSpan(Color.WHITE), palce.length() + 1, palce.length() + wordLength + 3, 0);
            sp.setSpan(new BackgroundColorSpan(Color.RED), palce.length() + 1, palce.length() + wordLength + 3, 0);

                holder.name.setText(sp);

        }else {
            holder.name.setText(mItemList.get(position).getName());
        }

        holder.name.setTypeface(TypefaceUtil.getTypeface(0, context));

        switch (itemType) {
            case TYPE_ITEM:

                if(holder.description != null)
                {
                    String address = mItemList.get(position).getAddress();
                    String desc = mItemList.get(position).getDescription();
                    // Falls back to the description only when the address is null or empty and the
                    // description has text; for example, address "" with description "Kiosk" shows
                    // "Kiosk", while two empty strings show the empty address.
                    if ((address == null || (address != null && address.isEmpty())) &&
                            !desc.isEmpty()) {
                        holder.description.setText(desc);
                    }
                    else
                        holder.description.setText(address);
                    holder.description.setTypeface(TypefaceUtil.getTypeface(0, context));
                    // Rows reaching this branch never have id "0", because getItemViewType routes
                    // those to TYPE_CURLOC, so here the line ends up visible.
                    holder.description.setVisibility((mItemList.get(position).getId().equals("0")) ? View.GONE : View.VISIBLE);
                }

                // A null favourite flag is read as false and written back, so the toggle in the
                // click listener below reads a set value.
                Boolean is_fav = mItemList.get(position).getIs_favourite() == null ? false : mItemList.get(position).getIs_favourite();
                mItemList.get(position).setIs_favourite(is_fav);
                // Both branches set image and tints, so a recycled row never keeps the previous
                // item's star state.
                if (is_fav) {
                    holder.selected.setImageResource(R.drawable.ic_nav_favourite_selected);
                    holder.selected.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_favourite_selected_icon_tint)));
                    holder.selected.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_favourite_selected_icon_tint)));

                } else {
                    holder.selected.setImageResource(R.drawable.ic_nav_favourite);
                    holder.selected.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_background_icon_tint)));
                    holder.selected.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_background_icon_tint)));
                }

                Integer idposparse = TextHelper.parseInt(mItemList.get(position).getId());

                // A null parse result counts as not negative; only Google results or negative ids
                // hide the icon, and any other row shows it again on a recycled view.
                if (mIsGoogle || (idposparse!= null && idposparse < 0)) {
                    holder.selected.setVisibility(View.INVISIBLE);
                } else {
                    holder.selected.setVisibility(View.VISIBLE);
                }
                // A new listener is set on each bind, so the captured position always matches the
                // row currently shown.
                holder.selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // Without an ISetFavourite host, the tap does nothing, not even flipping
                        // the local flag.
                        if(context instanceof ISetFavourite) {
                            mItemList.get(position).setIs_favourite(!(mItemList.get(position).getIs_favourite()));
                            ((ISetFavourite) PosListAdapter.this.context).setFavorite(PosListAdapter.this.context, mItemList.get(position).getId(),mItemList.get(position).getIs_favourite());
                        }
                    }
                });

                if(holder.opening_hour != null)
                {
                    // An empty opening-hours string hides the line and gives up its space.
                    holder.opening_hour.setVisibility(mItemList.get(position).getOpening_hour().isEmpty() ? View.GONE : View.VISIBLE);
                    holder.opening_hour.setTypeface(TypefaceUtil.getTypeface(0, context));
                    holder.opening_hour.setText(mItemList.get(position).getOpening_hour());
                }
                // A positive count is shown as a number in typeface 1; zero or less hides the
                // badge with INVISIBLE, which keeps its space in the layout.
                if(mItemList.get(position).getMore_ok_points() > 0){
                    holder.bardziejokile.setTypeface(TypefaceUtil.getTypeface(1, context));
                    holder.bardziejokile.setText(String.valueOf(mItemList.get(position).getMore_ok_points()));
                    holder.bardziejokile.setVisibility(View.VISIBLE);
                }else{
                    holder.bardziejokile.setVisibility(View.INVISIBLE);
                }
                break;

            case TYPE_ITEM_NEW:
                holder.description.setText(mItemList.get(position).getAddress());
                holder.description.setTypeface(TypefaceUtil.getTypeface(0, context));
                holder.description.setVisibility((mItemList.get(position).getId().equals("0")) ? View.GONE : View.VISIBLE);

                holder.selected.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_ulubione_belkadolna));
                holder.selected.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_background_icon_tint)));
                holder.selected.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.sysazo_color_background_icon_tint)));
                holder.newobject.setVisibility(View.VISIBLE);
                break;
            case TYPE_SEPARATOR:
                break;
            case TYPE_CURLOC:
                break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * Caches one row's child views; fields stay null for views that the row kind's layout does not
     * fill, and a header row, for example, sets only name.
     */
    public class ServiceHolder {
        TextView name;
        TextView description;

        ImageView moreok;
        ImageView selected;
        ImageView ico;
        TextView opening_hour;
        TextView newobject;
        TextView bardziejokile;
    }


}
