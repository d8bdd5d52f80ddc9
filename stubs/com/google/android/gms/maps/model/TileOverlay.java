// Stand-in for Google Maps (served only in versions that need the Play services app): a layer of
// tiles shown on a MapView until it is removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.MapView;

public final class TileOverlay {

    private final MapView view;
    private final TileProvider tileProvider;
    private boolean removed;

    public TileOverlay(MapView view, TileProvider tileProvider) {
        this.view = view;
        this.tileProvider = tileProvider;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Ignored here: tiles appear at once, with no fade-in.
     */
    public void setFadeIn(boolean fadeIn) {
    }

    public void remove() {
        removed = true;
        view.invalidate();
    }
}
