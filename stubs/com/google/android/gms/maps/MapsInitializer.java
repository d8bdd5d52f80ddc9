// Stand-in for Google Maps (served only in versions that need the Play services app): there is
// nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /**
     * Always 0, success, without setting anything up.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
