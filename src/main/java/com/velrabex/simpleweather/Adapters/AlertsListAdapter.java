/*
 * Shows weather alerts as non-selectable list rows, each with a title, issue and expiry times, a
 * one-line description and a tappable more-info text. The adapter holds the caller's alert list
 * and a timezone ID. getView reads the alert at the given position, and getDate turns its
 * timestamps, given in seconds, into text in that timezone.
 */
package com.velrabex.simpleweather.Adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AlertsListAdapter extends BaseAdapter {
    private List<Weather.Alerts> alertsList;
    /**
     * Time zone ID that getDate uses for every row.
     */
    private String timezone;

    public AlertsListAdapter(List<Weather.Alerts> alertsList, String timezone) {
        this.alertsList = alertsList;
        this.timezone = timezone;
    }

    @Override
    public int getCount() {
        return alertsList.size();
    }

    @Override
    public Object getItem(int position) {
        return alertsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Inflates a fresh row each time and ignores convertView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_alerts, parent, false);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView issued = (TextView) view.findViewById(R.id.issued);
        TextView expires = (TextView) view.findViewById(R.id.expires);
        TextView description = (TextView) view.findViewById(R.id.description);
        TextView url = (TextView) view.findViewById(R.id.more_info);

        final Weather.Alerts alerts = alertsList.get(position);
        title.setText(alerts.title);
        issued.setText(parent.getContext().getResources().getString(R.string.issued) + " " + getDate(alerts.time));
        expires.setText(parent.getContext().getResources().getString(R.string.expires) + " " + getDate(alerts.expires));
        // Newlines in the description become spaces so the text flows as one paragraph.
        description.setText(alerts.description.replace("\n", " "));


        // Only the more-info view reacts to taps; it opens the alert's url with an ACTION_VIEW
        // intent.
        url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(alerts.url));
                parent.getContext().startActivity(i);
            }
        });

        return view;
    }

    /**
     * Returning false for every position makes the rows themselves unselectable, so taps only
     * reach the more-info listener.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Converts a Unix time in seconds to day, short month and 12-hour time with AM/PM. Example:
     * with timezone "UTC", time 3600 becomes 3600000 ms and formats as "01 Jan, 01:00 AM". An
     * unknown timezone ID falls back to GMT, as TimeZone.getTimeZone does.
     */
    private String getDate(int time) {
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMM, hh:mm a");
        outputDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        // Multiplying by 1000L promotes the value to long before the multiply, so large second
        // values don't overflow int.
        Date date = new Date(time * 1000L);
        return outputDateFormat.format(date);
    }
}
