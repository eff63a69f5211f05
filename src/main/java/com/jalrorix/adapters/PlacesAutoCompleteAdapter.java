/*
 * Feeds an autocomplete field with place names. The filter looks up the typed text through
 * GeoUtilities.lookup on the filter's worker thread and turns each Address into one line.
 * publishResults then swaps in the new list on the UI thread. getCount and getItem read only the
 * results field, so the ArrayAdapter's own storage plays no part in what is shown.
 */
package com.jalrorix.adapters;

import android.content.Context;
import android.location.Address;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalrorix.utilities.GeoUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Place names for what the user types, from the platform geocoder. With no geocoder or no network
 * the list stays empty.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private static final int MAX_RESULTS = 5;
    /**
     * Each publishResults call replaces this list whole; it is never changed in place. It is empty
     * until the first filtering finishes.
     */
    private List<String> results = new ArrayList<String>();

    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId, Context owner) {
        this(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public String getItem(int index) {
        return results.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> found = new ArrayList<String>();
                // Null or empty text gives an empty list without any lookup, which clears the
                // suggestions.
                if (constraint != null && constraint.length() > 0) {
                    for (Address a : GeoUtilities.lookup(getContext(), constraint.toString(), MAX_RESULTS)) {
                        StringBuilder line = new StringBuilder();
                        // getMaxAddressLineIndex is inclusive, hence the <=. It is -1 for an
                        // address with no lines, and then the loop is skipped. The lines "A" and
                        // "B" give "A, B".
                        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                            line.append(i > 0 ? ", " : "").append(a.getAddressLine(i));
                        }
                        // With no address lines the locality is used instead, and it may be null.
                        found.add(line.length() > 0 ? line.toString() : a.getLocality());
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                filterResults.count = found.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                results = filterResults.values == null ? new ArrayList<String>() : (List<String>) filterResults.values;
                // An empty result invalidates the data set instead of reporting a change.
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
