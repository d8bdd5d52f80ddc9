/*
 * Shows one day's forecast, passed in as a bundle, with a parallax header, a detail list, an
 * optional ad, and a floating button that toggles a reminder for that day. onCreate reads the
 * bundle and looks up any stored reminder, then builds the views and fills the header. onResume
 * wires the button, which adds or deletes the reminder in WeatherRemindersDatabaseHandler and
 * schedules or cancels its notification. On every scroll, onScroll moves the header layers at
 * different speeds. On phones it also fades an overlay and pins the text and the button below the
 * toolbar. On sw600dp screens it only translates the header layers.
 */
package com.velrabex.simpleweather.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;
import com.velrabex.simpleweather.Adapters.DailyForecastDetailListAdapter;
import com.velrabex.simpleweather.Clients.WeatherRemindersDatabaseHandler;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Misc.HelperMethods;
import com.velrabex.simpleweather.Misc.RemindersNotification;
import com.velrabex.simpleweather.Objects.Reminder;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.RemindersReceiver;
import com.velrabex.simpleweather.SimpleWeatherApp;

public class DailyForecastDetailActivity extends BaseActivity implements AbsListView.OnScrollListener{

    /**
     * Holds the smallest scroll offset seen so far. It starts at 0, so only zero or negative
     * offsets replace it, and getAlpha uses it as the point where the fade begins.
     */
    private int initialScroll = 0;
    private Bundle bundle;
    private WeatherRemindersDatabaseHandler weatherRemindersDatabaseHandler;
    private boolean reminderEnabled = false;
    private FloatingActionButton floatingActionButton;
    private SharedPreferences sharedPreferences;
    private String timezone;

