/*
 * Shows the current weather for the city saved in shared preferences, fetched through the app-wide
 * transactions hub, in a scrolling overview with a weekly list, a sun-position chart and an
 * optional alert banner. accessWeather runs on view creation, on swipe-to-refresh and on resume
 * while the progress wheel is still showing, and hands each result to onWeatherInformationReceive
 * after a 500 ms delay. That method fills the text fields, sets the week adapter and builds the
 * chart from today's sunrise and sunset. The alert banner appears only if the city has alerts and
 * was not opened in the last day; opening it records a per-city timestamp in the same preferences.
 */
package com.velrabex.simpleweather.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.squareup.picasso.Picasso;
import com.velrabex.simpleweather.Activities.AlertsActivity;
import com.velrabex.simpleweather.Activities.MainActivity;
import com.velrabex.simpleweather.Adapters.WeekOverviewListAdapter;
import com.velrabex.simpleweather.Clients.WeatherTransactionsHub;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Misc.HelperMethods;
import com.velrabex.simpleweather.Misc.ProgressWheel;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.SimpleWeatherApp;

import java.util.ArrayList;

public class WeatherOverviewFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
    /**
     * Loaded lazily in accessWeather, which onCreateView calls before any click can arrive, so
     * onClick can rely on it being set.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Taken from the application in onAttach; if it is null no request is ever made and only the
     * refresh spinner is stopped.
     */
    private WeatherTransactionsHub transactionsHub;

    private ProgressWheel progressBar;
    private ScrollView scrollView;
    private View informationView, errorLocation;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LineChart lineChart;

    /**
     * The four content cards that runAppearAnimations slides in each time data arrives.
     */
    private View card1, card2, card3, card4;
    /**
     * snackBar is the alert banner container and snackBarOpen the control inside it that opens the
     * alerts screen.
     */
    private View snackBar, snackBarOpen;
    /**
     * Last seen vertical scroll offset, used to tell scrolling down from scrolling up.
     */
    private int scrollPos = 0;

    /**
     * True while the banner sits in its resting position; false while it is slid down out of view
     * by its own height.
     */
    private boolean hideAlert = true;

    // seconds an opened alert stays hidden for the selected city
    private static final int ALERT_HIDE_DURATION = 24*60*60;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.transactionsHub = SimpleWeatherApp.transactionsHub;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setToolbarTitle(getActivity().getResources().getString(R.string.overview));
        // The information block starts hidden and the progress wheel visible; the wheel's
        // visibility later doubles as the "no answer yet" flag checked in onResume.
        View rootView = inflater.inflate(R.layout.fragment_weather_overview, container, false);

        //RecyclerView
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        if(recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        informationView = rootView.findViewById(R.id.ll_weather_overview_information);
        informationView.setVisibility(View.GONE);
        errorLocation = rootView.findViewById(R.id.error_location);

        //Swipe to refresh
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_referesh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.teal_500, R.color.orange_500,
                R.color.teal_500, R.color.orange_500);
        swipeRefreshLayout.setOnRefreshListener(this);

        progressBar = (ProgressWheel) rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);

        lineChart = (LineChart) rootView.findViewById(R.id.astronomy_chart);

        card1 = rootView.findViewById(R.id.card1);
        card2 = rootView.findViewById(R.id.card2);
        card3 = rootView.findViewById(R.id.card3);
        card4 = rootView.findViewById(R.id.card4);

        snackBar = rootView.findViewById(R.id.alert_container);
        snackBarOpen = rootView.findViewById(R.id.open_alert);
        snackBar.setVisibility(View.GONE);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_weather_overview);
        // Slides the banner out while the content scrolls down and back in on any scroll up or
        // unchanged offset, only while the banner is not GONE. scrollPos is updated on every
        // event, and hideAlert keeps each animation from being restarted on every tick.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (snackBar.getVisibility() != View.GONE) {
                    int scrollY = scrollView.getScrollY();
                    if (scrollY > scrollPos) {
                        scrollPos = scrollY;
                        if (hideAlert) {
                            // Moving down by the banner's own height pushes it just below its
                            // resting place.
                            snackBar.animate()
                                    .setDuration(250)
                                    .translationY(snackBar.getHeight());
                            hideAlert = false;
                        }
                    } else {
                        scrollPos = scrollY;
                        if (!hideAlert) {
                            snackBar.animate()
                                    .setDuration(250)
                                    .translationY(0.0f);
                            hideAlert = true;
                        }
                    }
                }
            }
        });

        View forecastCredits = rootView.findViewById(R.id.forecast_credits);
        forecastCredits.setOnClickListener(this);

        accessWeather();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wheel is hidden by both the success and the error path, so it is still visible only
        // when no answer has come back. That includes the first resume right after onCreateView,
        // unless an error already hid it, so a second request is issued then.
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE)
            accessWeather();
        // The banner's click listener is set here rather than in onCreateView, so it is in place
        // from the first resume on.
        snackBarOpen.setOnClickListener(this);
    }

    private void accessWeather() {
        if(sharedPreferences == null)
            this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // -1 is passed on to the hub unchanged when no city has been selected yet.
        int WOEID = sharedPreferences.getInt(Config.KEY_SELECTED_CITY, -1);
        // Time format and units are read now and captured by the callback, so a result is shown
        // with the settings that applied when the request was made.
        final String timeFormat = sharedPreferences.getString(Config.PREF_TIME_FORMAT, "12");
        final String units = sharedPreferences.getString(Config.PREF_TEMP_UNIT, "c");
        swipeRefreshLayout.setRefreshing(true);
        if(transactionsHub != null)
            transactionsHub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
                @Override
                public void onTransactionSuccess(final Weather weather) {
                    // The result is shown 500 ms later. By then the fragment's view may be gone,
                    // which onWeatherInformationReceive checks through getView.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onWeatherInformationReceive(weather, units, timeFormat);
                        }
                    }, 500);
                }

                @Override
                public void onTransactionError() {
                    // On error the wheel is hidden too, so onResume will not retry on its own; a
                    // swipe refresh is needed.
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    errorLocation.setVisibility(View.VISIBLE);
                }
            });
        else
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Stops every loading indicator first, then either fills the views or shows the location
     * error. A null weather and a destroyed view both lead to the error branch.
     */
    private void onWeatherInformationReceive(@Nullable final Weather weather, String units, String timeFormat) {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        errorLocation.setVisibility(View.GONE);
        // Each field below is looked up again through getView, so nothing is written into a view
        // that no longer exists.
        if(weather != null && getView() != null) {
            informationView.setVisibility(View.VISIBLE);
            runAppearAnimations();
            //Current City
            ((TextView) getView().findViewById(R.id.cityName)).setText(weather.cityName);
            //Summary of expected weather condition
            ((TextView) getView().findViewById(R.id.summary)).setText(weather.currently.summary);
            //Weather Condition Image
            Picasso.with(getActivity()).load(HelperMethods.getWeatherConditionImage(weather.currently.icon))
                    .into((ImageView) getView().findViewById(R.id.condition_image));
            //Current Temperature
            ((TextView) getView().findViewById(R.id.temperature)).setText(weather.currently.temperature + "°");
            //Winds
            ((TextView) getView().findViewById(R.id.wind_value)).setText(weather.currently.windSpeed +
                    " " + HelperMethods.getWindSpeedUnits(units) + " " + weather.currently.windBearing + "°");
            //Pressure
            ((TextView) getView().findViewById(R.id.pressure_value)).setText((int)weather.currently.pressure + " mbar");
            //Humidity
            ((TextView) getView().findViewById(R.id.humidity_value)).setText(weather.currently.humidity + "%");
            //Apparent Temperature
            ((TextView) getView().findViewById(R.id.apparentTemperature)).setText(weather.currently.apparentTemperature + "°");
            //Precipitation Probability
            ((TextView) getView().findViewById(R.id.precipProbability)).setText(weather.currently.precipProbability + "%");
            //Visibility
            ((TextView) getView().findViewById(R.id.visibility_value)).setText(
                    weather.currently.visibility + " " + HelperMethods.getDistanceUnits(units));

            //Sunrise sunset
            if(!weather.daily.dailyDataList.isEmpty()) {
                ((TextView) getView().findViewById(R.id.sunrise_value)).setText(HelperMethods.getTime(weather.daily.dailyDataList.get(0).sunriseTime, weather.timezone, timeFormat));
                ((TextView) getView().findViewById(R.id.sunset_value)).setText(HelperMethods.getTime(weather.daily.dailyDataList.get(0).sunsetTime, weather.timezone, timeFormat));

                // The week list and the sun chart are built only when the daily list is non-empty,
                // because both need entry 0, which is treated as today.
                if (recyclerView != null)
                    recyclerView.setAdapter(new WeekOverviewListAdapter(weather));
                createLineChart(weather.daily.dailyDataList.get(0).sunriseTime, weather.daily.dailyDataList.get(0).sunsetTime);
            }
            // isAdded and getActivity are checked because this runs from a delayed callback after
            // the fragment may have been detached.
            if(weather.alertsArrayList != null && weather.alertsArrayList.size() > 0 &&
                    isAdded() && getActivity() != null) {
                // Both values are in epoch seconds and the key is per city. With nothing stored
                // the default 0 makes the difference far larger than a day, so the banner shows.
                // If it was opened one hour ago, 3600 is not greater than 86400, so it stays
                // hidden.
                int timeSinceLastDisplayed = (int)(System.currentTimeMillis()/1000) -
                        sharedPreferences.getInt("ALERT_LAST_OPENED"+sharedPreferences.getInt(Config.KEY_SELECTED_CITY, -1), 0);
                if( timeSinceLastDisplayed > ALERT_HIDE_DURATION){
                    Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
                    slideIn.setStartOffset(1000);
                    snackBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            errorLocation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.forecast_credits:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://forecast.io"));
                startActivity(intent);
                break;
            case R.id.open_alert:
                // The open time is stored before the alerts screen starts, which hides the banner
                // for this city for the next day on later loads.
                sharedPreferences.edit()
                        .putInt("ALERT_LAST_OPENED"+sharedPreferences.getInt(Config.KEY_SELECTED_CITY, -1),
                                (int)(System.currentTimeMillis()/1000))
                        .apply();
                startActivity(new Intent(getActivity(), AlertsActivity.class));
            default:
                break;
        }
    }


    /**
     * Strips all axes, labels, legend, grid and touch handling, so the chart is a static picture
     * of the sun's arc. It then fills it with the fraction of daylight already passed.
     */
    private void createLineChart(int sunrise, int sunset){
        lineChart.setStartAtZero(true);
        lineChart.setDrawYValues(false);
        lineChart.setDrawYLabels(false);
        lineChart.setDrawXLabels(false);
        lineChart.setDrawBorder(false);
        lineChart.setDrawLegend(false);
        lineChart.setDescription("");
        lineChart.setUnit("");
        lineChart.setHighlightEnabled(false);

        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);

        lineChart.setDrawGridBackground(false);
        lineChart.setDrawVerticalGrid(false);
        lineChart.setDrawHorizontalGrid(false);

        lineChart.fitScreen();

        // The data is set before invalidate so the redraw uses the new curves.
        addData2Chart(getDayElapsed(sunrise, sunset));

        lineChart.invalidate();
    }

    private void addData2Chart(float dayElapsed) {

        ArrayList<String> xVals = new ArrayList<String>();
        // X runs from 0 to 4π in steps of π/64, about 256 steps; the x labels are never drawn and
        // only fix the number of points.
        for (double i = 0; i <= 4 * Math.PI; i += Math.PI / 64) {
            xVals.add(i + "");
        }

        int iter = 0;
        ArrayList<Entry> vals1 = new ArrayList<Entry>();
        for (double i = 0; i <= 4 * Math.PI; i += Math.PI/64) {
            // sin(0.5i − π/2) + 1 equals 1 − cos(0.5i). It rises from 0 at i = 0 to 2 at i = 2π
            // and falls back to 0 at 4π, giving one hump from sunrise to sunset.
            float val = (float) (Math.sin(0.5 * i - Math.PI / 2) + 1);
            vals1.add(new Entry(val, iter));
            iter++;
        }

        int k = 0;
        ArrayList<Entry> vals2 = new ArrayList<Entry>();

        // The second curve copies the first up to the elapsed fraction and is 0 after it. With
        // dayElapsed 0.5, points where k/iter ≤ 0.5 follow the rising half up to the peak of 2,
        // and the rest lie flat.
        for (double i = 0; i <= 4 * Math.PI; i += Math.PI/64) {
            float yVal = (float) (Math.sin(0.5 * i - Math.PI / 2) + 1);
            // 0 before sunrise gives a flat line, and 1 after sunset gives the whole arc.
            if(dayElapsed == 0)
                vals2.add(new Entry(0, k));
            else if(dayElapsed == 1){
                vals2.add(new Entry(yVal, k));
            }
            else if(dayElapsed > 0 && dayElapsed < 1) {
                // iter holds the total point count from the loop above, so xPos runs from 0 up to
                // just under 1 and can be compared directly with dayElapsed.
                float xPos = (float) k/iter;
                if(xPos <= dayElapsed)
                    vals2.add(new Entry(yVal,k));
                else
                    vals2.add(new Entry(0,k));
            }else
                vals2.add(new Entry(yVal,k));
            k++;
        }

        LineDataSet set1 = new LineDataSet(vals1, "DASHED_LINES");
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.01f);
        set1.setDrawFilled(false);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setCircleSize(5f);
        set1.setHighLightColor(Color.parseColor("#ff9800"));
        set1.setColor(Color.parseColor("#ff9800"));

        LineDataSet set2 = new LineDataSet(vals2, "DAY_ELAPSED");
        set2.setDrawCubic(true);
        set2.setCubicIntensity(0.03f);
        set2.setDrawFilled(true);
        set2.setDrawCircles(false);
        set2.setLineWidth(1.5f);
        set2.setHighLightColor(Color.parseColor("#88ffc107"));
        set2.setColor(Color.parseColor("#88ffc107"));

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        // The filled elapsed area goes into the list first so the full outline in set1 is drawn
        // over it.
        dataSets.add(set2);
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        // set data
        lineChart.setData(data);
    }

    /**
     * Returns where the current time falls between sunrise and sunset, all in epoch seconds. It is
     * 0 before sunrise, 1 after sunset, and linear in between. Example: sunrise 1000, sunset 5000,
     * now 2000 gives 1000/4000 = 0.25.
     */
    private float getDayElapsed(int sunrise, int sunset){
        int currentTime = (int)(System.currentTimeMillis()/1000);
        if(currentTime < sunrise)
            return 0;
        else if( currentTime >= sunrise && currentTime <= sunset){
            // The float cast applies to the numerator before dividing, so the division is floating
            // point rather than integer.
            return (float) (currentTime - sunrise)/(sunset-sunrise);
        }
        else
            return 1;
    }

    @Override
    public void onRefresh() {
        accessWeather();
    }


    private void runAppearAnimations(){

        if(isAdded() && getActivity() != null) {
            // The cards are hidden first so the slide plays from a hidden state and each card
            // reappears as it starts. The one loaded Animation instance is shared by all four
            // cards.
            card1.setVisibility(View.GONE);
            card2.setVisibility(View.GONE);
            card3.setVisibility(View.GONE);
            card4.setVisibility(View.GONE);

            Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);

            card1.startAnimation(slideIn);
            card1.setVisibility(View.VISIBLE);
            card2.startAnimation(slideIn);
            card2.setVisibility(View.VISIBLE);
            card3.startAnimation(slideIn);
            card3.setVisibility(View.VISIBLE);
            card4.startAnimation(slideIn);
            card4.setVisibility(View.VISIBLE);

        }

    }

}
