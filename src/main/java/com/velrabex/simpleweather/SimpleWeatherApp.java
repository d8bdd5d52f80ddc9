/*
 * Sets up process-wide services when the application starts and exposes them through static
 * fields: crash reporting, push configuration, the Volley request queue, the two database handlers
 * and the weather transactions hub. Once these exist, it sends NOTIFICATION_CHECK to
 * OngoingNotificationReceiver, which uses the static hub, and registers a per-minute listener that
 * forwards a widget update broadcast.
 */
package com.velrabex.simpleweather;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.batch.android.Batch;
import com.batch.android.Config;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.velrabex.simpleweather.Clients.CityDatabaseHandler;
import com.velrabex.simpleweather.Clients.WeatherDatabaseHandler;
import com.velrabex.simpleweather.Clients.WeatherTransactionsHub;

import io.fabric.sdk.android.Fabric;

public class SimpleWeatherApp extends Application{

    /**
     * Static handles assigned in onCreate; other classes such as OngoingNotificationReceiver read
     * them, so they are null until the application object has been created.
     */
    public static RequestQueue requestQueue;
    public static Context context;
    public static WeatherDatabaseHandler weatherDatabaseHandler;
    private static final String PROPERTY_ID = "UA-00000000-0";
    public static CityDatabaseHandler cityDatabaseHandler;
    public static WeatherTransactionsHub transactionsHub;

    @Override
    public void onCreate() {

        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Batch.setConfig(new Config(getResources().getString(R.string.batch_api_key)));
        SimpleWeatherApp.context = this;
        SimpleWeatherApp.requestQueue = Volley.newRequestQueue(this);
        SimpleWeatherApp.weatherDatabaseHandler = new WeatherDatabaseHandler(this);
        SimpleWeatherApp.cityDatabaseHandler = new CityDatabaseHandler(this);
        SimpleWeatherApp.transactionsHub = new WeatherTransactionsHub(this);
        // Sent only after transactionsHub is assigned, because the receiver calls it when the
        // notification is enabled; the NOTIFICATION_CHECK action keeps a disabled notification's
        // state from being cleared.
        Intent i = new Intent(this, OngoingNotificationReceiver.class);
        i.setAction("NOTIFICATION_CHECK");
        sendBroadcast(i);
        // Refresh the clock widget every minute
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sendBroadcast(new Intent("com.velrabex.simpleweather.WeatherWidgetProvider_4_2_Clock.WIDGET_UPDATE"));
            }
        }, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Builds a new Tracker on each call, with verbose analytics logging and advertising ID
     * collection turned on; synchronized so concurrent callers run this setup one at a time.
     */
    synchronized public Tracker getTracker() {

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        Tracker t = analytics.newTracker(PROPERTY_ID);
        t.enableAdvertisingIdCollection(true);
        return t;
    }
}
