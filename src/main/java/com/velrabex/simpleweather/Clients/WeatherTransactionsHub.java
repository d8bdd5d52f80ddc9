/*
 * Decides whether a location's forecast must be fetched again, and then either fetches and stores
 * it or serves the stored copy. getWeather asks shouldUpdate, which re-reads the units preference
 * and checks connectivity, the age of the stored row and its units. When a fetch is due,
 * getWeather resolves coordinates (the device location for WOEID -1, a saved city otherwise) and
 * calls WeatherClient. A successful reply is tagged with its WOEID and units and saved by
 * DatabaseUpdateTask off the main thread. It is then read back from the database, so on success
 * callers always receive the stored form.
 */
package com.velrabex.simpleweather.Clients;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Misc.HelperMethods;
import com.velrabex.simpleweather.Objects.City;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.SimpleWeatherApp;

import org.apache.commons.lang3.StringUtils;

public class WeatherTransactionsHub {

    public static final String TAG = "com.velrabex.simpleweather.Clients.WeatherTransactionsHub";
    private WeatherDatabaseHandler weatherDatabaseHandler;
    private CityDatabaseHandler cityDatabaseHandler;
    private RequestQueue requestQueue;
    private Context context;
    /**
     * Unit preference, read at construction and again by every shouldUpdate call; getWeather reads
     * it after shouldUpdate, so a fetch uses the current setting.
     */
    private String units;

    public WeatherTransactionsHub(Context context) {
        this.context = context;
        this.weatherDatabaseHandler = SimpleWeatherApp.weatherDatabaseHandler;
        this.cityDatabaseHandler = SimpleWeatherApp.cityDatabaseHandler;
        this.requestQueue = SimpleWeatherApp.requestQueue;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        units = sharedPreferences.getString(Config.PREF_TEMP_UNIT, "c");
    }

    public interface WeatherTransactionListener {
        void onTransactionSuccess(Weather weather);

        void onTransactionError();
    }

    public interface WeatherDatabaseUpdateListener {
        void onDatabaseUpdate();
    }

    /**
     * WOEID -1 means the device's current location; any other value must name a city saved in
     * cityDatabaseHandler. Each branch below ends in one listener callback, either a success
     * carrying the stored Weather or an error.
     */
    public void getWeather(final int WOEID, final WeatherTransactionListener listener) {

        if (shouldUpdate(WOEID)) {

            String[] locations;

            if (WOEID == -1) {
                locations = HelperMethods.getCurrentLocation(context);
            } else {
                City city = null;
                try {
                    // An unknown WOEID yields a null city; the NullPointerException from
                    // city.getLatitude() is caught and turned into a null location.
                    city = cityDatabaseHandler.getCity(WOEID);
                    locations = new String[]{
                            city.getLatitude(),
                            city.getLongitude()
                    };
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    locations = null;
                }
            }

            // The stored row records the units this fetch asks for, even if the setting changes
            // before the reply is saved.
            final String requestUnits = units;

            // Without a location (no fix, or no such city) the listener gets onTransactionError.
            if (locations != null)
                WeatherClient.getWeather(locations[0], locations[1], requestUnits, requestQueue, new WeatherClient.WeatherResponseListener() {
                    @Override
                    public void onWeatherResponse(Weather w) {

                        w.WOEID = WOEID;
                        w.units = requestUnits;

                        new DatabaseUpdateTask(new WeatherDatabaseUpdateListener() {
                            @Override
                            public void onDatabaseUpdate() {
                                // Reads back the row just written instead of passing w, so the
                                // listener sees what the database holds.
                                listener.onTransactionSuccess(weatherDatabaseHandler.getWeather(WOEID));
                            }
                        }).execute(w);
                    }

                    @Override
                    public void onWeatherErrorResponse(VolleyError error) {
                        listener.onTransactionError();
                    }
                });
            else
                listener.onTransactionError();
        } else {
            // No refresh needed (offline, data still fresh, or no usable location provider for
            // -1): serve the stored forecast if one exists, otherwise report an error.
            if (weatherDatabaseHandler.alreadyExists(WOEID)) {
                listener.onTransactionSuccess(weatherDatabaseHandler.getWeather(WOEID));
            } else {
                listener.onTransactionError();
            }
        }
    }

