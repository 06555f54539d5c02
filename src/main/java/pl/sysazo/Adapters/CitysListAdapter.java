/*
 * List adapter for choosing one city. Rows come from mItemList: a row whose id is "-1" gets a
 * current-location layout, and the others show a selection mark. A row tap clears every selection,
 * selects the tapped city and finishes the host when it is CitysListActivity or
 * CitysGoogleListActivity. The caller then reads the choice from getSelectedItem or the City
 * objects. filterList is the source list that getFilter hands to CitysFilter.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.sysazo.Activitis.CitysGoogleListActivity;
import pl.sysazo.Activitis.CitysListActivity;
import pl.sysazo.Adapters.CustomFilters.CitysFilter;
import pl.sysazo.Models.City;
import pl.sysazo.R;

public class CitysListAdapter extends BaseAdapter implements Filterable {

    private Context context;

    /**
     * Shown rows. At construction, this and filterList are the same list object until an
     * addListItem call replaces filterList with a copy.
     */
    public ArrayList<City> mItemList;
    public ArrayList<City> filterList;

    private LayoutInflater mInflater;

    /**
     * Created lazily on the first getFilter call.
     */
    CitysFilter filter;

    public CitysListAdapter(Context context, ArrayList<City> results) {
        this.context = context;
        mItemList = results;
        this.filterList = results;
        mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mItemList.size();
    }

    public Object getItem(int position) {
        return mItemList.get(position);
    }

    public long getItemId(int position) {
        // indexOf matches by equals, so when cities are equal the first one's index is returned.
        return mItemList.indexOf(getItem(position));
    }

    public void setSelectedAll(boolean selected) {
        for(City city : mItemList) {
            city.setSelected(selected);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes ids joined by semicolons: "3;7" selects the cities with ids 3 and 7 and deselects the
     * rest. Null becomes "", which splits to one empty id and matches only a city whose id is
     * empty.
     */
    public void setSelectItemById(String selectedItem) {
        if(selectedItem == null) {
            selectedItem = "";
        }

        List<String> listItems = new ArrayList<String>(Arrays.asList(selectedItem.split(";")));
        for(City city : mItemList) {
            if(listItems.contains(city.getId()))
                city.setSelected(true);
            else
                city.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public ArrayList<City> getSelectedItem() {
        ArrayList<City> selectedCities = new ArrayList<>();
        // Stops at the first selected city, so the result has zero or one element.
        for(City city : mItemList) {
            if(city.getSelected()) {
                selectedCities.add(city);
                break;
            }
        }
        return selectedCities;
    }

    public void addListItem(City currentposItem) {
        this.mItemList.add(currentposItem);
        // filterList is replaced with a shallow copy after each add, so it holds the same City
        // objects but is no longer the shown list.
        this.filterList = (ArrayList<City>) mItemList.clone();
        notifyDataSetChanged();
    }

    public void addListItem(ArrayList<City> list) {
        this.mItemList.addAll(list);
        this.filterList = (ArrayList<City>) mItemList.clone();
        notifyDataSetChanged();
    }

    public void removeAllData() {
        this.mItemList.clear();
        // Cleared separately because after an add the two lists are distinct objects.
        this.filterList.clear();
        notifyDataSetChanged();
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        // The row with id "-1" is the current-location entry of type 0; getId() must not be null
        // here.
        if(mItemList.get(position).getId().equals("-1")) {
            return 0;
        }
        return 1;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ServiceHolder holder;
        int type = getItemViewType(position);

        if (convertView == null) {
            holder = new ServiceHolder();
            switch (type) {
                case 0:
                    convertView = mInflater.inflate(R.layout.list_item_pos_currentlocation, null);
                    holder.name = (TextView) convertView.findViewById(R.id.tvposname);
                    holder.ico = (ImageView) convertView.findViewById(R.id.ivico);
                    break;

                case 1:
                    convertView = mInflater.inflate(R.layout.list_item_citys, null);
                    holder.name = (TextView) convertView.findViewById(R.id.tvkindservicename);
                    holder.selected = (ImageView) convertView.findViewById(R.id.selected);
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (ServiceHolder) convertView.getTag();
        }
        // The listener is reattached on every bind so it captures this call's position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all first means the toggle below always selects, which gives single
                // selection.
                setSelectedAll(false);

                City city = (City)getItem(position);
                city.setSelected(!city.getSelected());
                notifyDataSetChanged();
                // Exact class comparison, so subclasses of these activities are not finished.
                Class hostClass =  CitysListAdapter.this.context.getClass();
                if(hostClass == CitysListActivity.class) {
                    ((CitysListActivity)CitysListAdapter.this.context).finish();
                } else if(hostClass == CitysGoogleListActivity.class) {
                    ((CitysGoogleListActivity)CitysListAdapter.this.context).finish();
                }
            }
        });

        holder.name.setText(mItemList.get(position).getName());

        // Only type 1 rows have the selected view; a null selection counts as unselected.
        if(type > 0) {
            boolean selected = mItemList.get(position).getSelected() == null ? false : mItemList.get(position).getSelected();
            holder.selected.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    public Filter getFilter() {
        if(filter == null)
        {
            // The filter keeps the filterList it was given at creation; later calls return the
            // same instance.
            filter=new CitysFilter(filterList,this);
        }
        return filter;
    }

    public class ServiceHolder {
        TextView name;
        ImageView selected;
        ImageView ico;
    }
}
