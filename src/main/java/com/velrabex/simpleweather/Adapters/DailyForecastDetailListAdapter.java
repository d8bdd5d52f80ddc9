/*
 * Shows ten fixed detail rows for one day's forecast, each pairing an icon, a localized title and
 * a value read from a Bundle. Row position is the shared key: it indexes the images array, the
 * titles array and the switch in getForecastData, so all three must list the same ten items in the
 * same order. The Bundle keys read here must match those written where the bundle is built. units
 * and timeFormat pick the unit labels and the time text. Each row slides in the first time its
 * position is shown.
 */
package com.velrabex.simpleweather.Adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrabex.simpleweather.Misc.HelperMethods;
import com.velrabex.simpleweather.R;

public class DailyForecastDetailListAdapter extends BaseAdapter {
    private String[] titles;
    /**
     * Icon for each row, in the same order as the titles in getListItems and the cases in
     * getForecastData.
     */
    private int[] images = {R.drawable.ic_temperature, R.drawable.ic_precip_probability, R.drawable.ic_wind, R.drawable.ic_humidity,
            R.drawable.ic_astronomy, R.drawable.ic_dewpoint, R.drawable.ic_visibility, R.drawable.ic_cloudcover,
            R.drawable.ic_pressure, R.drawable.ic_ozone};
    /**
     * Highest position animated so far; it starts at -1 so position 0 animates on first display.
     */
    private int lastPosition = -1;

    private Bundle bundle;
    private String units;
    private String timeFormat;

    public DailyForecastDetailListAdapter(Bundle bundle, String units, String timeFormat) {
        this.bundle = bundle;
        this.units = units;
        this.timeFormat = timeFormat;
    }

    @Override
    public int getCount() {
        // Fixed at the ten rows that images, titles and getForecastData cover, so changing it
        // means changing all three.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Titles are built lazily here because the adapter has no Context until a parent arrives;
        // they are then reused for every row.
        if (titles == null)
            titles = getListItems(parent.getContext());

        ViewHolder viewHolder;
        // Holder pattern: a new row stores its looked-up views in its tag, and a recycled row
        // reads them back instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_daily_forecast_detail, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.text1);
            viewHolder.information = (TextView) convertView.findViewById(R.id.text2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The accent color filter is set again on each bind, so recycled rows keep the same tint.
        viewHolder.imageView.setColorFilter(parent.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        viewHolder.imageView.setImageResource(images[position]);
        viewHolder.title.setText(titles[position]);
        viewHolder.information.setText(getForecastData(position));

        // Runs after the row is filled so the animation shows the final content.
        runAnimation(convertView, position, parent.getContext());

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // All rows are display-only and can't be selected.
        return false;
    }

    private String[] getListItems(Context context) {
        return new String[]{
                context.getResources().getString(R.string.temperature),
                context.getResources().getString(R.string.chance_of_rain),
                context.getResources().getString(R.string.wind),
                context.getResources().getString(R.string.humidity),
                context.getResources().getString(R.string.sunrise_sunset),
                context.getResources().getString(R.string.dew_point),
                context.getResources().getString(R.string.visibility),
                context.getResources().getString(R.string.clouds),
                context.getResources().getString(R.string.pressure),
                context.getResources().getString(R.string.ozone)
        };
    }

    private String getForecastData(int position) {
        String data;
        switch (position) {
            case 0:
                // Example: max 24 and min 15 show as "24°/15°".
                data = bundle.getInt("temperatureMax") + "\u00B0" + "/" + bundle.getInt("temperatureMin") + "\u00B0";
                break;
            case 1:
                // Intensity is a double shown as is, with the chance on a second line; 0.5 and 40
                // give "0.5 mm/h" then "40% chance".
                data = bundle.getDouble("precipIntensity") + " mm/h" + "\n" + bundle.getInt("precipProbability") + "% chance";
                break;
            case 2:
                // Speed, then the unit label for the chosen units, then the bearing in degrees.
                data = bundle.getInt("windSpeed") + " " + HelperMethods.getWindSpeedUnits(units) + " " + bundle.getInt("windBearing") + "\u00B0";
                break;
            case 3:
                data = bundle.getInt("humidity") + "%";
                break;
            case 4:
                // Sunrise and sunset are Unix times turned into text by HelperMethods.getTime,
                // using the bundle's timezone and the chosen time format, one per line.
                data = HelperMethods.getTime(bundle.getInt("sunriseTime"), bundle.getString("timezone"), timeFormat) + "\n" + HelperMethods.getTime(bundle.getInt("sunsetTime"), bundle.getString("timezone"), timeFormat);
                break;
            case 5:
                // The double dew point is cast to int, which truncates toward zero: 12.7 shows as
                // 12° and -3.8 as -3°.
                data = (int) bundle.getDouble("dewPoint") + "\u00B0";
                break;
            case 6:
                data = bundle.getInt("visibility") + " " + HelperMethods.getDistanceUnits(units);
                break;
            case 7:
                data = bundle.getInt("cloudCover") + "%";
                break;
            case 8:
                // Pressure, and ozone below, are likewise truncated to whole numbers before their
                // unit.
                data = (int) bundle.getDouble("pressure") + " mbar";
                break;
            case 9:
                data = (int) bundle.getDouble("ozone") + " DU";
                break;
            // Not reached while getCount stays at 10.
            default:
                data = "N/A";
                break;
        }
        return data;
    }

    private void runAnimation(View view, int position, Context context) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (lastPosition < position) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_slide_in_bottom);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    static class ViewHolder {
        ImageView imageView;
        TextView title, information;
    }
}
