package com.velrabex.simpleweather.Misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading indicator the screens show until their weather arrives.
 */
public class ProgressWheel extends ProgressBar {

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always indeterminate: the wheel shows only that loading continues, never how far it has
        // got.
        setIndeterminate(true);
    }
}
