/*
 * Shows the hourly forecast for the city stored under Config.KEY_SELECTED_CITY. onCreateView sets
 * up the list, top bar and pull-to-refresh, then calls accessWeather. accessWeather reads the city
 * and display preferences, then asks the shared WeatherTransactionsHub for weather: success goes
 * to onHourlyForecastDataReceive, and failure switches straight to the error view. Pull-to-refresh
 * repeats the same request. The result handler runs 500 ms later and builds the adapter from the
 * data, the time format, the temperature unit and seven localized row labels.
 */
package com.velrabex.simpleweather.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrabex.simpleweather.Activities.MainActivity;
import com.velrabex.simpleweather.Adapters.HourlyForecastListAdapter;
import com.velrabex.simpleweather.Clients.WeatherTransactionsHub;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Misc.ProgressWheel;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.SimpleWeatherApp;

public class HourlyForecastFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private TextView cityName;
    private TextView summary;
    private View topBar;
    private View shadow;
    private RecyclerView recyclerView;
    private ProgressWheel progressBar;
    private View errorLocation;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Running vertical scroll offset in pixels, pulled back into 0..topBar height after each
     * scroll event and reset to 0 when new data is shown.
     */
    private int scrollPos = 0;
    /**
     * Taken from SimpleWeatherApp in onAttach; when it is null, accessWeather shows the error view
     * through a null Weather.
     */
    private WeatherTransactionsHub transactionsHub;

    public HourlyForecastFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        transactionsHub = SimpleWeatherApp.transactionsHub;
    }

    @Override
    public
    @Nullable
    View onCreateView(final LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {

        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.hourlyForecasts));

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_hourly_forecast,
                container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_hourly_forecast);

        // A resource boolean chooses a two-column grid in landscape and a single-column list
        // otherwise.
        if(!getResources().getBoolean(R.bool.landscape))
            recyclerView.setLayoutManager(new LinearLayoutManager(SimpleWeatherApp.context));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(SimpleWeatherApp.context, 2));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        topBar = rootView.findViewById(R.id.ref_1);
        shadow = rootView.findViewById(R.id.shadow);
        cityName = (TextView) rootView.findViewById(R.id.textView_hourly_forecast_city);
        summary = (TextView) rootView.findViewById(R.id.textView_hourly_forecast_description);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_referesh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.teal_500, R.color.orange_500, R.color.teal_500, R.color.orange_500);
        swipeRefreshLayout.setOnRefreshListener(this);


        progressBar = (ProgressWheel) rootView.findViewById(R.id.progressbar);
        errorLocation = rootView.findViewById(R.id.error_location);

        /*****
         * Set RecyclerView padding according to topBar height
         *****/
        topBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The top bar overlays the list, so the top padding follows the bar height; e.g.
                // height 180 and left padding 24 give top padding 192 and bottom padding 12.
                if (recyclerView != null && topBar != null)
                    recyclerView.setPadding(0, (int) (topBar.getHeight() + 0.5 * topBar.getPaddingLeft()), 0, (int) (0.5 * topBar.getPaddingLeft()));
            }
        });

        //Parallax Scrolling for below views
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollPos = scrollPos + dy;

                int topBarHeight = topBar.getHeight();

                if (dy > 0) //Scroll down
                {
                    // Scrolling down slides the bar and shadow up by the accumulated offset; once
                    // the offset passes the bar height it is clamped, so the bar stays fully
                    // hidden and scrolling back up reveals it at once.
                    if (scrollPos <= topBarHeight) {
                        topBar.setTranslationY(-scrollPos);
                        shadow.setTranslationY(-scrollPos);
                    } else {
                        scrollPos = topBarHeight;
                        topBar.setTranslationY(-topBarHeight);
                        shadow.setTranslationY(-topBarHeight);
                    }

                } else if (dy < 0) //Scroll up
                {
                    if (scrollPos > 0) {
                        topBar.setTranslationY(-scrollPos);
                        shadow.setTranslationY(-scrollPos);
                    } else {
                        // Clamping at 0 keeps repeated upward scrolls from building up a negative
                        // offset.
                        scrollPos = 0;
                        topBar.setTranslationY(0);
                        shadow.setTranslationY(0);
                    }
                }

            }
        });

        // Each new view triggers a fresh load.
        accessWeather();

        return rootView;
    }

    /*****
     * Requests the weather for the selected city
     ****/
    private void accessWeather() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to -1 when no city has been saved; the value is passed to the hub unchanged.
        int WOEID = sp.getInt(Config.KEY_SELECTED_CITY, -1);
        // The time format (default "12") and unit (default "c") are read once per request and held
        // in the callback, so the adapter gets the values current when the request started.
        final String timeFormat = sp.getString(Config.PREF_TIME_FORMAT, "12");
        final String units = sp.getString(Config.PREF_TEMP_UNIT, "c");
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
        if (transactionsHub != null) {
            // The error callback null-checks each view because onDestroy may already have cleared
            // them when the response arrives.
            transactionsHub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
                        @Override
                        public void onTransactionSuccess(Weather data) {
                            onHourlyForecastDataReceive(data, timeFormat, units);
                        }

                        @Override
                        public void onTransactionError() {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            if (shadow != null)
                                shadow.setVisibility(View.GONE);
                            if (errorLocation != null)
                                errorLocation.setVisibility(View.VISIBLE);
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
                        }
                    }
            );
        } else {
            // With no hub, the null Weather makes the result handler show the error view.
            onHourlyForecastDataReceive(null, timeFormat, units);
        }
    }

    /*****
     * Called after weather data has been received
     */
    private void onHourlyForecastDataReceive(@Nullable final Weather weather, final String timeFormat, final String units) {
        // The Handler binds to the calling thread's Looper, and the update runs 500 ms later on
        // that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (errorLocation != null)
                    errorLocation.setVisibility(View.GONE);
                if (recyclerView != null)
                    recyclerView.setVisibility(View.VISIBLE);
                // Views and getActivity are used without null checks in this block, so isAdded
                // keeps a late callback from touching a detached fragment.
                if (isAdded()) {
                    if (weather != null) {
                        // Built only after the isAdded check, since it needs the activity's
                        // resources.
                        String[] listItems = getListItems();
                        // A new adapter starts at the top, so the scroll offset and bar
                        // translation are reset to match.
                        scrollPos = 0;
                        topBar.setTranslationY(0);
                        shadow.setTranslationY(0);
                        summary.setText(weather.hourly.summary);
                        cityName.setText(weather.cityName);
                        recyclerView.setAdapter(new HourlyForecastListAdapter(weather, timeFormat, units, listItems));
                        // Places the refresh spinner below the overlaying bar: with a 200 px bar
                        // it starts at 100 px and ends at 300 px.
                        swipeRefreshLayout.setProgressViewOffset(false, (int) (topBar.getHeight() * 0.5), (int) (topBar.getHeight() * 1.5));
                    } else {
                        errorLocation.setVisibility(View.VISIBLE);
                        shadow.setVisibility(View.GONE);
                    }

                    //Fade-in animations for TopBar items
                    cityName.setAlpha(0f);
                    summary.setAlpha(0f);
                    cityName.animate().setDuration(500).alpha(1f);
                    summary.animate().setDuration(500).alpha(1f);
                }
            }
        }, 500);
    }

    /**
     * Returns seven localized labels, from temperature to pressure, in a fixed order;
     * HourlyForecastListAdapter receives this array, so reordering it changes what the adapter
     * gets.
     */
    private String[] getListItems() {
        return new String[]{
                getActivity().getResources().getString(R.string.temperature), getActivity().getResources().getString(R.string.chance_of_rain),
                getActivity().getResources().getString(R.string.clouds), getActivity().getResources().getString(R.string.wind), getActivity().getResources().getString(R.string.visibility),
                getActivity().getResources().getString(R.string.humidity), getActivity().getResources().getString(R.string.pressure)
        };
    }

    @Override
    public void onRefresh() {
        accessWeather();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view fields that the delayed callbacks check, so a response arriving after
        // destruction skips those views.
        recyclerView = null;
        cityName = null;
        swipeRefreshLayout = null;
        progressBar = null;
        errorLocation = null;
        summary = null;
    }
}
