/*
 * Builds the five pages of a tutorial pager from one shared layout, revealing a different section
 * of it on each page by position. The first time page 0 is built, its background fades from white
 * to a dark color after a one-second delay. Page 4 also checks for an enabled location provider,
 * hiding its location error if one is found and otherwise making the error open the system
 * location settings when tapped. Pages are keyed by their own views, which instantiateItem adds to
 * the container and destroyItem removes.
 */
package com.velrabex.simpleweather.Adapters;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrabex.simpleweather.R;

import org.apache.commons.lang3.StringUtils;

public class TutorialPagerAdapter extends PagerAdapter {

    /**
     * Ensures the white to dark background transition plays only the first time page 0 is built;
     * the flag is cleared as soon as the transition is scheduled.
     */
    private boolean runFadeAnimation = true;

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = inflater.inflate(R.layout.layout_pager_tutorial, container, false);

        if( position == 0 && runFadeAnimation ) {
            View background = view.findViewById(R.id.background);
            runFirstRunColorTransition( background, container );
            runFadeAnimation = false;
        }

        switch (position) {
            case 0:
                view.findViewById(R.id.intro).setVisibility( View.VISIBLE );
                break;
            case 1:
                view.findViewById(R.id.swipe_tut).setVisibility( View.VISIBLE );
                break;
            case 2:
                view.findViewById(R.id.swipe_tut2).setVisibility( View.VISIBLE );
                break;
            case 3:
                view.findViewById(R.id.swipe_tut3).setVisibility( View.VISIBLE );
                break;
            case 4:
                view.findViewById(R.id.swipe_tut4).setVisibility( View.VISIBLE );

                // When location is available the error view is hidden; otherwise it keeps the
                // visibility the layout gives it and becomes a shortcut to the location settings
                // screen.
                if( isLocationServiceEnabled( container.getContext() ) ) {
                    view.findViewById(R.id.error_location).setVisibility( View.GONE );
                } else {
                    view.findViewById(R.id.error_location).setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            container.getContext().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    } );
                }

                break;
        }

        // The returned view itself is the page key, which isViewFromObject matches by identity and
        // destroyItem removes.
        container.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView( (View)object );
    }

    private void runFirstRunColorTransition(final View background, final ViewGroup container) {

        // The page turns white at once; the animation below starts from the same white after 1000
        // ms and runs for 500 ms.
        background.setBackgroundColor( Color.WHITE );

        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {

                ObjectAnimator animator = ObjectAnimator.ofInt(background, "backgroundColor",
                                container.getContext().getResources().getColor(android.R.color.white),
                                container.getContext().getResources().getColor(R.color.blue_grey_900) )
                                .setDuration(500);
                // ArgbEvaluator interpolates each color channel separately; plain integer
                // interpolation of packed colors would pass through unrelated colors.
                animator.setEvaluator(new ArgbEvaluator());
                animator.start();
            }
        }, 1000L );
    }

    public boolean isLocationServiceEnabled( Context context ) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = lm.getBestProvider(new Criteria(), true);
        // Location counts as on only if getBestProvider, asked for enabled providers with empty
        // criteria, returns a non-blank name other than the passive provider, which only receives
        // fixes requested by other apps.
        return StringUtils.isNotBlank(provider) && !LocationManager.PASSIVE_PROVIDER.equals(provider);
    }

    /**
     * Five pages, matching cases 0 to 4 in instantiateItem; a higher page would show no section.
     */
    private static final int NUM_ITEMS = 5;
}
