/*
 * Starts the application under Robolectric and checks what its start leaves behind. The five
 * static handles on SimpleWeatherApp must be set, a NOTIFICATION_CHECK broadcast addressed to
 * OngoingNotificationReceiver must have been sent, and some receiver must listen for the minute
 * tick.
 */
package com.velrabex.simpleweather;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startSetsSingletonsChecksNotificationAndTicks() {
        assertNotNull(SimpleWeatherApp.context);
        assertNotNull(SimpleWeatherApp.requestQueue);
        assertNotNull(SimpleWeatherApp.weatherDatabaseHandler);
        assertNotNull(SimpleWeatherApp.cityDatabaseHandler);
        assertNotNull(SimpleWeatherApp.transactionsHub);
        boolean checkSent = false;
        // Any one matching intent is enough, because the OR-assignment keeps checkSent true once
        // it has been set.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            checkSent |= "NOTIFICATION_CHECK".equals(intent.getAction())
                    && OngoingNotificationReceiver.class.getName().equals(intent.getComponent().getClassName());
        assertTrue(checkSent);
        boolean ticks = false;
        // The tick receiver is found by its filter's action alone, not by its class.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            ticks |= wrapper.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK);
        assertTrue(ticks);
    }
}
