/*
 * Robolectric tests of the main screen. The data comes from TestSupport.startWithCity, which
 * leaves one saved city, so the header pager has my location plus one page. Each test builds
 * MainActivity through setup and polls with TestSupport.waitFor until the asynchronous weather
 * reaches the overview before asserting. The tests cover the drawer rows and their fragments,
 * choosing a city by pager and by dragging inside the open drawer, a unit change made in settings,
 * adding and removing cities, and the one-time tutorial.
 */
package com.velrabex.simpleweather.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrabex.simpleweather.Fragments.DailyForecastFragment;
import com.velrabex.simpleweather.Fragments.HourlyForecastFragment;
import com.velrabex.simpleweather.Fragments.MapsFragment;
import com.velrabex.simpleweather.Fragments.WeatherOverviewFragment;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Objects.City;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.SimpleWeatherApp;
import com.velrabex.simpleweather.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with the same saved city.
        TestSupport.startWithCity(RuntimeEnvironment.getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The content fragment loads asynchronously, so this polls until the city name matches and the
     * overview block is shown. Matching the name also waits out a fragment still showing the
     * previous city.
     */
    private static void waitForOverview(final MainActivity activity, final String city) throws Exception {
        TestSupport.waitFor(() -> activity.findViewById(R.id.cityName) != null && text(activity, R.id.cityName).equals(city)
                && activity.findViewById(R.id.ll_weather_overview_information).isShown());
    }

    private static void clickDrawerRow(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.drawer_list);
        // Clicks the row at position using a freshly inflated row view, then idles the looper so
        // the fragment transaction and the drawer close can run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.idle();
    }

    @Test
    public void drawerSwapsContentAndOpensScreens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForOverview(activity, "My Location");
        // Wind reads like "12 km/h 200°", and the third word is the bearing, so this checks for
        // metric units before any setting changes.
        assertTrue(text(activity, R.id.wind_value).endsWith("km/h " + text(activity, R.id.wind_value).split(" ")[2]));

        Class<?>[] fragments = {WeatherOverviewFragment.class, DailyForecastFragment.class, HourlyForecastFragment.class, MapsFragment.class};
        String[] titles = {"Overview", "Daily Forecasts", "Hourly Forecasts", "Maps"};
        // Going from row 3 down to 0 makes every click change the fragment, and the loop ends back
        // on the overview.
        for (int row = 3; row >= 0; row--) {
            clickDrawerRow(activity, row);
            assertEquals(fragments[row], activity.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(titles[row], ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        }
        // Rows 4 and 5 are not clicked; rows 6 and 7 start the settings and about screens.
        clickDrawerRow(activity, 6);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickDrawerRow(activity, 7);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagerSelectsCityAndUnitsChangeTheOverview() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.cities_pager);
        // My location plus the one saved city.
        assertEquals(2, pager.getAdapter().getCount());
        waitForOverview(activity, "My Location");

        // Page 1 is the first saved city, so the page listener stores its id, 766273, and reloads
        // the overview.
        pager.setCurrentItem(1);
        assertEquals(766273, prefs.getInt(Config.KEY_SELECTED_CITY, -1));
        waitForOverview(activity, "Madrid");

        // Settings: choose Fahrenheit, then come back to the main screen
        controller.pause().stop();
        // Pausing and stopping first means the resume below goes through onResume, where the
        // changed unit is detected.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("pref_temp_unit")).setValue("f");
        // onResume sees the stored unit differ from the one the fragment was built with and
        // rebuilds it, so wind switches to mph and visibility to mi.
        controller.restart().resume();
        TestSupport.waitFor(() -> text(activity, R.id.wind_value).contains("mph") && text(activity, R.id.visibility_value).endsWith("mi"));
        // The rebuild keeps the selected city.
        assertEquals("Madrid", text(activity, R.id.cityName));
    }

    @Test
    public void swipingTheDrawerPagerSelectsTheNextCities() throws Exception {
        // Adds a third page so two swipes in a row can be checked. The city is added before the
        // activity builds its pager.
        SimpleWeatherApp.cityDatabaseHandler.addCity(new City(0, "565346", "Helsinki", "Finland", "Uusimaa", "60.17", "24.94"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Lets the drawer's opening run, so the drawer is open before the drags.
        TestSupport.drawFrames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        View pager = activity.findViewById(R.id.cities_pager);
        // Drags from right to left across the pager at mid height, one page on. The pager's touch
        // listener stops the drawer from treating the drag as a close gesture.
        TestSupport.drag(activity, pager, 0.9f, 0.5f, 0.1f, 0.5f);
        assertEquals(766273, prefs.getInt(Config.KEY_SELECTED_CITY, 0));
        TestSupport.drag(activity, pager, 0.9f, 0.5f, 0.1f, 0.5f);
        assertEquals(565346, prefs.getInt(Config.KEY_SELECTED_CITY, 0));
        // The drawer is still open after both drags.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void addAndRemoveCities() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.cities_pager);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.add_city));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final AutoCompleteTextView search = (AutoCompleteTextView) shadowOf(dialog).getView();
        search.setText("H");
        TestSupport.waitFor(() -> true);
        // A single letter yields no suggestions.
        assertEquals(0, search.getAdapter().getCount());
        search.setText("hel");
        TestSupport.waitFor(() -> search.getAdapter().getCount() == 1);
        assertEquals("Helsinki", search.getAdapter().getItem(0).toString());
        // Calls the listener directly, as if the first suggestion had been picked.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);

        assertFalse(dialog.isShowing());
        // Helsinki gets page 2, after my location and Madrid, and the pager moves there.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(565346, prefs.getInt(Config.KEY_SELECTED_CITY, -1));
        waitForOverview(activity, "Helsinki");

        // Remove the selected city: its page goes and the selection falls back to my location
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.manage_cities));
        AlertDialog manage = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView cities = manage.getListView();
        // Two saved cities, with Helsinki in row 1.
        assertEquals(2, cities.getAdapter().getCount());
        assertEquals("Helsinki", ((com.velrabex.simpleweather.Objects.City) cities.getAdapter().getItem(1)).getCityName());
        // Clicking the row deletes that city. Because it was the selected one, the stored id falls
        // back to -1 and the content shows my location.
        shadowOf(manage).clickOnItem(1);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(-1, prefs.getInt(Config.KEY_SELECTED_CITY, 0));
        waitForOverview(activity, "My Location");
    }

    @Test
    public void tutorialOnFirstStartOnly() throws Exception {
        // Removing the flag makes this start look like a first run.
        prefs.edit().remove(Config.PREF_TUTORIAL).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tutorial = activity.findViewById(R.id.tutorial);
        assertTrue(tutorial.isShown());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorial_pager);
        RecyclerView indicator = (RecyclerView) activity.findViewById(R.id.tutorial_indicator);
        assertEquals(5, pager.getAdapter().getCount());
        // Steps through pages 1 to 4. After the indicator's animation, the current dot is fully
        // opaque and the previous one is at half alpha.
        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page);
            TestSupport.waitFor(() -> true);
            TestSupport.idleFor(400);
            assertEquals(1f, indicator.getChildAt(page).getAlpha(), 0.01);
            assertEquals(0.5f, indicator.getChildAt(page - 1).getAlpha(), 0.01);
        }
        View done = activity.findViewById(R.id.tutorial_done);
        // Done is visible now because page 4 is the last of five.
        assertTrue(done.isShown());
        done.performClick();
        assertFalse(tutorial.isShown());
        assertTrue(prefs.getBoolean(Config.PREF_TUTORIAL, false));

        // A new activity reads the stored flag and keeps the overlay hidden.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(second.findViewById(R.id.tutorial).isShown());
    }
}
