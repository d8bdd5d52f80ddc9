/*
 * Configuration screen for a large weather widget being placed: the user picks a saved city or the
 * current location from a spinner, sees a live preview over the device wallpaper, can turn on a
 * card background, and confirms with the check menu item. Selecting an entry stores its id in
 * WOEID and requests weather, whose reply fills weather and redraws the preview; the switch sets
 * backgroundCardEnabled and redraws too. createWidget then saves the choices under keys tied to
 * the widget id, pushes RemoteViews built from the same state, returns RESULT_OK and finishes.
 */
package com.velrabex.simpleweather.Widgets;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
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

public class WeatherWidgetConfigurationLarge extends BaseActivity implements AdapterView.OnItemSelectedListener, SwitchCompat.OnCheckedChangeListener {
    private WeatherTransactionsHub transactionsHub;
    /**
     * Id of the selected entry: parsed from the city's woeid, or -1 for the current-location
     * entry; saved for the widget as it stands when the user confirms.
     */
    private int WOEID;
    /**
     * Id of the widget being configured, read from the launching intent; it suffixes every
     * preference key and is returned in the result.
     */
    private int mAppWidgetId;
    /**
     * Latest report for the selected entry, shared by the preview and createWidget.
     */
    private Weather weather;
    private SharedPreferences sharedPreferences;

    /**
     * Mirrors the switch, which starts unchecked; picks the card with grey text versus a
     * transparent background with white text.
     */
    private boolean backgroundCardEnabled = false;
    private View widgetBackground;

    private TextView cityName;
    private TextView temperature;
    private TextView windSpeed;
    private TextView precipProbability;
    private ImageView mainImage;
    private ImageView windImage;
    private ImageView rainImage;
    private TextView day1,day2,day3,day4;
    private TextView temp1,temp2,temp3,temp4;
    private ImageView icon1,icon2,icon3,icon4;

    /**
     * Set by getSpinnerItems; when true the spinner has one extra leading entry, and
     * onItemSelected shifts positions by one to match.
     */
    private boolean locationEnabled;

