/*
 * Supplies the shared setup for the app's screens. onCreate inflates the layout a subclass names
 * through getLayoutResource, takes the view with id toolbar from it as the support action bar, and
 * turns on the up arrow. The other methods restyle that bar, the status bar and the window.
 * Subclasses must call super.onCreate before using any of these helpers, because each of them
 * relies on the action bar or toolbar set there.
 */
package com.velrabex.simpleweather.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.velrabex.simpleweather.R;

/**
 * Every screen's base: sets getLayoutResource() as content and its toolbar as the action bar,
 * with the up arrow shown.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setToolbarColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    public void setStatusBarColor(int color) {
        // Window status bar colour exists only from API 21, so on older devices the call is
        // skipped and the colour stays as it was.
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(color);
    }

    public void setTranslucentStatusBarEnabled() {
        if (Build.VERSION.SDK_INT >= 19)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void hideDisplayHomeAsUpEnabled() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
