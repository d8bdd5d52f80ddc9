/*
 * Shows a hybrid Google map under a translucent weather tile layer, and lets the user switch
 * between precipitation, temperature and cloud layers through an expandable floating action button
 * menu. onCreateView builds the views and requests the map asynchronously; only when onMapReady
 * delivers it does the main button become clickable and the precipitation layer appear. Fragment
 * lifecycle callbacks are passed on to the MapView. The selected layer's icon and colours are kept
 * in fields so the main button can show them again when the menu collapses, and FAB_CURRENT_STATE
 * records whether the menu is open.
 */
package com.velrabex.simpleweather.Fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.velrabex.simpleweather.Activities.MainActivity;
import com.velrabex.simpleweather.Misc.TranslucentUrlTileProvider;
import com.velrabex.simpleweather.R;

public class MapsFragment extends Fragment implements View.OnClickListener {

    private MapView mapView;
    private GoogleMap mMap;
    private FloatingActionButton fab;
    private TileOverlay tileOverlay;
    private ImageView legend;

    /**
     * Starts closed. toggleFABexpand flips it after calling animateExpandedFab, which reads the
     * old value to choose the slide direction.
     */
    private int FAB_CURRENT_STATE = FAB_STATE_CLOSED;
    private static final int FAB_STATE_OPEN = 0, FAB_STATE_CLOSED = 1;

