// Stand-in for Fabric, which no public registry serves: it starts none of the given kits and
// reports no crash anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
