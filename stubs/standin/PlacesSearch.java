// Stand-in for the places search server: GET /v1/places.q(<text>%2A);count=N?appid=... answers,
// in the XML that CitySearchClient.getCityList reads (or, with format=json, the JSON that
// getFirstCity reads), the cities of cities.tsv whose names start with the text, ignoring case.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor reads cities.tsv as one tab-separated row per city. For each request it
 * URL-decodes the path and reads the text and the count from it. It keeps, in file order, the
 * first count rows whose name starts with the text. A malformed path throws. The XML adds a fixed
 * Town type and a bounding box of ±0.2 latitude and ±0.3 longitude around the centroid. The JSON
 * gives the coordinates as strings.
 */
class PlacesSearch implements StandIns.Service {

    private static final Pattern QUERY = Pattern.compile("/v1/places\\.q\\((.*)\\*\\);count=(\\d+)");
    private final List<String[]> cities = new ArrayList<>();

    PlacesSearch() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PlacesSearch.class.getResourceAsStream("cities.tsv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null)
                if (!line.isEmpty())
                    cities.add(line.split("\t"));   // woeid, name, admin1, country, latitude, longitude
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public StandIns.Reply answer(String rawPath, String query) {
        Matcher m;
        try {
            m = QUERY.matcher(URLDecoder.decode(rawPath, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (!m.matches())
            throw new IllegalArgumentException("expected /v1/places.q(<text>*);count=<n>");
        String prefix = m.group(1).toLowerCase(Locale.ROOT);
        int count = Integer.parseInt(m.group(2));
        List<String[]> found = new ArrayList<>();
        for (String[] city : cities)
            if (found.size() < count && city[1].toLowerCase(Locale.ROOT).startsWith(prefix))
                found.add(city);
        boolean json = query != null && query.contains("format=json");
        try {
            return json ? new StandIns.Reply(200, "application/json", json(found).getBytes("UTF-8"))
                    : new StandIns.Reply(200, "application/xml", xml(found).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Indented, as a server's XML usually is: a line break and spaces between elements.
     */
    private static String xml(List<String[]> found) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><places start=\"0\" count=\"")
                .append(found.size()).append("\">");
        for (String[] c : found) {
            double lat = Double.parseDouble(c[4]), lon = Double.parseDouble(c[5]);
            xml.append("<place><woeid>").append(c[0]).append("</woeid><placeTypeName code=\"7\">Town</placeTypeName>")
                    .append("<name>").append(escape(c[1])).append("</name>")
                    .append("<country>").append(escape(c[3])).append("</country>")
                    .append("<admin1>").append(escape(c[2])).append("</admin1>")
                    .append("<centroid><latitude>").append(c[4]).append("</latitude><longitude>").append(c[5]).append("</longitude></centroid>")
                    .append("<boundingBox><southWest><latitude>").append(lat - 0.2).append("</latitude><longitude>").append(lon - 0.3)
                    .append("</longitude></southWest><northEast><latitude>").append(lat + 0.2).append("</latitude><longitude>").append(lon + 0.3)
                    .append("</longitude></northEast></boundingBox></place>");
        }
        return xml.append("</places>").toString().replace("><", ">\n  <");
    }

    private static String json(List<String[]> found) {
        try {
            JSONArray places = new JSONArray();
            for (String[] c : found)
                places.put(new JSONObject().put("woeid", Integer.parseInt(c[0])).put("name", c[1])
                        .put("admin1", c[2]).put("country", c[3])
                        .put("centroid", new JSONObject().put("latitude", c[4]).put("longitude", c[5])));
            return new JSONObject().put("places", new JSONObject().put("place", places)
                    .put("start", 0).put("count", found.size())).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
