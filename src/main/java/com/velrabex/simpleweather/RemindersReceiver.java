/*
 * Posts a reminder notification from a broadcast whose "BUNDLE" extra carries its title, summary
 * and an int time; sound and vibration follow two preferences that default to on.
 */
package com.velrabex.simpleweather;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.velrabex.simpleweather.Activities.MainActivity;

public class RemindersReceiver extends BroadcastReceiver{

    private String summary;
    private String title;
    private Bundle bundle;
    /**
     * Vibrate pattern in off/on pairs: wait 50 ms, vibrate 50, pause 250, vibrate 50.
     */
    private long vibrationPattern[] = {50, 50, 250, 50};
    private PendingIntent pendingIntent;
    private int time;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The intent must carry a Bundle under "BUNDLE"; a missing string key yields null text,
        // and a missing "time" yields 0.
        bundle = intent.getBundleExtra("BUNDLE");
        summary = bundle.getString("summary");
        title = bundle.getString("TITLE");
        time = bundle.getInt("time");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_wb_sunny)
                .setTicker(summary)
                .setContentTitle(title)
                .setContentText(summary);
        if(sharedPreferences.getBoolean("pref_key_reminder_notification_sound",true)){
            builder.setSound(alarmSound);
        }
        if(sharedPreferences.getBoolean("pref_key_reminder_vibrate", true)){
            builder.setVibrate(vibrationPattern);
        }
        Intent resultIntent = new Intent(context,MainActivity.class);
        // time serves as both the PendingIntent request code and the notification id. Reminders
        // with distinct times therefore show separately, and one with a repeated time replaces the
        // earlier notification.
        pendingIntent = PendingIntent.getActivity(context, time, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(time, builder.build());
    }
}
