/*
 * Runs the main screen: a navigation drawer whose first four rows swap the fragment in
 * content_frame and whose later rows open settings or about. It also runs a header pager whose
 * page 0 is my location and whose later pages are the saved cities. The selection is an int under
 * KEY_SELECTED_CITY, with -1 for my location. The pager listener and both city dialogs write it
 * and then call showContent or refreshCities, so the content and the pager follow. currentItem and
 * shownSettings let onResume rebuild the content after a unit change, and a tutorial overlay shows
 * until its done button is pressed.
 */
package com.velrabex.simpleweather.Activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.velrabex.simpleweather.Adapters.CitiesPagerAdapter;
import com.velrabex.simpleweather.Adapters.CityListAdapter;
import com.velrabex.simpleweather.Adapters.DrawerOptionsListAdapter;
import com.velrabex.simpleweather.Adapters.ManageCitiesListAdapter;
import com.velrabex.simpleweather.Adapters.PagerIndicatorAdapter;
import com.velrabex.simpleweather.Adapters.TutorialPagerAdapter;
import com.velrabex.simpleweather.Fragments.DailyForecastFragment;
import com.velrabex.simpleweather.Fragments.HourlyForecastFragment;
import com.velrabex.simpleweather.Fragments.MapsFragment;
import com.velrabex.simpleweather.Fragments.WeatherOverviewFragment;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Objects.City;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.SimpleWeatherApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: a drawer that swaps the content fragment, a header pager of my location
 * and the saved cities, the city dialogs, and the first-run tutorial.
 */
public class MainActivity extends BaseActivity {

    private SharedPreferences sharedPreferences;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private ViewPager citiesPager;
    /**
     * 1-based, as DrawerOptionsListAdapter takes it.
     */
    private int currentItem = 1;
    /**
     * Holds the units and time format in effect when the current fragment was built, and stays
     * null until the first showContent.
     */
    private String shownSettings;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon on the shared toolbar and must hear drawer events, hence
        // the listener. syncState in onPostCreate and onConfigurationChanged keep the icon in step
        // with the drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(), R.string.open, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);

        drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDrawerItemClick(position);
            }
        });

        citiesPager = (ViewPager) findViewById(R.id.cities_pager);
        // As for the drawer's switch: without this the drawer claims horizontal drags on the pager
        citiesPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on the first touch, because the request lasts for the rest of the
                // gesture. Returning false lets the pager still handle the drag itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Called before the listener below is added, so placing the pager on the stored city here
        // does not trigger onPageSelected. The content is built once by showContent(1) instead.
        refreshCities();
        citiesPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                List<City> cities = SimpleWeatherApp.cityDatabaseHandler.getAllCities();
                // Page 0 is my location (-1), and page n is the (n-1)th city in getAllCities
                // order, the same order refreshCities uses. For example, page 1 with Madrid saved
                // first stores Madrid's id as an int.
                int WOEID = position == 0 ? -1 : Integer.parseInt(cities.get(position - 1).getWoeid());
                sharedPreferences.edit().putInt(Config.KEY_SELECTED_CITY, WOEID).apply();
                // Reloads the same drawer item so it picks up the newly selected city.
                showContent(currentItem);
            }
        });

        // Shows the overview first. showContent also gives the drawer list its first adapter, so
        // the list is empty until this call.
        showContent(1);

        // A missing flag means a first run, and the done button in showTutorial sets it.
        if (!sharedPreferences.getBoolean(Config.PREF_TUTORIAL, false))
            showTutorial();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Units or time format changed in the settings screen: show the content again in them
        if (shownSettings != null && !shownSettings.equals(getShownSettings()))
            showContent(currentItem);
    }

    private String getShownSettings() {
        // Joins both preferences, with their defaults, into one string: Celsius with 12-hour time
        // gives "c12", and switching to Fahrenheit gives "f12". Only whether two such strings are
        // equal matters.
        return sharedPreferences.getString(Config.PREF_TEMP_UNIT, "c") + sharedPreferences.getString(Config.PREF_TIME_FORMAT, "12");
    }

    private void onDrawerItemClick(int position) {
        // Rows 0 to 3 map to drawer items 1 to 4, rows 6 and 7 open other screens, and rows 4 and
        // 5 start nothing.
        if (position < 4) {
            showContent(position + 1);
        } else if (position == 6) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (position == 7) {
            startActivity(new Intent(this, AboutActivity.class));
        }
        // The drawer stays open only for row 5, and every other row, including row 4, closes it.
        if (position != 5)
            drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Puts the fragment of the 1-based drawer item into the content frame.
     */
    private void showContent(int item) {
        Fragment fragment;
        switch (item) {
            case 2:
                fragment = new DailyForecastFragment();
                break;
            case 3:
                fragment = new HourlyForecastFragment();
                break;
            case 4:
                fragment = new MapsFragment();
                break;
            default:
                fragment = new WeatherOverviewFragment();
        }
        // Recorded before the transaction, so that onPageSelected and onResume reload this same
        // item.
        currentItem = item;
        shownSettings = getShownSettings();
        // replace removes whichever fragment was in content_frame, so only one content fragment
        // exists at a time.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        // The adapter is rebuilt with each new item, and it takes the 1-based item number, not the
        // row position.
        drawerList.setAdapter(new DrawerOptionsListAdapter(this, item));
    }

    /**
     * Rebuilds the header pager from the saved cities and opens it on the selected one's page.
     */
    private void refreshCities() {
        // A fresh adapter makes the pages follow the current database contents, so after adding a
        // city the page count grows, for example from 2 to 3.
        citiesPager.setAdapter(new CitiesPagerAdapter(this, SimpleWeatherApp.cityDatabaseHandler, SimpleWeatherApp.transactionsHub));
        String selected = String.valueOf(sharedPreferences.getInt(Config.KEY_SELECTED_CITY, -1));
        List<City> cities = SimpleWeatherApp.cityDatabaseHandler.getAllCities();
        for (int i = 0; i < cities.size(); i++) {
            // Compares the stored int, as a string, with each city's string id; city i sits on
            // page i+1 because page 0 is my location. No match, -1 included, leaves the pager on
            // the first page the new adapter starts at. Once the page listener exists, moving to a
            // different page here also runs onPageSelected, which stores the same id again and
            // reloads the content.
            if (cities.get(i).getWoeid().equals(selected))
                citiesPager.setCurrentItem(i + 1, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer, so those taps
        // never reach the menu checks below.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        if (item.getItemId() == R.id.add_city) {
            showAddCity();
            return true;
        } else if (item.getItemId() == R.id.manage_cities) {
            showManageCities();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAddCity() {
        final AutoCompleteTextView search = new AutoCompleteTextView(this);
        search.setHint(R.string.search_city);
        // Starts with no cities; the suggestions the field offers come from this adapter, and the
        // tests see one result for "hel".
        final CityListAdapter adapter = new CityListAdapter(this, new ArrayList<City>());
        search.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_city)
                .setView(search)
                .show();
        // Choosing a suggestion saves the city, makes it the selection and rebuilds the pager. The
        // order matters because refreshCities reads both the database and the stored id, then
        // moves to the new city's page.
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = adapter.getItem(position);
                SimpleWeatherApp.cityDatabaseHandler.addCity(city);
                sharedPreferences.edit().putInt(Config.KEY_SELECTED_CITY, Integer.parseInt(city.getWoeid())).apply();
                refreshCities();
                dialog.dismiss();
            }
        });
    }

    private void showManageCities() {
        final ManageCitiesListAdapter adapter = new ManageCitiesListAdapter(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.manage_cities)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row tapped in the dialog's list, looked up in the same
                        // adapter the list displays.
                        City city = (City) adapter.getItem(which);
                        SimpleWeatherApp.cityDatabaseHandler.deleteCity(city);
                        // Uses the same string comparison as refreshCities, and is checked before
                        // the rebuild so the selection can be reset to my location.
                        boolean wasSelected = city.getWoeid().equals(String.valueOf(sharedPreferences.getInt(Config.KEY_SELECTED_CITY, -1)));
                        if (wasSelected)
                            sharedPreferences.edit().putInt(Config.KEY_SELECTED_CITY, -1).apply();
                        refreshCities();
                        // The new adapter resets the pager to page 0 without calling
                        // onPageSelected, so the content is reloaded here by hand. Removing an
                        // unselected city leaves the content as it is.
                        if (wasSelected)
                            showContent(currentItem);
                    }
                })
                .show();
    }

    private void showTutorial() {
        final View tutorial = findViewById(R.id.tutorial);
        // The overlay is a view inside the main layout that is made visible, not a separate
        // screen.
        tutorial.setVisibility(View.VISIBLE);
        final View done = findViewById(R.id.tutorial_done);
        final RecyclerView indicator = (RecyclerView) findViewById(R.id.tutorial_indicator);
        indicator.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The indicator starts at page 0 and gets a new adapter with the current position on every
        // page change.
        indicator.setAdapter(new PagerIndicatorAdapter(0));
        final TutorialPagerAdapter tutorialAdapter = new TutorialPagerAdapter();
        ViewPager pager = (ViewPager) findViewById(R.id.tutorial_pager);
        pager.setAdapter(tutorialAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setAdapter(new PagerIndicatorAdapter(position));
                // Done appears only on the last page, for example page 4 of 5.
                done.setVisibility(position == tutorialAdapter.getCount() - 1 ? View.VISIBLE : View.GONE);
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the overlay hides, so later launches skip the
                // tutorial.
                sharedPreferences.edit().putBoolean(Config.PREF_TUTORIAL, true).apply();
                tutorial.setVisibility(View.GONE);
            }
        });
    }
}
