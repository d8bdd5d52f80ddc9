/*
 * Backs a city search field: the filter sends typed text of two or more characters to the city
 * search client, and the returned cities become the list the adapter shows. getItem, getCount and
 * getView all read the cityList field, which publishResults replaces, so the rows match the last
 * filter result. Each row shows the city name above a "state, country" line.
 */
package com.velrabex.simpleweather.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.velrabex.simpleweather.Clients.CitySearchClient;
import com.velrabex.simpleweather.Objects.City;
import com.velrabex.simpleweather.R;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends ArrayAdapter<City> implements Filterable {
    /**
     * Replaced by publishResults after each filtering; it becomes null when a filter sets no
     * values, a case that getCount, getItem and getItemId check for.
     */
    private List<City> cityList = new ArrayList<City>();
    private Context context;

    public CityListAdapter(Context context, List<City> cityList) {
        // After the first filter the overrides read cityList, not the list handed to the
        // superclass.
        super(context, R.layout.layout_list_city_results, cityList);
        this.context = context;
        this.cityList = cityList;
    }

    @Override
    public City getItem(int position) {
        return cityList != null ? cityList.get(position) : null;
    }

    @Override
    public int getCount() {
        return cityList != null ? cityList.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list hands one back and inflates only when it is null.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_list_city_results, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_layout_city_results_name);
        TextView state = (TextView) convertView.findViewById(R.id.tv_layout_city_results_state_country);
        name.setText(cityList.get(position).getCityName());
        // Example: state "CA" and country "US" show as "CA, US".
        state.setText(cityList.get(position).getState() + ", " + cityList.get(position).getCountry());
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Uses the city's hashCode as its ID, and 0 when the list is null.
        return cityList != null ? cityList.get(position).hashCode() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // Don't query the cities list for the first character because it is too vague.
                // This will reduce unwanted results.
                if (constraint != null && constraint.length() >= 2) {
                    // performFiltering runs on the Filter's worker thread, so this search call
                    // does not block the UI thread.
                    List<City> cityResultList = CitySearchClient.getCityList(constraint.toString());

                    // Assign the data to the FilterResults
                    results.values = cityResultList;
                    results.count = cityResultList.size();
                }
                // Input that is null or shorter than two characters returns results whose values
                // are null, so publishResults sets cityList to null and getCount reports 0.
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the UI thread; the unchecked cast relies on
                // performFiltering storing only a List<City> or nothing.
                cityList = (List<City>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
