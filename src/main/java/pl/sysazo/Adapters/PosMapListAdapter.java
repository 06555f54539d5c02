/*
 * Feeds a map-side ListView of points of sale built from three row kinds: ordinary rows showing
 * name, address or description, opening hours and a comma-joined list of available services;
 * section header rows; and a current-location row. getItemViewType picks the kind from the Pos at
 * each position. An id of "0" means current location, and an index stored in sectionHeader means a
 * header. getView inflates or reuses the matching layout through a ServiceHolder kept in the
 * view's tag. Items are appended with addItem, addListItem and addSectionHeaderItem, each
 * refreshing filterList as a copy and notifying the list.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.Pos;
import pl.sysazo.Models.Service;
import pl.sysazo.R;

public class PosMapListAdapter extends BaseAdapter {

    /**
     * Public and read directly by getView; callers that change it outside the add methods must
     * call notifyDataSetChanged.
     */
    public ArrayList<Pos> mItemList = new ArrayList<>();
    public ArrayList<Pos> filterList = new ArrayList<>();
    /**
     * Indexes in mItemList drawn as headers; they stay valid only while items are appended.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private LayoutInflater mInflater;
    private Context context;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public PosMapListAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PosMapListAdapter(Context context, ArrayList<Pos> mItemList) {
        this.context = context;
        this.mItemList = mItemList;
        this.filterList = mItemList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public PosMapListAdapter(Context context, boolean isGoogle) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //Add an item to the adapter
    public void addItem(final Pos item) {
        try {
            mItemList.add(item);
            // ArrayList.clone gives a new list that still holds the same Pos objects.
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
        // The header's index equals size - 1 right after the append; for example, added to a list
        // of 2 items it is stored as 2.
        sectionHeader.add(mItemList.size() - 1);
        notifyDataSetChanged();
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_CURLOC = 2;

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
        return mItemList.indexOf(getItem(position));
    }

    @Override
     public int getItemViewType(int position) {
        // An id of "0" wins over a header position, so that item always renders as the
        // current-location row.
        if (mItemList.get(position).getId().equals("0"))
        	return TYPE_CURLOC;
        else
            return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values getItemViewType returns (0 to 2), as ListView requires.
        return 3;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int itemType = getItemViewType(position);
        final ServiceHolder holder;

        // Recycled views come back only for the same view type, so the tagged holder fits the
        // layout of this row kind.
        if (convertView == null) {

            holder = new ServiceHolder();

            switch (itemType) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.list_item_pos_map, null);
                    holder.name = (TextView) convertView.findViewById(R.id.tvposname);
                    holder.description = (TextView) convertView.findViewById(R.id.tvposadres);

                    holder.opening_hour = (TextView) convertView.findViewById(R.id.tvopeninghours);

                    holder.available_services = (TextView) convertView.findViewById(R.id.tvavailableservices);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.list_item_pos_header, null);
                    holder.name = (TextView) convertView.findViewById(R.id.textSeparator);
                    break;

                case TYPE_CURLOC:
                    convertView = mInflater.inflate(R.layout.list_item_pos_currentlocation, null);
                    holder.name = (TextView) convertView.findViewById(R.id.tvposname);
                    break;

                default:
                    break;
            }

            convertView.setTag(holder);
        }
        else
        {
            holder = (ServiceHolder) convertView.getTag();
        }

        holder.name.setText(mItemList.get(position).getName());

        // Every row kind shows its name in typeface 1.
        holder.name.setTypeface(TypefaceUtil.getTypeface(1, context));

        switch (itemType) {
            case TYPE_ITEM:

                if(holder.description != null)
                {
                    String address = mItemList.get(position).getAddress();
                    String desc = mItemList.get(position).getDescription();
                    // Uses the description only when the address is null or empty and the
                    // description has text; an address of "" with description "Kiosk" shows
                    // "Kiosk".
                    if ((address == null || (address != null && address.isEmpty())) &&
                            !desc.isEmpty()) {
                        holder.description.setText(desc);
                    }
                    else
                        holder.description.setText(address);
                    holder.description.setTypeface(TypefaceUtil.getTypeface(0, context));
                    holder.description.setVisibility((mItemList.get(position).getId().equals("0")) ? View.GONE : View.VISIBLE);
                }

                if(holder.opening_hour != null)
                {
                    // An empty opening-hours string hides the line and gives up its space.
                    holder.opening_hour.setVisibility(mItemList.get(position).getOpening_hour().isEmpty() ? View.GONE : View.VISIBLE);
                    holder.opening_hour.setTypeface(TypefaceUtil.getTypeface(0, context));
                    holder.opening_hour.setText(mItemList.get(position).getOpening_hour());
                }

                if(holder.available_services != null)
                {
                    Service[] services = mItemList.get(position).getAvailable_services();
                    // A null or empty services array hides the line; otherwise the services are
                    // shown joined with ", ".
                    holder.available_services.setVisibility(services != null && services.length > 0 ? View.VISIBLE : View.GONE);

                    if(services != null && services.length > 0) {
                        holder.available_services.setTypeface(TypefaceUtil.getTypeface(0, context));
                        // TextUtils.join uses each Service's toString, so three services give
                        // three strings separated by ", ".
                        holder.available_services.setText(TextUtils.join(", ", mItemList.get(position).getAvailable_services()));
                    }
                }

                break;
            case TYPE_SEPARATOR:
                break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * Fields stay null for views that a row kind's layout does not fill; header and
     * current-location rows set only name.
     */
    public class ServiceHolder {
        TextView name;
        TextView description;
        TextView opening_hour;
        TextView available_services;
    }


}
