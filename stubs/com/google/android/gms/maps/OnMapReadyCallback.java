// Stand-in for Google Maps (served only in versions that need the Play services app): the
// callback that receives the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
