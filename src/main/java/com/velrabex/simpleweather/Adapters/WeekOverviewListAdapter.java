/*
 * Shows one row per entry in the forecast's daily list: a short weekday name, the high and low
 * temperatures, a condition icon and, when enabled, a precipitation badge. Tapping a row copies
 * that day's fields into a Bundle and opens the daily detail activity. The Context and
 * SharedPreferences are taken from the first parent seen in onCreateViewHolder. Binding and the
 * click handler therefore rely on a holder having been created first, which RecyclerView does
 * before any bind.
 */
package com.velrabex.simpleweather.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrabex.simpleweather.Activities.DailyForecastDetailActivity;
import com.velrabex.simpleweather.Misc.HelperMethods;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;

public class WeekOverviewListAdapter extends RecyclerView.Adapter<WeekOverviewListAdapter.ViewHolder> {
    private Weather weather;
    /**
     * Stays null until the first onCreateViewHolder; it is then reused for every launch of the
     * detail screen.
     */
    private Context context;
    private SharedPreferences sharedPreferences;

    public WeekOverviewListAdapter(Weather weather){
        this.weather = weather;
    }

    //View Holder to hold View Information/Elements
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView day;
        public TextView max;
        public TextView min;
        public TextView precipProbText;
        public ImageView conditionImage;
        public View container;
        public View precipProbCircle;

        public ViewHolder(View itemView){
            super(itemView);
            day = itemView.findViewById(R.id.day);
            max = itemView.findViewById(R.id.max);
            min = itemView.findViewById(R.id.min);
            precipProbText = itemView.findViewById(R.id.precipProbText);
            conditionImage = itemView.findViewById(R.id.condition_image);
            container = itemView.findViewById(R.id.container);
            precipProbCircle = itemView.findViewById(R.id.precipProbCircle);
        }

    }


    //Inflate the layout(xml) and return the holder
    @Override
    public WeekOverviewListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_week_overview,parent,false);


        if(this.context == null){
            this.context = parent.getContext();
        }
        if(sharedPreferences == null){
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return new ViewHolder(rowView);
    }


    //Set the view elements for the specific item

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position){
        // Keeps the first three characters of the day name, so a name such as "Monday" becomes
        // "Mon". The name must have at least three characters, or substring throws.
        holder.day.setText(HelperMethods.getDayOfWeek(weather.daily.dailyDataList.get(position).time,weather.timezone).substring(0,3));

        // The temperatures are ints (they go into the Bundle with putInt), so 21 shows as "21°".
        holder.max.setText(weather.daily.dailyDataList.get(position).temperatureMax+"\u00B0");
        holder.min.setText(weather.daily.dailyDataList.get(position).temperatureMin+"\u00B0");
        holder.conditionImage.setImageResource(HelperMethods.getWeatherConditionImage(weather.daily.dailyDataList.get(position).icon));

        // The badge shows by default when the preference was never set; a day that doesn't
        // qualify has none, recycled row or not.
        holder.precipProbCircle.setVisibility(View.GONE);
        if(sharedPreferences.getBoolean("pref_key_precip_prob_badge_enabled",true)){
            // The badge shows when the icon is rain, snow or sleet, whatever the chance. It also
            // shows for any icon when the chance is at least 20. For example, "cloudy" at 25 shows
            // "25%", while "cloudy" at 19 stays hidden.
            if(weather.daily.dailyDataList.get(position).icon.equals("rain") || (weather.daily.dailyDataList.get(position).icon.equals("snow")) || (weather.daily.dailyDataList.get(position).icon.equals("sleet") || (weather.daily.dailyDataList.get(position).precipitationProbability >= 20))){
                holder.precipProbCircle.setVisibility(View.VISIBLE);
                holder.precipProbText.setText(weather.daily.dailyDataList.get(position).precipitationProbability+"%");
            }
        }

        // The listener is set again on every bind, and it uses the position this row was last
        // bound with.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = createActivityBundle(weather.daily.dailyDataList.get(position));

                Intent intent = new Intent(context, DailyForecastDetailActivity.class);
                // The detail data travels as one nested Bundle under the key "FORECAST_DATA", not
                // as separate extras.
                intent.putExtra("FORECAST_DATA",bundle);

                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Rows map one-to-one onto the daily list; an empty list gives an empty view.
        return weather.daily.dailyDataList.size();
    }


    /**
     * Copies each field of the day under its own string key. The timezone comes from the enclosing
     * Weather, because the day entry does not carry one.
     */
    private Bundle createActivityBundle(Weather.DailyData dailyForecast){
        Bundle bundle = new Bundle();

        bundle.putInt("time",dailyForecast.time);
        bundle.putString("summary",dailyForecast.summary);
        bundle.putString("icon",dailyForecast.icon);
        bundle.putInt("sunriseTime",dailyForecast.sunriseTime);
        bundle.putInt("sunsetTime",dailyForecast.sunsetTime);
        bundle.putInt("moonPhase",dailyForecast.moonPhase);
        bundle.putDouble("precipIntensity",dailyForecast.precipitationIntensity);

        bundle.putInt("precipProbability",dailyForecast.precipitationProbability);
        // When the day has no precipitation type, the key is left out entirely, so the reader sees
        // it as absent rather than null.
        if(dailyForecast.precipitationType != null){
            bundle.putString("precipitationType",dailyForecast.precipitationType);
        }

        bundle.putInt("temperatureMax",dailyForecast.temperatureMax);
        bundle.putInt("temperatureMin",dailyForecast.temperatureMin);
        bundle.putDouble("dewPoint",dailyForecast.dewPoint);
        bundle.putInt("humidity",dailyForecast.humidity);
        bundle.putInt("windSpeed",dailyForecast.windSpeed);
        bundle.putInt("windBearing",dailyForecast.windBearing);
        bundle.putInt("visibility",dailyForecast.visibility);
        bundle.putInt("cloudCover",dailyForecast.cloudCover);
        bundle.putDouble("pressure",dailyForecast.pressure);
        bundle.putDouble("ozone",dailyForecast.ozone);

        bundle.putString("timezone",weather.timezone);

        return bundle;
    }
}
