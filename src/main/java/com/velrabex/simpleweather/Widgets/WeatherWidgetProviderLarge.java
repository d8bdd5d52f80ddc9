/*
 * Draws the large home-screen weather widget with current conditions and a four-day forecast. For
 * each widget id the system asks to refresh, it reads that id's saved location, card style and
 * units from the default shared preferences. It then asks the app-wide transactions hub for
 * weather, and on success builds a RemoteViews and pushes it to the AppWidgetManager. Settings are
 * keyed by adding the widget id to a fixed prefix, so each placed widget keeps its own choices.
 * Only the success callback touches the views.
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

public class WeatherWidgetProviderLarge extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);

    // Each id is handled on its own, and the callback created in updateViews captures that id, so
    // each result is drawn on the widget that asked for it.
    for (int id : appWidgetIds) {
      updateViews(context, id);
    }
  }

  /**
   * Reads one widget's settings and starts a fetch, returning before anything is drawn. For widget
   * id 7 the keys are WOEID7, CARD_ENABLED7 and UNITS7, and units fall back to "c" when none were
   * saved.
   */
  private void updateViews(final Context context, final int appWidgetId) {
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    // -2 means no location has been saved for this widget
    int WOEID = sharedPrefs.getInt("WOEID" + appWidgetId, -2);
    final boolean backgroundCardEnabled = sharedPrefs.getBoolean("CARD_ENABLED" + appWidgetId, false);
    final String units = sharedPrefs.getString("UNITS" + appWidgetId, "c");

    // Any stored value from -1 upward starts a fetch, while the -2 default skips it and leaves the
    // widget as it was.
    if (WOEID > -2) {
      // The result comes back through a listener, so addDataToViews runs only on success, with
      // this id's card and unit settings.
      SimpleWeatherApp.transactionsHub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
        @Override
        public void onTransactionSuccess(Weather weather) {
          addDataToViews(weather, context, appWidgetId, backgroundCardEnabled, units);
        }

        @Override
        public void onTransactionError() {

        }
      });
    }
  }

  /**
   * Builds a complete RemoteViews for one widget. Because updateAppWidget replaces the whole view,
   * any field not set here shows what the layout itself holds.
   */
  private void addDataToViews(Weather weather, Context context, int appWidgetId,
      boolean backgroundCardEnabled, String units) {
    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather_large);

    int foregroundColor;

    // The card style pairs a grey foreground with the card drawable, and otherwise the foreground
    // is white over a transparent background.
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

    // With null weather no text or images are set, but the colours, the click action and the push
    // to the manager still happen.
    if (weather != null) {
      updateViews.setTextViewText(R.id.city_name, weather.cityName);
      updateViews.setTextViewText(R.id.temperature, weather.currently.temperature + "°");
      updateViews.setTextViewText(R.id.wind_speed, weather.currently.windSpeed
          + " " + HelperMethods.getWindSpeedUnits(units));
      updateViews.setTextViewText(R.id.precip_probability, weather.currently.precipProbability + "%");

      // Only the first four names of the returned array are read, one per forecast column.
      String[] dayNames = HelperMethods.getDaysOfWeek(weather.timezone);
      updateViews.setTextViewText(R.id.day1, dayNames[0]);
      updateViews.setTextViewText(R.id.day2, dayNames[1]);
      updateViews.setTextViewText(R.id.day3, dayNames[2]);
      updateViews.setTextViewText(R.id.day4, dayNames[3]);

      // Needs at least four daily entries because indexes 0 to 3 are read. With fewer, neither the
      // forecast nor the main condition image is set. A day with max 21 and min 12 shows as
      // "21°/12".
      if (!weather.daily.dailyDataList.isEmpty() && weather.daily.dailyDataList.size() > 3) {

        updateViews.setTextViewText(R.id.temp1,
            weather.daily.dailyDataList.get(0).temperatureMax + "°/" + weather.daily.dailyDataList.get(0).temperatureMin);
        updateViews.setTextViewText(R.id.temp2,
            weather.daily.dailyDataList.get(1).temperatureMax + "°/" + weather.daily.dailyDataList.get(1).temperatureMin);
        updateViews.setTextViewText(R.id.temp3,
            weather.daily.dailyDataList.get(2).temperatureMax + "°/" + weather.daily.dailyDataList.get(2).temperatureMin);
        updateViews.setTextViewText(R.id.temp4,
            weather.daily.dailyDataList.get(3).temperatureMax + "°/" + weather.daily.dailyDataList.get(3).temperatureMin);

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

    // Tints the wind and rain icons with the same colour as the text, whether or not weather data
    // arrived.
    updateViews.setInt(R.id.wind_image, "setColorFilter", foregroundColor);
    updateViews.setInt(R.id.rain_image, "setColorFilter", foregroundColor);

    updateViews.setTextColor(R.id.city_name, foregroundColor);
    updateViews.setTextColor(R.id.temperature, foregroundColor);
    updateViews.setTextColor(R.id.day1, foregroundColor);
    updateViews.setTextColor(R.id.day2, foregroundColor);
    updateViews.setTextColor(R.id.day3, foregroundColor);
    updateViews.setTextColor(R.id.day4, foregroundColor);
    updateViews.setTextColor(R.id.wind_speed, foregroundColor);
    updateViews.setTextColor(R.id.precip_probability, foregroundColor);
    updateViews.setTextColor(R.id.temp1, foregroundColor);
    updateViews.setTextColor(R.id.temp2, foregroundColor);
    updateViews.setTextColor(R.id.temp3, foregroundColor);
    updateViews.setTextColor(R.id.temp4, foregroundColor);

    // The same intent with request code 0 and flags 0 gives one shared PendingIntent, so tapping
    // the background of any such widget opens MainActivity.
    Intent intent = new Intent(context, MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,  intent, 0);
    updateViews.setOnClickPendingIntent(R.id.background, pendingIntent);

    mgr.updateAppWidget(appWidgetId, updateViews);
  }
}
