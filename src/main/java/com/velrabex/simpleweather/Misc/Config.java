/*
 * Shared constants only, with no logic. The pref keys name SharedPreferences entries, and the
 * remaining strings name weather data fields. The values "summary" and "time" are the same strings
 * that RemindersNotification uses as literal Bundle keys.
 */
package com.velrabex.simpleweather.Misc;

public class Config {

    /**
     * Keys for SharedPreferences entries. Changing a value makes previously saved settings under
     * the old key unreachable.
     */
    public static final String KEY_SELECTED_CITY = "selectedCity";
    public static final String PREF_TEMP_UNIT = "pref_temp_unit";
    public static final String PREF_TIME_FORMAT = "pref_time_format";
    public static final String PREF_ONGOING_NOTIF_ENABLED = "ongoing_notification_enabled";
    public static final String PREF_ONGOING_NOTIF_WOEID = "ongoing_notifification_WOEID";
    public static final String PREF_TUTORIAL = "pref_key_tutorial";

    public static final int MAX_CITY_RESULT = 10;

    /**
     * Field-name strings for weather data entries. They must match the incoming data exactly,
     * including case, for lookups to find values.
     */
    public static final String SUMMARY = "summary";
    public static final String TIME = "time";
    public static final String ICON = "icon";
    public static final String SUNRISE_TIME = "sunriseTime";
    public static final String SUNSET_TIME = "sunsetTime";
    public static final String MOON_PHASE = "moonPhase";
    public static final String PRECIPITATION_PROBABILITY = "precipProbability";
    public static final String PRECIPITATION_INTENSITY = "precipIntensity";
    public static final String PRECIPITATION_TYPE = "precipType";
    public static final String TEMPERATURE_MIN = "temperatureMin";
    public static final String TEMPERATURE_MAX = "temperatureMax";
    public static final String DEW_POINT = "dewPoint";
    public static final String WIND_SPEED = "windSpeed";
    public static final String WIND_BEARING = "windBearing";
    public static final String CLOUD_COVER = "cloudCover";
    public static final String HUMIDITY = "humidity";
    public static final String PRESSURE = "pressure";
    public static final String VISIBILITY = "visibility";
    public static final String OZONE = "ozone";
    public static final String TIMEZONE = "timezone";

    /**
     * A compile-time constant, so its value is inlined into every class that reads it. Those
     * classes must be recompiled after changing it.
     */
    public static final boolean DEBUG = false;

}
