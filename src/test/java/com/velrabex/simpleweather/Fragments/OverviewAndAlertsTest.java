/*
 * Tests the overview screen that MainActivity opens on, its week list, its alert bar, and
 * AlertsActivity, against the weather cached for the device location. openOverview builds the
 * activity and waits until either the weather block or the location error is on screen, so each
 * caller asserts which one appeared. Location state is set through TestSupport before each
 * activity is built, and the frostLatitude position yields a cached reply holding a Hard Freeze
 * Warning. Pull to refresh is driven either by calling onRefresh on the content fragment or by a
 * drag gesture.
 */
package com.velrabex.simpleweather.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.velrabex.simpleweather.Activities.AlertsActivity;
import com.velrabex.simpleweather.Activities.DailyForecastDetailActivity;
import com.velrabex.simpleweather.Activities.MainActivity;
import com.velrabex.simpleweather.Adapters.WeekOverviewListAdapter;
import com.velrabex.simpleweather.Misc.HelperMethods;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class OverviewAndAlertsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithCity(RuntimeEnvironment.getApplication());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MainActivity openOverview() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Either view ends the wait, so the error test can use the same helper.
        TestSupport.waitFor(() -> activity.findViewById(R.id.ll_weather_overview_information).isShown()
                || activity.findViewById(R.id.error_location).isShown());
        return activity;
    }

    @Test
    public void overviewShowsCurrentWeatherAndWeek() throws Exception {
        TestSupport.setLocation(RuntimeEnvironment.getApplication(), 0.3, 32.6);
        MainActivity activity = openOverview();
        Weather weather = TestSupport.cachedWeather(-1);
        // Expected strings are built from the cached values: 21 gives "21°", and a wind of 12 at
        // 250 gives "12 km/h 250°".
        assertEquals(weather.currently.temperature + "°", text(activity, R.id.temperature));
        assertEquals(weather.currently.windSpeed + " km/h " + weather.currently.windBearing + "°", text(activity, R.id.wind_value));
        assertEquals(weather.currently.visibility + " km", text(activity, R.id.visibility_value));
        // Sunrise and sunset use the day-0 times in the reply's own timezone, in the "12" hour
        // style.
        assertEquals(HelperMethods.getTime(weather.daily.dailyDataList.get(0).sunriseTime, weather.timezone, "12"), text(activity, R.id.sunrise_value));
        assertEquals(HelperMethods.getTime(weather.daily.dailyDataList.get(0).sunsetTime, weather.timezone, "12"), text(activity, R.id.sunset_value));
        assertEquals(2, ((LineChart) activity.findViewById(R.id.astronomy_chart)).getData().getDataSets().size());
        // The alert bar stays hidden for this location's reply.
        assertFalse(activity.findViewById(R.id.alert_container).isShown());

        RecyclerView week = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(8, week.getAdapter().getItemCount());
        // Clicking week row 2 opens the detail screen for dailyDataList index 2, identified by its
        // time in the FORECAST_DATA bundle.
        week.getChildAt(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DailyForecastDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(weather.daily.dailyDataList.get(2).time, detail.getBundleExtra("FORECAST_DATA").getInt("time"));

        // Pull to refresh: the spinner runs until the weather is shown again
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_referesh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        // Calling onRefresh directly on the content fragment sets the spinner at once. The spinner
        // turns off only after the new reply is shown.
        assertTrue(swipe.isRefreshing());
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        assertEquals(weather.currently.temperature + "°", text(activity, R.id.temperature));
    }

    @Test
    public void errorViewWithoutLocationThenPullToRetry() throws Exception {
        TestSupport.locationOnWithoutFix(RuntimeEnvironment.getApplication());
        MainActivity activity = openOverview();
        // With location on but no position, only the error view is visible.
        assertTrue(activity.findViewById(R.id.error_location).isShown());
        assertFalse(activity.findViewById(R.id.ll_weather_overview_information).isShown());

        // A fix arrives; pulling the page down fetches again and the weather replaces the error
        TestSupport.setLocation(RuntimeEnvironment.getApplication(), 0.3, 32.6);
        // A downward drag over the refresh layout triggers the new fetch, now with a position
        // available.
        TestSupport.drag(activity, activity.findViewById(R.id.swipe_referesh_layout), 0.5f, 0.05f, 0.5f, 0.6f);
        TestSupport.waitFor(() -> activity.findViewById(R.id.ll_weather_overview_information).isShown());
        assertFalse(activity.findViewById(R.id.error_location).isShown());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h470dp")
    public void alertBarSlidesAwayOnScrollAfterAReturn() throws Exception {
        TestSupport.setLocation(RuntimeEnvironment.getApplication(), TestSupport.frostLatitude(), 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View bar = activity.findViewById(R.id.alert_container);
        TestSupport.waitFor(bar::isShown);
        // Pausing and resuming the activity is the return named in the test; the bar must still
        // react afterwards.
        controller.pause().resume();

        ScrollView scroll = (ScrollView) activity.findViewById(R.id.sv_weather_overview);
        scroll.scrollTo(0, 100);
        // what a drawn frame does after a scroll; the window here draws none
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // After 500 ms of idle time, the bar is expected to be translated down by its full height.
        TestSupport.idleFor(500);
        assertEquals(100, scroll.getScrollY());
        assertEquals(bar.getHeight(), bar.getTranslationY(), 1);
    }

    @Test
    public void weekRowRecycledForADryDayLosesTheRainBadge() {
        Weather weather = new Weather();
        weather.timezone = "Etc/GMT";
        // Day 0 is rainy at 80 % and day 1 is dry at 5 %. Binding both into one holder mimics a
        // recycled row.
        for (String icon : new String[]{"rain", "clear-day"}) {
            Weather.DailyData day = new Weather.DailyData();
            day.icon = icon;
            day.precipitationProbability = icon.equals("rain") ? 80 : 5;
            weather.daily.dailyDataList.add(day);
        }
        WeekOverviewListAdapter adapter = new WeekOverviewListAdapter(weather);
        WeekOverviewListAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.precipProbCircle.getVisibility());
        assertEquals("80%", row.precipProbText.getText().toString());
        // Rebinding the holder to the 5 % day must hide the badge that the rain day made visible.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.precipProbCircle.getVisibility());
    }

    @Test
    public void alertBarOpensAlertsAndHidesForADay() throws Exception {
        TestSupport.setLocation(RuntimeEnvironment.getApplication(), TestSupport.frostLatitude(), 0);
        MainActivity activity = openOverview();
        assertTrue(activity.findViewById(R.id.alert_container).isShown());
        activity.findViewById(R.id.open_alert).performClick();
        assertEquals(AlertsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The open time is saved in seconds under ALERT_LAST_OPENED with the WOEID appended (-1
        // here), and it must match the current time within 5 s.
        int opened = PreferenceManager.getDefaultSharedPreferences(activity).getInt("ALERT_LAST_OPENED-1", 0);
        assertEquals(System.currentTimeMillis() / 1000, opened, 5);

        // A second overview opened right afterwards keeps the bar hidden, because the alerts were
        // opened moments ago.
        MainActivity again = openOverview();
        assertFalse(again.findViewById(R.id.alert_container).isShown());

        // The alerts screen: title, issued and expiry in the location's zone, description, link
        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        // The alerts list fills asynchronously, so the test waits for its adapter.
        TestSupport.waitFor(() -> ((ListView) alerts.findViewById(R.id.list)).getAdapter() != null);
        ListView list = (ListView) alerts.findViewById(R.id.list);
        Weather.Alerts frost = null;
        int row = 0;
        for (Weather.Alerts alert : TestSupport.cachedWeather(-1).alertsArrayList)
            if (alert.title.equals("Hard Freeze Warning"))
                frost = alert;
            else
                row++;
        android.view.View view = list.getAdapter().getView(row, null, list);
        // Alert times are in seconds, multiplied by 1000 for Date, and formatted in Etc/GMT as
        // day, month, then 12-hour time.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM, hh:mm a");
        format.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
        assertEquals("Hard Freeze Warning", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Issued: " + format.format(new Date(frost.time * 1000L)), ((TextView) view.findViewById(R.id.issued)).getText().toString());
        assertEquals("Expires: " + format.format(new Date(frost.expires * 1000L)), ((TextView) view.findViewById(R.id.expires)).getText().toString());
        String description = ((TextView) view.findViewById(R.id.description)).getText().toString();
        // The temperature in the description may be negative, so the pattern allows a leading
        // minus.
        assertTrue(description, description.matches("Temperatures down to -?\\d+° are expected in the next two days. Protect pipes and plants."));
        // more_info opens the alert's url, which is carried as the data of the started intent.
        view.findViewById(R.id.more_info).performClick();
        assertEquals(frost.url, shadowOf(alerts).getNextStartedActivity().getDataString());
    }
}
