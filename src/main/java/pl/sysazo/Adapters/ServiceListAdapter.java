/*
 * Backs a list of Service entries with selectable rows, where the entry with id "0" works as a
 * select-all item. mItemList feeds the rows, the counts and the selection queries. filterList
 * starts as the same list object and is handed to ServicesFilter, along with the adapter, the
 * first time the filter is requested. Tapping a row toggles its service's selected flag and
 * redraws the list, and getSelectedItem collects whatever is flagged.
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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.sysazo.Adapters.CustomFilters.ServicesFilter;
import pl.sysazo.AppController;
import pl.sysazo.Models.Service;
import pl.sysazo.R;

public class ServiceListAdapter extends BaseAdapter implements Filterable {


    public Context context;
    public Boolean isAll = true;
    public ArrayList<Service> mItemList;
    /**
     * Starts as the same list object as mItemList; the click handler reads its first element, and
     * the filter is built from it.
     */
    public ArrayList<Service> filterList;
    ServicesFilter filter;

    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ServiceListAdapter(Context context, ArrayList<Service> itemList) {
        this.context = context;
        mItemList = itemList;
        filterList=itemList;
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
        // Returns the first index at which indexOf finds the item, so two positions holding equal
        // items would share an id.
        return mItemList.indexOf(getItem(position));
    }

    /**
     * Builds a new list of the flagged services in list order; it is empty when nothing is flagged
     * or mItemList is null.
     */
    public ArrayList<Service> getSelectedItem()
    {
        ArrayList<Service> list= new ArrayList<>();
        if(mItemList!=null)
        {
            for (Service service : mItemList) {
                if(service.getSelected())
                    list.add(service);
            }
        }

        return list;
    }

    public void setSelectItemById(String ids)
    {
        // Ids are separated by semicolons, e.g. "3;7" flags the services with ids "3" and "7".
        // Services not named keep their current flag, and no redraw is requested here.
        List<String> idList= new ArrayList<>(Arrays.asList(ids.split(";")));
        for (Service service : mItemList) {

            if(idList.contains(service.getId()))
            {
                service.setSelected(true);
            }
        }
    }

    public void setSelectedAll(boolean isSelected)
    {
        for(Service s : mItemList)
            s.setSelected(isSelected);
        // Redraws so every row's check icon follows the new flag.
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ServiceHolder holder;
        View view = convertView;
        final Service item = mItemList.get(position);
        // The field is read at construction and fetched again here if it was null then.
        if(imageLoader==null)
            imageLoader = AppController.getInstance().getImageLoader();

        // A row is inflated only when there is no recycled view; its child views are cached in a
        // ServiceHolder stored as the tag, so recycled views skip the lookups.
        if (view == null) {
            holder = new ServiceHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_services,
                    parent, false);

            holder.ico = view
                    .findViewById(R.id.iv_kindservice);
            holder.name = view
                    .findViewById(R.id.tvkindservicename);
            holder.selected=view.findViewById(R.id.selected);

            view.setTag(holder);
        } else {
            holder = (ServiceHolder) view.getTag();
        }
        if(item.getId().equals("0"))
        {
            holder.ico.setDefaultImageResId(R.drawable.ic_action_selectall);
        }

        // NetworkImageView shows its default image when given a null URL, so the "0" entry without
        // a thumbnail shows the select-all icon set just above.
        if(item.getThumbnail_url() != null)
        {
            holder.ico.setImageUrl(item.getThumbnail_url(), imageLoader);
        }
        else
        {
            holder.ico.setImageUrl(null, imageLoader);
        }
        holder.name.setText(item.getName());
        holder.selected.setVisibility(item.getSelected()?View.VISIBLE:View.GONE);

        // The listener is set again on every bind and looks the item up by position at click time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Service item =(Service) getItem(position);
                // Tapping "0" first clears every flag, so after the toggle below it is the only
                // selected entry, even if it was already on; tapping any other entry clears the
                // flag on the first element of filterList.
                if(item.getId().equals("0"))
                {
                    setSelectedAll(false);
                }
                else
                {
                    filterList.get(0).setSelected(false);
                }

                item.setSelected(!item.getSelected());
                notifyDataSetChanged();
            }
        });

        return view;
    }

    public class ServiceHolder {

        TextView name;
        NetworkImageView ico;
        ImageView selected;
    }

    /**
     * Return the filter for the list
     *
     * @return filter
     */
    @Override
    public Filter getFilter() {

        // Create the filter on first use
        if(filter == null) {
            // Built once from the filterList and adapter held at that moment; later calls return
            // the same instance.
            filter = new ServicesFilter(filterList,this);
        }

        return filter;
    }
}
