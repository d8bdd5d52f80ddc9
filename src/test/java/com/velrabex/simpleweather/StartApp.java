/*
 * Runs the app once on a 360x640 dp xhdpi screen to look at it rather than to check it. It starts
 * the servers, sets a location fix from the lat and lon system properties, launches MainActivity
 * and waits for the progress bar to go. It then prints the visible texts and saves the window as
 * target/screenshot.png. Native graphics mode makes the bitmap hold real drawn pixels.
 */
package com.velrabex.simpleweather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrabex.simpleweather.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stand-in servers, gives the device a location fix
 * from -Dlat and -Dlon, launches MainActivity as a phone would, waits for the weather, then prints
 * the texts on screen and writes target/screenshot.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServers();
        // A non-numeric lat or lon throws NumberFormatException and ends the run before launch.
        TestSupport.setLocation(RuntimeEnvironment.getApplication(),
                Double.parseDouble(System.getProperty("lat", "51.5077")),
                Double.parseDouble(System.getProperty("lon", "-0.1280")));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View progress = activity.findViewById(R.id.progressbar);
        // This fails with an AssertionError if the progress bar is still shown after 15 s.
        TestSupport.waitFor(() -> !progress.isShown());
        // waitFor(() -> true) runs the looper only once and returns, so repeating it for two
        // seconds of real time lets posts delayed after the load run.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end)
            TestSupport.waitFor(() -> true);

        View tutorial = activity.findViewById(R.id.tutorial);
        View screen = activity.getWindow().getDecorView();
        // When the tutorial covers the screen, it is printed first and then hidden briefly to
        // print the screen behind it. Its visibility is restored afterwards so the screenshot
        // shows what a user would see.
        if (tutorial.isShown()) {
            System.out.println("== On screen: the first-run tutorial");
            print(tutorial);
            System.out.println("== Behind it: the main screen");
            tutorial.setVisibility(View.GONE);
            print(screen);
            tutorial.setVisibility(View.VISIBLE);
        } else {
            System.out.println("== On screen");
            print(screen);
        }
        // Measuring and laying out at the window's current size with EXACTLY fixes the view tree
        // to the bitmap's dimensions before drawing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Animations start at the first frame drawn: draw frames until they have run their course
        for (int frame = 0; frame < 5; frame++) {
            screen.draw(new Canvas(bitmap));
            TestSupport.idleFor(300);
        }
        // After five frames 300 ms apart (1.5 s of looper time), this last draw captures the
        // settled screen.
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first and skips any subtree that is not shown. It prints each TextView
     * with non-empty text that has a visible rectangle in the window, so clipped or off-screen
     * texts are left out.
     */
    private static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect()))
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