    /**
     * Temperature unit as last read by setPreviewData; createWidget saves and displays this same
     * value.
     */
    private String units;
    private List<City> cityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.BLACK);
        hideDisplayHomeAsUpEnabled();
        // Set the result to CANCELED. This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);
        // mAppWidgetId keeps its int default when the launching intent carries no extras.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // The city database and the transactions hub are shared objects held as statics on the
        // application class.
        CityDatabaseHandler cityDatabaseHandler = SimpleWeatherApp.cityDatabaseHandler;
        transactionsHub = SimpleWeatherApp.transactionsHub;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Spinner spinner = (Spinner)findViewById(R.id.spinner);
        // Labels come from getSpinnerItems, which also records cityList and locationEnabled for
        // onItemSelected; the Spinner reports its initial selection to onItemSelected, so the
        // first entry's weather is requested without a tap.
        ArrayAdapter dataAdapter = new ArrayAdapter(WeatherWidgetConfigurationLarge.this, android.R.layout.simple_spinner_item, getSpinnerItems(cityDatabaseHandler.getAllCities()));
        dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(this);

        View container = findViewById(R.id.container);
        // The container gets the device wallpaper as its background, so the transparent style is
        // previewed over it.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        container.setBackground(wallpaperDrawable);

        SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.transparency);
        // Starts unchecked, in step with backgroundCardEnabled's initial false.
        switchCompat.setChecked(false);
        switchCompat.setOnCheckedChangeListener(this);

        // The preview views are bound here and setPreviewData writes to all of them, so it relies
        // on onCreate having reached this point.
        mainImage = (ImageView)findViewById(R.id.main_image);
        windImage = (ImageView)findViewById(R.id.wind_image);
        rainImage = (ImageView)findViewById(R.id.rain_image);

        icon1 = (ImageView)findViewById(R.id.icon1);
        icon2 = (ImageView)findViewById(R.id.icon2);
        icon3 = (ImageView)findViewById(R.id.icon3);
        icon4 = (ImageView)findViewById(R.id.icon4);

        cityName = (TextView)findViewById(R.id.city_name);
        temperature = (TextView)findViewById(R.id.temperature);
        windSpeed = (TextView)findViewById(R.id.wind_speed);
        precipProbability = (TextView)findViewById(R.id.precip_probability);
        day1 = (TextView)findViewById(R.id.day1);
        day2 = (TextView)findViewById(R.id.day2);
        day3 = (TextView)findViewById(R.id.day3);
        day4 = (TextView)findViewById(R.id.day4);
        temp1 = (TextView)findViewById(R.id.temp1);
        temp2 = (TextView)findViewById(R.id.temp2);
        temp3 = (TextView)findViewById(R.id.temp3);
        temp4 = (TextView)findViewById(R.id.temp4);

        // Preview root whose background setPreviewData swaps between the card and transparency.
        widgetBackground = findViewById(R.id.widget);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.widget_configure_large;
    }

    /**
     * Builds the spinner labels and records the state onItemSelected needs to map a position back
     * to a city. Example: with location available and two cities the list is the myLocation label,
     * city 0, city 1, and position 2 means cityList.get(1); without location the same cities are
     * positions 0 and 1.
     */
    private List<String> getSpinnerItems(List<City> cityList){
        // Location counts as available only if HelperMethods returns a non-null current location
        // at this moment; it is not rechecked later.
        locationEnabled = HelperMethods.getCurrentLocation(this)!=null;
        this.cityList = cityList;
        int size = cityList.size();
        if(locationEnabled) size = cityList.size() + 1;

        List<String> stringList = new ArrayList<>();
        for(int i=0;i<size;i++){
            if(locationEnabled){
                if(i==0) stringList.add(getResources().getString(R.string.myLocation));
                else
                    stringList.add(cityList.get(i-1).getCityName());
            }
            else{
                stringList.add(cityList.get(i).getCityName());
            }
        }
        return stringList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_widget_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // createWidget finishes the activity; the super call still runs afterwards.
        if(id == R.id.check){
            createWidget();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Reverses the index shift from getSpinnerItems: with locationEnabled, position 0 is the
        // location entry, marked with -1, and position i is cityList.get(i - 1).
        if(locationEnabled){
            // getWoeid returns text, which parseInt turns into the int id; text that is not a
            // number makes it throw NumberFormatException.
            if(i!=0) WOEID = Integer.parseInt(cityList.get(i-1).getWoeid());
            else WOEID = -1;
        }
        else {
            WOEID = Integer.parseInt(cityList.get(i).getWoeid());
        }

        // The result arrives later; until it does, and after an error, weather is null, so a widget
        // confirmed meanwhile shows no other city's weather. A reply for an earlier selection is
        // dropped. The preview keeps what it last showed.
        weather = null;
        // Copied into a final local so the listener can compare the id it asked for with the field
        // WOEID when the reply comes. Example: choose id 123, then 456; when the 123 reply
        // arrives, 123 != 456 and it is ignored.
        final int requestedWOEID = WOEID;
        transactionsHub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
            @Override
            public void onTransactionSuccess(Weather weatherObj) {
                if (requestedWOEID != WOEID) return;
                weather = weatherObj;
                setPreviewData();
            }
            @Override
            public void onTransactionError() {
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Works with weather null too: it still saves the settings, applies colours, background and
     * the click action, and places the widget; the text fields then keep what the layout gives
     * them.
     */
    private void createWidget() {

        // Keys are the name plus the widget id, so each placed widget keeps its own settings; for
        // id 17 they are WOEID17, CARD_ENABLED17 and UNITS17. apply() writes in the background
        // without waiting.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("WOEID" + mAppWidgetId, WOEID);
        editor.putBoolean("CARD_ENABLED" + mAppWidgetId, backgroundCardEnabled);
        editor.putString("UNITS" + mAppWidgetId, units);
        editor.apply();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WeatherWidgetConfigurationLarge.this);
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
                R.layout.widget_weather_large);

        int textColor;
        // Card mode pairs the card drawable with grey_700 text; otherwise the background is
        // transparent and the text white, the same pairing setPreviewData shows.
        if(backgroundCardEnabled){
            textColor = getResources().getColor(R.color.grey_700);
            // RemoteViews calls the named view method with this argument when the widget host
            // applies the views.
            remoteViews.setInt(R.id.background, "setBackgroundResource", R.drawable.card_noround);
        }
        else{
            textColor = getResources().getColor(android.R.color.white);
            remoteViews.setInt(R.id.background, "setBackgroundColor", getResources().getColor(android.R.color.transparent));
        }

        if (weather!=null) {
            remoteViews.setTextViewText(R.id.city_name, weather.cityName);
            remoteViews.setTextViewText(R.id.temperature, "" + weather.currently.temperature + "°");
            remoteViews.setTextViewText(R.id.wind_speed, "" + weather.currently.windSpeed + " " + HelperMethods.getWindSpeedUnits(units));
            remoteViews.setTextViewText(R.id.precip_probability, weather.currently.precipProbability + "%");
            String [] daysOfWeek = HelperMethods.getDaysOfWeek(weather.timezone);
            remoteViews.setTextViewText(R.id.day1, daysOfWeek[0]);
            remoteViews.setTextViewText(R.id.day2, daysOfWeek[1]);
            remoteViews.setTextViewText(R.id.day3, daysOfWeek[2]);
            remoteViews.setTextViewText(R.id.day4, daysOfWeek[3]);
            // The four forecast slots need indices 0 to 3, so they are filled only when the daily
            // list has at least four entries; otherwise they keep the layout's content.
            if (weather.daily.dailyDataList.size() > 3) {
                remoteViews.setTextViewText(R.id.temp1, weather.daily.dailyDataList.get(0).temperatureMax + "°/" + weather.daily.dailyDataList.get(0).temperatureMin);
                remoteViews.setTextViewText(R.id.temp2, weather.daily.dailyDataList.get(1).temperatureMax + "°/" + weather.daily.dailyDataList.get(1).temperatureMin);
                remoteViews.setTextViewText(R.id.temp3, weather.daily.dailyDataList.get(2).temperatureMax + "°/" + weather.daily.dailyDataList.get(2).temperatureMin);
                remoteViews.setTextViewText(R.id.temp4, weather.daily.dailyDataList.get(3).temperatureMax + "°/" + weather.daily.dailyDataList.get(3).temperatureMin);
            }

            // The main image depends only on current conditions, so here it is set outside the
            // size check.
            remoteViews.setImageViewResource(R.id.main_image, HelperMethods.getWeatherConditionImage(weather.currently.icon));
            if (weather.daily.dailyDataList.size() > 3) {
                remoteViews.setImageViewResource(R.id.icon1, HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(0).icon));
                remoteViews.setImageViewResource(R.id.icon2, HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(1).icon));
                remoteViews.setImageViewResource(R.id.icon3, HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(2).icon));
                remoteViews.setImageViewResource(R.id.icon4, HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(3).icon));
            }
        }
        // The wind and rain icons are tinted with the text colour so they match it in both styles.
        remoteViews.setInt(R.id.wind_image, "setColorFilter", textColor);
        remoteViews.setInt(R.id.rain_image, "setColorFilter", textColor);

        remoteViews.setTextColor(R.id.city_name, textColor);
        remoteViews.setTextColor(R.id.temperature, textColor);
        remoteViews.setTextColor(R.id.day1, textColor);
        remoteViews.setTextColor(R.id.day2, textColor);
        remoteViews.setTextColor(R.id.day3, textColor);
        remoteViews.setTextColor(R.id.day4, textColor);
        remoteViews.setTextColor(R.id.wind_speed, textColor);
        remoteViews.setTextColor(R.id.precip_probability, textColor);
        remoteViews.setTextColor(R.id.temp1, textColor);
        remoteViews.setTextColor(R.id.temp2, textColor);
        remoteViews.setTextColor(R.id.temp3, textColor);
        remoteViews.setTextColor(R.id.temp4, textColor);

        Intent launchMainActivityIntent = new Intent(this, MainActivity.class);
        // Tapping the widget background opens MainActivity.
        PendingIntent launchMainActivityPendingIntent = PendingIntent.getActivity(this, 0, launchMainActivityIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.background, launchMainActivityPendingIntent);

        // updateAppWidget applies the views to this widget id; the RESULT_OK carrying the same id
        // then tells the host to keep the widget instead of the RESULT_CANCELED set in onCreate.
        appWidgetManager.updateAppWidget(mAppWidgetId, remoteViews);
        Log.d("APPWIDGETID", ""+mAppWidgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Redraws the preview from the shared state: reads units fresh from preferences, fills text
     * and icons when weather is present, then applies the background and colour style, which
     * happens even when weather is null. Called after each successful fetch and each switch
     * toggle.
     */
    private void setPreviewData(){
        // Falls back to "c" when the preference is unset.
        units = sharedPreferences.getString(Config.PREF_TEMP_UNIT, "c");

        if(weather!=null) {
            cityName.setText(weather.cityName);
            temperature.setText("" + weather.currently.temperature + "°");
            windSpeed.setText("" + weather.currently.windSpeed + " " + HelperMethods.getWindSpeedUnits(units));
            precipProbability.setText(weather.currently.precipProbability + "%");

            String[] daysOfWeek = HelperMethods.getDaysOfWeek(weather.timezone);
            day1.setText(daysOfWeek[0]);
            day2.setText(daysOfWeek[1]);
            day3.setText(daysOfWeek[2]);
            day4.setText(daysOfWeek[3]);

            // Forecast temperatures and all icons, the main image included, are filled only when
            // four daily entries exist; with fewer they keep what was shown before.
            if (!weather.daily.dailyDataList.isEmpty() && weather.daily.dailyDataList.size() > 3) {
                temp1.setText(weather.daily.dailyDataList.get(0).temperatureMax + "°/" + weather.daily.dailyDataList.get(0).temperatureMin);
                temp2.setText(weather.daily.dailyDataList.get(1).temperatureMax + "°/" + weather.daily.dailyDataList.get(1).temperatureMin);
                temp3.setText(weather.daily.dailyDataList.get(2).temperatureMax + "°/" + weather.daily.dailyDataList.get(2).temperatureMin);
                temp4.setText(weather.daily.dailyDataList.get(3).temperatureMax + "°/" + weather.daily.dailyDataList.get(3).temperatureMin);

                mainImage.setImageResource(HelperMethods.getWeatherConditionImage(weather.currently.icon));
                icon1.setImageResource(HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(0).icon));
                icon2.setImageResource(HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(1).icon));
                icon3.setImageResource(HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(2).icon));
                icon4.setImageResource(HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(3).icon));
            }
        }

        // Same colour choice as createWidget: grey_700 on the card, white over transparency.
        if(backgroundCardEnabled){
            widgetBackground.setBackgroundResource(R.drawable.card_noround);
            cityName.setTextColor(getResources().getColor(R.color.grey_700));
            temperature.setTextColor(getResources().getColor(R.color.grey_700));
            windSpeed.setTextColor(getResources().getColor(R.color.grey_700));
            precipProbability.setTextColor(getResources().getColor(R.color.grey_700));
            day1.setTextColor(getResources().getColor(R.color.grey_700));
            day2.setTextColor(getResources().getColor(R.color.grey_700));
            day3.setTextColor(getResources().getColor(R.color.grey_700));
            day4.setTextColor(getResources().getColor(R.color.grey_700));
            temp1.setTextColor(getResources().getColor(R.color.grey_700));
            temp2.setTextColor(getResources().getColor(R.color.grey_700));
            temp3.setTextColor(getResources().getColor(R.color.grey_700));
            temp4.setTextColor(getResources().getColor(R.color.grey_700));

            windImage.setColorFilter(getResources().getColor(R.color.grey_700));
            rainImage.setColorFilter(getResources().getColor(R.color.grey_700));
        }
        else{
            widgetBackground.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            cityName.setTextColor(getResources().getColor(android.R.color.white));
            temperature.setTextColor(getResources().getColor(android.R.color.white));
            windSpeed.setTextColor(getResources().getColor(android.R.color.white));
            precipProbability.setTextColor(getResources().getColor(android.R.color.white));
            day1.setTextColor(getResources().getColor(android.R.color.white));
            day2.setTextColor(getResources().getColor(android.R.color.white));
            day3.setTextColor(getResources().getColor(android.R.color.white));
            day4.setTextColor(getResources().getColor(android.R.color.white));
            temp1.setTextColor(getResources().getColor(android.R.color.white));
            temp2.setTextColor(getResources().getColor(android.R.color.white));
            temp3.setTextColor(getResources().getColor(android.R.color.white));
            temp4.setTextColor(getResources().getColor(android.R.color.white));

            windImage.setColorFilter(getResources().getColor(android.R.color.white));
            rainImage.setColorFilter(getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Only the style changes here; weather is reused as is, so toggling never starts a new fetch.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        backgroundCardEnabled = isChecked;
        setPreviewData();
    }
}
