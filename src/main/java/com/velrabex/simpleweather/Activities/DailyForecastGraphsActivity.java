/*
 * Draws two line charts for the city stored as the selected one in the default shared preferences:
 * one with each day's highest and lowest temperature, and one with each day's chance of rain.
 * onCreate reads the selected id and asks the shared transactions hub for its weather. When a
 * non-null Weather arrives, showCharts turns its daily list into entries indexed by day position,
 * makeDataSet styles each series, and setChart gives both charts the same fixed look before
 * drawing them. The toolbar's up arrow returns to the parent screen.
 */
package com.velrabex.simpleweather.Activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.velrabex.simpleweather.Clients.WeatherTransactionsHub;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Misc.HelperMethods;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.SimpleWeatherApp;

import java.util.ArrayList;

/**
 * The selected city's days as line charts: maximum and minimum temperature, and chance of rain.
 */
public class DailyForecastGraphsActivity extends BaseActivity {

    private LineChart temperatureChart;
    private LineChart rainChart;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_daily_forecast_graphs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getResources().getString(R.string.dailyGraphs));
        temperatureChart = (LineChart) findViewById(R.id.temperature_chart);
        rainChart = (LineChart) findViewById(R.id.rain_chart);
        ((TextView) findViewById(R.id.temperature_label)).setText(getResources().getString(R.string.temperature));
        ((TextView) findViewById(R.id.rain_label)).setText(getResources().getString(R.string.chance_of_rain) + "  (%)");

        // This is -1 when no city has been chosen, and the value is passed to the hub as it is.
        // MainActivity also stores -1 for its my-location page.
        int WOEID = PreferenceManager.getDefaultSharedPreferences(this).getInt(Config.KEY_SELECTED_CITY, -1);
        SimpleWeatherApp.transactionsHub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
            @Override
            public void onTransactionSuccess(Weather weather) {
                // A failed fetch or a null result leaves both charts empty and the toolbar on the
                // generic graphs title.
                if (weather != null)
                    showCharts(weather);
            }

            @Override
            public void onTransactionError() {
            }
        });
    }

    private void showCharts(Weather weather) {
        // Replaces the generic title set in onCreate once the city's name is known.
        setToolbarTitle(weather.cityName);
        ArrayList<String> days = new ArrayList<>();
        ArrayList<Entry> max = new ArrayList<>();
        ArrayList<Entry> min = new ArrayList<>();
        ArrayList<Entry> rain = new ArrayList<>();
        // Each day i becomes x index i in all three series, so the labels in days line up with the
        // points. An empty daily list gives charts with no points.
        for (int i = 0; i < weather.daily.dailyDataList.size(); i++) {
            Weather.DailyData day = weather.daily.dailyDataList.get(i);
            // Builds a three-letter weekday label from the day's timestamp in the city's own time
            // zone, so Monday becomes Mon. substring(0, 3) needs a day name at least three
            // characters long.
            days.add(HelperMethods.getDayOfWeek(day.time, weather.timezone).substring(0, 3));
            max.add(new Entry(day.temperatureMax, i));
            min.add(new Entry(day.temperatureMin, i));
            rain.add(new Entry(day.precipitationProbability, i));
        }
        ArrayList<LineDataSet> temperatures = new ArrayList<>();
        temperatures.add(makeDataSet(max, "max", getResources().getColor(R.color.colorAccent)));
        temperatures.add(makeDataSet(min, "min", getResources().getColor(R.color.teal_500)));
        // Temperatures can be negative or far from zero, so this axis is not forced to start at
        // zero, while the rain axis below is.
        setChart(temperatureChart, new LineData(days, temperatures), false);
        ArrayList<LineDataSet> rainSets = new ArrayList<>();
        rainSets.add(makeDataSet(rain, getResources().getString(R.string.chance_of_rain), getResources().getColor(R.color.colorPrimaryDark)));
        setChart(rainChart, new LineData(days, rainSets), true);
    }

    private LineDataSet makeDataSet(ArrayList<Entry> entries, String label, int color) {
        LineDataSet dataSet = new LineDataSet(entries, label);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(color);
        // Fill alpha uses a 0 to 255 scale, so 50 gives a faint shade of the line colour under
        // each curve.
        dataSet.setFillAlpha(50);
        dataSet.setLineWidth(2f);
        dataSet.setCircleSize(4);
        dataSet.setDrawCircles(true);
        dataSet.setColor(color);
        dataSet.setCircleColor(color);
        return dataSet;
    }

    private void setChart(LineChart chart, LineData data, boolean startAtZero) {
        chart.setDescription("");
        chart.setDrawYValues(false);
        chart.setDrawLegend(false);
        chart.setDrawBorder(false);
        chart.setDrawGridBackground(false);
        chart.setGridColor(getResources().getColor(R.color.grey_300));
        // With touch off, the charts cannot be zoomed or dragged and only display the data.
        chart.setTouchEnabled(false);
        chart.setStartAtZero(startAtZero);
        chart.setData(data);
        chart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);
        chart.getXLabels().setTextColor(getResources().getColor(R.color.grey_600));
        chart.getYLabels().setTextColor(getResources().getColor(R.color.grey_600));
        chart.invalidate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returns to the parent activity declared for this screen rather than just finishing
            // this one.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
