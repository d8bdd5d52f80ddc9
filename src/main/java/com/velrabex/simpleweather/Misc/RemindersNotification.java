/*
 * Holds one forecast entry's timestamp, summary, title and time zone, and schedules or cancels a
 * wake-up alarm for it. The alarm broadcasts to the given receiver class at the timestamp plus a
 * user-chosen number of hours. The timestamp doubles as the PendingIntent request code. A cancel
 * therefore matches only the alarm created with the same timestamp and class.
 */
package com.velrabex.simpleweather.Misc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RemindersNotification  {

    private int time;
    private String summary;
    private String title;
    private String timezone;

    public RemindersNotification(int timestamp, String summary, String title, String timezone) {
        this.time = timestamp;
        this.summary = summary;
        this.title = title;
        this.timezone = timezone;
    }

    /**
     * Maps the pref values "5" through "9" to that many hours in seconds. A missing or other value
     * gives 7 hours, which is 25,200 seconds.
     */
    private static int getTimeOffset(Context mContext) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String reminderTimeString = pref.getString("pref_reminder_time", "7");
        int reminderOffset;

        switch(reminderTimeString) {

            case "5":
                reminderOffset = 60*60*5;
                break;

            case "6":
                reminderOffset = 60*60*6;
                break;

            case "7":
                reminderOffset = 60*60*7;
                break;

            case "8":
                reminderOffset = 60*60*8;
                break;

            case "9":
                reminderOffset = 60*60*9;
                break;
            default:
                    reminderOffset = 60*60*7;
        }

        return reminderOffset;

    }

    public void sendNotification(Context mContext, Class<?> mClass, boolean cancelNotification) {

        Intent intent;
        PendingIntent sender;
        AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

        // PendingIntent matching ignores extras, so the bundle built here does not affect which
        // alarm is cancelled. Only the class and request code matter.
        if(cancelNotification) {

            Bundle bundle = new Bundle();
            bundle.putInt("time", this.time);
            intent = new Intent(mContext, mClass);
            intent.putExtra("BUNDLE", bundle);
            sender = PendingIntent.getBroadcast(mContext, this.time, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(sender);

        } else {

            Bundle bundle = new Bundle();
            bundle.putString("summary", this.summary);
            bundle.putInt("time", this.time);
            bundle.putString("TITLE", this.title);
            // Seconds plus the offset, then converted to milliseconds with long math. For example,
            // 1,700,000,000 + 25,200 fires 7 hours after the timestamp.
            Date date = new Date(((long)this.time + getTimeOffset(mContext))*1000);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Setting the zone after setTime keeps the same instant, so getTimeInMillis still
            // equals the date's milliseconds.
            calendar.setTimeZone(TimeZone.getTimeZone(this.timezone));
            intent = new Intent(mContext, mClass);
            intent.putExtra("BUNDLE", bundle);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
            // request code instead of creating a second one.
            sender = PendingIntent.getBroadcast(mContext, this.time, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // setExact exists from API 19 onward. Before that level, set was already exact.
            if(Build.VERSION.SDK_INT < 19) {

                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

            } else {

                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

            }

        }

    }

}
