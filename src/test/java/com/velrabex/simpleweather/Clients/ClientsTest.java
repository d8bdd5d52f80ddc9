/*
 * Exercises the two network clients after TestSupport.startServers runs before each test. The
 * weather test fetches three replies through fetch, which turns WeatherClient's callbacks into a
 * blocking call, and compares them with each other rather than with fixed temperatures. The place
 * test uses both the blocking getCityList and the queued getFirstCity, then changes the geo URL to
 * show that a failed request still calls back.
 */
package com.velrabex.simpleweather.Clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.velrabex.simpleweather.Objects.City;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.SimpleWeatherApp;
import com.velrabex.simpleweather.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    /**
     * Blocks until WeatherClient delivers a reply. The error callback records nothing, so only a
     * successful reply satisfies the wait condition.
     */
    private Weather fetch(String latitude, String longitude, String units) throws Exception {
        final AtomicReference<Weather> result = new AtomicReference<>();
        WeatherClient.getWeather(latitude, longitude, units, SimpleWeatherApp.requestQueue, new WeatherClient.WeatherResponseListener() {
            @Override
            public void onWeatherResponse(Weather weather) {
                result.set(weather);
            }

            @Override
            public void onWeatherErrorResponse(VolleyError error) {
            }
        });
        TestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void weatherDiffersWithPlaceAndUnits() throws Exception {
        // The same coordinates fetched in "c" and in "f" let the unit conversions below be checked
        // against each other.
        Weather helsinkiC = fetch("60.17", "24.94", "c");
        Weather helsinkiF = fetch("60.17", "24.94", "f");
        Weather singapore = fetch("1.29", "103.85", "c");

        assertEquals(60.17, helsinkiC.latitude, 0.001);
        assertEquals("Etc/GMT-2", helsinkiC.timezone);
        assertEquals("Etc/GMT-7", singapore.timezone);
        assertEquals(49, helsinkiC.hourly.hourlyDataList.size());
        assertEquals(8, helsinkiC.daily.dailyDataList.size());
        // Singapore is expected to be warmer. The next two checks convert units: 10 °C gives 10 *
        // 9 / 5.0 + 32 = 50 °F, with 2.5 of slack because both sides are truncated, and 16 km/h
        // gives 16 / 1.609 ≈ 9.9 mph within 1.5.
        assertTrue(singapore.currently.temperature > helsinkiC.currently.temperature);
        // Fahrenheit: 9/5 of the Celsius value plus 32, both truncated by the parser
        assertEquals(helsinkiC.currently.temperature * 9 / 5.0 + 32, helsinkiF.currently.temperature, 2.5);
        // km/h against mph
        assertEquals(helsinkiC.currently.windSpeed / 1.609, helsinkiF.currently.windSpeed, 1.5);
        Weather.DailyData day = helsinkiC.daily.dailyDataList.get(0);
        assertTrue(day.sunriseTime < day.sunsetTime);
        assertTrue(day.temperatureMin <= day.temperatureMax);
    }

    @Test
    public void placesMatchPrefix() throws Exception {
        // getCityList answers synchronously, with San Francisco as the first row and a place at
        // longitude -117.16172 as the second.
        List<City> cities = CitySearchClient.getCityList("san ");
        assertEquals(2, cities.size());
        assertEquals("San Francisco", cities.get(0).getCityName());
        assertEquals("2487956", cities.get(0).getWoeid());
        assertEquals("California", cities.get(0).getState());
        assertEquals("United States", cities.get(0).getCountry());
        // the centroid, not the bounding box's corners
        assertEquals("37.777119", cities.get(0).getLatitude());
        assertEquals("-122.41964", cities.get(0).getLongitude());
        assertEquals("-117.16172", cities.get(1).getLongitude());
        // A prefix that matches nothing gives an empty list, not null.
        assertTrue(CitySearchClient.getCityList("xq").isEmpty());

        final AtomicReference<City> first = new AtomicReference<>();
        // getFirstCity answers through the request queue and a callback, so the test waits until
        // the callback has stored a City.
        CitySearchClient.getFirstCity("new y", SimpleWeatherApp.requestQueue, city -> first.set(city));
        TestSupport.waitFor(() -> first.get() != null);
        assertEquals("New York", first.get().getCityName());
        assertEquals("40.714550", first.get().getLatitude());
        assertNotEquals(null, first.get().getLongitude());
        assertFalse(cities.isEmpty());

        // a failed request still answers, with an empty City
        CitySearchClient.YAHOO_GEO_URL += "/none";
        final AtomicReference<City> failed = new AtomicReference<>();
        CitySearchClient.getFirstCity("new y", SimpleWeatherApp.requestQueue, city -> failed.set(city));
        TestSupport.waitFor(() -> failed.get() != null);
        // A City filled from no reply data reports a null name, which tells this case apart from
        // the earlier success.
        assertNull(failed.get().getCityName());
    }
}
