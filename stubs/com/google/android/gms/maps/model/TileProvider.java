// Stand-in for Google Maps (served only in versions that need the Play services app): the source
// of an overlay's tiles.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
