package com.velrabex.simpleweather;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix, registered in robolectric.properties: Robolectric 4.18.1's own WallpaperManager shadow
 * names a class that SDK 35 lacks, so the class can't even load. This stands in for the device's
 * wallpaper service with a plain wallpaper.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

    /**
     * Nothing is connected, so no wallpaper service is needed.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected Drawable getDrawable() {
        // Every call gives the same opaque colour as the wallpaper.
        return new ColorDrawable(0xff37474f);
    }
}
