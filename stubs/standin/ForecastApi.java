// Stand-in for the forecast API: GET /forecast/<key>/<lat>,<lon>?units=ca|us|uk&exclude=minutely
// &lang=xx answers the JSON that WeatherClient reads, computed from the place and the time:
// temperatures from latitude, season and hour; sunrise and sunset from latitude, longitude and
// date; the zone from longitude; clouds, rain and wind from slow waves over place and time. Values
// come in the units asked for, and alerts only where the weather calls for one.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

class ForecastApi implements StandIns.Service {

    private static final double HOUR = 3600, DAY = 86400;
    /**
     * Alert thresholds, in the API's own units: m/s and degrees Celsius.
     */
    private static final double STRONG_WIND = 15, HARD_FROST = -10;

    @Override
    public StandIns.Reply answer(String rawPath, String query) {
        // Only the last path segment is read, so the key is never checked; the real service
        // refuses a request with an invalid key.
        String[] place = rawPath.substring(rawPath.lastIndexOf('/') + 1).split(",");
        // Bad input throws here, where the real service answers with an HTTP 400 status.
        if (place.length != 2)
            throw new IllegalArgumentException("expected <latitude>,<longitude>");
        double lat = Double.parseDouble(place[0]), lon = Double.parseDouble(place[1]);
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180)
            throw new IllegalArgumentException("coordinates out of range");
        // Only units is read: lang is ignored, so summaries stay in English, whereas the real
        // service translates them.
        String units = "us";
        if (query != null)
            for (String param : query.split("&"))
                if (param.startsWith("units="))
                    units = param.substring(6);
        try {
            byte[] body = forecast(lat, lon, units, System.currentTimeMillis() / 1000).toString().getBytes("UTF-8");
            return new StandIns.Reply(200, "application/json; charset=utf-8", body);
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject forecast(double lat, double lon, String units, long now) throws JSONException {
        // The zone is a whole-hour offset taken from longitude alone; the real service gives the
        // place's named zone, whose offset may be fractional and follows borders and daylight
        // saving.
        int offset = (int) Math.round(lon / 15);
        long localMidnight = Math.floorDiv(now + offset * 3600L, 86400L) * 86400L - offset * 3600L;
        long hourStart = now - now % 3600;

        JSONArray hours = new JSONArray();
        double maxWind = 0, minTemp = Double.MAX_VALUE;
        for (int i = 0; i < 49; i++) {
            long t = hourStart + i * 3600L;
            hours.put(conditions(new JSONObject(), lat, lon, t, units).put("time", t));
            maxWind = Math.max(maxWind, wind(lat, lon, t));
            minTemp = Math.min(minTemp, temperature(lat, lon, t));
        }
        JSONArray days = new JSONArray();
        for (int d = 0; d < 8; d++) {
            long start = localMidnight + d * 86400L;
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, rain = 0;
            for (int h = 0; h < 24; h++) {
                double temp = temperature(lat, lon, start + h * 3600L);
                min = Math.min(min, temp);
                max = Math.max(max, temp);
                rain = Math.max(rain, rainChance(lat, lon, start + h * 3600L));
            }
            long noon = start + 12 * 3600L;
            double dayLength = dayLengthHours(lat, noon);
            long solarNoon = start + (long) ((12 - lon / 15 + offset) * HOUR);
            JSONObject day = conditions(new JSONObject(), lat, lon, noon, units)
                    .put("time", start)
                    .put("sunriseTime", solarNoon - (long) (dayLength / 2 * HOUR))
                    .put("sunsetTime", solarNoon + (long) (dayLength / 2 * HOUR))
                    .put("moonPhase", round(((noon - 947182440L) / (29.530589 * DAY)) % 1, 2))
                    .put("precipProbability", round(rain, 2))
                    .put("precipIntensityMax", round(rain * 4, 3))
                    .put("temperatureMin", round(temp(min, units), 2))
                    .put("temperatureMax", round(temp(max, units), 2));
            day.remove("temperature");
            day.remove("apparentTemperature");
            days.put(day);
        }
        JSONArray alerts = new JSONArray();
        if (maxWind > STRONG_WIND)
            alerts.put(alert("Wind Advisory", "Winds up to " + Math.round(speed(maxWind, units)) + " "
                    + ("ca".equals(units) ? "km/h" : "mph") + " are expected in the next two days.", now));
        if (minTemp < HARD_FROST)
            alerts.put(alert("Hard Freeze Warning", "Temperatures down to " + Math.round(temp(minTemp, units))
                    + "\u00B0 are expected in the next two days.\nProtect pipes and plants.", now));

        JSONObject currently = hours.getJSONObject(0);
        return new JSONObject()
                .put("latitude", lat)
                .put("longitude", lon)
                .put("timezone", offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset))
                .put("offset", offset)
                .put("currently", new JSONObject(currently.toString()).put("time", now))
                .put("hourly", new JSONObject().put("summary", summaryOf(currently.getString("icon")) + " for the next two days.")
                        .put("icon", currently.getString("icon")).put("data", hours))
                .put("daily", new JSONObject().put("summary", summaryOf(days.getJSONObject(1).getString("icon")) + " this week.")
                        .put("icon", days.getJSONObject(1).getString("icon")).put("data", days))
                .put("alerts", alerts);
    }

    private static JSONObject alert(String title, String description, long now) throws JSONException {
        return new JSONObject().put("title", title).put("description", description).put("time", now)
                .put("expires", now + 86400L).put("uri", "http://alerts.example/" + title.replace(' ', '-'));
    }