    private void addWeather(Weather weather) {

        String[] locations = {
                String.valueOf(weather.latitude),
                String.valueOf(weather.longitude)
        };

        // weather.units holds the units the fetch asked for, which shouldUpdate compares against.
        weather.cityName = getCityName(weather.WOEID, locations);
        weatherDatabaseHandler.addWeather(weather.WOEID, weather);
    }

    private String getCityName(int WOEID, String[] locations) {
        String cityName;

        // Saved cities keep their stored name. For the device location, the name comes from
        // HelperMethods using the reply's coordinates, with the localized myLocation string used
        // when it returns NO_ADDRESS.
        if (WOEID != -1) {
            cityName = cityDatabaseHandler.getCity(WOEID).getCityName();
        } else {
            cityName = HelperMethods.getCityName(Double.parseDouble(locations[0]),
                    Double.parseDouble(locations[1]), context);
            if (cityName.equals("NO_ADDRESS"))
                cityName = context.getResources().getString(R.string.myLocation);
        }

        return cityName;
    }

    /**
     * Returns true when a fetch is due; offline it is always false. With a stored row, a units
     * mismatch forces a refresh. Otherwise the current location expires after 1800 s, but only
     * while a location provider is usable, and saved cities expire after 7200 s. Example: a city
     * stored at 1000 and checked at 8300 is 7300 s old, so it refreshes. When getLastUpdated gives
     * 0, cities always fetch and the current location fetches only if a provider is enabled.
     */
    public boolean shouldUpdate(int WOEID) {
        boolean networkStatus = isNetworkAvailable();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Re-reading here lets getWeather, which runs right after, send the current setting with
        // the request.
        units = sharedPreferences.getString(Config.PREF_TEMP_UNIT, "c");

        int lastUpdatedTime;
        int currentTime;

        if (networkStatus) {
            lastUpdatedTime = weatherDatabaseHandler.getLastUpdated(WOEID);
            // Converted to seconds, the unit of the 1800 and 7200 thresholds below.
            currentTime = (int) (System.currentTimeMillis() / 1000);
        } else {
            return false;
        }

        if (lastUpdatedTime != 0) {
            String unitPreference = weatherDatabaseHandler.getUnits(WOEID);
            if (!unitPreference.equals(units)) {
                return true;
            } else {
                if (WOEID == -1) {
                    if (isLocationEnabled()) {
                        return ((currentTime - lastUpdatedTime) > 1800);
                    } else {
                        return false;
                    }
                }
                return ((currentTime - lastUpdatedTime) > 7200);
            }
        } else {
            if (WOEID != -1) { // Adding a city
                return true;
            } else {
                return isLocationEnabled();
            }
        }
    }

    /**
     * Saves a fetched Weather on a background thread, then calls the listener from onPostExecute
     * on the UI thread. This makes the read-back in getWeather happen after the write.
     */
    private class DatabaseUpdateTask extends AsyncTask<Weather, Void, Void> {

        private WeatherDatabaseUpdateListener listener;

        public DatabaseUpdateTask(WeatherDatabaseUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Weather... params) {
            // Only the first argument is stored; getWeather passes exactly one.
            addWeather(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            this.listener.onDatabaseUpdate();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private boolean isLocationEnabled() {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String locationProvider = locationManager.getBestProvider(new Criteria(), true);
        // getBestProvider with enabledOnly true returns null when no provider is on. The passive
        // provider alone is not counted, because it only receives fixes that other providers
        // obtain.
        return StringUtils.isNotBlank(locationProvider) && !LocationManager.PASSIVE_PROVIDER.equals(locationProvider);
    }

}
