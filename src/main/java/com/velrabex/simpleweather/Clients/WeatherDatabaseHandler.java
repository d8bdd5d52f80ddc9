/*
 * Stores one Weather object per woeid in a local SQLite file and rebuilds it later for offline
 * use. addWeather first removes whatever was stored for that woeid. It then writes an info row, a
 * currently row, and one row for each daily entry, hourly entry and alert. getWeather reads the
 * same tables back and rebuilds the object by column position, so the create statements, inserts
 * and reads must stay in step. getLastUpdated, getUnits and alreadyExists look only at the info
 * table, deleteWeather clears all five tables, and all five are dropped and recreated when the
 * version number rises.
 */
package com.velrabex.simpleweather.Clients;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrabex.simpleweather.Objects.Weather;

/**
 * Handles the offline storage of weather data. A weather object is spread over an info, currently, hourly, daily and alerts table, all keyed by woeid.
 */
public class WeatherDatabaseHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "weatherStorage";


    // Table Names
    private static final String TABLE_INFO = "infoTable";
    /**
     * None of the five tables declares a primary key or unique constraint, so SQLite itself allows
     * several rows with the same woeid. Only the delete-before-insert in addWeather keeps each
     * woeid to one info row and one currently row.
     */
    private static final String TABLE_CURRENTLY = "currentlyTable";
    private static final String TABLE_HOURLY = "hourlyTable";
    private static final String TABLE_DAILY = "dailyTable";
    private static final String TABLE_ALERTS = "alertsTable";


    // Table 1 (Info Table) Columns
    private static final String KEY_WOEID = "woeid";
    /**
     * getWeather reads the info columns back by position, woeid at 0 through hourlyIcon at 10, so
     * their order in CREATE_INFO_TABLE must not change unless those indices change too.
     * lastUpdated at index 2 is read only by name, through getLastUpdated.
     */
    private static final String KEY_CITY_NAME = "cityName";
    private static final String KEY_LAST_UPDATED = "lastUpdated";
    private static final String KEY_UNITS = "units";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_TIMEZONE = "timezone";
    private static final String KEY_DAILY_SUMMARY = "dailySummary";
    private static final String KEY_DAILY_ICON = "dailyIcon";
    private static final String KEY_HOURLY_SUMMARY = "hourlySummary";
    private static final String KEY_HOURLY_ICON = "hourlyIcon";
    // Table 2 (Currently Table) Columns, also used by the hourly table
    private static final String KEY_TIME = "time";
    /**
     * The hourly and daily tables reuse most of these names, and the alerts table reuses time.
     * Renaming one changes that column in every table that uses it.
     */
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_ICON = "icon";
    /**
     * nearestStormDistance and nearestStormBearing exist only in the currently table. addWeather
     * never fills them, so they hold NULL, and getWeather skips their indices 4 and 5.
     */
    private static final String KEY_NEAREST_STORM_DISTANCE = "nearestStormDistance";
    private static final String KEY_NEAREST_STORM_BEARING = "nearestStormBearing";
    private static final String KEY_PRECIP_INTENSITY = "precipIntensity";
    private static final String KEY_PRECIP_PROBABILITY = "precipProbability";
    private static final String KEY_PRECIP_TYPE = "precipType";
    private static final String KEY_TEMPERATURE = "temperature";
    private static final String KEY_APPARENT_TEMPERATURE = "apparentTemperature";
    private static final String KEY_DEW_POINT = "dewPoint";
    private static final String KEY_WIND_SPEED = "windSpeed";
    private static final String KEY_WIND_BEARING = "windBearing";
    private static final String KEY_CLOUD_COVER = "cloudCover";
    private static final String KEY_HUMIDITY = "humidity";
    private static final String KEY_PRESSURE = "pressure";
    private static final String KEY_VISIBILITY = "visibility";
    private static final String KEY_OZONE = "ozone";
    // Table 4 (Daily Table) Columns
    private static final String KEY_SUNRISE = "sunrise";
    /**
     * The daily layout runs from woeid at 0 to ozone at 28. getWeather skips the columns
     * addWeather never fills: precipIntensityMaxTime at 9, precipAccumulation at 12,
     * temperatureMinTime at 14, temperatureMaxTime at 16, and the four apparent temperature
     * columns at 17 to 20.
     */
    private static final String KEY_SUNSET = "sunset";
    private static final String KEY_MOON_PHASE = "moonphase";
    private static final String KEY_PRECIP_INTENSITY_MAX = "precipIntensityMax";
    private static final String KEY_PRECIP_INTENSITY_MAX_TIME = "precipIntensityMaxTime";
    private static final String KEY_PRECIP_ACCUMULATION = "precipAccumulation";
    private static final String KEY_TEMPERATURE_MIN = "temperatureMin";
    private static final String KEY_TEMPERATURE_MIN_TIME = "temperatureMinTime";
    private static final String KEY_TEMPERATURE_MAX = "temperatureMax";
    private static final String KEY_TEMPERATURE_MAX_TIME = "temperatureMaxTime";
    private static final String KEY_APPARENT_TEMPERATURE_MIN = "apparentTemperatureMin";
    private static final String KEY_APPARENT_TEMPERATURE_MIN_TIME = "apparentTemperatureMinTime";
    private static final String KEY_APPARENT_TEMPERATURE_MAX = "apparentTemperatureMax";
    private static final String KEY_APPARENT_TEMPERATURE_MAX_TIME = "apparentTemperatureMaxTime";
    // Table 5 (Alerts Table) Columns
    private static final String KEY_TITLE = "title";
    /**
     * Alert rows are laid out as woeid 0, title 1, time 2, expires 3, description 4 and url 5, and
     * getWeather reads exactly those positions.
     */
    private static final String KEY_EXPIRES = "expires";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_URL = "url";

    // Table Create Statements
    // Info table create statement
    private static final String CREATE_INFO_TABLE = "CREATE TABLE " + TABLE_INFO
            + "(" + KEY_WOEID + " INTEGER," + KEY_CITY_NAME + " TEXT," + KEY_LAST_UPDATED + " INTEGER,"
            + KEY_UNITS + " TEXT," + KEY_LATITUDE + " REAL," + KEY_LONGITUDE + " REAL,"
            + KEY_TIMEZONE + " TEXT," + KEY_DAILY_SUMMARY + " TEXT," + KEY_DAILY_ICON + " TEXT,"
            + KEY_HOURLY_SUMMARY + " TEXT," + KEY_HOURLY_ICON + " TEXT" + ")";

    // Currently table create statement
    private static final String CREATE_CURRENTLY_TABLE = "CREATE TABLE " + TABLE_CURRENTLY
            + "(" + KEY_WOEID + " INTEGER," + KEY_TIME + " INTEGER," + KEY_SUMMARY + " TEXT,"
            + KEY_ICON + " TEXT," + KEY_NEAREST_STORM_DISTANCE + " INTEGER," + KEY_NEAREST_STORM_BEARING + " INTEGER,"
            + KEY_PRECIP_INTENSITY + " REAL," + KEY_PRECIP_PROBABILITY + " INTEGER," + KEY_PRECIP_TYPE + " TEXT,"
            + KEY_TEMPERATURE + " INTEGER," + KEY_APPARENT_TEMPERATURE + " INTEGER," + KEY_DEW_POINT + " REAL,"
            + KEY_WIND_SPEED + " INTEGER," + KEY_WIND_BEARING + " INTEGER," + KEY_CLOUD_COVER + " INTEGER,"
            + KEY_HUMIDITY + " INTEGER," + KEY_PRESSURE + " REAL," + KEY_VISIBILITY + " INTEGER,"
            + KEY_OZONE + " REAL" + ")";

    // Hourly table create statement
    private static final String CREATE_HOURLY_TABLE = "CREATE TABLE " + TABLE_HOURLY
            + "(" + KEY_WOEID + " INTEGER," + KEY_TIME + " INTEGER," + KEY_SUMMARY + " TEXT,"
            + KEY_ICON + " TEXT," + KEY_PRECIP_INTENSITY + " REAL," + KEY_PRECIP_PROBABILITY + " INTEGER,"
            + KEY_PRECIP_TYPE + " TEXT," + KEY_TEMPERATURE + " INTEGER," + KEY_APPARENT_TEMPERATURE + " INTEGER,"
            + KEY_DEW_POINT + " REAL," + KEY_WIND_SPEED + " INTEGER," + KEY_WIND_BEARING + " INTEGER,"
            + KEY_CLOUD_COVER + " INTEGER," + KEY_HUMIDITY + " INTEGER," + KEY_PRESSURE + " REAL,"
            + KEY_VISIBILITY + " INTEGER," + KEY_OZONE + " REAL" + ")";

    // Daily table create statement
    private static final String CREATE_DAILY_TABLE = "CREATE TABLE " + TABLE_DAILY
            + "(" + KEY_WOEID + " INTEGER," + KEY_TIME + " INTEGER," + KEY_SUMMARY + " TEXT,"
            + KEY_ICON + " TEXT," + KEY_SUNRISE + " INTEGER," + KEY_SUNSET + " INTEGER,"
            + KEY_MOON_PHASE + " INTEGER," + KEY_PRECIP_INTENSITY + " REAL," + KEY_PRECIP_INTENSITY_MAX + " REAL,"
            + KEY_PRECIP_INTENSITY_MAX_TIME + " INTEGER," + KEY_PRECIP_PROBABILITY + " INTEGER," + KEY_PRECIP_TYPE + " TEXT,"
            + KEY_PRECIP_ACCUMULATION + " REAL," + KEY_TEMPERATURE_MIN + " INTEGER," + KEY_TEMPERATURE_MIN_TIME + " INTEGER,"
            + KEY_TEMPERATURE_MAX + " INTEGER," + KEY_TEMPERATURE_MAX_TIME + " INTEGER," + KEY_APPARENT_TEMPERATURE_MIN + " INTEGER,"
            + KEY_APPARENT_TEMPERATURE_MIN_TIME + " INTEGER," + KEY_APPARENT_TEMPERATURE_MAX + " INTEGER," + KEY_APPARENT_TEMPERATURE_MAX_TIME + " INTEGER,"
            + KEY_DEW_POINT + " REAL," + KEY_WIND_SPEED + " INTEGER," + KEY_WIND_BEARING + " INTEGER,"
            + KEY_CLOUD_COVER + " INTEGER," + KEY_HUMIDITY + " INTEGER," + KEY_PRESSURE + " REAL,"
            + KEY_VISIBILITY + " INTEGER," + KEY_OZONE + " REAL" + ")";

    // Alerts table create statement
    private static final String CREATE_ALERTS_TABLE = "CREATE TABLE " + TABLE_ALERTS
            + "(" + KEY_WOEID + " INTEGER," + KEY_TITLE + " TEXT," + KEY_TIME + " INTEGER,"
            + KEY_EXPIRES + " INTEGER," + KEY_DESCRIPTION + " TEXT," + KEY_URL + " TEXT" + ")";

    /**
     * Constructs a new Database Handler
     *
     * @param context The Context in which to create the Handler
     */
    public WeatherDatabaseHandler(Context context) {
        // A null cursor factory gives the default cursors. The file named by DATABASE_NAME is
        // opened only on the first getReadableDatabase or getWritableDatabase call, which is also
        // when onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file does not yet exist. All five tables
     * are created empty, with no indices.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_INFO_TABLE);
        db.execSQL(CREATE_CURRENTLY_TABLE);
        db.execSQL(CREATE_HOURLY_TABLE);
        db.execSQL(CREATE_DAILY_TABLE);
        db.execSQL(CREATE_ALERTS_TABLE);
    }

    /**
     * Runs when DATABASE_VERSION is raised above the version stored in the file, for example from
     * 1 to 2. Every stored forecast is dropped rather than migrated, so getWeather returns null
     * for every woeid until addWeather runs again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENTLY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DAILY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOURLY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERTS);

        // create new tables
        onCreate(db);
    }

    /**
     * Method to add weather to the weather storage. Any weather already stored for the woeid is replaced.
     *
     * @param WOEID   The woeid associate with weather
     * @param weather The weather object to store
     */
    public void addWeather(int WOEID, Weather weather) {
        // Existence is judged from the info table alone. Deleting first clears every table for
        // this woeid, so daily, hourly and alert rows from an earlier save do not pile up beside
        // the new ones. The delete and the inserts form one transaction, so a reader on another
        // thread finds the old record or the new one, never a half-written one.
        this.getWritableDatabase().beginTransaction();
        if(alreadyExists(WOEID)) {
            deleteWeather(WOEID);
        }

        // SQLiteOpenHelper hands back the same open connection that began the transaction above,
        // so these inserts and the earlier delete all belong to it.
        SQLiteDatabase database = this.getWritableDatabase();

        // For info table
        ContentValues infoValues = new ContentValues();
        // weather.daily, weather.hourly, weather.currently and all three lists must be non-null,
        // because every field below is read from them directly.
        infoValues.put(KEY_WOEID, WOEID);
        infoValues.put(KEY_CITY_NAME, weather.cityName);
        // Stored as whole seconds: a clock reading of 1,700,000,000,123 ms becomes 1,700,000,000.
        // The int cast keeps the value exact only while the seconds stay at or below
        // 2,147,483,647.
        infoValues.put(KEY_LAST_UPDATED, (int) (System.currentTimeMillis() / 1000));
        infoValues.put(KEY_UNITS, weather.units);
        infoValues.put(KEY_LATITUDE, weather.latitude);
        infoValues.put(KEY_LONGITUDE, weather.longitude);
        infoValues.put(KEY_TIMEZONE, weather.timezone);
        // The daily and hourly summary and icon describe each block as a whole. They are stored
        // once in the info row, not in each daily or hourly row.
        infoValues.put(KEY_DAILY_SUMMARY, weather.daily.summary);
        infoValues.put(KEY_DAILY_ICON, weather.daily.icon);
        infoValues.put(KEY_HOURLY_SUMMARY, weather.hourly.summary);
        infoValues.put(KEY_HOURLY_ICON, weather.hourly.icon);
        // SQLiteDatabase.insert reports an error by returning -1 rather than throwing, and the
        // return value is not checked here or below.
        database.insert(TABLE_INFO, null, infoValues);

        // For currently table
        ContentValues currentlyValues = new ContentValues();
        currentlyValues.put(KEY_WOEID, WOEID);
        currentlyValues.put(KEY_TIME, weather.currently.time);
        currentlyValues.put(KEY_SUMMARY, weather.currently.summary);
        currentlyValues.put(KEY_ICON, weather.currently.icon);
        currentlyValues.put(KEY_PRECIP_INTENSITY, weather.currently.precipIntensity);
        currentlyValues.put(KEY_PRECIP_PROBABILITY, weather.currently.precipProbability);
        currentlyValues.put(KEY_PRECIP_TYPE, weather.currently.precipitationType);
        currentlyValues.put(KEY_TEMPERATURE, weather.currently.temperature);
        currentlyValues.put(KEY_APPARENT_TEMPERATURE, weather.currently.apparentTemperature);
        currentlyValues.put(KEY_DEW_POINT, weather.currently.dewPoint);
        currentlyValues.put(KEY_WIND_SPEED, weather.currently.windSpeed);
        currentlyValues.put(KEY_WIND_BEARING, weather.currently.windBearing);
        currentlyValues.put(KEY_CLOUD_COVER, weather.currently.cloudCover);
        currentlyValues.put(KEY_HUMIDITY, weather.currently.humidity);
        currentlyValues.put(KEY_PRESSURE, weather.currently.pressure);
        currentlyValues.put(KEY_VISIBILITY, weather.currently.visibility);
        currentlyValues.put(KEY_OZONE, weather.currently.ozone);
        // Only one currently row is written per woeid, and getWeather reads just the first row of
        // this table.
        database.insert(TABLE_CURRENTLY, null, currentlyValues);

        // For daily values
        for(Weather.DailyData data : weather.daily.dailyDataList) {
            // One row is written per entry in dailyDataList. An empty list writes no daily rows,
            // which getWeather then returns as an empty list. Only a subset of the daily columns
            // is filled; the rest stay NULL.
            ContentValues dailyValues = new ContentValues();
            dailyValues.put(KEY_WOEID, WOEID);
            dailyValues.put(KEY_TIME, data.time);
            dailyValues.put(KEY_SUMMARY, data.summary);
            dailyValues.put(KEY_ICON, data.icon);
            dailyValues.put(KEY_SUNRISE, data.sunriseTime);
            dailyValues.put(KEY_SUNSET, data.sunsetTime);
            dailyValues.put(KEY_MOON_PHASE, data.moonPhase);
            dailyValues.put(KEY_PRECIP_INTENSITY, data.precipitationIntensity);
            dailyValues.put(KEY_PRECIP_INTENSITY_MAX, data.precipitationIntensityMax);
            dailyValues.put(KEY_PRECIP_PROBABILITY, data.precipitationProbability);
            dailyValues.put(KEY_PRECIP_TYPE, data.precipitationType);
            dailyValues.put(KEY_TEMPERATURE_MIN, data.temperatureMin);
            dailyValues.put(KEY_TEMPERATURE_MAX, data.temperatureMax);
            dailyValues.put(KEY_DEW_POINT, data.dewPoint);
            dailyValues.put(KEY_WIND_SPEED, data.windSpeed);
            dailyValues.put(KEY_WIND_BEARING, data.windBearing);
            dailyValues.put(KEY_CLOUD_COVER, data.cloudCover);
            dailyValues.put(KEY_HUMIDITY, data.humidity);
            dailyValues.put(KEY_PRESSURE, data.pressure);
            dailyValues.put(KEY_VISIBILITY, data.visibility);
            dailyValues.put(KEY_OZONE, data.ozone);
            database.insert(TABLE_DAILY, null, dailyValues);
        }

        // For hourly values
        for(Weather.HourlyData data : weather.hourly.hourlyDataList) {
            // Same pattern for hourly entries. The hourly table has no storm columns, so after
            // icon its indices are two lower than those of the currently table.
            ContentValues hourlyValues = new ContentValues();
            hourlyValues.put(KEY_WOEID, WOEID);
            hourlyValues.put(KEY_TIME, data.time);
            hourlyValues.put(KEY_SUMMARY, data.summary);
            hourlyValues.put(KEY_ICON, data.icon);
            hourlyValues.put(KEY_PRECIP_INTENSITY, data.precipitationIntensity);
            hourlyValues.put(KEY_PRECIP_PROBABILITY, data.precipitationProbability);
            hourlyValues.put(KEY_PRECIP_TYPE, data.precipitationType);
            hourlyValues.put(KEY_TEMPERATURE, data.temperature);
            hourlyValues.put(KEY_APPARENT_TEMPERATURE, data.apparentTemperature);
            hourlyValues.put(KEY_DEW_POINT, data.dewPoint);
            hourlyValues.put(KEY_WIND_SPEED, data.windSpeed);
            hourlyValues.put(KEY_WIND_BEARING, data.windBearing);
            hourlyValues.put(KEY_CLOUD_COVER, data.cloudCover);
            hourlyValues.put(KEY_HUMIDITY, data.humidity);
            hourlyValues.put(KEY_PRESSURE, data.pressure);
            hourlyValues.put(KEY_VISIBILITY, data.visibility);
            hourlyValues.put(KEY_OZONE, data.ozone);
            database.insert(TABLE_HOURLY, null, hourlyValues);
        }

        // For alerts
        for(Weather.Alerts alerts : weather.alertsArrayList) {
            // Alert rows carry no summary or icon. Title, time, expires, description and url are
            // copied as they are.
            ContentValues alertsValues = new ContentValues();
            alertsValues.put(KEY_WOEID, WOEID);
            alertsValues.put(KEY_TITLE, alerts.title);
            alertsValues.put(KEY_TIME, alerts.time);
            alertsValues.put(KEY_EXPIRES, alerts.expires);
            alertsValues.put(KEY_DESCRIPTION, alerts.description);
            alertsValues.put(KEY_URL, alerts.url);
            database.insert(TABLE_ALERTS, null, alertsValues);
        }
        // Commits the delete and every insert together. Ending the transaction without this mark
        // rolls all of them back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Method to get weather from the weather storage.
     *
     * @param WOEID The woeid associated with weather
     * @return The weather object associated with the given woeid, or null if no complete record is stored
     */
    public Weather getWeather(int WOEID) {
        // Opening the database here creates the tables on first use, so a fresh install finds no
        // info row and returns null.
        SQLiteDatabase database = this.getReadableDatabase();
        Weather weather = null;

        // Existence is judged from the info table. If the info row exists but the currently row
        // does not, the result is still null, set in the else branches below.
        if (alreadyExists(WOEID)) {
            weather = new Weather();

            // Creating queries of individual tables
            String INFO_TABLE_QUERY = "SELECT * FROM " + TABLE_INFO + " WHERE " + KEY_WOEID + " = " + WOEID;
            // The woeid is an int, so the concatenated text holds only digits and an optional
            // minus sign. deleteWeather and alreadyExists bind it as an argument instead.
            String CURRENTLY_TABLE_QUERY = "SELECT * FROM " + TABLE_CURRENTLY + " WHERE " + KEY_WOEID + " = " + WOEID;
            String DAILY_TABLE_QUERY = "SELECT * FROM " + TABLE_DAILY + " WHERE " + KEY_WOEID + " = " + WOEID;
            String HOURLY_TABLE_QUERY = "SELECT * FROM " + TABLE_HOURLY + " WHERE " + KEY_WOEID + " = " + WOEID;
            String ALERTS_TABLE_QUERY = "SELECT * FROM " + TABLE_ALERTS + " WHERE " + KEY_WOEID + " = " + WOEID;
            // None of these queries uses ORDER BY, so daily, hourly and alert rows come back in
            // whatever order SQLite returns them.
            Cursor cursor = database.rawQuery(INFO_TABLE_QUERY, null);
            // If duplicate info rows exist, only the first one is used. Index 2, lastUpdated, is
            // not copied into the object.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Get info table data
                weather.WOEID = cursor.getInt(0);
                weather.cityName = cursor.getString(1);
                weather.units = cursor.getString(3);
                weather.latitude = cursor.getDouble(4);
                weather.longitude = cursor.getDouble(5);
                weather.timezone = cursor.getString(6);
                weather.daily.summary = cursor.getString(7);
                weather.daily.icon = cursor.getString(8);
                weather.hourly.summary = cursor.getString(9);
                weather.hourly.icon = cursor.getString(10);
                cursor.close();


                // Get currently table data
                cursor = database.rawQuery(CURRENTLY_TABLE_QUERY, null);
                // A missing currently row makes the whole result null, even though the info row
                // was found.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    weather.currently.time = cursor.getInt(1);
                    weather.currently.summary = cursor.getString(2);
                    weather.currently.icon = cursor.getString(3);
                    // Indices 4 and 5 hold the storm columns, which addWeather never writes, so
                    // the read jumps from icon at 3 to precipIntensity at 6.
                    weather.currently.precipIntensity = cursor.getDouble(6);
                    weather.currently.precipProbability = cursor.getInt(7);
                    weather.currently.precipitationType = cursor.getString(8);
                    weather.currently.temperature = cursor.getInt(9);
                    weather.currently.apparentTemperature = cursor.getInt(10);
                    weather.currently.dewPoint = cursor.getDouble(11);
                    weather.currently.windSpeed = cursor.getInt(12);
                    weather.currently.windBearing = cursor.getInt(13);
                    weather.currently.cloudCover = cursor.getInt(14);
                    weather.currently.humidity = cursor.getInt(15);
                    weather.currently.pressure = cursor.getDouble(16);
                    weather.currently.visibility = cursor.getInt(17);
                    weather.currently.ozone = cursor.getDouble(18);
                    cursor.close();

                    // Get daily data
                    cursor = database.rawQuery(DAILY_TABLE_QUERY, null);
                    // moveToFirst returns false on an empty result; no list entries are added
                    // and the cursor is still closed in the finally block.
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                Weather.DailyData data = new Weather.DailyData();
                                // Reads follow the daily table's own layout, not the currently
                                // one. For example, precipProbability is at 10 here because
                                // precipIntensityMax and its time column sit at 8 and 9.
                                data.time = cursor.getInt(1);
                                data.summary = cursor.getString(2);
                                data.icon = cursor.getString(3);
                                data.sunriseTime = cursor.getInt(4);
                                data.sunsetTime = cursor.getInt(5);
                                data.moonPhase = cursor.getInt(6);
                                data.precipitationIntensity = cursor.getDouble(7);
                                data.precipitationIntensityMax = cursor.getDouble(8);
                                data.precipitationProbability = cursor.getInt(10);
                                data.precipitationType = cursor.getString(11);
                                data.temperatureMin = cursor.getInt(13);
                                data.temperatureMax = cursor.getInt(15);
                                // The weather block starts with dewPoint at 21, after the eight
                                // temperature columns at 13 to 20.
                                data.dewPoint = cursor.getDouble(21);
                                data.windSpeed = cursor.getInt(22);
                                data.windBearing = cursor.getInt(23);
                                data.cloudCover = cursor.getInt(24);
                                data.humidity = cursor.getInt(25);
                                data.pressure = cursor.getDouble(26);
                                data.visibility = cursor.getInt(27);
                                data.ozone = cursor.getDouble(28);
                                weather.daily.dailyDataList.add(data);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }

                    // Get hourly data
                    cursor = database.rawQuery(HOURLY_TABLE_QUERY, null);
                    // Reads follow the hourly layout, which has no storm columns, so
                    // precipIntensity is at 4 here versus 6 in the currently table.
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                Weather.HourlyData data = new Weather.HourlyData();
                                data.time = cursor.getInt(1);
                                data.summary = cursor.getString(2);
                                data.icon = cursor.getString(3);
                                data.precipitationIntensity = cursor.getDouble(4);
                                data.precipitationProbability = cursor.getInt(5);
                                data.precipitationType = cursor.getString(6);
                                data.temperature = cursor.getInt(7);
                                data.apparentTemperature = cursor.getInt(8);
                                data.dewPoint = cursor.getDouble(9);
                                data.windSpeed = cursor.getInt(10);
                                data.windBearing = cursor.getInt(11);
                                data.cloudCover = cursor.getInt(12);
                                data.humidity = cursor.getInt(13);
                                data.pressure = cursor.getDouble(14);
                                data.visibility = cursor.getInt(15);
                                data.ozone = cursor.getDouble(16);
                                weather.hourly.hourlyDataList.add(data);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }

                    // Get alerts data
                    cursor = database.rawQuery(ALERTS_TABLE_QUERY, null);
                    // An empty alert result leaves alertsArrayList as it was after construction.
                    // The finally block closes the cursor even if a read throws.
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                Weather.Alerts data = new Weather.Alerts();
                                data.title = cursor.getString(1);
                                data.time = cursor.getInt(2);
                                data.expires = cursor.getInt(3);
                                data.description = cursor.getString(4);
                                data.url = cursor.getString(5);
                                weather.alertsArrayList.add(data);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                } else {
                    // The info row was found but there is no currently row, so the partly filled
                    // object is discarded.
                    weather = null;
                }
            } else {
                // Reached when the info query returns no rows even though alreadyExists returned
                // true just before.
                weather = null;
            }
        }
        // Null means no usable record. Callers cannot tell a missing woeid apart from a record
        // that lacks its currently row.
        return weather;
    }

    /**
     * Gets a passed WOEID's last updated time
     *
     * @param WOEID The woeid associate with the results
     * @return 0 if no record exists, else last update time in seconds
     */
    public int getLastUpdated(int WOEID) {
        // 0 doubles as the no-record value, so a missing woeid looks like a record last updated at
        // second zero.
        int result = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT " + KEY_LAST_UPDATED + " FROM " + TABLE_INFO + " WHERE " + KEY_WOEID + " = " + WOEID;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // With duplicate rows, only the first value is returned. It is the whole-second
                // timestamp written by addWeather.
                result = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Gets the units of the passed WOEID
     *
     * @param WOEID The woeid associate with the units required
     * @return null if no record exists, else the units
     */
    public String getUnits(int WOEID) {
        // Null means no info row. A stored row whose units column is NULL also returns null, so
        // the two cases look the same.
        String result = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT " + KEY_UNITS + " FROM " + TABLE_INFO + " WHERE " + KEY_WOEID + " = " + WOEID;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes all the records associated with the particular woeid
     *
     * @param WOEID The woeid whose records are to be deleted
     */
    public void deleteWeather(int WOEID) {
        // Each table is deleted from in turn, with no transaction of its own. Called from
        // addWeather, the deletes join that transaction; called directly, each delete commits on
        // its own.
        SQLiteDatabase database = this.getWritableDatabase();
        // The woeid is bound as text, for example "42". SQLite converts it to a number because the
        // column has integer affinity, so the comparison with the stored 42 still matches.
        database.delete(TABLE_INFO, KEY_WOEID + " = ?", new String[]{String.valueOf(WOEID)});
        database.delete(TABLE_CURRENTLY, KEY_WOEID + " = ?", new String[]{String.valueOf(WOEID)});
        database.delete(TABLE_DAILY, KEY_WOEID + " = ?", new String[]{String.valueOf(WOEID)});
        database.delete(TABLE_HOURLY, KEY_WOEID + " = ?", new String[]{String.valueOf(WOEID)});
        database.delete(TABLE_ALERTS, KEY_WOEID + " = ?", new String[]{String.valueOf(WOEID)});
    }


    /**
     * Checks if a woeid record already exists
     *
     * @param WOEID The woeid which is to be checked
     * @return True if the woeid already exists else false
     */
    public boolean alreadyExists(int WOEID) {
        // Fetches only the woeid column and counts the rows, so duplicate rows still give true.
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        boolean result = false;
        try {
            // The same text-to-integer conversion as in deleteWeather lets the bound "42" match
            // the stored 42.
            cursor = database.query(TABLE_INFO, new String[]{KEY_WOEID}, KEY_WOEID + " = ?", new String[]{String.valueOf(WOEID)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (RuntimeException exception) {
            // Any RuntimeException from the query, SQLiteException included, becomes false. In
            // addWeather this means the insert goes ahead without a delete first.
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
