/*
 * Shows the weather alerts for the city stored in preferences. The city id is read once in
 * onCreate and passed to WeatherTransactionsHub, whose success callback hides the progress bar and
 * fills the list with the alerts and the response's timezone. The error callback changes nothing,
 * so the progress bar stays visible. While the list scrolls, the header image is shifted to give a
 * parallax effect.
 */
package com.velrabex.simpleweather.Activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velrabex.simpleweather.Adapters.AlertsListAdapter;
import com.velrabex.simpleweather.Clients.WeatherTransactionsHub;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.R;

public class AlertsActivity extends BaseActivity implements AbsListView.OnScrollListener{

    private ListView listView;
    private View headerImage;
    private View progressBar;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_alerts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarColor(getResources().getColor(R.color.colorPrimary));
        setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        listView = (ListView) findViewById(R.id.list);
        headerImage = findViewById(R.id.storm_image);
        listView.setOnScrollListener(this);
        progressBar = findViewById(R.id.progressbar);

        // The stored city id defaults to -1 when no city has been saved, and that value is passed
        // to the hub unchanged.
        int WOEID = PreferenceManager.getDefaultSharedPreferences(this).getInt(Config.KEY_SELECTED_CITY, -1);
        WeatherTransactionsHub transactionsHub = new WeatherTransactionsHub(this);

        transactionsHub.getWeather(WOEID, new WeatherTransactionsHub.WeatherTransactionListener() {
            @Override
            public void onTransactionSuccess(Weather weather) {

                progressBar.setVisibility(View.GONE);
                // The timezone is passed along with the alerts, presumably so their times can be
                // shown in the city's local time.
                listView.setAdapter(new AlertsListAdapter(weather.alertsArrayList, weather.timezone));
            }

            @Override
            public void onTransactionError() {}
        });
    }

    /**
     * Estimates the scroll offset by treating every row as having the height of the first visible
     * child. For example, position 2 with rows 100 px tall and a top of -30 gives 30 + 200 = 230.
     * With no children yet, it returns 0.
     */
    private int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        int scrollY = getScrollY();

        if (headerImage != null) {
            // Moves the image by half of the scroll plus its own height. For example, scrollY 100
            // and height 300 give (-100 - 300) * 0.5 = -200 px.
            headerImage.setTranslationY((-scrollY - headerImage.getHeight()) * 0.5f);
        }
    }
}
