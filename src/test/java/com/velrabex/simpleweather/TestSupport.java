package com.velrabex.simpleweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.Objects.City;
import com.velrabex.simpleweather.Objects.Weather;

import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.StandIns;

/**
 * Shared test steps: the stand-in servers, a location fix, and waiting for the app's threads.
 */
public class TestSupport {

    public static void startServers() throws Exception {
        StandIns.start();
    }

    /**
     * The stand-ins, a location fix in Helsinki, one saved city (Madrid) and the tutorial already
     * seen: the state most screens are tried in.
     */
    public static City startWithCity(Context context) throws Exception {
        startServers();
        setLocation(context, 60.17, 24.94);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Config.PREF_TUTORIAL, true).commit();
        City madrid = new City(0, "766273", "Madrid", "Spain", "Madrid", "40.4203", "-3.70577");
        SimpleWeatherApp.cityDatabaseHandler.addCity(madrid);
        return madrid;
    }

    /**
     * A place where the stand-in forecast has a hard frost in the coming two days: near the pole
     * that has winter now.
     */
    public static double frostLatitude() {
        // Calendar.MONTH counts from zero; from April to September the south has winter, so July
        // gives -89 and January gives 89.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        return month >= Calendar.APRIL && month <= Calendar.SEPTEMBER ? -89 : 89;
    }

    public static Weather cachedWeather(int WOEID) {
        return SimpleWeatherApp.weatherDatabaseHandler.getWeather(WOEID);
    }

    public static void setLocation(Context context, double latitude, double longitude) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled first so the last known fix is one it can report.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * Location counts as on (GPS is the best provider) but no provider has a fix to give.
     */
    public static void locationOnWithoutFix(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds, for at most 15 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline: 15 s of real time, however far the looper's clock moves.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            // the app's delayed posts run as the looper's clock moves on with real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The sleep keeps the looper's 20 ms steps in line with real time and lets the app's
            // background threads run.
            Thread.sleep(20);
        }
        // A last idle runs whatever the final step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws a second of frames, which is what moves drawers, pagers and view animations on to
     * where they settle. The window here has no surface to draw on, so the frame time that view
     * animations read is set as a drawn frame would set it.
     */
    public static void drawFrames(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the width or height is 0, so the activity must already be
        // laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms come to 960 ms, about a second.
        for (int frame = 0; frame < 60; frame++) {
            idleFor(16);
            ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            window.draw(canvas);
        }
    }

    /**
     * A finger dragged over the view through the activity's window, from and to points given as
     * fractions of the view's width and height; then the frames that follow.
     */
    public static void drag(Activity activity, View view, float fromX, float fromY, float toX, float toY) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * fromX, y = at[1] + view.getHeight() * fromY;
        // Ten equal steps: on a 200 px wide view, going from 0.9 to 0.1 moves -16 px each step.
        float dx = view.getWidth() * (toX - fromX) / 10, dy = view.getHeight() * (toY - fromY) / 10;
        long start = SystemClock.uptimeMillis();
        // The view animations the drag starts run in the frames drawn, as on a device, and end there
        ShadowView.setUseRealViewAnimations(true);
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++)
            activity.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 20, MotionEvent.ACTION_MOVE, x + dx * step, y + dy * step, 0));
        // Lifted 20 ms after the last move, at the end point.
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x + dx * 10, y + dy * 10, 0));
        drawFrames(activity);
        // The setting is static, so it is reset here or it would carry into later tests.
        ShadowView.setUseRealViewAnimations(false);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
