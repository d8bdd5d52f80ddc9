/*
 * Tests the caching rules of WeatherTransactionsHub, the three SQLite stores, the private reply
 * parser and the translucent map tiles, on an application that TestSupport.startWithCity sets up
 * with one saved city. Hub tests go through fetch, which turns the hub's two callbacks into a
 * blocking call that returns the Weather or null on error. They also use ageCache, which moves a
 * stored lastUpdated back in time so shouldUpdate can be probed without waiting. Between steps the
 * tests change shared state the hub reads: the unit preference, the location providers and the
 * active network.
 */
package com.velrabex.simpleweather.Clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.Tile;
import com.velrabex.simpleweather.Misc.TranslucentUrlTileProvider;
import com.velrabex.simpleweather.Objects.City;
import com.velrabex.simpleweather.Objects.Reminder;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.SimpleWeatherApp;
import com.velrabex.simpleweather.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StorageAndRulesTest {

    private Context context;
    private WeatherTransactionsHub hub;
    private WeatherDatabaseHandler weatherStore;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSupport.startWithCity(context);
        // These are the app-wide instances, so the rows written by fetch are the same rows that
        // ageCache rewrites.
        hub = SimpleWeatherApp.transactionsHub;
        weatherStore = SimpleWeatherApp.weatherDatabaseHandler;
    }

    private Weather fetch(int WOEID) throws Exception {
        return fetch(WOEID, () -> {});
    }

    /**
     * meanwhile runs after the fetch has started and before its reply is handled.
     */
    private Weather fetch(int WOEID, Runnable meanwhile) throws Exception {
        // Holds either the Weather or the string "error", so the wait ends on both outcomes and
        // the return value tells them apart.
        final AtomicReference<Object> result = new AtomicReference<>();
        hub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
            @Override
            public void onTransactionSuccess(Weather weather) {
                result.set(weather);
            }

            @Override
            public void onTransactionError() {
                result.set("error");
            }
        });
        meanwhile.run();
        TestSupport.waitFor(() -> result.get() != null);
        return result.get() instanceof Weather ? (Weather) result.get() : null;
    }

    private void ageCache(int WOEID, int seconds) {
        // Subtracts seconds from lastUpdated for one WOEID in infoTable. Repeated calls add up, so
        // the ages in the tests are running totals.
        SQLiteDatabase db = weatherStore.getWritableDatabase();
        db.execSQL("UPDATE infoTable SET lastUpdated = lastUpdated - ? WHERE woeid = ?", new Object[]{seconds, WOEID});
    }

    @Test
    public void hubFetchesWhenStaleOrUnitsChangedElseServesCache() throws Exception {
        assertTrue(hub.shouldUpdate(766273));          // a new city
        Weather madrid = fetch(766273);
        assertEquals("Madrid", madrid.cityName);
        assertEquals("c", madrid.units);
        assertFalse(hub.shouldUpdate(766273));
        // 7000 s is just under the two hours (7200 s) that a saved city stays fresh. The further
        // 300 below makes 7300 s, which is past the limit.
        ageCache(766273, 7000);
        assertFalse(hub.shouldUpdate(766273));         // a city keeps 2 h
        ageCache(766273, 300);
        assertTrue(hub.shouldUpdate(766273));

        // WOEID -1 is the device location. Its age is then pushed to 1700 s, under 30 minutes
        // (1800 s), and then to 1900 s, over it.
        fetch(-1);
        ageCache(-1, 1700);
        assertFalse(hub.shouldUpdate(-1));             // my location keeps 30 min
        ageCache(-1, 200);
        assertTrue(hub.shouldUpdate(-1));
        // location off: the old fix's weather is kept however old
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(hub.shouldUpdate(-1));

        // Madrid was stored in "c", so a preference of "f" makes it stale whatever its age, and
        // the next fetch stores the new units.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_temp_unit", "f").commit();
        assertTrue(hub.shouldUpdate(766273));
        assertEquals("f", fetch(766273).units);

        // no network: the cache, or an error where there is none
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // After 100000 s more on top of the earlier shifts, the row is far past two hours, yet
        // with no network shouldUpdate stays false and fetch returns the cached Madrid.
        ageCache(766273, 100000);
        assertFalse(hub.shouldUpdate(766273));
        assertEquals("Madrid", fetch(766273).cityName);
        // London has a saved city but no cached weather, so without a network the hub can only
        // report an error, which fetch turns into null.
        SimpleWeatherApp.cityDatabaseHandler.addCity(new City(0, "44418", "London", "United Kingdom", "England", "51.5", "-0.13"));
        assertNull(fetch(44418));
    }

    @Test
    public void unitsChangedDuringAFetchAreFetchedAgain() throws Exception {
        // The unit preference flips to "f" after the request has gone out with "c". The reply
        // still arrives in "c", and because the stored units no longer match the preference,
        // shouldUpdate asks for another fetch.
        Weather madrid = fetch(766273, () -> PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_temp_unit", "f").commit());
        assertEquals("c", madrid.units);
        assertTrue(hub.shouldUpdate(766273));
    }

    @Test
    public void noCacheAndLocationOffIsAnError() throws Exception {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders())
            shadowOf(manager).setProviderEnabled(provider, false);
        assertFalse(hub.shouldUpdate(-1));
        // With no cached row for -1 and no location source, shouldUpdate says no and getWeather
        // can only fail.
        assertNull(fetch(-1));
    }

    @Test
    public void weatherStoreReplacesAndRoundTrips() {
        Weather weather = new Weather();
        weather.cityName = "Madrid";
        weather.units = "c";
        weather.timezone = "Etc/GMT";
        weather.currently.temperature = 21;
        weather.currently.summary = "Clear";
        Weather.DailyData day = new Weather.DailyData();
        day.temperatureMax = 25;
        day.moonPhase = 75;
        weather.daily.dailyDataList.add(day);
        weather.hourly.hourlyDataList.add(new Weather.HourlyData());
        Weather.Alerts alert = new Weather.Alerts();
        alert.title = "Wind";
        alert.url = "http://alerts.example/Wind";
        weather.alertsArrayList.add(alert);
        // The same Weather is added twice under WOEID 5. The single daily, hourly and alert rows
        // read back below show that the second add replaced the first rather than appending to it.
        weatherStore.addWeather(5, weather);
        weatherStore.addWeather(5, weather);

        Weather stored = weatherStore.getWeather(5);
        assertEquals(21, stored.currently.temperature);
        assertEquals("Clear", stored.currently.summary);
        assertEquals(1, stored.daily.dailyDataList.size());
        assertEquals(25, stored.daily.dailyDataList.get(0).temperatureMax);
        assertEquals(75, stored.daily.dailyDataList.get(0).moonPhase);
        assertEquals(1, stored.hourly.hourlyDataList.size());
        assertEquals("http://alerts.example/Wind", stored.alertsArrayList.get(0).url);
        assertEquals("c", weatherStore.getUnits(5));
        // An unknown WOEID gives a null Weather and 0 for lastUpdated rather than throwing.
        assertNull(weatherStore.getWeather(6));
        assertEquals(0, weatherStore.getLastUpdated(6));
        weatherStore.deleteWeather(5);
        assertFalse(weatherStore.alreadyExists(5));
    }

    @Test
    public void cityAndReminderStoresRoundTrip() {
        CityDatabaseHandler cities = SimpleWeatherApp.cityDatabaseHandler;
        // Looked up by WOEID. Adding the same city again leaves the count at 1, and an int that is
        // not a saved WOEID gives null.
        City madrid = cities.getCity(766273);
        assertEquals("-3.70577", madrid.getLongitude());
        cities.addCity(madrid);
        assertEquals(1, cities.getCityCount());
        assertNull(cities.getCity(1));
        cities.deleteCity(madrid);
        assertTrue(cities.getAllCities().isEmpty());

        WeatherRemindersDatabaseHandler reminders = new WeatherRemindersDatabaseHandler(context);
        Reminder reminder = new Reminder();
        reminder.time = 1000;
        reminder.title = "Temp";
        reminders.addReminder(reminder);
        assertEquals("Temp", reminders.getReminder(1000).title);
        assertEquals(1, reminders.getRemindersCount());
        reminders.deleteReminder(1000);
        assertNull(reminders.getReminder(1000));
    }

    private static Weather parse(String json) throws Exception {
        // parseWeatherData is private and static, so it is reached by reflection and invoked with
        // a null receiver, a fresh Weather and units "c".
        Method parse = WeatherClient.class.getDeclaredMethod("parseWeatherData", String.class, Weather.class, String.class);
        parse.setAccessible(true);
        return (Weather) parse.invoke(null, json, new Weather(), "c");
    }

    @Test
    public void partialRepliesKeepWhatParsed() throws Exception {
        // no header keys: nothing at all is taken
        Weather noHeader = parse("{\"currently\":{\"temperature\":21.9}}");
        assertEquals(0, noHeader.currently.temperature);
        String header = "\"latitude\":1,\"longitude\":2,\"timezone\":\"Etc/GMT\",\"offset\":0";
        // truncation of temperatures and percentages; a daily block without data stops before alerts
        Weather partial = parse("{" + header + ",\"currently\":{\"temperature\":-3.7,\"precipProbability\":0.999},"
                + "\"hourly\":{\"summary\":\"s\",\"icon\":\"i\"},\"daily\":{\"summary\":\"d\",\"icon\":\"i\"},"
                + "\"alerts\":[{\"title\":\"Wind\"}]}");
        // Truncation goes toward zero, so -3.7 becomes -3, not -4. A probability of 0.999 becomes
        // 99.9 and then 99.
        assertEquals(-3, partial.currently.temperature);
        assertEquals(99, partial.currently.precipProbability);
        assertTrue(partial.hourly.hourlyDataList.isEmpty());
        assertEquals("d", partial.daily.summary);
        assertTrue(partial.alertsArrayList.isEmpty());
        // hourly without its summary adds no rows; alerts store "uri" as the url
        Weather rows = parse("{" + header + ",\"hourly\":{\"icon\":\"i\",\"data\":[{\"time\":1}]},\"alerts\":[{\"uri\":\"u\"}]}");
        // Neither the hourly data row nor the alert that carries only a uri is kept.
        assertTrue(rows.hourly.hourlyDataList.isEmpty());
        assertTrue(rows.alertsArrayList.isEmpty());
        // An alert with a title, a uri and an expires value is kept, and its uri lands in the url
        // field.
        Weather alerts = parse("{" + header + ",\"alerts\":[{\"title\":\"Wind\",\"uri\":\"u\",\"expires\":5}]}");
        assertEquals("u", alerts.alertsArrayList.get(0).url);
        assertEquals(5, alerts.alertsArrayList.get(0).expires);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tileCarriesTheOpacity() throws Exception {
        // getTile takes x = 1, y = 0 and zoom = 1. An opacity of 50 is expected to give an alpha
        // of about half of 255, so 128 within 1.
        Tile tile = new TranslucentUrlTileProvider(TranslucentUrlTileProvider.TEMPERATURE, 50).getTile(1, 0, 1);
        assertEquals(256, tile.width);
        Bitmap bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        assertEquals(128, bitmap.getPixel(10, 10) >>> 24, 1.0);

        // a reply that is no image gives no tile
        File tiles = Files.createTempDirectory("tiles").toFile();
        // The file path follows the tile address in zoom/x/y order, which is 1/1/0 for the call
        // below, under the map/temp folder for the temperature layer.
        File notAnImage = new File(tiles, "map/temp/1/1/0.png");
        notAnImage.getParentFile().mkdirs();
        Files.write(notAnImage.toPath(), "not an image".getBytes());
        // Pointing the static TILE_URL at a file: URL makes getTile load this text, which does not
        // decode as an image.
        TranslucentUrlTileProvider.TILE_URL = "file:" + tiles.getPath();
        assertNull(new TranslucentUrlTileProvider(TranslucentUrlTileProvider.TEMPERATURE, 50).getTile(1, 0, 1));
    }
}
