package com.velrabex.simpleweather;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host fix, registered in robolectric.properties: AppCompat 23.2's TintResources is built with the
 * Resources constructor that takes the JVM's system class loader, where Robolectric's framework
 * classes don't live, so framework drawables named by class (a ProgressBar's spinner) fail to
 * inflate. This gives the wrapper the class loader the framework runs in, as a device would.
 */
@Implements(className = "android.support.v7.widget.TintResources", isInAndroidSdk = false)
public class ShadowTintResources extends ShadowResources {

    /**
     * The TintResources object under construction.
     */
    @RealObject
    private Resources realResources;

    @Implementation
    protected void __constructor__(Context context, Resources resources) throws Exception {
        // Runs the real constructor, with the class loaded from the framework's loader, so the
        // wrapper is fully built before its loader is replaced.
        Shadow.invokeConstructor(Class.forName("android.support.v7.widget.TintResources", false, Resources.class.getClassLoader()),
                realResources, ClassParameter.from(Context.class, context), ClassParameter.from(Resources.class, resources));
        // Must come after the constructor, which sets this field itself.
        ReflectionHelpers.setField(Resources.class, realResources, "mClassLoader", Resources.class.getClassLoader());
    }
}
