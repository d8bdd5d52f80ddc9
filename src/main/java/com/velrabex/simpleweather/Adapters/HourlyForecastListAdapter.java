/*
 * Turns a Weather object's hourly data into one card per label in listItems, each holding a
 * non-interactive line chart of a single quantity and a title with its unit. The card's position
 * selects the quantity the same way in makeEntries, getStartAtZero and getUnits: 0 temperature, 1
 * precipitation probability, 2 cloud cover, 3 wind speed, 4 visibility, 5 humidity, 6 pressure.
 * Each chart plots every sixth hourly sample against x labels for all hours, formatted in the
 * forecast's time zone. onCreateViewHolder captures the Context that the chart and animation code
 * use later, so binding relies on RecyclerView creating a holder first.
 */
package com.velrabex.simpleweather.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HourlyForecastListAdapter extends RecyclerView.Adapter<HourlyForecastListAdapter.ViewHolder> {

    /**
     * Set in onCreateViewHolder rather than the constructor, so it is null until the first holder
     * is created.
     */
    private Context context;
    private Weather weather;
    private String timeFormat;
    private String units;
    private String[] listItems;

    /**
     * Sampling step: only hourly indices 0, 6, 12, ... become chart points.
     */
    private static final int TIME_ITERATION = 6;
    /**
     * Hour count fixed at construction from the hourly list's size and used by every loop over
     * hours; with 48 entries there are 48 x labels and 8 points at indices 0, 6, ..., 42.
     */
    private int MAX_HOURS;

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    public HourlyForecastListAdapter(Weather weather,
                                     String timeFormat,
                                     String units,
                                     String[] listItems) {

        this.weather = weather;
        this.timeFormat = timeFormat;
        this.units = units;
        this.listItems = listItems;
        MAX_HOURS = weather.hourly.hourlyDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_list_hourly_forecasts, viewGroup, false);
        context = viewGroup.getContext();

        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // One card per label; positions past 6 fall back to temperature data with an empty unit
        // label.
        return listItems.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        createChart( viewHolder.lineChart, i );
        // The title is the label, two spaces, then the unit in parentheses, e.g. label followed by
        // "  (km/h)".
        viewHolder.informationTextV.setText( listItems[i] + "  " + getUnits( i, units ) );
        runAnimation( viewHolder.container, i );
    }

    private void runAnimation(View container, int i) {

        // Only a position beyond the furthest one animated slides in, so scrolling back to earlier
        // cards does not replay the animation.
        if( lastPosition < i ) {
            Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_slide_in_bottom);
            container.startAnimation(translateAnimation);
            lastPosition = i;
        }
    }

    private void createChart(LineChart lineChart, int position) {

        lineChart.setDrawYValues(false);
        lineChart.setDrawLegend(false);
        lineChart.setDrawBorder(false);
        lineChart.setDescription("");
        lineChart.setNoDataTextDescription("Loading...");
        lineChart.setNoDataText("Loading...");
        lineChart.setDrawVerticalGrid(true);
        lineChart.setDrawGridBackground(false);
        lineChart.setGridColor( context.getResources().getColor(R.color.grey_300) );
        lineChart.setGridWidth(1.25f);

        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);

        lineChart.setStartAtZero(getStartAtZero(position));

        ArrayList<Entry> yVals = null;
        // With no hourly data no data set is attached and the chart shows its "Loading..." no-data
        // text; yVals stays null only in that case, since makeEntries always returns a list.
        boolean isWeatherNotEmpty = !weather.hourly.hourlyDataList.isEmpty();
        if( isWeatherNotEmpty ) {
            yVals = makeEntries(position);
        }

        if( yVals != null ) {
            LineData lineData = makeLineData( yVals, position );
            lineChart.setData(lineData);
        }

        XLabels xLabels = lineChart.getXLabels();
        xLabels.setPosition( XLabels.XLabelPosition.BOTTOM );
        xLabels.setTextColor( context.getResources().getColor(R.color.grey_600) );
        xLabels.setAvoidFirstLastClipping(true);

        YLabels yLabels = lineChart.getYLabels();
        yLabels.setLabelCount(6);
        yLabels.setTextColor( context.getResources().getColor(R.color.grey_600) );
        // Y-axis labels keep at most one decimal place in the default locale, e.g. 12.34 becomes
        // 12.3 and 15.0 becomes 15.
        yLabels.setFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setMaximumFractionDigits(1);
                return decimalFormat.format(value);
            }
        });
    }

    /**
     * Only temperature (0) and pressure (6) let the y axis start from the data's own range; every
     * other position, including unknown ones, is anchored at zero.
     */
    private boolean getStartAtZero(int position) {

        boolean startAtZero;

        switch( position ) {
            case 0:
                startAtZero = false; //temperature
                break;

            case 1:
                startAtZero = true; //rain
                break;

            case 2:
                startAtZero = true; // cloud cover
                break;

            case 3:
                startAtZero = true; //wind speed
                break;

            case 4:
                startAtZero = true; //visibility
                break;

            case 5:
                startAtZero = true; //humididty
                break;

            case 6:
                startAtZero = false; //pressure
                break;

            default:
                startAtZero = true;
        }

        return startAtZero;
    }

    private LineData makeLineData(ArrayList<Entry> yVals, int position) {

        ArrayList<String> xVals = new ArrayList<>();

        // Every hour gets an x label even though only every sixth has a point, so an entry's x
        // index i lines up with the label for hour i.
        for (int i = 0; i < MAX_HOURS; i++ ) {
            xVals.add( getTime( weather.hourly.hourlyDataList.get(i).time ) );
        }

        final LineDataSet lineDataSet = new LineDataSet(yVals, listItems[position]);


        lineDataSet.setDrawCubic(false);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillColor( context.getResources().getColor(R.color.colorAccent) );
        lineDataSet.setFillAlpha(75);

        lineDataSet.setLineWidth(2f);
        lineDataSet.setCircleSize( 4 );
        lineDataSet.setDrawCircles(true);
        lineDataSet.setHighLightColor( Color.WHITE );
        lineDataSet.setColor( context.getResources().getColor(R.color.colorAccent) );
        lineDataSet.setCircleColor( context.getResources().getColor(R.color.colorAccent) );

        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(lineDataSet);

        return new LineData( xVals, lineDataSets );
    }

    /**
     * Builds points for i = 0, 6, 12, ... below MAX_HOURS from one field of each sampled hour,
     * using i itself as the x index so it matches makeLineData's labels; unknown positions plot
     * temperature.
     */
    private ArrayList<Entry> makeEntries(int position) {

        ArrayList<Entry> yVals;

        switch (position) {

            case 0: //temperature
                yVals = new ArrayList<>();
                for (int i = 0; i < MAX_HOURS; i+=TIME_ITERATION )
                    yVals.add(new Entry( weather.hourly.hourlyDataList.get(i).temperature, i ));
                break;

            case 1: //rain
                yVals = new ArrayList<>();
                for (int i = 0; i < MAX_HOURS; i+=TIME_ITERATION )
                    yVals.add(new Entry( weather.hourly.hourlyDataList.get(i).precipitationProbability, i ));
                break;

            case 2: //cloud cover
                yVals = new ArrayList<>();
                for (int i = 0; i < MAX_HOURS; i+=TIME_ITERATION )
                    yVals.add(new Entry( weather.hourly.hourlyDataList.get(i).cloudCover, i ));
                break;

            case 3: //wind speed
                yVals = new ArrayList<>();
                for (int i = 0; i < MAX_HOURS; i+=TIME_ITERATION )
                    yVals.add(new Entry( weather.hourly.hourlyDataList.get(i).windSpeed, i ));
                break;

            case 4: //visibility
                yVals = new ArrayList<>();
                for (int i = 0; i < MAX_HOURS; i+=TIME_ITERATION )
                    yVals.add(new Entry( weather.hourly.hourlyDataList.get(i).visibility, i ));
                break;

            case 5: //humidity
                yVals = new ArrayList<>();
                for (int i = 0; i < MAX_HOURS; i+=TIME_ITERATION )
                    yVals.add(new Entry( weather.hourly.hourlyDataList.get(i).humidity, i ));
                break;

            case 6: //pressure
                yVals = new ArrayList<>();
                // Entry takes a float value, so pressure needs an explicit cast here unlike the
                // other fields.
                for (int i = 0; i < MAX_HOURS; i+=TIME_ITERATION )
                    yVals.add(new Entry( (float) weather.hourly.hourlyDataList.get(i).pressure, i ));
                break;

            default:
                yVals = new ArrayList<>();
                for (int i = 0; i < MAX_HOURS; i+=TIME_ITERATION )
                    yVals.add(new Entry( weather.hourly.hourlyDataList.get(i).temperature, i ));

        }
        return yVals;
    }

    private String getTime(int time) {

        Date date = new Date(time*1000L); // *1000 is to convert seconds to milliseconds
        String result;

        // Only the exact setting "12" gives 12-hour labels such as "03 PM" in an English locale;
        // any other value gives two-digit 24-hour labels such as "15".
        if( timeFormat.equals("12") ) {
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("hh a", Locale.getDefault());
            // Labels show local time at the forecast location rather than on the device; an
            // unrecognised zone id makes TimeZone fall back to GMT.
            outputDateFormat.setTimeZone(TimeZone.getTimeZone(weather.timezone));
            result = outputDateFormat.format(date);
        } else {
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
            outputDateFormat.setTimeZone(TimeZone.getTimeZone(weather.timezone));
            result = outputDateFormat.format(date);
        }

        return result;
    }

    private String getUnits(int position, String units) {

        // "c" selects metric labels, "f" imperial ones; "uk" is Celsius with miles/h and km.
        String unit;

        // Any units value other than "c" or "uk" gets imperial labels, and "uk" differs from "c"
        // only in wind speed.
        switch( position ) {
            case 0:
                // Temperature
                if (units.equals("c") || units.equals("uk")) {
                    unit = "(°C)";
                } else {
                    unit = "(°F)";
                }
                break;

            case 1:
                // Precipitation probability
                unit = "(%)";
                break;

            case 2:
                // Cloud cover
                unit = "(%)";
                break;

            case 3:
                // Wind speed
                if (units.equals("c"))
                    unit = "(km/h)";
                else
                    unit = "(miles/h)";
                break;

            case 4:
                // Visibility
                if (units.equals("c") || units.equals("uk"))
                    unit = "(km)";
                else
                    unit = "(miles)";
                break;

            case 5:
                // Humidity
                unit = "(%)";
                break;

            case 6:
                // Pressure
                unit = "(mbar)";
                break;

            default:
                // Positions past 6 get no unit text.
                unit = "";
        }

        return unit;
    }
    /**
     * Caches the card container, title and chart views so each bind reuses them without another
     * lookup.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View container;
        private TextView informationTextV;
        private LineChart lineChart;

        public ViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.card_layout_hourly_forecast);
            informationTextV = (TextView) itemView.findViewById( R.id.tv_layout_hourly_forecast_type );
            lineChart = (LineChart) itemView.findViewById( R.id.chart_layout_hourly_forecast );
        }
    }
}
