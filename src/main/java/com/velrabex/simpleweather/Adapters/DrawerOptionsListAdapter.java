/*
 * Supplies the navigation drawer's rows: four highlightable destination rows with icons, a
 * divider, a switch that turns the ongoing weather notification on or off, and plain text rows.
 * The constructor loads the row labels from string resources and opens the default shared
 * preferences, and getView picks a layout purely by position. Flipping the switch writes the
 * notification flag, and when enabling also copies the selected city value, before sending an
 * explicit broadcast to OngoingNotificationReceiver.
 */
package com.velrabex.simpleweather.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velrabex.simpleweather.Misc.Config;
import com.velrabex.simpleweather.OngoingNotificationReceiver;
import com.velrabex.simpleweather.R;

/**
 * Sets up the adapter for the main navigation drawer list.
 */
public class DrawerOptionsListAdapter extends BaseAdapter {

    private Context context;
    private SharedPreferences sharedPreferences;

    private String[] primaryListItems;
    /**
     * Read as position - 5 in getView, so entry 0 labels the switch row at position 5 and entries
     * 1 and 2 label the text rows at positions 6 and 7.
     */
    private String[] secondaryListItems;

    private int currentItem;
    /**
     * Icons for the primary rows, indexed by the same position as primaryListItems, so both arrays
     * must stay four long to match the position < 4 branch.
     */
    private int[] listIcons = {R.drawable.drawer_overview,
            R.drawable.drawer_forecast,
            R.drawable.drawer_hourly_forecasts,
            R.drawable.drawer_maps};

    /**
     * Constructs a new {@link DrawerOptionsListAdapter}.
     *
     * @param context      of the application.
     * @param currentItem  the item that is currently being displayed.
     */
    public DrawerOptionsListAdapter(Context context, int currentItem) {
        this.context = context;
        // The caller's value is one-based while list positions start at 0: passing 2 highlights
        // position 1, and passing 0 gives -1, which matches no row.
        this.currentItem = currentItem - 1;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        createPrimaryListItems( context );
        createSecondaryListItems( context );
    }

    @Override
    public int getCount() {
        // Four primary rows plus three secondary rows plus the divider: 4 + 3 + 1 = 8 positions.
        return primaryListItems.length + secondaryListItems.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A new view is inflated on every call and convertView is not used, so no state from an
        // earlier row has to be cleared in the branches below.
        View view;

        if( position < 4 ) {
            view = inflater.inflate(R.layout.layout_list_navigation_drawer, parent, false);

            TextView itemNameV = (TextView) view.findViewById( R.id.tv_layout_navigation_drawer_item );
            ImageView itemIconV = (ImageView) view.findViewById( R.id.iv_layout_navigation_drawer_icon);
            View background = view.findViewById(R.id.background);

            // The tint is set before Picasso loads the icon; ImageView keeps its color filter, so
            // it also applies to the drawable Picasso sets. Only the selected row gets a black
            // background at 10% alpha.
            if( position == currentItem ) {
                itemNameV.setTextColor( Color.parseColor("#009688") );
                itemIconV.setColorFilter( Color.parseColor("#009688"), PorterDuff.Mode.SRC_ATOP );
                Picasso.with(context).load(listIcons[position]).into(itemIconV);
                background.setBackgroundColor( Color.BLACK );
                background.setAlpha( 0.1f );
            } else {
                itemNameV.setTextColor( Color.parseColor("#000000") );
                itemIconV.setColorFilter( Color.parseColor("#616161"), PorterDuff.Mode.SRC_ATOP );
                Picasso.with(context).load(listIcons[position]).into(itemIconV);
            }

            itemNameV.setText( primaryListItems[position] );

        } else if( position == 4 ) {
            view = inflater.inflate(R.layout.layout_list_navigation_drawer_divider, parent, false);

        } else if( position == 5 ) {
            view = inflater.inflate(R.layout.layout_list_navigation_drawer_switch, parent, false);
            final SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switchCompat);
            switchCompat.setText(secondaryListItems[position - 5 ]);
            // The initial switch state comes from the stored flag, defaulting to off, and the
            // label color follows it the same way the listener below sets it on change.
            switchCompat.setChecked(sharedPreferences.getBoolean(Config.PREF_ONGOING_NOTIF_ENABLED, false));
            if( switchCompat.isChecked() )
                switchCompat.setTextColor( context.getResources().getColor(R.color.colorAccent) );
            else
                switchCompat.setTextColor( context.getResources().getColor(R.color.grey_black_1000) );

            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    sharedPreferences.edit().putBoolean(Config.PREF_ONGOING_NOTIF_ENABLED, b).apply();
                    // When enabling, the current selected-city value is copied as the
                    // notification's city; -1 is stored if no city value has been saved.
                    if( b )
                        sharedPreferences.edit().putInt(Config.PREF_ONGOING_NOTIF_WOEID,
                                sharedPreferences.getInt(Config.KEY_SELECTED_CITY, -1)).apply();

                    // apply() updates the in-memory preferences at once, so the new values are
                    // already in place when this broadcast is sent.
                    context.sendBroadcast(
                        new Intent(context, OngoingNotificationReceiver.class)
                    );

                    if( b )
                        switchCompat.setTextColor( context.getResources().getColor(R.color.colorAccent) );
                    else
                        switchCompat.setTextColor( context.getResources().getColor(R.color.grey_black_1000) );
                }

            });
            // Keeps a drag on the switch from being taken over by the enclosing list or drawer:
            // interception is blocked from finger down until finger up, and returning true
            // consumes the event after the switch has handled it.
            switchCompat.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Disallow the parent to intercept touch events.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            // Allow the parent to intercept touch events.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }

                    // Let the switch handle the touch event itself.
                    v.onTouchEvent(event);
                    return true;
                }
            });

        } else {
            // Positions 6 and 7, mapped to the settings and about labels through position - 5.
            view = inflater.inflate(R.layout.layout_list_navigation_drawer_secondary, parent, false);
            TextView text = (TextView) view.findViewById( R.id.tv_layout_navigation_drawer_secondary_item );
            text.setText( secondaryListItems[position - 5] );
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the divider at position 4 is non-clickable; every other row, including the switch
        // row, can be selected.
        return position != 4;
    }

    private void createPrimaryListItems(Context context) {

        primaryListItems = new String[]{  context.getResources().getString(R.string.overview),
                                          context.getResources().getString(R.string.dailyForecasts),
                                          context.getResources().getString(R.string.hourlyForecasts),
                                          context.getResources().getString(R.string.maps)
        };
    }

    private void createSecondaryListItems(Context context) {

        secondaryListItems = new String[]{ context.getResources().getString(R.string.weather_notification),
                                           context.getResources().getString(R.string.settings),
                                           context.getResources().getString(R.string.about)
        };
    }
}
