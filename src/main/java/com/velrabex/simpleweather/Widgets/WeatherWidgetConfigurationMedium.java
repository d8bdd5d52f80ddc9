/*
 * Configuration screen for placing a medium weather widget. It lists the stored cities, with a
 * current-location entry first when a location is available, fetches weather for the chosen entry
 * and previews today's conditions and a four-day forecast over the wallpaper. A spinner selection
 * sets WOEID and starts an asynchronous fetch whose callback fills weather and redraws the
 * preview. The transparency switch flips backgroundCardEnabled and also redraws. The check action
 * saves the choice under keys suffixed with the widget id, pushes matching RemoteViews to the
 * widget and returns RESULT_OK.
 */
package com.velrabex.simpleweather.Widgets;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrabex.simpleweather.Activities.BaseActivity;
import com.velrabex.simpleweather.Activities.MainActivity;
import com.velrabex.simpleweather.Clients.CityDatabaseHandler;
import com.velrabex.simpleweather.Clients.WeatherTransactionsHub;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Misc.HelperMethods;
import com.velrabex.simpleweather.Objects.City;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.SimpleWeatherApp;

import java.util.ArrayList;
import java.util.List;

public class WeatherWidgetConfigurationMedium extends BaseActivity
        implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Location id used for the weather fetch and saved for the widget; -1 means the
     * current-location entry.
     */
    private int WOEID;
    /**
     * Unit string read from preferences each time setPreviewData runs; createWidget saves whatever
     * it last held.
     */
    private String units;
    /**
     * Id of the widget being configured; every saved preference key and the final updateAppWidget
     * call use it.
     */
    private int mAppWidgetId;
    private boolean backgroundCardEnabled = false;
    /**
     * True when a current location was found while the spinner was built; every city then sits one
     * spinner position later.
     */
    private boolean locationEnabled;

    private List<City> cityList;

    private TextView cityName, temperature, temp1, temp2, temp3, temp4,
            day1, day2, day3, day4;
    private ImageView mainImage, icon1, icon2, icon3, icon4;
    private View widgetBackground;

    private Weather weather;

    private SharedPreferences sharedPreferences;
    private WeatherTransactionsHub transactionsHub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(Color.BLACK);

        hideDisplayHomeAsUpEnabled();

        // Set first so that leaving without pressing check reports cancellation, and the widget
        // host then discards the new widget.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, mAppWidgetId keeps its default of 0; with extras but no id, it becomes
        // INVALID_APPWIDGET_ID.
        if(extras != null)
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        CityDatabaseHandler cityDatabaseHandler =
                SimpleWeatherApp.cityDatabaseHandler;
        transactionsHub = SimpleWeatherApp.transactionsHub;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                WeatherWidgetConfigurationMedium.this);

        Spinner spinner = (Spinner)findViewById(R.id.spinner);
        // getSpinnerItems runs here, before the listener is attached, because it also sets
        // locationEnabled and cityList, which onItemSelected indexes.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(WeatherWidgetConfigurationMedium.this,
                android.R.layout.simple_spinner_item,
                getSpinnerItems(cityDatabaseHandler.getAllCities()));
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        View view = findViewById(R.id.container);
        // The preview is drawn over the device wallpaper so it looks as it would on the home
        // screen.
        view.setBackground(WallpaperManager.getInstance(WeatherWidgetConfigurationMedium.this)
                .getDrawable());

        SwitchCompat transparentCard = (SwitchCompat)findViewById(R.id.transparency);
        // Starts unchecked to match the false default of backgroundCardEnabled.
        transparentCard.setChecked(false);
        transparentCard.setOnCheckedChangeListener(this);

        mainImage = (ImageView) findViewById(R.id.main_image);
        icon1 = (ImageView) findViewById(R.id.icon1);
        icon2 = (ImageView) findViewById(R.id.icon2);
        icon3 = (ImageView) findViewById(R.id.icon3);
        icon4 = (ImageView) findViewById(R.id.icon4);
        cityName = (TextView) findViewById(R.id.city_name);
        temperature = (TextView) findViewById(R.id.temperature);
        day1 = (TextView) findViewById(R.id.day1);
        day2 = (TextView) findViewById(R.id.day2);
        day3 = (TextView) findViewById(R.id.day3);
        day4 = (TextView) findViewById(R.id.day4);
        temp1 = (TextView) findViewById(R.id.temp1);
        temp2 = (TextView) findViewById(R.id.temp2);
        temp3 = (TextView) findViewById(R.id.temp3);
        temp4 = (TextView) findViewById(R.id.temp4);

        // Container whose background the preview swaps between the card drawable and transparent.
        widgetBackground = findViewById(R.id.widget);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.widget_configure_medium;
    }

    /**
     * Builds the labels in spinner order. With a location and cities [A, B], the count is 3 and it
     * returns [location label, A, B]; without one it returns [A, B]. An empty city list yields
     * only the location label, or no items at all.
     */
    private List<String> getSpinnerItems(List<City> cities) {

        locationEnabled = HelperMethods.getCurrentLocation(WeatherWidgetConfigurationMedium.this)
                != null;

        cityList = cities;

        int cityCount = cities.size();

        if(locationEnabled)
            cityCount = cities.size() + 1;

        List<String> cityNamesList = new ArrayList<>();

        for(int i=0; i<cityCount; i++) {
            if(locationEnabled) {
                if (i == 0)
                    cityNamesList.add(getResources().getString(R.string.myLocation));
                else
                    cityNamesList.add(cities.get(i - 1).getCityName());
            } else {
                cityNamesList.add(cities.get(i).getCityName());
            }
        }

        return cityNamesList;
    }

    /**
     * Maps a spinner position back to a WOEID. With the location entry present, position 0 becomes
     * -1 and position 2 reads cityList.get(1); otherwise positions match cityList directly.
     * getWoeid must hold a decimal integer string, or parseInt throws.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if(locationEnabled) {
            if(position != 0)
                WOEID = Integer.parseInt(cityList.get(position-1).getWoeid());
            else
                WOEID = -1;
        } else {
            WOEID = Integer.parseInt(cityList.get(position).getWoeid());
        }

        // weather stays null until this selection's data arrives, and after an error, so the widget
        // never gets another city's weather; a reply for an earlier selection is dropped. The
        // preview keeps what it last showed.
        weather = null;
        // Captured so the callback can tell whether the selection changed while the request was in
        // flight.
        final int requestedWOEID = WOEID;
        transactionsHub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
            @Override
            public void onTransactionSuccess(Weather weatherData) {
                if(requestedWOEID != WOEID) return;
                weather = weatherData;
                setPreviewData();
            }
            @Override
            public void onTransactionError() {}
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * The flag is stored even before any weather has arrived. setPreviewData draws nothing without
     * data, so the change becomes visible only after a successful fetch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        backgroundCardEnabled = isChecked;
        setPreviewData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_widget_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // createWidget finishes the activity, yet the call still falls through to the superclass
        // handler.
        if(id == R.id.check)
            createWidget();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes every preview view from weather and the card setting, and changes no view while
     * weather is null. Indices 0 to 3 are read, so at least four daily entries and four day names
     * are required.
     */
    private void setPreviewData() {

        units = sharedPreferences.getString(Config.PREF_TEMP_UNIT, "c");

        if(weather != null) {
            cityName.setText(weather.cityName);
            temperature.setText(weather.currently.temperature + "°");
            mainImage.setImageResource(HelperMethods
                    .getWeatherConditionImage(weather.currently.icon));

            // Forecast day labels are computed from the weather's own timezone rather than the
            // device's.
            String[] daysOfWeek = HelperMethods.getDaysOfWeek(weather.timezone);
            day1.setText(daysOfWeek[0]);
            day2.setText(daysOfWeek[1]);
            day3.setText(daysOfWeek[2]);
            day4.setText(daysOfWeek[3]);

            // Each forecast cell reads max°/min; a max of 21 and a min of 12 show as 21°/12.
            temp1.setText(weather.daily.dailyDataList.get(0).temperatureMax + "°/" +
                    weather.daily.dailyDataList.get(0).temperatureMin);
            temp2.setText(weather.daily.dailyDataList.get(1).temperatureMax + "°/" +
                    weather.daily.dailyDataList.get(1).temperatureMin);
            temp3.setText(weather.daily.dailyDataList.get(2).temperatureMax + "°/" +
                    weather.daily.dailyDataList.get(2).temperatureMin);
            temp4.setText(weather.daily.dailyDataList.get(3).temperatureMax + "°/" +
                    weather.daily.dailyDataList.get(3).temperatureMin);

            icon1.setImageResource(HelperMethods.getWeatherConditionImage(
                    weather.daily.dailyDataList.get(0).icon));
            icon2.setImageResource(HelperMethods.getWeatherConditionImage(
                    weather.daily.dailyDataList.get(1).icon));
            icon3.setImageResource(HelperMethods.getWeatherConditionImage(
                    weather.daily.dailyDataList.get(2).icon));
            icon4.setImageResource(HelperMethods.getWeatherConditionImage(
                    weather.daily.dailyDataList.get(3).icon));

            int dataColor;
            // With the card on, text is dark grey over the card drawable; otherwise text is white
            // over a transparent background.
            if (backgroundCardEnabled) {
                dataColor = getResources().getColor(R.color.grey_700);
                widgetBackground.setBackgroundResource(R.drawable.card_noround);
            } else {
                dataColor = getResources().getColor(android.R.color.white);
                widgetBackground.setBackgroundColor(getResources()
                        .getColor(android.R.color.transparent));
            }

            cityName.setTextColor(dataColor);
            temperature.setTextColor(dataColor);
            day1.setTextColor(dataColor);
            day2.setTextColor(dataColor);
            day3.setTextColor(dataColor);
            day4.setTextColor(dataColor);
            temp1.setTextColor(dataColor);
            temp2.setTextColor(dataColor);
            temp3.setTextColor(dataColor);
            temp4.setTextColor(dataColor);
        }
    }

    /**
     * Saves the selection under per-widget keys: widget id 7 gives WOEID7, CARD_ENABLED7 and
     * UNITS7. It then builds the real widget layout with the same content as the preview. apply
     * writes the preferences asynchronously.
     */
    private void createWidget() {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("WOEID"+mAppWidgetId, WOEID);
        editor.putBoolean("CARD_ENABLED"+mAppWidgetId, backgroundCardEnabled);
        editor.putString("UNITS"+ mAppWidgetId, units);
        editor.apply();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
                WeatherWidgetConfigurationMedium.this);

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_weather_medium);

        int dataColor;

        // Background and text colour are set even when weather is null, so the widget keeps the
        // chosen style while its data fields stay at the layout's defaults.
        if(backgroundCardEnabled) {
            dataColor = getResources().getColor(R.color.grey_700);
            views.setInt(R.id.background, "setBackgroundResource",
                    R.drawable.card_noround);
        } else {
            dataColor = getResources().getColor(android.R.color.white);
            views.setInt(R.id.background, "setBackgroundColor",
                    getResources().getColor(android.R.color.transparent));
        }

        if(weather != null) {
            views.setTextViewText(R.id.city_name, weather.cityName);
            views.setTextViewText(R.id.temperature, weather.currently.temperature + "°");

            String[] daysOfWeek = HelperMethods.getDaysOfWeek(weather.timezone);
            views.setTextViewText(R.id.day1, daysOfWeek[0]);
            views.setTextViewText(R.id.day2, daysOfWeek[1]);
            views.setTextViewText(R.id.day3, daysOfWeek[2]);
            views.setTextViewText(R.id.day4, daysOfWeek[3]);

            views.setTextViewText(R.id.temp1,
                    weather.daily.dailyDataList.get(0).temperatureMax + "°/" +
                            weather.daily.dailyDataList.get(0).temperatureMin);
            views.setTextViewText(R.id.temp2,
                    weather.daily.dailyDataList.get(1).temperatureMax + "°/" +
                            weather.daily.dailyDataList.get(1).temperatureMin);
            views.setTextViewText(R.id.temp3,
                    weather.daily.dailyDataList.get(2).temperatureMax + "°/" +
                            weather.daily.dailyDataList.get(2).temperatureMin);
            views.setTextViewText(R.id.temp4,
                    weather.daily.dailyDataList.get(3).temperatureMax + "°/" +
                            weather.daily.dailyDataList.get(3).temperatureMin);

            views.setImageViewResource(R.id.main_image,
                    HelperMethods.getWeatherConditionImage(weather.currently.icon));
            views.setImageViewResource(R.id.icon1,
                    HelperMethods.getWeatherConditionImage(
                            weather.daily.dailyDataList.get(0).icon));
            views.setImageViewResource(R.id.icon2,
                    HelperMethods.getWeatherConditionImage(
                            weather.daily.dailyDataList.get(1).icon));
            views.setImageViewResource(R.id.icon3,
                    HelperMethods.getWeatherConditionImage(
                            weather.daily.dailyDataList.get(2).icon));
            views.setImageViewResource(R.id.icon4,
                    HelperMethods.getWeatherConditionImage(
                            weather.daily.dailyDataList.get(3).icon));
        }

        views.setTextColor(R.id.city_name, dataColor);
        views.setTextColor(R.id.temperature, dataColor);
        views.setTextColor(R.id.day1, dataColor);
        views.setTextColor(R.id.day2, dataColor);
        views.setTextColor(R.id.day3, dataColor);
        views.setTextColor(R.id.day4, dataColor);
        views.setTextColor(R.id.temp1, dataColor);
        views.setTextColor(R.id.temp2, dataColor);
        views.setTextColor(R.id.temp3, dataColor);
        views.setTextColor(R.id.temp4, dataColor);

        Intent launchMainActivityIntent = new Intent(WeatherWidgetConfigurationMedium.this,
                MainActivity.class);
        // Tapping the widget background opens MainActivity.
        PendingIntent launchMainActivityPendingIntent = PendingIntent.getActivity(
                WeatherWidgetConfigurationMedium.this, 0, launchMainActivityIntent, 0);
        views.setOnClickPendingIntent(R.id.background, launchMainActivityPendingIntent);

        // Pushes this first rendering directly to the widget, which shows it until it is updated
        // again.
        appWidgetManager.updateAppWidget(mAppWidgetId, views);

        // The host expects the widget id back together with RESULT_OK in order to keep the
        // configured widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
