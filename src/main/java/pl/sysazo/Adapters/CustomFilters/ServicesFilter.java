/*
 * Filters a list of Service items by a case-insensitive substring of their names and passes the
 * matches to a ServiceListAdapter for display. performFiltering builds the result from the list
 * given to the constructor. publishResults then replaces the adapter's mItemList with that result
 * and asks the adapter to redraw. The filter keeps its own reference to the full list, so each new
 * query searches every item, not just the previous matches.
 */
package pl.sysazo.Adapters.CustomFilters;

import android.content.Context;
import android.widget.Filter;

import java.util.ArrayList;

import pl.sysazo.Adapters.ServiceListAdapter;
import pl.sysazo.Models.Service;

public class ServicesFilter extends Filter {

    /**
     * Tracks whether the last pass returned the whole list (true) or a filtered subset (false).
     */
    private Boolean all = true;
    ServiceListAdapter adapter;
    ArrayList<Service> filterList;
    Context context;

    public ServicesFilter(ArrayList<Service> filters, ServiceListAdapter adapter) {
        this.adapter = adapter;
        this.filterList = filters;
        this.context = adapter.context;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // A null or empty query returns the full list object itself, including items whose id is
        // "0"; a non-empty query copies the matches into a new list.
        if (constraint != null && constraint.length() > 0) {
            all = false;
            // Both the query and each name are upper-cased, so "spa" matches "Day SPA".
            constraint = constraint.toString().toUpperCase();
            ArrayList<Service> filtered = new ArrayList<>();
            for (int i = 0; i < filterList.size(); i++) {
                if (filterList.get(i).getName().toUpperCase().contains(constraint)) {
                    // Items with id "0" are left out of every non-empty search, even when their
                    // name matches.
                    if(!filterList.get(i).getId().equals("0"))
                        filtered.add(filterList.get(i));
                }
            }
            results.count = filtered.size();
            results.values = filtered;
        } else {
            all = true;
            results.count = filterList.size();
            results.values = filterList;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // The cast holds because performFiltering stores an ArrayList<Service> in values on both
        // branches.
        adapter.mItemList = (ArrayList<Service>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
