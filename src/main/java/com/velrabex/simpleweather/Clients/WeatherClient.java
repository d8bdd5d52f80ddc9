/*
 * Fetches a forecast for a latitude and longitude over HTTP with Volley and turns the JSON reply
 * into a Weather object. getWeather builds the request address through getURL, which adds the
 * units parameter from getUnits and the language parameter from getLanguage, and then queues a GET
 * request on the caller's RequestQueue. On success the reply string is parsed by parseWeatherData
 * into a fresh Weather, which is then handed to the listener. On a network or HTTP failure the
 * VolleyError is passed on instead. Both callbacks arrive asynchronously, so nothing is ready when
 * getWeather returns.
 */
package com.velrabex.simpleweather.Clients;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velrabex.simpleweather.Objects.Weather;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherClient {

    /**
     * Base address; getURL appends "lat,lng" directly, so the value must end with '/' for the
     * coordinates to form their own path segment. Being a mutable static, any assignment changes
     * the base for every later request.
     */
    public static String URL = "https://api.forecast.io/forecast/YOUR_API_KEY/";

    /**
     * Callback for a single forecast fetch; for each completed request Volley invokes one of these
     * two methods.
     */
    public interface WeatherResponseListener {

        /**
         * Receives the Weather filled by parseWeatherData; if parsing stopped on a JSONException,
         * the fields it had not reached keep their defaults.
         */
        void onWeatherResponse(Weather weather);

        void onWeatherErrorResponse(VolleyError error);

    }

    public interface WeatherListResponseListener {

        void onWeatherListResponse(List<Weather> weatherList);

    }

    /**
     * Starts an asynchronous fetch and returns at once. latitude and longitude are inserted into
     * the URL as given, so they must already be decimal strings. units must be non-null, because
     * getUnits calls equals on it before the request is queued.
     */
    public static void getWeather(String latitude, String longitude, final String units, RequestQueue requestQueue, final WeatherResponseListener listener) {

        String url2Call = getURL(latitude, longitude, units);
        // Created before the request and captured by the success callback, so each call fills its
        // own object.
        final Weather weather = new Weather();

        StringRequest request = new StringRequest(Request.Method.GET, url2Call,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The return value is ignored because parseWeatherData fills the captured
                        // object in place.
                        parseWeatherData(response, weather, units);
                        listener.onWeatherResponse(weather);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onWeatherErrorResponse(error);
            }
        });

        // Timeout of 15 s, one retry and backoff multiplier 1.0. DefaultRetryPolicy adds timeout ×
        // multiplier after each failure, so the retry waits 30 s, and a dead connection is
        // reported as an error after roughly 45 s.
        final int socketTimeout = 15000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }

    /**
     * Copies the forecast JSON into weather in place and returns that same object. Each section
     * and each per-point field is optional and is read only when present. Fractions from 0 to 1
     * (probabilities, humidity, cloud cover, moon phase) become whole percents by multiplying by
     * 100 and truncating.
     */
    private static Weather parseWeatherData(String response, Weather weather, String units) {

        try {
            final JSONObject mainObject = new JSONObject(response);
            // Sections start as null, so a block missing from the reply is skipped below rather
            // than throwing.
            JSONObject currentlyObject = null;
            JSONObject hourlyObject = null;
            JSONObject dailyObject = null;
            JSONArray alertsArray = null;

            if (mainObject.has("currently")) {
                currentlyObject = mainObject.getJSONObject("currently");
            }
            if (mainObject.has("hourly")) {
                hourlyObject = mainObject.getJSONObject("hourly");
            }
            if (mainObject.has("daily")) {
                dailyObject = mainObject.getJSONObject("daily");
            }
            if (mainObject.has("alerts")) {
                alertsArray = mainObject.getJSONArray("alerts");
            }
            // Unlike the sections, these four keys are read unconditionally. If any is missing,
            // the JSONException aborts parsing here, before currently, hourly, daily or alerts are
            // copied.
            weather.latitude = mainObject.getDouble("latitude");
            weather.longitude = mainObject.getDouble("longitude");
            weather.timezone = mainObject.getString("timezone");
            weather.offset = mainObject.getString("offset");

            if (currentlyObject != null) {
                if (currentlyObject.has("time")) {
                    weather.currently.time = currentlyObject.getInt("time");
                }
                if (currentlyObject.has("summary")) {
                    weather.currently.summary = currentlyObject.getString("summary");
                }
                if (currentlyObject.has("icon")) {
                    weather.currently.icon = currentlyObject.getString("icon");
                }
                if (currentlyObject.has("precipIntensity")) {
                    weather.currently.precipIntensity = currentlyObject.getDouble("precipIntensity");
                }
                if (currentlyObject.has("precipProbability")) {
                    // Example: 0.37 × 100 = 37.0 gives 37 percent; the cast truncates, so 0.289
                    // gives 28, not 29.
                    weather.currently.precipProbability = (int) (currentlyObject.getDouble("precipProbability") * 100);
                }
                if (currentlyObject.has("precipType")) {
                    weather.currently.precipitationType = currentlyObject.getString("precipType");
                }
                if (currentlyObject.has("temperature")) {
                    // Temperatures are truncated toward zero, not rounded: 21.8 becomes 21 and
                    // -3.7 becomes -3.
                    weather.currently.temperature = (int) currentlyObject.getDouble("temperature");
                }
                if (currentlyObject.has("apparentTemperature")) {
                    weather.currently.apparentTemperature = (int) currentlyObject.getDouble("apparentTemperature");
                }
                if (currentlyObject.has("dewPoint")) {
                    weather.currently.dewPoint = currentlyObject.getDouble("dewPoint");
                }
                if (currentlyObject.has("humidity")) {
                    weather.currently.humidity = (int) (currentlyObject.getDouble("humidity") * 100);
                }
                if (currentlyObject.has("windSpeed")) {
                    weather.currently.windSpeed = (int) currentlyObject.getDouble("windSpeed");
                }
                if (currentlyObject.has("windBearing")) {
                    weather.currently.windBearing = (int) currentlyObject.getDouble("windBearing");
                }
                if (currentlyObject.has("visibility")) {
                    weather.currently.visibility = (int) currentlyObject.getDouble("visibility");
                }
                if (currentlyObject.has("cloudCover")) {
                    weather.currently.cloudCover = (int) (currentlyObject.getDouble("cloudCover") * 100);
                }
                if (currentlyObject.has("pressure")) {
                    weather.currently.pressure = currentlyObject.getDouble("pressure");
                }
                if (currentlyObject.has("ozone")) {
                    weather.currently.ozone = currentlyObject.getDouble("ozone");
                }
            }

            if (hourlyObject != null) {
                // Inside a present hourly block, summary and icon are required. A missing one
                // throws and also skips the hourly data, daily and alerts.
                weather.hourly.summary = hourlyObject.getString("summary");
                weather.hourly.icon = hourlyObject.getString("icon");
                // The data array is optional here, unlike in the daily block.
                if (hourlyObject.has("data")) {
                    JSONArray hourlyArray = hourlyObject.getJSONArray("data");

                    for (int i = 0; i < hourlyArray.length(); i++) {

                        JSONObject object = hourlyArray.getJSONObject(i);
                        // A new HourlyData for each entry; keys absent from the entry leave that
                        // object's defaults in place.
                        Weather.HourlyData data = new Weather.HourlyData();

                        if (object.has("time")) {
                            data.time = object.getInt("time");
                        }
                        if (object.has("summary")) {
                            data.summary = object.getString("summary");
                        }
                        if (object.has("icon")) {
                            data.icon = object.getString("icon");
                        }
                        if (object.has("precipIntensity")) {
                            data.precipitationIntensity = object.getDouble("precipIntensity");
                        }
                        if (object.has("precipProbability")) {
                            data.precipitationProbability = (int) (object.getDouble("precipProbability") * 100);
                        }
                        if (object.has("precipType")) {
                            data.precipitationType = object.getString("precipType");
                        }
                        if (object.has("temperature")) {
                            data.temperature = (int) object.getDouble("temperature");
                        }
                        if (object.has("apparentTemperature")) {
                            data.apparentTemperature = (int) object.getDouble("apparentTemperature");
                        }
                        if (object.has("dewPoint")) {
                            data.dewPoint = object.getDouble("dewPoint");
                        }
                        if (object.has("humidity")) {
                            data.humidity = (int) (object.getDouble("humidity") * 100);
                        }
                        if (object.has("windSpeed")) {
                            data.windSpeed = (int) object.getDouble("windSpeed");
                        }
                        if (object.has("windBearing")) {
                            data.windBearing = (int) object.getDouble("windBearing");
                        }
                        if (object.has("visibility")) {
                            data.visibility = (int) object.getDouble("visibility");
                        }
                        if (object.has("cloudCover")) {
                            data.cloudCover = (int) (object.getDouble("cloudCover") * 100);
                        }
                        if (object.has("pressure")) {
                            data.pressure = object.getDouble("pressure");
                        }
                        if (object.has("ozone")) {
                            data.ozone = object.getDouble("ozone");
                        }
                        // Entries are appended in array order, so the list follows the order of
                        // the reply.
                        weather.hourly.hourlyDataList.add(data);
                    }
                }
            }

            if (dailyObject != null) {
                // In a present daily block, summary, icon and data are all required; a missing one
                // throws and stops parsing before alerts.
                weather.daily.summary = dailyObject.getString("summary");
                weather.daily.icon = dailyObject.getString("icon");
                JSONArray dailyArray = dailyObject.getJSONArray("data");

                for (int i = 0; i < dailyArray.length(); i++) {
                    JSONObject object = dailyArray.getJSONObject(i);
                    Weather.DailyData data = new Weather.DailyData();

                    if (object.has("time")) {
                        data.time = object.getInt("time");
                    }
                    if (object.has("summary")) {
                        data.summary = object.getString("summary");
                    }
                    if (object.has("icon")) {
                        data.icon = object.getString("icon");
                    }
                    if (object.has("sunriseTime")) {
                        data.sunriseTime = object.getInt("sunriseTime");
                    }
                    if (object.has("sunsetTime")) {
                        data.sunsetTime = object.getInt("sunsetTime");
                    }
                    if (object.has("moonPhase")) {
                        // Moon phase 0.0–1.0 becomes 0–100; for example, 0.25 becomes 25.
                        double moonPhase = object.getDouble("moonPhase");
                        moonPhase *= 100;
                        data.moonPhase = (int) moonPhase;
                    }
                    if (object.has("precipIntensity")) {
                        data.precipitationIntensity = object.getDouble("precipIntensity");
                    }
                    if (object.has("precipIntensityMax")) {
                        data.precipitationIntensityMax = object.getDouble("precipIntensityMax");
                    }
                    if (object.has("precipProbability")) {
                        data.precipitationProbability = (int) (object.getDouble("precipProbability") * 100);
                    }
                    if (object.has("precipType")) {
                        data.precipitationType = object.getString("precipType");
                    }
                    if (object.has("temperatureMin")) {
                        data.temperatureMin = (int) object.getDouble("temperatureMin");
                    }
                    if (object.has("temperatureMax")) {
                        data.temperatureMax = (int) object.getDouble("temperatureMax");
                    }
                    if (object.has("dewPoint")) {
                        data.dewPoint = object.getDouble("dewPoint");
                    }
                    if (object.has("humidity")) {
                        data.humidity = (int) (object.getDouble("humidity") * 100);
                    }
                    if (object.has("windSpeed")) {
                        data.windSpeed = (int) object.getDouble("windSpeed");
                    }
                    if (object.has("windBearing")) {
                        data.windBearing = (int) object.getDouble("windBearing");
                    }
                    if (object.has("visibility")) {
                        data.visibility = (int) object.getDouble("visibility");
                    }
                    if (object.has("cloudCover")) {
                        data.cloudCover = (int) (object.getDouble("cloudCover") * 100);
                    }
                    if (object.has("pressure")) {
                        data.pressure = object.getDouble("pressure");
                    }
                    if (object.has("ozone")) {
                        data.ozone = object.getDouble("ozone");
                    }
                    weather.daily.dailyDataList.add(data);
                }
            }

            // Each alert becomes one Weather.Alerts appended in reply order; the uri key is stored
            // in the url field.
            if (alertsArray != null) {
                for (int i = 0; i < alertsArray.length(); i++) {
                    JSONObject object = alertsArray.getJSONObject(i);
                    Weather.Alerts alert = new Weather.Alerts();

                    if (object.has("title")) {
                        alert.title = object.getString("title");
                    }
                    if (object.has("time")) {
                        alert.time = object.getInt("time");
                    }
                    if (object.has("description")) {
                        alert.description = object.getString("description");
                    }
                    if (object.has("expires")) {
                        alert.expires = object.getInt("expires");
                    }
                    if (object.has("uri")) {
                        alert.url = object.getString("uri");
                    }
                    weather.alertsArrayList.add(alert);
                }
            }
        } catch (JSONException e) {
            // A parse failure is only printed. The partly filled object is still returned, and
            // getWeather delivers it through onWeatherResponse.
            e.printStackTrace();
        }
        return weather;
    }

    /**
     * Example: latitude "45.8", longitude "16.0" and units "c" with a German default locale give
     * URL + "45.8,16.0?units=ca&exclude=minutely&lang=de". The units part must come first, because
     * it supplies the '?' that opens the query string.
     */
    private static String getURL(String latitude, String longitude, String units) {
        String unitsParameter = getUnits(units);
        // Asks the service to leave out the minutely block, which parseWeatherData never reads.
        String exclude = "&exclude=minutely";
        return URL + latitude + "," + longitude + unitsParameter + exclude + getLanguage();
    }

    /**
     * Maps the device's default locale to a lang parameter by comparing only the language code, so
     * region is ignored: pt_BR and pt_PT both give "&lang=pt".
     */
    private static String getLanguage() {

        // If language is not any from the supported ones in the API, English is used.
        String lang;

        Locale currentLocale = Locale.getDefault();
        // Reading getLanguage back from a constructed Locale keeps each code in the same
        // normalized form that Locale.getDefault() reports.
        final Locale locBS = new Locale("bs");
        final Locale locDE = new Locale("de");
        final Locale locES = new Locale("es");
        final Locale locFR = new Locale("fr");
        final Locale locIT = new Locale("it");
        final Locale locNL = new Locale("nl");
        final Locale locPL = new Locale("pl");
        final Locale locPT = new Locale("pt");
        final Locale locRU = new Locale("ru");
        final Locale locEN = new Locale("en");

        if (currentLocale.getLanguage().equals(locBS.getLanguage()))
            lang = "&lang=bs";
        else if (currentLocale.getLanguage().equals(locDE.getLanguage()))
            lang = "&lang=de";
        else if (currentLocale.getLanguage().equals(locES.getLanguage()))
            lang = "&lang=es";
        else if (currentLocale.getLanguage().equals(locFR.getLanguage()))
            lang = "&lang=fr";
        else if (currentLocale.getLanguage().equals(locIT.getLanguage()))
            lang = "&lang=it";
        else if (currentLocale.getLanguage().equals(locNL.getLanguage()))
            lang = "&lang=nl";
        else if (currentLocale.getLanguage().equals(locPL.getLanguage()))
            lang = "&lang=pl";
        else if (currentLocale.getLanguage().equals(locPT.getLanguage()))
            lang = "&lang=pt";
        else if (currentLocale.getLanguage().equals(locRU.getLanguage()))
            lang = "&lang=ru";
        else if (currentLocale.getLanguage().equals(locEN.getLanguage()))
            lang = "&lang=en";
        else
            lang = "&lang=en";

        return lang;
    }

    /**
     * "c" maps to ca and "f" to us; any other value falls through to uk.
     */
    private static String getUnits(String units) {
        return units.equals("c") ? "?units=ca" :
                units.equals("f") ? "?units=us" : "?units=uk";
    }
}
