/*
 * Shows the daily forecast for the city stored under Config.KEY_SELECTED_CITY. onCreateView sets
 * up the list, top bar, pull-to-refresh and graph button, then calls accessWeather. accessWeather
 * asks the shared WeatherTransactionsHub for the weather: success goes to
 * onDailyForecastDataReceive, and failure switches straight to the error view. Pull-to-refresh
 * repeats the same request. The result handler runs 500 ms later and fills views only while the
 * fragment is still added. A scroll listener keeps a running scrollPos that slides the top bar and
 * shadow up and the button down.
 */
package com.velrabex.simpleweather.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.velrabex.simpleweather.Activities.DailyForecastGraphsActivity;
import com.velrabex.simpleweather.Activities.MainActivity;
import com.velrabex.simpleweather.Adapters.DailyForecastListAdapter;
import com.velrabex.simpleweather.Clients.WeatherTransactionsHub;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Misc.ProgressWheel;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.SimpleWeatherApp;

public class DailyForecastFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private TextView cityName;
    private TextView summary;
    private View topBar;
    private View shadow;
    private RecyclerView mRecyclerView;
    private ProgressWheel progressBar;
    private View errorLocation;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton fab;
    /**
     * Running vertical scroll offset in pixels, pulled back into 0..topBar height after each
     * scroll event and reset to 0 whenever new data is shown.
     */
    private int scrollPos = 0;
    /**
     * Taken from SimpleWeatherApp in onAttach; when it is null, accessWeather skips the request
     * and shows the error view through a null Weather.
     */
    private WeatherTransactionsHub transactionsHub;

    public DailyForecastFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here so it is set before onCreateView calls accessWeather.
        transactionsHub = SimpleWeatherApp.transactionsHub;
    }

    @Override
    public
    @Nullable
    View onCreateView(final LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {

        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.dailyForecasts));

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_daily_forecast,
                container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_daily_forecast);
        // A resource boolean chooses a two-column grid in landscape and a single-column list
        // otherwise.
        if (!getResources().getBoolean(R.bool.landscape))
            mRecyclerView.setLayoutManager(new LinearLayoutManager(SimpleWeatherApp.context));
        else
            mRecyclerView.setLayoutManager(new GridLayoutManager(SimpleWeatherApp.context, 2));

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        topBar = rootView.findViewById(R.id.ref_1);
        shadow = rootView.findViewById(R.id.shadow);
        cityName = (TextView) rootView.findViewById(R.id.textView_daily_forecast_city);
        summary = (TextView)rootView.findViewById(R.id.textView_daily_forecast_description);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_referesh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.teal_500, R.color.orange_500, R.color.teal_500, R.color.orange_500);
        swipeRefreshLayout.setOnRefreshListener(this);

        progressBar = (ProgressWheel) rootView.findViewById(R.id.progressbar);
        // Stays visible until the first result or error handler hides it.
        progressBar.setVisibility(View.VISIBLE);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The button opens the graphs activity; the null check covers layouts that do not contain
        // it.
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivity(new Intent(getActivity(), DailyForecastGraphsActivity.class));
                }
            });
        }

        errorLocation = rootView.findViewById(R.id.error_location);

        // The top bar sits over the list, so the list's top padding follows the bar's height on
        // every layout change; e.g. height 200 and left padding 32 give top padding 216 and bottom
        // padding 16.
        topBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mRecyclerView != null && topBar != null)
                    mRecyclerView.setPadding(0, (int) (topBar.getHeight() + 0.5 * topBar.getPaddingLeft()), 0, (int) (0.5 * topBar.getPaddingLeft()));
            }
        });

        //Parallax Scrolling for below views
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollPos = scrollPos + dy;

                int topBarHeight = topBar.getHeight();

                if (dy > 0) //Scroll down
                {
                    // Scrolling down moves the bar and shadow up by the offset and the button down
                    // by the same amount; with a 200 px bar, scrollPos 150 shifts each 150 px,
                    // while 230 is clamped to 200 so the bar is fully hidden.
                    if (scrollPos <= topBarHeight) {
                        topBar.setTranslationY(-scrollPos);
                        shadow.setTranslationY(-scrollPos);
                        fab.setTranslationY(scrollPos);
                    } else {
                        scrollPos = topBarHeight;
                        topBar.setTranslationY(-topBarHeight);
                        shadow.setTranslationY(-topBarHeight);
                        // 16 dp converted to pixels plus the button height moves the button fully
                        // below its resting spot.
                        fab.setTranslationY(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()) + fab.getHeight());
                    }

                } else if (dy < 0) //Scroll up
                {
                    if (scrollPos > 0) {
                        topBar.setTranslationY(-scrollPos);
                        shadow.setTranslationY(-scrollPos);
                        fab.setTranslationY(scrollPos);
                    } else {
                        // Clamping at 0 stops repeated upward scrolling from building up a
                        // negative offset that would delay the bar's return.
                        scrollPos = 0;
                        topBar.setTranslationY(0);
                        shadow.setTranslationY(0);
                        fab.setTranslationY(0);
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
        // Falls back to -1 when no city has been saved; the value is passed to the hub unchanged.
        int WOEID = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(Config.KEY_SELECTED_CITY, -1);
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
        if (transactionsHub != null) {
            // The error callback null-checks each view because onDestroy may already have cleared
            // them when the response arrives.
            transactionsHub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
                        @Override
                        public void onTransactionSuccess(Weather data) {
                            onDailyForecastDataReceive(data);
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
            onDailyForecastDataReceive(null);
        }
    }

    /*****
     * Called after weather data has been received
     */
    public void onDailyForecastDataReceive(@Nullable final Weather weather) {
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
                if (mRecyclerView != null)
                    mRecyclerView.setVisibility(View.VISIBLE);
                // Views inside this block are used without null checks, so isAdded keeps a late
                // callback from touching a fragment that has left its activity.
                if (isAdded()) {
                    if (weather != null) {
                        // A new adapter starts at the top, so the scroll offset and bar
                        // translation are reset to match.
                        scrollPos = 0;
                        topBar.setTranslationY(0);
                        shadow.setTranslationY(0);
                        summary.setText(weather.daily.summary);
                        cityName.setText(weather.cityName);
                        mRecyclerView.setAdapter(new DailyForecastListAdapter(weather.daily.dailyDataList,weather.timezone));
                        // Places the refresh spinner below the overlaying bar: with a 200 px bar
                        // it starts at 130 px and ends at 300 px.
                        swipeRefreshLayout.setProgressViewOffset(false, (int) (topBar.getHeight() * 0.65), (int) (topBar.getHeight() * 1.5));
                    } else {
                        // A null Weather reaches this branch when there is no hub.
                        errorLocation.setVisibility(View.VISIBLE);
                        shadow.setVisibility(View.GONE);
                    }

                    //Fade-in animations for TopBar items
                    cityName.setAlpha(0f);
                    // The fade-in runs on both the data and error paths.
                    summary.setAlpha(0f);
                    cityName.animate().setDuration(500).alpha(1f);
                    summary.animate().setDuration(500).alpha(1f);
                }
            }
        }, 500);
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
        mRecyclerView = null;
        cityName = null;
        swipeRefreshLayout = null;
        progressBar = null;
        errorLocation = null;
        summary = null;
    }
}
