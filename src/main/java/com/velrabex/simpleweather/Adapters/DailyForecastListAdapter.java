/*
 * Lists daily forecast entries in a RecyclerView, each card showing the weekday, summary, high and
 * low temperatures, chance of rain and a condition image. Tapping a card copies that day's fields
 * into a Bundle and starts the detail activity with it under the extra key FORECAST_DATA. The
 * Context used for resources, Picasso and starting activities is taken from the parent in
 * onCreateViewHolder, so it is set before any bind. Each card slides in the first time its
 * position is bound, tracked by lastPosition.
 */
package com.velrabex.simpleweather.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velrabex.simpleweather.Activities.DailyForecastDetailActivity;
import com.velrabex.simpleweather.Misc.HelperMethods;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;

import java.util.ArrayList;
import java.util.List;

public class DailyForecastListAdapter extends RecyclerView.Adapter<DailyForecastListAdapter.ViewHolder> {
    /**
     * getItemCount and every bind read this list, so it must not change without notifying the
     * adapter.
     */
    private List<Weather.DailyData> dailyForecastList;
    /**
     * Set from the parent in onCreateViewHolder; binds need it non-null, which holds because
     * RecyclerView creates a holder before binding it.
     */
    private Context context;
    /**
     * Highest position animated so far; -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    /**
     * Time zone ID used for the weekday text and passed on to the detail screen in the bundle.
     */
    private String timezone;

    public DailyForecastListAdapter(ArrayList<Weather.DailyData> dailyForecastList, String timezone) {
        this.dailyForecastList = dailyForecastList;
        this.timezone = timezone;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_list_daily_forecast, viewGroup, false);
        context = viewGroup.getContext();
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final Weather.DailyData dailyForecast = dailyForecastList.get(i);
        // Resource ID of the condition icon, loaded into the image view through Picasso below.
        int image = HelperMethods.getWeatherConditionImage(dailyForecast.icon);
        viewHolder.dayTextV.setText(HelperMethods.getDayOfWeek(dailyForecast.time, timezone));
        viewHolder.conditionTextV.setText(dailyForecast.summary);
        // Example: max 24 and min 15 show as "24°/15°".
        viewHolder.temperature.setText(dailyForecast.temperatureMax + "\u00B0" + "/" + dailyForecast.temperatureMin + "\u00B0");
        // Example: 30 shows as the localized chance-of-rain label followed by ": 30%".
        viewHolder.chanceOfRain.setText(context.getResources().getString(R.string.chance_of_rain) + ": " + dailyForecast.precipitationProbability + "%");
        Picasso.with(context).load(image).into(viewHolder.conditionImageV);
        // The listener is set again on each bind so a recycled card opens the day it now shows,
        // captured in the final dailyForecast.
        viewHolder.selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle is built at tap time from the captured day, not at bind time.
                Bundle bundle = createActivityBundle(dailyForecast);
                Intent i = new Intent(context, DailyForecastDetailActivity.class);
                i.putExtra("FORECAST_DATA", bundle);
                context.startActivity(i);
            }
        });
        // The whole card container animates, not just the selector.
        runAnimation(viewHolder.container, i);
    }

    private void runAnimation(View view, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (lastPosition < position) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_slide_in_bottom);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Flattens one day into a Bundle whose keys DailyForecastDetailListAdapter reads. Each key
     * must be read there under the same name and type, for example precipIntensity as a double and
     * temperatureMax as an int.
     */
    private Bundle createActivityBundle(Weather.DailyData dailyForecast) {
        Bundle bundle = new Bundle();

        bundle.putInt("time", dailyForecast.time);
        bundle.putString("summary", dailyForecast.summary);
        bundle.putString("icon", dailyForecast.icon);
        bundle.putInt("sunriseTime", dailyForecast.sunriseTime);
        bundle.putInt("sunsetTime", dailyForecast.sunsetTime);
        bundle.putInt("moonPhase", dailyForecast.moonPhase);
        bundle.putDouble("precipIntensity", dailyForecast.precipitationIntensity);
        bundle.putInt("precipProbability", dailyForecast.precipitationProbability);
        // The type is stored only when present, so a reader calling getString for a day without
        // one gets null.
        if (dailyForecast.precipitationType != null)
            bundle.putString("precipitationType", dailyForecast.precipitationType);
        bundle.putInt("temperatureMax", dailyForecast.temperatureMax);
        bundle.putInt("temperatureMin", dailyForecast.temperatureMin);
        bundle.putDouble("dewPoint", dailyForecast.dewPoint);
        bundle.putInt("humidity", dailyForecast.humidity);
        bundle.putInt("windSpeed", dailyForecast.windSpeed);
        bundle.putInt("windBearing", dailyForecast.windBearing);
        bundle.putInt("visibility", dailyForecast.visibility);
        bundle.putInt("cloudCover", dailyForecast.cloudCover);
        bundle.putDouble("pressure", dailyForecast.pressure);
        bundle.putDouble("ozone", dailyForecast.ozone);
        // The adapter's timezone is passed along so the detail screen formats sunrise and sunset
        // in the same zone.
        bundle.putString("timezone", timezone);

        return bundle;
    }

    @Override
    public int getItemCount() {
        // Each list entry is one card.
        return dailyForecastList.size();
    }

    /**
     * Looks up each card's views once when the holder is created; binds then only set their
     * content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dayTextV;
        public TextView conditionTextV;
        public TextView temperature;
        public ImageView conditionImageV;
        public TextView chanceOfRain;
        public RelativeLayout selector;
        public View container;

        public ViewHolder(View itemView) {
            super(itemView);
            dayTextV = (TextView) itemView.findViewById(R.id.tv_layout_daily_forecast_day);
            conditionTextV = (TextView) itemView.findViewById(R.id.tv_layout_daily_forecast_condition);
            temperature = (TextView) itemView.findViewById(R.id.tv_layout_daily_forecast_temperature);
            conditionImageV = (ImageView) itemView.findViewById(R.id.iv_layout_daily_forecast_condition);
            chanceOfRain = (TextView) itemView.findViewById(R.id.chance_of_precip);
            selector = (RelativeLayout) itemView.findViewById(R.id.selector);
            container = itemView.findViewById(R.id.container);
        }
    }
}