    // Parallax View
    private View overlayView;
    private View textContainer;
    private View shadow;
    private ImageView topImage;
    private RelativeLayout parallaxView;
    private TextView day;
    private TextView condition;
    private ListView listView;
    private ImageView headerIcon;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_daily_forecast_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A boolean resource marks sw600dp screens. Those get solid bars, while other screens get
        // a translucent status bar so the header image shows behind it. onScroll branches on the
        // same resource.
        if(!getResources().getBoolean(R.bool.ISsw600dp))
            setTranslucentStatusBarEnabled();
        else {
            setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            setToolbarColor(getResources().getColor(R.color.colorPrimary));
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Tracker tracker = ((SimpleWeatherApp)getApplication()).getTracker();
        tracker.setScreenName("DAILY_FORECAST_DETAILS");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // getExtras must run first because createViews reads reminderEnabled to pick the button
        // icon, and both later steps read the bundle.
        getExtras();
        createViews();
        setImageDrawables();
        setTextViewText();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(floatingActionButton != null) {
            // The listener is set again on each resume. Each tap flips reminderEnabled and keeps
            // the database, the button icon and the scheduled notification in step.
            floatingActionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (reminderEnabled) {

                        // Reminders are keyed by the day's "time" value. The true flag with null
                        // texts is used when the notification for that time is removed.
                        weatherRemindersDatabaseHandler.deleteReminder(bundle.getInt("time"));
                        floatingActionButton.setImageResource(R.drawable.ic_action_notifications);
                        reminderEnabled = false;

                        RemindersNotification remindersNotification = new RemindersNotification(bundle.getInt("time"), null, null, null);
                        remindersNotification.sendNotification(DailyForecastDetailActivity.this, RemindersReceiver.class, true);


                    } else {

                        // For example, a maximum of 24, a minimum of 15 and a 40 rain chance give
                        // "Temp: 24°/15°   Rain:40%".
                        String title = "Temp: " + bundle.getInt("temperatureMax") + "°/" + bundle.getInt("temperatureMin") + "°   Rain:" + bundle.getInt("precipProbability") + "%";
                        String description = bundle.getString("summary");
                        Reminder reminder = new Reminder();
                        reminder.time = bundle.getInt("time");
                        reminder.description = description;
                        reminder.title = title;
                        weatherRemindersDatabaseHandler.addReminder(reminder);
                        floatingActionButton.setImageResource(R.drawable.ic_action_check);
                        reminderEnabled = true;

                        RemindersNotification remindersNotification = new RemindersNotification(bundle.getInt("time"), description, title, timezone);
                        remindersNotification.sendNotification(DailyForecastDetailActivity.this, RemindersReceiver.class, false);
                    }
                }
            });
        }
    }

    private void createViews() {

        final String units = sharedPreferences.getString(Config.PREF_TEMP_UNIT, "c");
        final String timeFormat = sharedPreferences.getString(Config.PREF_TIME_FORMAT, "12");

        listView = (ListView) findViewById(R.id.list);

        // The adapter is attached 250 ms later through a Handler bound to the UI thread's looper.
        // It reads the units preference (default "c") and the time format (default "12").
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(new DailyForecastDetailListAdapter(bundle, units, timeFormat));
            }
        }, 250);

        listView.setOnScrollListener(this) ;

        topImage = (ImageView) findViewById(R.id.header_picture);
        overlayView = findViewById(R.id.overlay);
        parallaxView = (RelativeLayout) findViewById(R.id.parallax_view);
        shadow = findViewById(R.id.shadow);
        textContainer = findViewById(R.id.text_container);
        headerIcon = (ImageView)findViewById(R.id.header_icon);
        headerIcon.setVisibility(View.GONE);
        day = (TextView)findViewById(R.id.day);
        condition = (TextView)findViewById(R.id.condition);

        floatingActionButton = (FloatingActionButton)findViewById(R.id.fab);
        // The button stays hidden until the first scroll event calls animateView, which pops it
        // in.
        floatingActionButton.setVisibility(View.GONE);

        if(reminderEnabled)
            floatingActionButton.setImageResource(R.drawable.ic_action_check);
        else
            floatingActionButton.setImageResource(R.drawable.ic_action_notifications);

        AdView adView = (AdView)findViewById(R.id.adView);
        // The ad loads only while this boolean preference is true, which is the default; otherwise
        // the ad view is removed from the layout.
        if(sharedPreferences.getBoolean("VIGYAPAN_DIKHAO", true)){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void setImageDrawables(){

        String icon = bundle.getString("icon");
        // The one icon code selects both the large background picture and the small condition
        // icon.
        topImage.setImageResource(HelperMethods.getWeatherConditionBackgroundImage(icon));
        headerIcon.setImageResource(HelperMethods.getWeatherConditionImage(icon));
        headerIcon.setVisibility(View.VISIBLE);
    }

    private void setTextViewText(){

        String dayText = HelperMethods.getDayOfWeek(bundle.getInt("time"), bundle.getString("timezone"));
        String conditionText = bundle.getString("summary");

        day.setText(dayText);
        condition.setText(conditionText);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        int scrollY = getScrollY();

        // saveInitialScroll runs before the branches so that getAlpha already sees the updated
        // minimum.
        saveInitialScroll(scrollY);

        if(getResources().getBoolean(R.bool.ISsw600dp)){

            if (parallaxView != null) {

                parallaxView.setTranslationY(-scrollY - parallaxView.getHeight());

                // The icon moves a quarter as fast as the scroll, and the picture moves half as
                // fast. For example, with a height of 400 and scrollY -200, the icon sits at 400 -
                // 200 + 150 - 300 = 50 and the picture at 400 - 200 + 100 - 200 = 100.
                headerIcon.setTranslationY(topImage.getHeight()
                        + scrollY
                        + (-scrollY) * 0.75f
                        - (topImage.getHeight() * 3 / 4));

                topImage.setTranslationY(topImage.getHeight()
                        + scrollY
                        + (-scrollY) * 0.50f
                        - (topImage.getHeight() / 2));

                textContainer.setTranslationY(-scrollY - textContainer.getHeight());

                animateView(floatingActionButton, 500);
            }

        } else {

            if (parallaxView != null) {

                parallaxView.setTranslationY(-scrollY - parallaxView.getHeight());
                // The overlay becomes more opaque the further the header slides under the toolbar;
                // see getAlpha.
                overlayView.setAlpha(getAlpha(-scrollY - getToolbar().getHeight()));
                headerIcon.setTranslationY(topImage.getHeight()
                        + scrollY
                        + (-scrollY) * 0.75f
                        - (topImage.getHeight() * 3 / 4));
                topImage.setTranslationY(topImage.getHeight()
                        + scrollY
                        + (-scrollY) * 0.50f
                        - (topImage.getHeight() / 2));

                // When the overlay is fully opaque, the header is treated as collapsed. The
                // toolbar turns solid, the text and the button stay just below it, and a shadow
                // appears.
                if (getAlpha(-scrollY - getToolbar().getHeight()) >= 1) {
                    setToolbarColor(getResources().getColor(R.color.colorPrimary));
                    textContainer.setTranslationY(-textContainer.getHeight() + getToolbar().getHeight());
                    floatingActionButton.setTranslationY(getToolbar().getHeight() - parallaxView.getHeight());

                    shadow.setVisibility(View.VISIBLE);

                } else {

                    setToolbarColor(getResources().getColor(android.R.color.transparent));

                    // While the header is still expanding, the text and the button follow the
                    // scroll, and the toolbar stays transparent.
                    textContainer.setTranslationY(-scrollY - textContainer.getHeight());
                    floatingActionButton.setTranslationY(-scrollY - parallaxView.getHeight());

                    animateView(floatingActionButton, 500);

                    shadow.setVisibility(View.GONE);
                }
            }
        }
    }

    private void animateView(View view, int delay){
        // The view animates only while it is GONE. The first call makes it visible and grows it
        // from zero to full size with an overshoot, and later calls do nothing.
        if(view.getVisibility() == View.GONE){

            view.setVisibility(View.VISIBLE);
            view.setScaleX(0f);
            view.setScaleY(0f);

            view.animate()
                    .setDuration(500)
                    .setStartDelay(delay)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(new OvershootInterpolator());
        }
    }

    /**
     * Uses the same estimate as the alerts screen: the rows above count at the height of the first
     * visible child, minus that child's top. It returns 0 before any child exists.
     */
    private int getScrollY(){

        View c = listView.getChildAt(0);
        if(c == null)
            return 0;

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight() ;
    }

    private float getAlpha(int input){

        // Maps the scroll input linearly so that alpha is 0 at the initial scroll and 1 once the
        // header has risen by its span less the toolbar. For example, with initialScroll -600 and
        // a toolbar of 150, m = 1/450. At scrollY -600 the input is 450 and alpha is 0, and at
        // scrollY -150 the input is 0 and alpha is 1.
        double m = 1/(double)(Math.abs(initialScroll)-getToolbar().getHeight());
        return -((float)(m*input)) + 1;
    }

    private void saveInitialScroll(int scrollY){

        if(scrollY <= initialScroll){
            initialScroll = scrollY;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            NavUtils.navigateUpFromSameTask(this);

            // Returning true marks the home press as handled, so the base class does not see it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getExtras(){

        // The launching intent must carry this bundle under "FORECAST_DATA", because every later
        // step reads from it.
        bundle = getIntent().getBundleExtra("FORECAST_DATA");
        timezone = bundle.getString("timezone");

        weatherRemindersDatabaseHandler = new WeatherRemindersDatabaseHandler(this);

        Reminder storedReminder = weatherRemindersDatabaseHandler.getReminder(bundle.getInt("time"));
        // A stored reminder for this day's "time" means the button starts in its enabled state.
        reminderEnabled = storedReminder != null;
    }
}
