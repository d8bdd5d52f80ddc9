/*
 * Keeps an ongoing weather notification for one saved location up to date, driven by broadcasts
 * from app start, from boot and from its own alarms. onReceive reads the preferences. While the
 * feature is enabled it re-arms a two-hour alarm and asks the shared transactions hub for weather.
 * On success it fills the two RemoteViews and posts them; on a null result or an error it sets a
 * fifteen-minute retry alarm instead. The location id is stored in a field before any alarm call,
 * because it is the notification id and the request code of every PendingIntent here, so
 * scheduling, retrying and cancelling all address the same alarm.
 */
package com.velrabex.simpleweather;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.velrabex.simpleweather.Activities.MainActivity;
import com.velrabex.simpleweather.Clients.WeatherTransactionsHub;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Misc.HelperMethods;
import com.velrabex.simpleweather.Objects.Weather;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OngoingNotificationReceiver extends BroadcastReceiver{

    /**
     * Location id read on every broadcast, -1 when the preference is unset; it must be assigned
     * before scheduleUpdateAlarm or cancelUpdateAlarm run, since both build their PendingIntent
     * from it.
     */
    private int WOEID;
    /**
     * Set at the start of each onReceive; addDataToBigView and the alarm helpers read these
     * fields, so they only work after that assignment.
     */
    private SharedPreferences sharedPreferences;
    private AlarmManager alarmManager;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Boot and app-start checks must not tear down a disabled notification's state
        boolean doNothing = false;
        // Alarm broadcasts built in this class carry no action, so they pass this null check with
        // doNothing left false and count as normal updates.
        if(intent.getAction()!=null){
            doNothing = (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals("NOTIFICATION_CHECK"));
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        WOEID = sharedPreferences.getInt(Config.PREF_ONGOING_NOTIF_WOEID, -1);
        boolean notificationEnabled = sharedPreferences.getBoolean(Config.PREF_ONGOING_NOTIF_ENABLED, false);
        final boolean lowPriority = sharedPreferences.getBoolean("pref_key_notification_low_priority", true);

        if (notificationEnabled) {

            // Re-arming before the request keeps updates going whatever the callback does; the
            // retries below use an equal PendingIntent, and AlarmManager replaces an alarm set
            // with an equal PendingIntent, so a failure turns the two-hour update into a
            // fifteen-minute one rather than adding a second alarm.
            scheduleUpdateAlarm(context);
            SimpleWeatherApp.transactionsHub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
                @Override
                public void onTransactionSuccess(Weather weather) {

                    // A successful transaction can still deliver null; that case is handled like
                    // an error and retried.
                    if (weather != null) {

                        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notification_normal);
                        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notification_big);
                        addDataToSmallView(smallView, weather);
                        addDataToBigView(bigView, weather);
                        Notification.Builder builder = new Notification.Builder(context);
                        if(!lowPriority){
                            builder.setPriority(Notification.PRIORITY_MIN);
                            builder.setSmallIcon(R.drawable.ic_stat_wb_sunny);
                        }else{
                            builder.setPriority(Notification.PRIORITY_LOW);
                            builder.setSmallIcon(getTemperatureIcon(context, weather.currently.temperature));
                        }
                        Intent notificationIntent = new Intent(context, MainActivity.class);
                        // Request code 0 with FLAG_UPDATE_CURRENT means every post reuses one
                        // PendingIntent that opens MainActivity.
                        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(intent);
                        Notification notification = builder.setContent(smallView)
                                .setOngoing(true).build();
                        // The expanded layout is assigned on the built notification because the
                        // builder here only sets the collapsed content.
                        notification.bigContentView = bigView;
                        // Posting with the same id replaces the previous notification for this
                        // location instead of adding another one.
                        notificationManager.notify(WOEID, notification);
                    } else{

                        // Retry in 15 minutes
                        Intent intent2 = new Intent(context, OngoingNotificationReceiver.class);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, WOEID, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                        // RTC_WAKEUP wakes the device at that wall-clock time; 15 * 60 * 1000 =
                        // 900,000 ms.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15 * 60 * 1000, pendingIntent);
                    }
                }

                @Override
                public void onTransactionError() {

                    // Retry in 15 minutes
                    Intent intent2 = new Intent(context, OngoingNotificationReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, WOEID, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15 * 60 * 1000, pendingIntent);
                }
            });

        } else {

            if (!doNothing) {

                // Cancelling uses the id currently stored in preferences, so it only removes the
                // notification if that id still names the location being shown.
                notificationManager.cancel(WOEID);
                cancelUpdateAlarm(context);
            }
        }
    }

    /**
     * Formats a Unix time in seconds as an hour label in the forecast's time zone; "12" selects "h
     * a" (e.g. "3 PM") and any other value selects the 24-hour "H" (e.g. "15"). The long cast
     * happens before multiplying: 1,500,000,000 s * 1000 would overflow an int but gives
     * 1,500,000,000,000 ms as a long. An unknown zone ID makes TimeZone.getTimeZone fall back to
     * GMT.
     */
    private static String getTime(int time, String timezone, String timeFormat){

        Date currentTime = new Date((long)time * 1000);

        SimpleDateFormat outputDateFormat;

        if(timeFormat.equals("12")) {
            outputDateFormat = new SimpleDateFormat("h a", Locale.getDefault());
            outputDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
            return outputDateFormat.format(currentTime);
        } else {
            outputDateFormat = new SimpleDateFormat("H", Locale.getDefault());
            outputDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
            return outputDateFormat.format(currentTime);
        }
    }

    /**
     * Fills the collapsed layout from the current conditions; the temperature is shown as a number
     * and degree sign with no unit letter.
     */
    private void addDataToSmallView(RemoteViews smallView, Weather weather){

        smallView.setImageViewResource(R.id.main_image, HelperMethods.getWeatherConditionImage(weather.currently.icon));
        smallView.setTextViewText(R.id.city_name, weather.cityName);
        smallView.setTextViewText(R.id.summary, weather.currently.summary);
        smallView.setTextViewText(R.id.temperature, weather.currently.temperature + "°");
    }

    private void addDataToBigView(RemoteViews bigView, Weather weather){

        String timeFormat = sharedPreferences.getString(Config.PREF_TIME_FORMAT, "12");
        bigView.setTextViewText(R.id.summary, weather.hourly.summary);
        // The wind unit is derived from the temperature unit preference, which defaults to "c".
        bigView.setTextViewText(R.id.wind_speed, weather.currently.windSpeed+" "+HelperMethods.getWindSpeedUnits(sharedPreferences.getString(Config.PREF_TEMP_UNIT, "c")));
        bigView.setTextViewText(R.id.precip_probability, weather.currently.precipProbability+"%");
        bigView.setTextViewText(R.id.feels_like, weather.currently.apparentTemperature+"°");

        // Uses hourly entries 2, 5, 8, 11 and 14, i.e. every third hour. The size > 14 test
        // guarantees that index 14 exists; with fewer entries the five hour slots are left unset.
        if (weather.hourly.hourlyDataList != null && !weather.hourly.hourlyDataList.isEmpty() && weather.hourly.hourlyDataList.size() > 14) {

            bigView.setTextViewText(R.id.hour1, getTime(weather.hourly.hourlyDataList.get(2).time, weather.timezone, timeFormat));
            bigView.setTextViewText(R.id.hour2, getTime(weather.hourly.hourlyDataList.get(5).time, weather.timezone, timeFormat));
            bigView.setTextViewText(R.id.hour3, getTime(weather.hourly.hourlyDataList.get(8).time, weather.timezone, timeFormat));
            bigView.setTextViewText(R.id.hour4, getTime(weather.hourly.hourlyDataList.get(11).time, weather.timezone, timeFormat));
            bigView.setTextViewText(R.id.hour5, getTime(weather.hourly.hourlyDataList.get(14).time, weather.timezone, timeFormat));

            bigView.setImageViewResource(R.id.hour_image_1, HelperMethods.getWeatherConditionImage(weather.hourly.hourlyDataList.get(2).icon));
            bigView.setImageViewResource(R.id.hour_image_2, HelperMethods.getWeatherConditionImage(weather.hourly.hourlyDataList.get(5).icon));
            bigView.setImageViewResource(R.id.hour_image_3, HelperMethods.getWeatherConditionImage(weather.hourly.hourlyDataList.get(8).icon));
            bigView.setImageViewResource(R.id.hour_image_4, HelperMethods.getWeatherConditionImage(weather.hourly.hourlyDataList.get(11).icon));
            bigView.setImageViewResource(R.id.hour_image_5, HelperMethods.getWeatherConditionImage(weather.hourly.hourlyDataList.get(14).icon));

            bigView.setTextViewText(R.id.hour_temp_1, weather.hourly.hourlyDataList.get(2).temperature + "°");
            bigView.setTextViewText(R.id.hour_temp_2, weather.hourly.hourlyDataList.get(5).temperature + "°");
            bigView.setTextViewText(R.id.hour_temp_3, weather.hourly.hourlyDataList.get(8).temperature + "°");
            bigView.setTextViewText(R.id.hour_temp_4, weather.hourly.hourlyDataList.get(11).temperature + "°");
            bigView.setTextViewText(R.id.hour_temp_5, weather.hourly.hourlyDataList.get(14).temperature + "°");
        }
    }

    /**
     * Fires this receiver again two hours from now (2 * 60 * 60 * 1000 = 7,200,000 ms), with no
     * action on the intent.
     */
    private void scheduleUpdateAlarm(final Context context){

        Intent intent = new Intent(context, OngoingNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, WOEID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2 * 60 * 60 * 1000, pendingIntent);
    }

    /**
     * Builds the same intent and request code as scheduleUpdateAlarm, so this cancel matches that
     * alarm and any pending retry.
     */
    private void cancelUpdateAlarm(final Context context){

        Intent intent = new Intent(context, OngoingNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, WOEID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    // Looks up the status bar icon drawable for the given temperature by name
    private int getTemperatureIcon(Context context, int temperature){

        // Negative values map to names such as notif_temp_neg_5 for -5 and the rest to names such
        // as notif_temp_12; getIdentifier returns 0 when no drawable has that name.
        if(temperature<0){
            return context.getResources().getIdentifier("notif_temp_neg_"+Math.abs(temperature), "drawable", context.getApplicationContext().getPackageName());
        }else{
            return context.getResources().getIdentifier("notif_temp_"+temperature, "drawable", context.getApplicationContext().getPackageName());
        }
    }
}
