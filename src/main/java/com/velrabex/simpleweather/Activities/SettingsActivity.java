package com.velrabex.simpleweather.Activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.velrabex.simpleweather.R;

/**
 * The settings screen: every preference the app reads, from res/xml/preferences.xml.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changes go to the default shared preferences, which MainActivity reads again in onResume
        // to redraw.
        addPreferencesFromResource(R.xml.preferences);
    }
}
