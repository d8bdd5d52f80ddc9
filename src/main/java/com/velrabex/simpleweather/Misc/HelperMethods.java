/*
 * Stateless static helpers for the weather screens. They pick unit labels from a temperature-unit
 * code and format Unix-second timestamps in a named time zone. They read the last network location
 * and reverse-geocode it to a city name, and map condition icon strings to drawable resources.
 * Each date method creates its own SimpleDateFormat per call, so nothing is shared between calls.
 */
package com.velrabex.simpleweather.Misc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.velrabex.simpleweather.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HelperMethods {

    /**
     * Only "c" and "uk" give "km", and every other code gives "mi". A null code throws
     * NullPointerException.
     */
    public static String getDistanceUnits(String temperatureUnit) {

        if(temperatureUnit.equals("c") || temperatureUnit.equals("uk")) return "km";
        else return "mi";

    }

    public static String getWindSpeedUnits(String temperatureUnit) {

        // Only "c" gives "km/h", so "uk" gets "mph" here even though its distances are in km.
        return temperatureUnit.equals("c") ? "km/h" : "mph";

    }

    public static String getTime(int time, String timezone, String timeFormat) {

        // The time is in seconds. Casting to long before multiplying avoids int overflow, since
        // 1,600,000,000 * 1000 exceeds the int range.
        Date date = new Date((long)time * 1000);
        SimpleDateFormat sdf;

        // Only "12" selects 12-hour output with the locale's am/pm marker, and any other value
        // gives 24-hour output. For example, time 0 in "UTC" gives "12:00" plus the marker, or
        // "00:00".
        if(timeFormat.equals("12")) {

            sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            // TimeZone.getTimeZone falls back to GMT for an unrecognized id instead of failing.
            sdf.setTimeZone(TimeZone.getTimeZone(timezone));

            return sdf.format(date);

        } else {

            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone(timezone));

            return sdf.format(date);

        }
    }

    public static String getDayOfWeek(int time, String timezone) {

        // "EEEE" gives the full day name in the device locale, evaluated in the given zone rather
        // than the device zone.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        dayFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        Date date = new Date((long)time*1000);

        return dayFormat.format(date);

    }

    /**
     * Consults only the network provider. The result is null when that provider is disabled, two
     * nulls when it is enabled but has no last fix, and otherwise latitude then longitude as
     * strings.
     */
    public static String[] getCurrentLocation(Context mContext) {

        LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); //network location enabled
        String[] locationArray = null;
        if (networkEnabled) {
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            locationArray = new String[2];
            if (location != null) {
                locationArray[0] = String.valueOf(location.getLatitude());
                locationArray[1] = String.valueOf(location.getLongitude());
            }
        }

        return locationArray;

    }


    public static int getWeatherConditionImage(String icon) {

        // Needed because a switch on a null String throws NullPointerException.
        if(icon == null) return R.drawable.partly_cloudy;
        switch(icon) {

            case "rain":
                return R.drawable.rain;

            case "clear-day":
                return R.drawable.clear;

            case "clear-night":
                return R.drawable.clear_night;
            case "snow":
                return R.drawable.snow;

            case "sleet":
                return R.drawable.sleet;

            case "wind":
                return R.drawable.windy;

            case "fog":
                return R.drawable.fog;

            case "cloudy":
                return R.drawable.cloudy;

            case "partly-cloudy-night":
                return R.drawable.partly_cloudy_night;

            // "partly-cloudy-day" falls through to default, so it and any unrecognized icon share
            // partly_cloudy.
            case "partly-cloudy-day":
                default: return R.drawable.partly_cloudy;

        }

    }

    /**
     * At night every icon gives the dark background. During the day there is no null check, so a
     * null icon reaches the switch and throws.
     */
    public static int getWeatherConditionBackgroundImage(String icon) {

        if(!isNight()) {

            switch (icon) {

                case "clear-day":
                case "partly-cloudy-day":
                // Default sits with the bright cases, so unknown icons get the bright background
                // by day.
                default:
                    return R.drawable.simpleweather_bright;

                case "cloudy":
                case "fog":
                case "wind":
                case "rain":
                    return R.drawable.simpleweather_dim;

                case "sleet":
                case "snow":
                    return R.drawable.simpleweather_cold;

                case "clear-night":
                case "partly-cloudy-night":
                    return R.drawable.simpleweather_dark;

            }

        }

        return R.drawable.simpleweather_dark;

    }

    /**
     * Uses the device's clock and default zone, not the city's zone. Night is hours 0–5 and 19–23,
     * so 18:45 is day and 19:00 is night.
     */
    public static boolean isNight() {

        SimpleDateFormat formatter = new SimpleDateFormat("HH", Locale.getDefault());
        String formattedDate = formatter.format(new Date());
        int realHours = Integer.parseInt(formattedDate);
        return realHours < 6 || realHours > 18;

    }

    /**
     * Returns the "NO_ADDRESS" sentinel when there are no results, no locality, or an IOException.
     * Geocoder performs a blocking lookup.
     */
    public static String getCityName(double latitude, double longitude, Context mContext) {

        String cityName = "NO_ADDRESS";

        try {

            Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0)  {

                cityName = addresses.get(0).getLocality();
                if(cityName == null) cityName = "NO_ADDRESS";

            }

        } catch(IOException e) {
            e.printStackTrace();
        }

        return cityName;

    }

    /**
     * Returns four abbreviated day names starting now, each 24 hours apart, in the given zone. The
     * 86400L literal keeps the arithmetic in long.
     */
    public static String[] getDaysOfWeek(String timezone) {

        long startTime = System.currentTimeMillis();
        String[] days = new String[4];
        SimpleDateFormat dayFormat = new SimpleDateFormat("E", Locale.getDefault());
        dayFormat.setTimeZone(TimeZone.getTimeZone(timezone));

        for (int i = 0; i < 4; i++) {

            Date date = new Date(startTime + i * 86400L * 1000);
            days[i] = dayFormat.format(date);

        }

        return days;

    }

    public static boolean isDebuggingEnabled(Context mContext) {
        // True when the app was built with the debuggable flag set.
        return 0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

}
