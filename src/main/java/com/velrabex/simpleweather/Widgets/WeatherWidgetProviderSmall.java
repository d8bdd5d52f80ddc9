/*
 * Draws the small home-screen weather widget: city, current temperature, condition image, wind
 * speed and rain chance, with no forecast. For each widget id being refreshed, it reads that id's
 * location, card style and units from the default shared preferences and requests weather from the
 * app-wide transactions hub. On success it builds a RemoteViews for that id and pushes it to the
 * AppWidgetManager, and on failure it leaves the widget unchanged.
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

public class WeatherWidgetProviderSmall extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);

    for (int id : appWidgetIds) {
      updateViews(context, id);
    }
  }

  /**
   * Reads one widget's settings and starts a fetch, so drawing happens later in the callback. For
   * widget id 5 the keys are WOEID5, CARD_ENABLED5 and UNITS5, and units default to "c".
   */
  private void updateViews(final Context context, final int appWidgetId) {

    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    // -2 means no location has been saved for this widget
    int WOEID = sharedPrefs.getInt("WOEID" + appWidgetId, -2);
    final boolean backgroundCardEnabled = sharedPrefs.getBoolean("CARD_ENABLED" + appWidgetId, false);
    final String units = sharedPrefs.getString("UNITS" + appWidgetId, "c");

    // A value of -1 or more triggers a fetch, and the -2 default skips it.
    if (WOEID > -2) {
      SimpleWeatherApp.transactionsHub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
        @Override
        public void onTransactionSuccess(Weather weather) {
          addDataToViews(weather, context, appWidgetId, backgroundCardEnabled, units);
        }

        // A failure does nothing, so the last drawn content remains.
        @Override
        public void onTransactionError() {

        }
      });
    }
  }

  /**
   * Builds a full RemoteViews and replaces the widget's view, so anything not set shows the
   * layout's defaults.
   */
  private void addDataToViews(Weather weather, Context context, int appWidgetId,
      boolean backgroundCardEnabled, String units) {
    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather_small);

    int foregroundColor;

    // Grey foreground with the card drawable, or white foreground on a transparent background.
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

    // Null weather skips all text and the image, but colours and the click action are still
    // applied.
    if (weather != null) {
      updateViews.setTextViewText(R.id.city_name, weather.cityName);
      updateViews.setTextViewText(R.id.temperature, weather.currently.temperature + "°");
      updateViews.setTextViewText(R.id.wind_speed, weather.currently.windSpeed
          + " " + HelperMethods.getWindSpeedUnits(units));
      updateViews.setTextViewText(R.id.precip_probability, weather.currently.precipProbability + "%");

      // Only the current icon is needed here, so the image is set whenever weather is present.
      updateViews.setImageViewResource(R.id.main_image,
          HelperMethods.getWeatherConditionImage(weather.currently.icon));
    }

    // Tints the wind and rain icons to match the text colour.
    updateViews.setInt(R.id.wind_image, "setColorFilter", foregroundColor);
    updateViews.setInt(R.id.rain_image, "setColorFilter", foregroundColor);

    updateViews.setTextColor(R.id.city_name, foregroundColor);
    updateViews.setTextColor(R.id.temperature, foregroundColor);
    updateViews.setTextColor(R.id.wind_speed, foregroundColor);
    updateViews.setTextColor(R.id.precip_probability, foregroundColor);

    // Request code 0 and flags 0 on the same intent give one shared PendingIntent that opens
    // MainActivity when the background is tapped.
    Intent intent = new Intent(context, MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,  intent, 0);
    updateViews.setOnClickPendingIntent(R.id.background, pendingIntent);

    mgr.updateAppWidget(appWidgetId, updateViews);
  }
}
