/*
 * Tests the ongoing weather notification and the three home-screen widget sizes under Robolectric.
 * Each test starts from setUp's state: the servers TestSupport starts, a location fix, Madrid
 * (WOEID 766273) saved and the tutorial marked seen. The tests drive the app through the drawer
 * switch, broadcasts to OngoingNotificationReceiver, a widget configuration activity or a
 * provider's onUpdate. They check the results through the shadows of the notification, alarm and
 * app widget managers and through the default shared preferences. Background work is awaited with
 * TestSupport.waitFor, which runs the main looper until a condition holds or 15 s pass.
 */
package com.velrabex.simpleweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrabex.simpleweather.Activities.MainActivity;
import com.velrabex.simpleweather.Objects.City;
import com.velrabex.simpleweather.Objects.Weather;
import com.velrabex.simpleweather.Widgets.WeatherWidgetConfigurationLarge;
import com.velrabex.simpleweather.Widgets.WeatherWidgetConfigurationMedium;
import com.velrabex.simpleweather.Widgets.WeatherWidgetConfigurationSmall;
import com.velrabex.simpleweather.Widgets.WeatherWidgetProviderLarge;
import com.velrabex.simpleweather.Widgets.WeatherWidgetProviderMedium;
import com.velrabex.simpleweather.Widgets.WeatherWidgetProviderSmall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversAndWidgetsTest {

    /**
     * setUp rebuilds these before every test; notifications and alarms are Robolectric shadows,
     * read to see what the app posted and scheduled.
     */
    private Context context;
    private SharedPreferences prefs;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // This must run before prefs is read by any test, since it marks the tutorial seen and
        // saves Madrid, the city every test relies on.
        TestSupport.startWithCity(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Rounds to the nearest minute so the milliseconds the test itself takes don't matter; an
     * alarm at now + 7,199,400 ms gives 119.99, which rounds to 120.
     */
    private static long inMinutes(ShadowAlarmManager.ScheduledAlarm alarm) {
        return Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void drawerSwitchRunsTheOngoingNotification() throws Exception {
        // After the switch is checked, ongoing_notifification_WOEID must equal this selected
        // city's 766273.
        prefs.edit().putInt("selectedCity", 766273).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        // Row 5 of the drawer adapter is the row holding the switch; getView with a null
        // convertView builds that row fresh from the adapter.
        SwitchCompat toggle = (SwitchCompat) drawer.getAdapter().getView(5, null, drawer).findViewById(R.id.switchCompat);
        toggle.setChecked(true);
        assertEquals(766273, prefs.getInt("ongoing_notifification_WOEID", -1));
        // The notification appears only after the weather arrives, so the test waits for it rather
        // than checking at once.
        TestSupport.waitFor(() -> notifications.getNotification(766273) != null);

        Notification notification = notifications.getNotification(766273);
        Weather weather = TestSupport.cachedWeather(766273);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(notification.contentView);
        assertNotNull(notification.bigContentView);
        // The icon name comes from the current temperature, with negatives marked and made
        // positive: -3 gives notif_temp_neg_3 and 21 gives notif_temp_21; getIdentifier then maps
        // the name to the drawable id the notification must carry.
        String icon = weather.currently.temperature < 0 ? "notif_temp_neg_" + -weather.currently.temperature : "notif_temp_" + weather.currently.temperature;
        assertEquals(context.getResources().getIdentifier(icon, "drawable", context.getPackageName()), notification.icon);
        // apply inflates the RemoteViews into real views, with no parent, so their texts can be
        // read.
        View small = notification.contentView.apply(context, null);
        assertEquals("Madrid", ((TextView) small.findViewById(R.id.city_name)).getText().toString());
        assertEquals(weather.currently.temperature + "°", ((TextView) small.findViewById(R.id.temperature)).getText().toString());
        View big = notification.bigContentView.apply(context, null);
        assertEquals(weather.hourly.hourlyDataList.get(14).temperature + "°", ((TextView) big.findViewById(R.id.hour_temp_5)).getText().toString());
        // After a successful post, the next refresh is expected two hours ahead.
        assertEquals(120, inMinutes(alarms.peekNextScheduledAlarm()));

        // A boot check leaves a disabled notification alone; switching off removes it and its alarm
        prefs.edit().putBoolean("ongoing_notification_enabled", false).commit();
        // With the flag false, the boot path must leave the notification that is already posted in
        // place rather than cancel it.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, OngoingNotificationReceiver.class));
        TestSupport.idle();
        assertNotNull(notifications.getNotification(766273));
        // The flag is set back to true before unchecking, so that the switch itself is what must
        // remove both the notification and the alarm.
        prefs.edit().putBoolean("ongoing_notification_enabled", true).commit();
        toggle.setChecked(false);
        TestSupport.idle();
        assertNull(notifications.getNotification(766273));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void ongoingNotificationRetriesInFifteenMinutesOnError() throws Exception {
        // My location with location on but no fix, then a city the forecast server can't place
        SimpleWeatherApp.cityDatabaseHandler.addCity(new City(0, "12345", "Nowhere", "-", "-", "north", "west"));
        TestSupport.locationOnWithoutFix(context);
        // Two failures are tried in turn. -1 is My Location, which has no fix after
        // locationOnWithoutFix. 12345 is the city added above. Each must schedule a retry 15
        // minutes out and post nothing.
        for (int WOEID : new int[]{-1, 12345}) {
            prefs.edit().putBoolean("ongoing_notification_enabled", true).putInt("ongoing_notifification_WOEID", WOEID).commit();
            context.sendBroadcast(new Intent(context, OngoingNotificationReceiver.class));
            TestSupport.waitFor(() -> alarms.peekNextScheduledAlarm() != null && inMinutes(alarms.peekNextScheduledAlarm()) == 15);
            assertTrue(notifications.getAllNotifications().isEmpty());
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
            assertNull(alarms.peekNextScheduledAlarm());
        }
    }

    /**
     * Reads a text from the view the shadow manager last rendered for that widget id.
     */
    private static String shown(ShadowAppWidgetManager manager, int id, int view) {
        return ((TextView) manager.getViewFor(id).findViewById(view)).getText().toString();
    }

    /**
     * Shared by the three size tests. It creates a widget, opens its configuration activity with
     * the widget id as the launcher would, picks Madrid and confirms. It then checks the saved
     * keys and the drawn widget and redraws through onUpdate. Finally it configures a second
     * widget whose choice changes before any weather arrives.
     */
    private void configureAndUpdate(Class<? extends Activity> configuration, Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager shadowManager = shadowOf(manager);
        int id = shadowManager.createWidget(provider, layout);
        Intent intent = new Intent(context, configuration).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity activity = Robolectric.buildActivity(configuration, intent).setup().get();

        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        // My Location always comes first, followed by the saved cities; setUp saved only Madrid,
        // so there are exactly two entries.
        assertEquals(2, spinner.getCount());
        assertEquals("My Location", spinner.getItemAtPosition(0));
        assertEquals("Madrid", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        final TextView preview = (TextView) activity.findViewById(R.id.widget).findViewById(R.id.city_name);
        // The preview fills in only after Madrid's weather loads, hence the wait.
        TestSupport.waitFor(() -> preview.getText().toString().equals("Madrid"));
        assertEquals(context.getResources().getColor(android.R.color.white), preview.getCurrentTextColor());
        ((SwitchCompat) activity.findViewById(R.id.transparency)).setChecked(true);
        assertEquals(context.getResources().getColor(R.color.grey_700), preview.getCurrentTextColor());

        // Confirming returns RESULT_OK with the widget id. It also stores keys suffixed with that
        // id: for widget id 1, these are WOEID1, CARD_ENABLED1 and UNITS1.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(766273, prefs.getInt("WOEID" + id, 0));
        assertTrue(prefs.getBoolean("CARD_ENABLED" + id, false));
        // Units were never changed in this flow, so "c" is the value the configuration saves.
        assertEquals("c", prefs.getString("UNITS" + id, null));
        assertEquals("Madrid", shown(shadowManager, id, R.id.city_name));

        // onUpdate redraws from the saved keys
        prefs.edit().putInt("WOEID" + id, -1).putBoolean("CARD_ENABLED" + id, false).commit();
        AppWidgetProvider update = provider.newInstance();
        update.onUpdate(context, manager, new int[]{id});
        TestSupport.waitFor(() -> shown(shadowManager, id, R.id.city_name).equals("My Location"));
        // With CARD_ENABLED false, the temperature is drawn white, the colour the preview had
        // before the transparency switch was turned on.
        assertEquals(context.getResources().getColor(android.R.color.white),
                ((TextView) shadowManager.getViewFor(id).findViewById(R.id.temperature)).getCurrentTextColor());

        // A new widget: another city picked and confirmed before its weather came (it never
        // comes), and the widget gets no weather rather than Madrid's
        SimpleWeatherApp.cityDatabaseHandler.addCity(new City(0, "12345", "Nowhere", "-", "-", "north", "west"));
        // Adding Nowhere above makes it the third spinner entry, at position 2.
        int fresh = shadowManager.createWidget(provider, layout);
        // The same intent is reused with its widget id replaced by the fresh widget's.
        activity = Robolectric.buildActivity(configuration, intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, fresh)).setup().get();
        spinner = (Spinner) activity.findViewById(R.id.spinner);
        spinner.setSelection(1);
        final TextView previewAgain = (TextView) activity.findViewById(R.id.widget).findViewById(R.id.city_name);
        TestSupport.waitFor(() -> previewAgain.getText().toString().equals("Madrid"));
        spinner.setSelection(2);
        // This gives the selection's main-thread work 100 ms of looper time before confirming,
        // while Nowhere's weather never arrives.
        TestSupport.idleFor(100);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        assertEquals(12345, prefs.getInt("WOEID" + fresh, 0));
        // An empty city name means the widget was drawn with no weather, so Madrid's preview,
        // loaded first, must not carry over.
        assertEquals("", shown(shadowManager, fresh, R.id.city_name));
    }

    @Test
    public void oneUpdateDrawsEachWidgetFromItsOwnKeys() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager shadowManager = shadowOf(manager);
        // There are two widgets of one provider with different keys. A single onUpdate with both
        // ids must draw each from its own WOEID and UNITS: "f" must show mph and "c" km/h.
        int madrid = shadowManager.createWidget(WeatherWidgetProviderSmall.class, R.layout.widget_weather_small);
        int here = shadowManager.createWidget(WeatherWidgetProviderSmall.class, R.layout.widget_weather_small);
        prefs.edit().putInt("WOEID" + madrid, 766273).putString("UNITS" + madrid, "f")
                .putInt("WOEID" + here, -1).putString("UNITS" + here, "c").commit();
        new WeatherWidgetProviderSmall().onUpdate(context, manager, new int[]{madrid, here});
        TestSupport.waitFor(() -> shown(shadowManager, madrid, R.id.city_name).equals("Madrid")
                && shown(shadowManager, here, R.id.city_name).equals("My Location"));
        assertTrue(shown(shadowManager, madrid, R.id.wind_speed).endsWith(" mph"));
        assertTrue(shown(shadowManager, here, R.id.wind_speed).endsWith(" km/h"));
    }

    /**
     * The three size tests run the same flow and differ only in activity, provider and layout.
     */
    @Test
    public void smallWidget() throws Exception {
        configureAndUpdate(WeatherWidgetConfigurationSmall.class, WeatherWidgetProviderSmall.class, R.layout.widget_weather_small);
    }

    @Test
    public void mediumWidget() throws Exception {
        configureAndUpdate(WeatherWidgetConfigurationMedium.class, WeatherWidgetProviderMedium.class, R.layout.widget_weather_medium);
    }

    @Test
    public void largeWidget() throws Exception {
        configureAndUpdate(WeatherWidgetConfigurationLarge.class, WeatherWidgetProviderLarge.class, R.layout.widget_weather_large);
    }
}
