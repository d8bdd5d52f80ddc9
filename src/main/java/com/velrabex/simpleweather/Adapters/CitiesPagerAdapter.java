/*
 * Builds the pages of a pager where the first page stands for the device's location and each later
 * page for a saved city from the city database. instantiateItem inflates a page and resolves its
 * WOEID through getCityId. For a saved city it shows the stored name at once. It then asks the
 * transactions hub for weather and fills in the condition image, background and name when the
 * callback arrives. The city list is read once in the constructor for the page count, while
 * getCityId queries the database again for each page, so both reads must agree on order.
 */
package com.velrabex.simpleweather.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velrabex.simpleweather.Clients.CityDatabaseHandler;
import com.velrabex.simpleweather.Clients.WeatherTransactionsHub;
import com.velrabex.simpleweather.Misc.HelperMethods;
import com.velrabex.simpleweather.Objects.City;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;

import java.util.List;

public class CitiesPagerAdapter extends PagerAdapter {
    private Context context;
    private CityDatabaseHandler databaseHandler;
    private List<City> cityList;
    private WeatherTransactionsHub transactionsHub;

    public CitiesPagerAdapter(Context context, CityDatabaseHandler databaseHandler, WeatherTransactionsHub transactionsHub) {
        this.context = context;
        this.databaseHandler = databaseHandler;
        this.transactionsHub = transactionsHub;
        cityList = databaseHandler.getAllCities();
    }

    @Override
    public int getCount() {
        // Example: two saved cities give three pages, positions 0 to 2.
        return cityList.size() + 1;                                         // for additional "my location" pager view
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_pager_drawer, container, false);

        final TextView cityName = (TextView) view.findViewById(R.id.textView_pager_city_name);
        ImageView locationPin = (ImageView) view.findViewById(R.id.location_pin);
        final ImageView background = (ImageView) view.findViewById(R.id.background);
        final ImageView conditionImage = (ImageView) view.findViewById(R.id.condition_image);

        // Only the location page shows the pin; other pages keep the layout's default visibility.
        if (position == 0)
            locationPin.setVisibility(View.VISIBLE);

        // -1 marks the location page; any other value is a saved city's WOEID.
        final int WOEID = getCityId(position);

        // Saved cities show their stored name before weather loads; the location page has no name
        // until the callback runs.
        if (WOEID != -1)
            cityName.setText(databaseHandler.getCity(WOEID).getCityName());

        // The callback fills the views captured as final locals, so it updates this page's views
        // whenever the hub answers.
        transactionsHub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
            @Override
            public void onTransactionSuccess(Weather weather) {
                // A null weather result leaves the page as it is.
                if (weather != null) {
                    Picasso.with(container.getContext()).load(HelperMethods.getWeatherConditionImage(weather.currently.icon)).into(conditionImage);
                    background.setImageResource(HelperMethods.getWeatherConditionBackgroundImage(weather.currently.icon));
                    cityName.setText(weather.cityName);
                }
            }

            @Override
            public void onTransactionError() {
                // On error the location page falls back to the localized my-location label, and a
                // city page re-reads its stored name.
                if (WOEID == -1) {
                    cityName.setText(container.getContext().getResources().getString(R.string.myLocation));
                } else {
                    cityName.setText(databaseHandler.getCity(WOEID).getCityName());
                }
            }
        });

        // Adds the page to the container at index 0 and returns the same view as the page's key
        // for isViewFromObject and destroyItem.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    /**
     * Returns City Id (WOEID) at a certain position
     *
     * @param position position
     * @return returns City ID or -1 if my location
     */
    private int getCityId(int position) {
        if (position == 0) {
            return -1;          // my location
        } else {
            // Page position p maps to list index p - 1 because page 0 is reserved; for example,
            // position 2 reads the second city. The stored WOEID is text and is parsed to int, so
            // a non-numeric value throws NumberFormatException.
            List<City> cityList = databaseHandler.getAllCities();
            City city = cityList.get(position - 1);
            return Integer.parseInt(city.getWoeid());
        }
    }
}
