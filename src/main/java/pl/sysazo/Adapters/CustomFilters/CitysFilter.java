/*
 * Filters a CitysListAdapter's cities by name. performFiltering builds the matching list from the
 * full list given at construction, and publishResults swaps that list into the adapter's mItemList
 * and refreshes it. filterList itself is never changed, so each new constraint is matched against
 * the whole list again.
 */
package pl.sysazo.Adapters.CustomFilters;

import android.widget.Filter;

import java.util.ArrayList;

import pl.sysazo.Adapters.CitysListAdapter;
import pl.sysazo.Models.City;

public class CitysFilter extends Filter {

    CitysListAdapter adapter;
    ArrayList<City> filterList;

    public CitysFilter(ArrayList<City> filters, CitysListAdapter adapter) {
        this.adapter = adapter;
        this.filterList = filters;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // A null or empty constraint restores the full list, including the "0" (all cities) row;
        // otherwise names match case-insensitively and that row is left out.
        if (constraint != null && constraint.length() > 0) {
            // Both sides are upper-cased, so "war" becomes "WAR" and matches "Warszawa" through
            // "WARSZAWA".
            constraint = constraint.toString().toUpperCase();
            ArrayList<City> filtered = new ArrayList<>();
            for (int i = 0; i < filterList.size(); i++) {
                if (filterList.get(i).getName().toUpperCase().contains(constraint)) {
                    if(!filterList.get(i).getId().equals("0"))
                        filtered.add(filterList.get(i));
                }
            }
            results.count = filtered.size();
            results.values = filtered;
        } else {
            results.count = filterList.size();
            results.values = filterList;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // With no constraint the adapter receives the filterList object itself, not a copy.
        adapter.mItemList = (ArrayList<City>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
