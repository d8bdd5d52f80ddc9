/*
 * Draws the medium home-screen weather widget: city, current temperature, condition image and a
 * four-day forecast, with no wind, rain or units. For each widget id being refreshed, it reads
 * that id's saved location and card style from the default shared preferences and asks the
 * app-wide transactions hub for weather. A successful result is drawn into a fresh RemoteViews for
 * that id and pushed to the AppWidgetManager, while a failure changes nothing.
 */
package com.velrabex.simpleweather.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.velrabex.simpleweather.Activities.MainActivity;
import com.velrabex.simpleweather.Clients.WeatherTransactionsHub;
import com.velrabex.simpleweather.Misc.HelperMethods;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.SimpleWeatherApp;

public class WeatherWidgetProviderMedium extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);

    // Ids are refreshed one by one, and each fetch's callback keeps its own id, so results reach
    // the right widget.
    for (int id : appWidgetIds) {
      updateViews(context, id);
    }
  }

  /**
   * Starts the fetch for one widget and returns at once. For widget id 3 it reads WOEID3 and
   * CARD_ENABLED3, and the card setting defaults to false.
   */
  private void updateViews(final Context context, final int appWidgetId) {
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    // -2 means no location has been saved for this widget
    int WOEID = sharedPrefs.getInt("WOEID" + appWidgetId, -2);
    final boolean backgroundCardEnabled = sharedPrefs.getBoolean("CARD_ENABLED" + appWidgetId, false);

    // A stored value of -1 or more triggers a fetch, and only the -2 default skips it.
    if (WOEID > -2) {
      // The result comes back through a listener, so addDataToViews runs only on success, with
      // this id's card setting.
      SimpleWeatherApp.transactionsHub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
        @Override
        public void onTransactionSuccess(Weather weather) {
          addDataToViews(weather, context, appWidgetId, backgroundCardEnabled);
        }

        @Override
        public void onTransactionError() {

        }
      });
    }
  }

  /**
   * Fills a new RemoteViews and replaces the widget's whole view with it, so anything left unset
   * shows the layout's own content.
   */
  private void addDataToViews(Weather weather, Context context, int appWidgetId,
      boolean backgroundCardEnabled) {
    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather_medium);

    int foregroundColor;

    // The card setting picks both the background and the text colour: grey text on the card
    // drawable, or white text on a transparent background.
    if (backgroundCardEnabled) {
      foregroundColor = context.getResources().getColor(R.color.grey_700);

      updateViews.setInt(R.id.background,
          "setBackgroundResource",
          R.drawable.card_noround);
    } else {
      foregroundColor = context.getResources().getColor(android.R.color.white);

      updateViews.setInt(R.id.background,
          "setBackgroundColor",
          context.getResources().getColor(android.R.color.transparent));
    }

    // When weather is null, only colours and the click action are applied before the push.
    if (weather != null) {
      updateViews.setTextViewText(R.id.city_name, weather.cityName);
      updateViews.setTextViewText(R.id.temperature, weather.currently.temperature + "°");

      // Reads the first four entries of the returned names, one for each forecast column.
      String[] dayNames = HelperMethods.getDaysOfWeek(weather.timezone);
      updateViews.setTextViewText(R.id.day1, dayNames[0]);
      updateViews.setTextViewText(R.id.day2, dayNames[1]);
      updateViews.setTextViewText(R.id.day3, dayNames[2]);
      updateViews.setTextViewText(R.id.day4, dayNames[3]);

      // Indexes 0 to 3 are read, so four entries are enough.
      if (!weather.daily.dailyDataList.isEmpty() && weather.daily.dailyDataList.size() > 3) {

        updateViews.setTextViewText(R.id.temp1,
            weather.daily.dailyDataList.get(0).temperatureMax + "°/" + weather.daily.dailyDataList.get(0).temperatureMin);
        updateViews.setTextViewText(R.id.temp2,
            weather.daily.dailyDataList.get(1).temperatureMax + "°/" + weather.daily.dailyDataList.get(1).temperatureMin);
        updateViews.setTextViewText(R.id.temp3,
            weather.daily.dailyDataList.get(2).temperatureMax + "°/" + weather.daily.dailyDataList.get(2).temperatureMin);
        updateViews.setTextViewText(R.id.temp4,
            weather.daily.dailyDataList.get(3).temperatureMax + "°/" + weather.daily.dailyDataList.get(3).temperatureMin);

        // The main condition image is inside the four-day check, so with fewer than four daily
        // entries it is not set.
        updateViews.setImageViewResource(R.id.main_image,
            HelperMethods.getWeatherConditionImage(weather.currently.icon));
        updateViews.setImageViewResource(R.id.icon1,
            HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(0).icon));
        updateViews.setImageViewResource(R.id.icon2,
            HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(1).icon));
        updateViews.setImageViewResource(R.id.icon3,
            HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(2).icon));
        updateViews.setImageViewResource(R.id.icon4,
            HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(3).icon));
      }
    }

    // Colours are applied even without weather data, so the chosen style holds for the layout's
    // own text.
    updateViews.setTextColor(R.id.city_name, foregroundColor);
    updateViews.setTextColor(R.id.temperature, foregroundColor);
    updateViews.setTextColor(R.id.day1, foregroundColor);
    updateViews.setTextColor(R.id.day2, foregroundColor);
    updateViews.setTextColor(R.id.day3, foregroundColor);
    updateViews.setTextColor(R.id.day4, foregroundColor);
    updateViews.setTextColor(R.id.temp1, foregroundColor);
    updateViews.setTextColor(R.id.temp2, foregroundColor);
    updateViews.setTextColor(R.id.temp3, foregroundColor);
    updateViews.setTextColor(R.id.temp4, foregroundColor);

    // Request code 0 and flags 0 on the same intent give one shared PendingIntent, so tapping the
    // background opens MainActivity.
    Intent intent = new Intent(context, MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,  intent, 0);
    updateViews.setOnClickPendingIntent(R.id.background, pendingIntent);

    mgr.updateAppWidget(appWidgetId, updateViews);
  }
}
