/*
 * Robolectric tests for the day detail screen, its reminder button and the about screen.
 * openDetail builds the Bundle the detail activity reads from the FORECAST_DATA extra and runs the
 * activity through setup. The detail test checks the rows and header it shows. The reminder test
 * follows one reminder from the button into the database, the alarm and the notification, then
 * back out. The about test checks the intents its buttons and library rows start.
 */
package com.velrabex.simpleweather.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrabex.simpleweather.Clients.WeatherRemindersDatabaseHandler;
import com.velrabex.simpleweather.R;
import com.velrabex.simpleweather.RemindersReceiver;
import com.velrabex.simpleweather.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DetailAndAboutTest {

    /**
     * A fixed time in epoch seconds, used as the forecast day, the reminder key and the
     * notification id.
     */
    private static final int DAY = 1765497600;

    private static DailyForecastDetailActivity openDetail() {
        Bundle day = new Bundle();
        day.putInt("time", DAY);
        day.putString("summary", "Rain in the afternoon");
        day.putString("icon", "rain");
        day.putInt("temperatureMax", 25);
        day.putInt("temperatureMin", 14);
        day.putInt("precipProbability", 40);
        day.putDouble("precipIntensity", 0.5);
        day.putInt("windSpeed", 12);
        day.putInt("windBearing", 200);
        day.putDouble("ozone", 301.7);
        // A fixed-offset zone, so the day shown does not depend on the zone of the machine running
        // the test.
        day.putString("timezone", "Etc/GMT-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyForecastDetailActivity.class).putExtra("FORECAST_DATA", day);
        return Robolectric.buildActivity(DailyForecastDetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailShowsTheDay() throws Exception {
        DailyForecastDetailActivity activity = openDetail();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // The list is filled after setup, so the test polls until the list has an adapter.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Ten rows in all; the asserts below check row 0 (temperature), row 2 (wind) and row 9
        // (ozone).
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Temperature", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        // Shows the bundle's max and min, 25 and 14, as max°/min°.
        assertEquals("25°/14°", ((TextView) row.findViewById(R.id.text2)).getText().toString());
        assertEquals("12 km/h 200°", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.text2)).getText().toString());
        // An ozone value of 301.7 shows as 301, so the value is truncated rather than rounded.
        assertEquals("301 DU", ((TextView) list.getAdapter().getView(9, null, list).findViewById(R.id.text2)).getText().toString());
        assertEquals("Rain in the afternoon", ((TextView) activity.findViewById(R.id.condition)).getText().toString());
        assertEquals(R.drawable.rain, shadowOf(((ImageView) activity.findViewById(R.id.header_icon)).getDrawable()).getCreatedFromResId());
        assertNotNull(((ImageView) activity.findViewById(R.id.header_picture)).getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // At rest the day and condition sit at the bottom of the header picture
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        View header = activity.findViewById(R.id.parallax_view), text = activity.findViewById(R.id.text_container);
        // Compares the on-screen bottoms of the two views, translations included, to within one
        // pixel.
        assertEquals(header.getBottom() + header.getTranslationY(), text.getBottom() + text.getTranslationY(), 1);
    }

    @Test
    public void reminderIsStoredScheduledPostedAndCancelled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the reminder hour to 9 and vibration off; these are read when the button saves the
        // reminder and when the receiver posts it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_reminder_time", "9")
                .putBoolean("pref_key_reminder_vibrate", false).commit();
        DailyForecastDetailActivity activity = openDetail();
        View fab = activity.findViewById(R.id.fab);
        fab.performClick();

        WeatherRemindersDatabaseHandler reminders = new WeatherRemindersDatabaseHandler(context);
        // The title is built from the bundle: max 25, min 14 and a 40 percent chance of rain.
        assertEquals("Temp: 25°/14°   Rain:40%", reminders.getReminder(DAY).title);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger is the day plus the reminder hour, (DAY + 9 × 3600) seconds, times 1000 for
        // milliseconds. The 3600L literal makes the whole product a long, which an int could not
        // hold after the multiplication by 1000.
        assertEquals((DAY + 9 * 3600L) * 1000, alarm.getTriggerAtMs());

        // The alarm goes off: the receiver posts the reminder, with sound and without vibration
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RemindersReceiver.class.getName(), fired.getComponent().getClassName());
        new RemindersReceiver().onReceive(context, fired);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(DAY);
        assertEquals("Temp: 25°/14°   Rain:40%", shadowOf(notification).getContentTitle().toString());
        assertEquals("Rain in the afternoon", shadowOf(notification).getContentText().toString());
        assertNotNull(notification.sound);
        // vibrate stays null because the vibrate preference was set to false above.
        assertNull(notification.vibrate);

        // A second press on the same day removes both the stored reminder and its alarm.
        fab.performClick();
        assertNull(reminders.getReminder(DAY));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aboutOpensItsLinks() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        activity.findViewById(R.id.contactButton).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, contact.getAction());
        // The contact button starts a send intent whose first recipient is the app's contact
        // address.
        assertEquals("contact@forecast-app.example", contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.findViewById(R.id.cookiconsLayout).performClick();
        assertEquals("http://icons.example", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.appLogo).performClick();
        assertEquals("http://forecast-app.example", shadowOf(activity).getNextStartedActivity().getDataString());

        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Five library rows; row 2 is checked both by its name and by the link its info button
        // opens.
        assertEquals(5, list.getAdapter().getCount());
        View volley = list.getAdapter().getView(2, null, list);
        assertEquals("Volley", ((TextView) volley.findViewById(R.id.libraryName)).getText().toString());
        volley.findViewById(R.id.infoButton).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(link.getDataString().endsWith("android-volley"));
    }
}
