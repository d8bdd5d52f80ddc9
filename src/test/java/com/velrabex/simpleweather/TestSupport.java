package com.velrabex.simpleweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Objects.City;
import com.velrabex.simpleweather.Objects.Weather;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.StandIns;

/**
 * Shared test steps: the stand-in servers, a location fix, and waiting for the app's threads.
 */
public class TestSupport {

    public static void startServers() throws Exception {
        StandIns.start();
    }

    /**
     * The stand-ins, a location fix in Helsinki, one saved city (Madrid) and the tutorial already
     * seen: the state most screens are tried in.
     */
    public static City startWithCity(Context context) throws Exception {
        startServers();
        setLocation(context, 60.17, 24.94);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Config.PREF_TUTORIAL, true).commit();
        City madrid = new City(0, "766273", "Madrid", "Spain", "Madrid", "40.4203", "-3.70577");
        SimpleWeatherApp.cityDatabaseHandler.addCity(madrid);
        return madrid;
    }

    /**
     * A place where the stand-in forecast has a hard frost in the coming two days: near the pole
     * that has winter now.
     */
    public static double frostLatitude() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        return month >= Calendar.APRIL && month <= Calendar.SEPTEMBER ? -89 : 89;
    }

    public static Weather cachedWeather(int WOEID) {
        return SimpleWeatherApp.weatherDatabaseHandler.getWeather(WOEID);
    }

    public static void setLocation(Context context, double latitude, double longitude) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds, for at most 15 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            // the app's delayed posts run as the looper's clock moves on with real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
