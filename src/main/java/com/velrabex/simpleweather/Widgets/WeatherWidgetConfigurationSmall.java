/*
 * Configuration screen for the small weather widget. It offers the stored cities, plus a
 * current-location entry first when a location is found, fetches weather for the choice and
 * previews temperature, wind speed, rain chance and a condition image over the wallpaper. A
 * spinner selection sets WOEID and starts an asynchronous fetch whose callback stores weather and
 * redraws the preview. The transparency switch updates backgroundCardEnabled and redraws. The
 * check action writes per-widget preferences, sends tinted RemoteViews to the widget and returns
 * RESULT_OK.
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

public class WeatherWidgetConfigurationSmall extends BaseActivity
        implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * -1 stands for the current-location entry; any other value is parsed from a stored city.
     */
    private int WOEID;
    private String units;
    /**
     * Widget being configured; it suffixes every saved key and is returned to the host.
     */
    private int mAppWidgetId;
    private boolean backgroundCardEnabled = false;
    /**
     * Set by getSpinnerItems; when true, every city sits one spinner position later.
     */
    private boolean locationEnabled;

    private List<City> cityList;

    private TextView cityName, temperature, windSpeed, precipProbability;
    private ImageView mainImage, windImage, rainImage;
    private View widgetBackground;

    private Weather weather;

    private SharedPreferences sharedPreferences;
    private WeatherTransactionsHub transactionsHub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(Color.BLACK);

        hideDisplayHomeAsUpEnabled();

        // Reported if the user leaves without confirming, so the host discards the new widget.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, mAppWidgetId stays 0.
        if(extras != null)
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        CityDatabaseHandler cityDatabaseHandler =
                SimpleWeatherApp.cityDatabaseHandler;
        transactionsHub = SimpleWeatherApp.transactionsHub;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                WeatherWidgetConfigurationSmall.this);

        Spinner spinner = (Spinner)findViewById(R.id.spinner);
        // getSpinnerItems also fills cityList and locationEnabled, which onItemSelected relies on.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(WeatherWidgetConfigurationSmall.this,
                android.R.layout.simple_spinner_item,
                getSpinnerItems(cityDatabaseHandler.getAllCities()));
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        View view = findViewById(R.id.container);
        // The preview sits over the device wallpaper.
        view.setBackground(WallpaperManager.getInstance(WeatherWidgetConfigurationSmall.this)
                .getDrawable());

        SwitchCompat transparentCard = (SwitchCompat)findViewById(R.id.transparency);
        transparentCard.setChecked(false);
        transparentCard.setOnCheckedChangeListener(this);

        mainImage = (ImageView)findViewById(R.id.main_image);
        windImage = (ImageView)findViewById(R.id.wind_image);
        rainImage = (ImageView)findViewById(R.id.rain_image);
        cityName = (TextView) findViewById(R.id.city_name);
        temperature = (TextView) findViewById(R.id.temperature);
        windSpeed = (TextView) findViewById(R.id.wind_speed);
        precipProbability = (TextView) findViewById(R.id.precip_probability);

        widgetBackground = findViewById(R.id.widget);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.widget_configure_small;
    }

    /**
     * Returns the labels in spinner order: the location label first when a location is available,
     * then the city names. Cities [A, B] give three labels with a location and two without.
     */
    private List<String> getSpinnerItems(List<City> cities) {

        locationEnabled = HelperMethods.getCurrentLocation(WeatherWidgetConfigurationSmall.this)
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
                    cityNamesList.add(cities.get(i-1).getCityName());
            } else
                cityNamesList.add(cities.get(i).getCityName());
        }

        return cityNamesList;
    }

    /**
     * Position 0 is the location entry (-1) only when locationEnabled is set; position 1 then
     * reads cityList.get(0). getWoeid must be a decimal integer string, or parseInt throws.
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
        // Captured so a late reply for an earlier selection can be recognised and ignored.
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored even before data arrives; the preview shows the change only once weather is set.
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

        // createWidget finishes the activity; the superclass handler still runs afterwards.
        if(id == R.id.check)
            createWidget();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Persists per-widget keys: widget id 3 gives WOEID3, CARD_ENABLED3 and UNITS3. It then builds
     * the small widget layout. units holds whatever setPreviewData last read.
     */
    private void createWidget() {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("WOEID"+mAppWidgetId, WOEID);
        editor.putBoolean("CARD_ENABLED"+mAppWidgetId, backgroundCardEnabled);
        editor.putString("UNITS"+ mAppWidgetId, units);
        editor.apply();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
                WeatherWidgetConfigurationSmall.this);

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_weather_small);

        int dataColor;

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
            // The wind unit label is derived from the same units string that is saved for the
            // widget.
            views.setTextViewText(R.id.wind_speed, weather.currently.windSpeed +
                    " " + HelperMethods.getWindSpeedUnits(units));
            // precipProbability is shown as stored, with a percent sign appended; no scaling
            // happens here.
            views.setTextViewText(R.id.precip_probability, weather.currently.precipProbability +
                        "%");
            views.setImageViewResource(R.id.main_image,
                    HelperMethods.getWeatherConditionImage(weather.currently.icon));
        }

        // The icons are tinted with the text colour whether or not weather is available, so they
        // match the card setting.
        views.setInt(R.id.wind_image, "setColorFilter", dataColor);
        views.setInt(R.id.rain_image, "setColorFilter", dataColor);

        views.setTextColor(R.id.city_name, dataColor);
        views.setTextColor(R.id.temperature, dataColor);
        views.setTextColor(R.id.wind_speed, dataColor);
        views.setTextColor(R.id.precip_probability, dataColor);

        Intent launchMainActivityIntent = new Intent(WeatherWidgetConfigurationSmall.this,
                MainActivity.class);
        PendingIntent launchMainActivityPendingIntent = PendingIntent.getActivity(
                WeatherWidgetConfigurationSmall.this, 0, launchMainActivityIntent, 0);
        // Tapping the widget background opens MainActivity.
        views.setOnClickPendingIntent(R.id.background, launchMainActivityPendingIntent);

        appWidgetManager.updateAppWidget(mAppWidgetId, views);

        // The host needs the widget id back with RESULT_OK to keep the widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Redraws the preview from weather. While weather is null no view changes, although units is
     * still re-read.
     */
    private void setPreviewData() {

        units = sharedPreferences.getString(Config.PREF_TEMP_UNIT, "c");

        if(weather != null) {
            cityName.setText(weather.cityName);
            temperature.setText(weather.currently.temperature + "°");
            windSpeed.setText(weather.currently.windSpeed +
                    " " + HelperMethods.getWindSpeedUnits(units));
            precipProbability.setText(weather.currently.precipProbability +
                    "%");
            mainImage.setImageResource(HelperMethods
                    .getWeatherConditionImage(weather.currently.icon));

            int dataColor;
            // Grey text on the card drawable when the card is on; white text on a transparent
            // background otherwise.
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
            windSpeed.setTextColor(dataColor);
            precipProbability.setTextColor(dataColor);

            // Tints the wind and rain icons to match the text, as createWidget does for the
            // widget.
            windImage.setColorFilter(dataColor);
            rainImage.setColorFilter(dataColor);
        }


    }
}
