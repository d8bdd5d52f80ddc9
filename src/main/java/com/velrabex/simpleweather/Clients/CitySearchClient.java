package com.velrabex.simpleweather.Clients;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Objects.City;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CitySearchClient {
	public static String YAHOO_GEO_URL = "http://where.yahooapis.com/v1";

    private static String APPID = "YOUR_YAHOO_APP_ID";


	//Return the first City
	//NO XML PARSING
	public static void getFirstCity(String cityName, RequestQueue requestQueue, final CityResultsListener listener){

		String url2Call = makeQueryCityURL(cityName, 1);
		final City city = new City();

		// Request a string response from the provided URL.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url2Call,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// If parsing fails the listener still gets a City, with whatever fields
						// were set before the failure; if the request fails, an empty one.
						parseCity(response, city);

						listener.onReply(city);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onReply(city);
			}
		});

		// Add the request to the RequestQueue.
		requestQueue.add(stringRequest);
	}

	public static City parseCity(String response, City city){
		try {
			JSONObject jsonResponse = new JSONObject(response);
			JSONObject jsonResults = jsonResponse.getJSONObject("places");
			// Only the first place in the array is used.
			JSONObject jsonCity = jsonResults.getJSONArray("place").getJSONObject(0);

			city.setCityName(jsonCity.getString("name"));

			JSONObject jsonCityLocation = jsonCity.getJSONObject("centroid");
			city.setLatitude(jsonCityLocation.getString("latitude"));
			city.setLongitude(jsonCityLocation.getString("longitude"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return city;
	}


    //Get CITY LIST
	//PARSES XML FILE
	public static List<City> getCityList(String cityName){
		List<City> resultList = new ArrayList<City>();

		HttpURLConnection yahooHttpConn = null;
		try{
			//Query URL
			String query = makeQueryCityURL(cityName);

			//Connection with the server
			yahooHttpConn = (HttpURLConnection) (new URL(query)).openConnection();
			yahooHttpConn.connect();

			//XML Parser
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( new InputStreamReader(yahooHttpConn.getInputStream()) );
			int event = xpp.getEventType();
			String key = null;
			City city = null;
			boolean first = true;
			while (event != XmlPullParser.END_DOCUMENT){
				String name;

				name = xpp.getName();

				if(event == XmlPullParser.START_TAG){
					if(name.equals("place")){
						city = new City();
					}
					// The last opened tag decides which field the next text belongs to, until it closes.
					key = name;
				}else if(event == XmlPullParser.TEXT){
					//first is necessary as more than 1 latitude and longitude tag exists (for the lat/long of the location and the area)
					if("woeid".equals(key)){
						city.setWoeid(xpp.getText());
					}
					else if("name".equals(key)){
						city.setCityName(xpp.getText());
					}
					else if("country".equals(key)){
						city.setCountry(xpp.getText());
					}
					else if("admin1".equals(key)){
						city.setState(xpp.getText());
					}
					else if("latitude".equals(key)){
						// A place has several latitude and longitude tags; first keeps only the
						// earliest pair, and is cleared after the longitude so later pairs are
						// ignored.
						if(first){
							city.setLatitude(xpp.getText());
						}
					}
					else if("longitude".equals(key)){
						if(first){
							city.setLongitude(xpp.getText());
							first = false;
						}
					}

				}else if(event == XmlPullParser.END_TAG){
					// Text after a closing tag, such as indentation, belongs to no field.
					key = null;
					if("place".equals(name)){
						//send content of city to resultList and start a new city object
						resultList.add(city);
						// Reset so the next place takes its own first coordinates.
						first = true;
					}
				}
				event = xpp.next();
			}

		}catch(Throwable t){
			t.printStackTrace();
		}finally{
			try{
				// The connection can still be null when building the URL failed, so the error is
				// swallowed.
				yahooHttpConn.disconnect();
			}catch(Throwable t){
			}
		}


		return resultList;
	}

    //URL for CityList
	private static String makeQueryCityURL(String cityName){
		// The name is percent-encoded as UTF-8; %2A is an asterisk, so the query matches names
		// starting with the text, up to MAX_CITY_RESULT results.
		cityName = Uri.encode(cityName);
		return YAHOO_GEO_URL + "/places.q(" + cityName + "%2A);count=" + Config.MAX_CITY_RESULT + "?appid="+APPID;
	}

	//URL for City
	private static String makeQueryCityURL(String cityName, int max){
		cityName = Uri.encode(cityName);
		// Same query as above but with a caller-chosen count and JSON output.
		return YAHOO_GEO_URL + "/places.q(" + cityName + "%2A);count="+max+"?appid="+APPID+"&format=json";
	}

	public interface CityResultsListener{
		void onReply(City city);
	}
}
