// Stand-in for Google Maps' MapView (served only in versions that need the Play services app): a
// plain view that hands a GoogleMap to its callback and draws the current tile overlay's tiles,
// fetched from the overlay's TileProvider off the main thread, over a flat background.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

public class MapView extends FrameLayout {

    /**
     * The stand-in shows the whole world at this zoom level: 2 x 2 tiles.
     */
    private static final int ZOOM = 1;

    private final GoogleMap map = new GoogleMap(this);
    private TileOverlay overlay;
    private Bitmap[] tiles = new Bitmap[0];

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * These lifecycle calls do nothing here, whereas the real MapView needs them forwarded from
     * its host to create, resume, pause and free the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    void showOverlay(final TileOverlay newOverlay) {
        overlay = newOverlay;
        tiles = new Bitmap[0];
        invalidate();
        final int count = 1 << ZOOM;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap[] fetched = new Bitmap[count * count];
                for (int y = 0; y < count; y++)
                    for (int x = 0; x < count; x++) {
                        Tile tile = newOverlay.getTileProvider().getTile(x, y, ZOOM);
                        if (tile != null)
                            fetched[y * count + x] = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                    }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (overlay == newOverlay && !newOverlay.isRemoved()) {
                            tiles = fetched;
                            invalidate();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only hybrid changes the colour; the real map draws satellite imagery for hybrid and
        // street detail for normal.
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? Color.rgb(46, 74, 58) : Color.rgb(232, 228, 216));
        if (overlay == null || overlay.isRemoved())
            return;
        int count = 1 << ZOOM;
        int size = Math.max(getWidth(), getHeight()) / count;
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                int left = (i % count) * size, top = (i / count) * size;
                canvas.drawBitmap(tiles[i], null, new Rect(left, top, left + size, top + size), null);
            }
        }
    }
}
