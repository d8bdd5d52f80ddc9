/*
 * Lists the saved cities, each row showing the city name and a "state, country" line. The whole
 * city list is read from CityDatabaseHandler once in the constructor, so later database changes
 * appear only in a newly built adapter.
 */
package com.velrabex.simpleweather.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrabex.simpleweather.Clients.CityDatabaseHandler;
import com.velrabex.simpleweather.Objects.City;
import com.velrabex.simpleweather.R;

import java.util.List;

/**
 * Sets up the adapter for the {@link android.widget.ListView} used to display a scrollable
 * list of cities.
 */
public class ManageCitiesListAdapter extends BaseAdapter {

    private Context context;
    private List<City> cityList;

    /**
     * Constructs a new {@link ManageCitiesListAdapter}.
     *
     * @param context of the application.
     */
    public ManageCitiesListAdapter(Context context) {
        this.context = context;

        CityDatabaseHandler databaseHandler = new CityDatabaseHandler( context );
        cityList = databaseHandler.getAllCities();
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the City at that position; the row id is just the position itself.
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.layout_list_manage_cities, parent, false);
        TextView city = (TextView) view.findViewById(R.id.tv_layout_manage_cities_name);
        TextView country = (TextView) view.findViewById(R.id.tv_layout_manage_cities_country);
        city.setText( cityList.get(position).getCityName() );
        // A city with state "Ontario" and country "Canada" shows "Ontario, Canada"; the separator
        // is always added, even when a part is empty.
        country.setText( cityList.get(position).getState() + ", " + cityList.get(position).getCountry() );

        return view;
    }
}