    /**
     * precipIntensity is not converted by units here; the real service gives inches per hour for
     * us and millimetres per hour otherwise.
     */
    private static JSONObject conditions(JSONObject o, double lat, double lon, long t, String units) throws JSONException {
        double temp = temperature(lat, lon, t), wind = wind(lat, lon, t), cloud = cloudCover(lat, lon, t);
        double rain = rainChance(lat, lon, t), humidity = Math.min(0.97, 0.45 + 0.5 * cloud);
        String icon = icon(lat, lon, t);
        double dewPoint = temp - (100 - humidity * 100) / 5;
        o.put("summary", summaryOf(icon)).put("icon", icon)
                .put("precipIntensity", round(rain > 0.3 ? rain * 2 : 0, 3))
                .put("precipProbability", round(rain, 2))
                .put("temperature", round(temp(temp, units), 2))
                .put("apparentTemperature", round(temp(temp - wind * 0.4, units), 2))
                .put("dewPoint", round(temp(dewPoint, units), 2))
                .put("humidity", round(humidity, 2))
                .put("windSpeed", round(speed(wind, units), 2))
                .put("windBearing", (int) ((wave(lat, lon, t, 2.3) + 1) * 180) % 360)
                .put("visibility", round(distance("fog".equals(icon) ? 1.5 : rain > 0.5 ? 6 : 16, units), 2))
                .put("cloudCover", round(cloud, 2))
                .put("pressure", round(1013 + 14 * wave(lat, lon, t, 4.1), 2))
                .put("ozone", round(300 + 20 * wave(lat, lon, t, 6.7), 2));
        if (rain > 0.2)
            o.put("precipType", temp < 0 ? "snow" : temp < 2 ? "sleet" : "rain");
        return o;
    }

    /**
     * Degrees Celsius: warmer near the equator, a seasonal swing that grows with latitude (summer
     * in July north of the equator, in January south of it), warmest at 15:00 solar time.
     */
    static double temperature(double lat, double lon, long t) {
        double dayOfYear = (t / DAY) % 365.2422;
        double season = -Math.cos(2 * Math.PI * (dayOfYear - 20) / 365.2422) * Math.signum(lat);
        return 29 - 0.42 * Math.abs(lat) + Math.min(0.006 * lat * lat, 18) * season
                + 5 * Math.cos(2 * Math.PI * (solarHour(lon, t) - 15) / 24) + 2 * wave(lat, lon, t, 3.3);
    }

    private static double solarHour(double lon, long t) {
        return ((t / HOUR + lon / 15) % 24 + 24) % 24;
    }

    /**
     * A slow wave between -1 and 1 over place and time; the period, in days, sets its pace.
     */
    private static double wave(double lat, double lon, long t, double periodDays) {
        return Math.sin(2 * Math.PI * t / (periodDays * DAY) + lat * 0.7 + lon * 0.3)
                * Math.cos(2 * Math.PI * t / (periodDays * 1.7 * DAY) + lon * 0.9);
    }

    private static double cloudCover(double lat, double lon, long t) {
        return Math.max(0, Math.min(1, 0.5 + 0.6 * wave(lat, lon, t, 2.9)));
    }

    private static double rainChance(double lat, double lon, long t) {
        return Math.max(0, Math.min(1, (cloudCover(lat, lon, t) - 0.55) * 2.2));
    }

    /**
     * Metres per second, windier towards the poles.
     */
    private static double wind(double lat, double lon, long t) {
        return 1 + 0.1 * Math.abs(lat) + 9 * (wave(lat, lon, t, 1.9) + 1) / 2;
    }

    private static String icon(double lat, double lon, long t) {
        double cloud = cloudCover(lat, lon, t), rain = rainChance(lat, lon, t), temp = temperature(lat, lon, t);
        boolean night = Math.abs(solarHour(lon, t) - 12) > dayLengthHours(lat, t) / 2;
        if (rain > 0.5)
            return temp < 0 ? "snow" : temp < 2 ? "sleet" : "rain";
        if (wind(lat, lon, t) > 12)
            return "wind";
        if (cloud > 0.8)
            return temp > 0 && wave(lat, lon, t, 5.3) > 0.6 ? "fog" : "cloudy";
        if (cloud > 0.4)
            return night ? "partly-cloudy-night" : "partly-cloudy-day";
        return night ? "clear-night" : "clear-day";
    }

    private static String summaryOf(String icon) {
        switch (icon) {
            case "rain": return "Rain";
            case "snow": return "Snow";
            case "sleet": return "Sleet";
            case "wind": return "Windy";
            case "fog": return "Foggy";
            case "cloudy": return "Overcast";
            case "partly-cloudy-day":
            case "partly-cloudy-night": return "Partly Cloudy";
            default: return "Clear";
        }
    }

    /**
     * Hours between sunrise and sunset, from the sun's declination on that date.
     */
    private static double dayLengthHours(double lat, long t) {
        double dayOfYear = (t / DAY) % 365.2422;
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (dayOfYear - 80) / 365.2422);
        double cosHour = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
        return 2 * Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHour)))) / 15;
    }

    private static double temp(double celsius, String units) {
        return "us".equals(units) ? celsius * 9 / 5 + 32 : celsius;
    }

    /**
     * Any units value but ca gives mph, including si, for which the real service gives metres per
     * second.
     */
    private static double speed(double metresPerSecond, String units) {
        return "ca".equals(units) ? metresPerSecond * 3.6 : metresPerSecond * 2.23694;
    }

    private static double distance(double km, String units) {
        return "us".equals(units) ? km * 0.621371 : km;
    }

    private static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }
}
