/*
 * Drives MainActivity's drawer into the daily, hourly and map screens, and checks what each shows
 * against the weather cached for the device location (WOEID -1). showDrawerRow clicks a drawer row
 * and lets the main looper run; rows 1, 2 and 3 open daily, hourly and maps. The tall h2000dp
 * screen lets every list row be laid out at once, so getChildCount can reach the full row count.
 * Map layers are observed through the request paths recorded in StandIns.requests, and the map
 * itself through map().
 */
package com.velrabex.simpleweather.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.velrabex.simpleweather.Activities.DailyForecastDetailActivity;
import com.velrabex.simpleweather.Activities.DailyForecastGraphsActivity;
import com.velrabex.simpleweather.Activities.MainActivity;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ForecastScreensTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithCity(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void showDrawerRow(int position) {
        // The position also serves as the row id, and no row view is passed.
        ListView list = (ListView) activity.findViewById(R.id.drawer_list);
        list.performItemClick(null, position, position);
        TestSupport.idle();
    }

    @Test
    public void dailyListOpensDayAndGraphs() throws Exception {
        showDrawerRow(1);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_daily_forecast);
        // Waits until all eight daily rows, the same count as dailyDataList, are attached as
        // children.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 8);
        Weather weather = TestSupport.cachedWeather(-1);
        assertEquals("My Location", ((TextView) activity.findViewById(R.id.textView_daily_forecast_city)).getText().toString());
        TextView temperature = (TextView) list.getChildAt(3).findViewById(R.id.tv_layout_daily_forecast_temperature);
        // Each row shows the maximum and then the minimum, so 25 and 14 give "25°/14°".
        assertEquals(weather.daily.dailyDataList.get(3).temperatureMax + "°/" + weather.daily.dailyDataList.get(3).temperatureMin + "°", temperature.getText().toString());

        // The click target is the row's selector view. The started intent carries the day in a
        // FORECAST_DATA bundle whose time is that day's time.
        list.getChildAt(3).findViewById(R.id.selector).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DailyForecastDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(weather.daily.dailyDataList.get(3).time, detail.getBundleExtra("FORECAST_DATA").getInt("time"));

        activity.findViewById(R.id.fab).performClick();
        Intent graphs = shadowOf(activity).getNextStartedActivity();
        assertEquals(DailyForecastGraphsActivity.class.getName(), graphs.getComponent().getClassName());

        // The graphs screen: one point a day for max and for min, with the stored values
        DailyForecastGraphsActivity graphsActivity = Robolectric.buildActivity(DailyForecastGraphsActivity.class, graphs).setup().get();
        LineChart chart = (LineChart) graphsActivity.findViewById(R.id.temperature_chart);
        TestSupport.waitFor(() -> chart.getData() != null);
        // Data set 0 holds the daily maxima and data set 1 the minima, one value per day in list
        // order.
        LineDataSet max = chart.getData().getDataSets().get(0), min = chart.getData().getDataSets().get(1);
        assertEquals(8, max.getYVals().size());
        assertEquals(8, min.getYVals().size());
        for (int i = 0; i < 8; i++) {
            assertEquals(weather.daily.dailyDataList.get(i).temperatureMax, max.getYVals().get(i).getVal(), 0);
            assertEquals(weather.daily.dailyDataList.get(i).temperatureMin, min.getYVals().get(i).getVal(), 0);
        }
        assertEquals(8, ((LineChart) graphsActivity.findViewById(R.id.rain_chart)).getData().getXVals().size());
    }

    @Test
    public void hourlyShowsSevenChartsWithUnits() throws Exception {
        showDrawerRow(2);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_hourly_forecast);
        // There are seven rows, one per quantity, in the order of the labels below. Their unit
        // suffixes follow the default "c" preference.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 7);
        String[] labels = {"Temperature  (°C)", "Chance of Rain  (%)", "Clouds  (%)", "Wind  (km/h)", "Visibility  (km)", "Humidity  (%)", "Pressure  (mbar)"};
        for (int i = 0; i < 7; i++) {
            View row = list.getChildAt(i);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.tv_layout_hourly_forecast_type)).getText().toString());
            LineChart chart = (LineChart) row.findViewById(R.id.chart_layout_hourly_forecast);
            assertEquals(49, chart.getData().getXVals().size());
            // Each chart has 49 x labels, one per hourly entry, but only 9 plotted points. The
            // later check ties point 1 to hour 6, which fits one point every sixth hour from 0
            // through 48.
            assertEquals(9, chart.getData().getDataSets().get(0).getYVals().size());
        }
        Weather weather = TestSupport.cachedWeather(-1);
        LineChart temperatures = (LineChart) list.getChildAt(0).findViewById(R.id.chart_layout_hourly_forecast);
        assertEquals(weather.hourly.hourlyDataList.get(6).temperature, temperatures.getData().getDataSets().get(0).getYVals().get(1).getVal(), 0);
    }

    @Test
    public void dailyAndHourlyPullToRetryAfterAnError() throws Exception {
        int[] lists = {R.id.recyclerview_daily_forecast, R.id.recyclerview_hourly_forecast};
        // Neither "f" nor "uk" is the stored unit, so opening each screen forces a fetch.
        String[] units = {"f", "uk"};
        for (int row = 1; row <= 2; row++) {
            // Changed units force a fetch, which fails without a fix
            TestSupport.locationOnWithoutFix(activity);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_temp_unit", units[row - 1]).commit();
            showDrawerRow(row);
            // The shared error_location view is expected to show once the fetch fails for lack of
            // a location.
            TestSupport.waitFor(() -> activity.findViewById(R.id.error_location).isShown());

            // Once a location exists, a downward drag on the refresh layout fetches again. Filled
            // rows with the error view hidden show that the retry worked.
            TestSupport.setLocation(activity, 60.17, 24.94);
            TestSupport.drag(activity, activity.findViewById(R.id.swipe_referesh_layout), 0.5f, 0.05f, 0.5f, 0.3f);
            final RecyclerView list = (RecyclerView) activity.findViewById(lists[row - 1]);
            TestSupport.waitFor(() -> list.getChildCount() > 0);
            assertFalse(activity.findViewById(R.id.error_location).isShown());
        }
    }

    @Test
    public void hourlyLabelsForUkUnits() throws Exception {
        // With "uk", temperature stays in °C and visibility in km, while wind switches to miles/h;
        // rows 0, 3 and 4 hold those three.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_temp_unit", "uk").commit();
        showDrawerRow(2);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_hourly_forecast);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 7);
        String[] labels = {"Temperature  (°C)", "Wind  (miles/h)", "Visibility  (km)"};
        int[] rows = {0, 3, 4};
        for (int i = 0; i < 3; i++)
            assertEquals(labels[i], ((TextView) list.getChildAt(rows[i]).findViewById(R.id.tv_layout_hourly_forecast_type)).getText().toString());
    }

    private GoogleMap map() {
        // getMapAsync delivers the map through a callback. Idling the looper lets that callback
        // run, and the reference stays null if it never does.
        final AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) activity.findViewById(R.id.maps)).getMapAsync(map::set);
        TestSupport.idle();
        return map.get();
    }

    private static boolean asked(String layer) {
        // Reads the list while holding its monitor and matches the prefix /map/<layer>/, so a
        // layer name matches only its own path segment.
        synchronized (StandIns.requests) {
            for (String path : StandIns.requests)
                if (path.startsWith("/map/" + layer + "/"))
                    return true;
        }
        return false;
    }

    @Test
    public void mapsSwitchLayersAndMapType() throws Exception {
        // Cleared first, so only requests made by this test's map screen count.
        StandIns.requests.clear();
        showDrawerRow(3);
        final ImageView legend = (ImageView) activity.findViewById(R.id.legend);
        // Opening the screen requests the precipitation layer and shows a legend image, over a
        // hybrid map.
        TestSupport.waitFor(() -> asked("precipitation") && legend.getDrawable() != null);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map().getMapType());

        activity.findViewById(R.id.fab).performClick();
        assertTrue(activity.findViewById(R.id.expanded_fab).isShown());
        // Choosing a layer from the expanded fab menu also collapses the menu.
        activity.findViewById(R.id.tempFAB).performClick();
        TestSupport.waitFor(() -> asked("temp") && !activity.findViewById(R.id.expanded_fab).isShown());

        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.cloudFAB).performClick();
        TestSupport.waitFor(() -> asked("clouds"));
        // After the switch to clouds, the legend image is cleared.
        assertNull(legend.getDrawable());

        android.app.Fragment maps = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        // Each menu_change_map selection toggles the map type between hybrid and normal.
        maps.onOptionsItemSelected(new RoboMenuItem(R.id.menu_change_map));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().getMapType());
        maps.onOptionsItemSelected(new RoboMenuItem(R.id.menu_change_map));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map().getMapType());
    }
}