    private static final int FAB_COLOR_PRECIP = 0xff3F51B5;
    private static final int FAB_COLOR_PRECIP_PRESSED = 0xff303F9F;
    private static final int FAB_COLOR_TEMP = 0xffE84E40;
    private static final int FAB_COLOR_TEMP_PRESSED = 0xffDD191D;
    private static final int FAB_COLOR_CLOUDS = 0xff607D8B;
    private static final int FAB_COLOR_CLOUDS_PRESSED = 0xff455A64;
    /**
     * Icon and colours of the selected layer. The main button shows them only while the menu is
     * closed, because opening the menu swaps in a white button with an add icon.
     */
    private int FAB_CURRENT_COLOR, FAB_CURRENT_COLOR_PRESSED, FAB_CURRENT_IMAGE;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        MainActivity activity=(MainActivity)getActivity();
        activity.setToolbarTitle(getActivity().getResources().getString(R.string.maps));
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_maps, container, false);
        mapView = (MapView) rootView.findViewById(R.id.maps);
        // A MapView needs its lifecycle forwarded by hand, and onCreate must reach it before
        // getMapAsync is called below.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // Prepares the Maps API so map model classes can be used before the map itself is ready.
        MapsInitializer.initialize(getActivity());

        // The main FAB stays disabled until the map is ready
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        fab.setClickable(false);
        fab.setImageResource(R.drawable.ic_precip_probability);
        // Recorded so that collapsing the menu restores this icon and colour pair instead of the
        // open-state look.
        FAB_CURRENT_IMAGE = R.drawable.ic_precip_probability;
        // SRC_ATOP recolours only the icon's opaque pixels, so the icon turns white and keeps its
        // shape.
        fab.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        FAB_CURRENT_COLOR = FAB_COLOR_PRECIP;
        fab.setColorNormal(FAB_CURRENT_COLOR);
        FAB_CURRENT_COLOR_PRESSED = FAB_COLOR_PRECIP_PRESSED;
        fab.setColorPressed(FAB_CURRENT_COLOR_PRESSED);
        FloatingActionButton fab1 = (FloatingActionButton) rootView.findViewById(R.id.precipFAB);
        fab1.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        FloatingActionButton fab2 = (FloatingActionButton) rootView.findViewById(R.id.tempFAB);
        fab2.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        FloatingActionButton fab3 = (FloatingActionButton) rootView.findViewById(R.id.cloudFAB);
        fab3.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        legend = (ImageView) rootView.findViewById(R.id.legend);

        rootView.findViewById(R.id.precipFAB).setOnClickListener(this);
        rootView.findViewById(R.id.tempFAB).setOnClickListener(this);
        rootView.findViewById(R.id.cloudFAB).setOnClickListener(this);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                // The map settings and first layer are applied only when a map was actually
                // delivered.
                if (mMap != null) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    mMap.getUiSettings().setCompassEnabled(false);
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                    mMap.getUiSettings().setRotateGesturesEnabled(false);
                    mMap.getUiSettings().setZoomControlsEnabled(false);
                    // Showing the user's location requires a granted location permission; without
                    // it the Maps API throws SecurityException.
                    mMap.setMyLocationEnabled(true);
                    fab.setClickable(true);
                    // Matches the precipitation icon and colours already set on the main button,
                    // so the first layer, the button and the legend agree.
                    setWeatherMode(TranslucentUrlTileProvider.PRECIPITATION, 90);
                    Picasso.with(getActivity()).load(R.drawable.legend_precip).into(legend);
                }
            }
        });
        return rootView;
    }

    /**
     * Replaces the weather layer, so only one overlay is on the map at a time. On the first call
     * tileOverlay is still null and nothing is removed. mMap must already be set, or
     * addTileOverlay throws a NullPointerException.
     */
    private void setWeatherMode(int weatherMode, int opacity) {
        if (tileOverlay != null)
            tileOverlay.remove();
        TranslucentUrlTileProvider tileProvider = new TranslucentUrlTileProvider(weatherMode, opacity);
        tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
        tileOverlay.setFadeIn(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_maps, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flips between the normal and hybrid map types; any type other than normal, including the
        // initial hybrid, becomes normal. The item does nothing until the map is ready.
        if (item.getItemId() == R.id.menu_change_map && mMap != null) {
            if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL)
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            else
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        // The superclass result is returned, so the item is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onClick(View v) {
        // The main button only opens or closes the menu. Each layer button swaps the overlay,
        // records its icon and colours, updates the legend, then collapses the menu. The fields
        // must be set before toggleFABexpand runs, because its closing branch reads them.
        switch (v.getId()) {
            case R.id.fab:
                toggleFABexpand();
                break;
            case R.id.precipFAB:
                setWeatherMode(TranslucentUrlTileProvider.PRECIPITATION, 90);
                FAB_CURRENT_IMAGE = R.drawable.ic_precip_probability;
                FAB_CURRENT_COLOR = FAB_COLOR_PRECIP;
                FAB_CURRENT_COLOR_PRESSED = FAB_COLOR_PRECIP_PRESSED;
                Picasso.with(getActivity()).load(R.drawable.legend_precip).into(legend);
                toggleFABexpand();
                break;
            case R.id.tempFAB:
                setWeatherMode(TranslucentUrlTileProvider.TEMPERATURE, 50);
                FAB_CURRENT_IMAGE = R.drawable.ic_temperature;
                FAB_CURRENT_COLOR = FAB_COLOR_TEMP;
                FAB_CURRENT_COLOR_PRESSED = FAB_COLOR_TEMP_PRESSED;
                Picasso.with(getActivity()).load(R.drawable.legend_temp).into(legend);
                toggleFABexpand();
                break;
            case R.id.cloudFAB:
                setWeatherMode(TranslucentUrlTileProvider.CLOUDS, 75);
                FAB_CURRENT_IMAGE = R.drawable.ic_cloudcover;
                FAB_CURRENT_COLOR = FAB_COLOR_CLOUDS;
                FAB_CURRENT_COLOR_PRESSED = FAB_COLOR_CLOUDS_PRESSED;
                // The cloud layer has no legend image, so the previous legend is cleared.
                legend.setImageDrawable(null);
                toggleFABexpand();
                break;
            default:
                break;
        }
    }

    private void toggleFABexpand() {
        // Either view missing makes the whole toggle a no-op, and the state stays unchanged.
        final View expandedView = getView().findViewById(R.id.expanded_fab);
        final View overlay = getView().findViewById(R.id.overlay);
        if (expandedView != null && overlay != null) {
            if (FAB_CURRENT_STATE == FAB_STATE_OPEN) {
                // Runs before FAB_CURRENT_STATE changes, so animateExpandedFab still sees OPEN and
                // plays the slide-out.
                animateExpandedFab();
                // Hide the expanded menu once the collapse animation has finished
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandedView.setVisibility(View.GONE);
                        overlay.setVisibility(View.GONE);
                    }
                }, 200);
                fab.setColorNormal(FAB_CURRENT_COLOR);
                fab.setColorPressed(FAB_CURRENT_COLOR_PRESSED);
                fab.setImageResource(FAB_CURRENT_IMAGE);
                fab.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                // Undoes the 45 degree turn applied on opening, using the same 200 ms as the menu
                // animation.
                fab.animate().setDuration(200).rotation(0);
                FAB_CURRENT_STATE = FAB_STATE_CLOSED;
            } else if (FAB_CURRENT_STATE == FAB_STATE_CLOSED) {
                animateExpandedFab();
                // Made visible at once, so the slide-in from animateExpandedFab can be seen.
                expandedView.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
                fab.setColorNormal(Color.WHITE);
                fab.setColorPressedResId(R.color.grey_500);
                fab.setImageResource(R.drawable.ic_action_add);
                // Dark grey keeps the add icon visible on the white open-state background.
                fab.setColorFilter(0xff444444, PorterDuff.Mode.SRC_ATOP);
                fab.animate().setDuration(200).rotation(45);
                FAB_CURRENT_STATE = FAB_STATE_OPEN;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void animateExpandedFab() {
        final View fab1 = getView().findViewById(R.id.fab1);
        final View fab2 = getView().findViewById(R.id.fab2);
        final View fab3 = getView().findViewById(R.id.fab3);
        final View overlay = getView().findViewById(R.id.overlay);
        // CLOSED means the menu is opening. Each small button starts further below the more
        // distant it is: 900, 600 and 300 pixels. All reach 0 in the same 200 ms, so fab1 moves
        // three times as fast as fab3. The overlay fades to 0.6 alpha, which dims the map behind
        // the menu.
        if (FAB_CURRENT_STATE == FAB_STATE_CLOSED) {
            fab1.setTranslationY(900);
            fab2.setTranslationY(600);
            fab3.setTranslationY(300);
            fab1.setAlpha(0f);
            fab2.setAlpha(0f);
            fab3.setAlpha(0f);
            fab1.animate().setDuration(200).translationY(0).alpha(1);
            fab2.animate().setDuration(200).translationY(0).alpha(1);
            fab3.animate().setDuration(200).translationY(0).alpha(1);
            overlay.setAlpha(0f);
            overlay.animate().setDuration(200).alpha(0.6f);
        } else {
            fab1.setTranslationY(0);
            fab2.setTranslationY(0);
            fab3.setTranslationY(0);
            fab1.setAlpha(1f);
            fab2.setAlpha(1f);
            fab3.setAlpha(1f);
            fab1.animate().setDuration(200).translationY(900).alpha(0);
            fab2.animate().setDuration(200).translationY(600).alpha(0);
            fab3.animate().setDuration(200).translationY(300).alpha(0);
            overlay.animate().setDuration(200).alpha(0);
        }
    }
}
