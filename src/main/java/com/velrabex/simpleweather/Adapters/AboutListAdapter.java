/*
 * Supplies the rows of a list of third-party libraries from four parallel static arrays. Each
 * position indexes the same slot in the name, creator, license and link arrays, and the row's
 * button opens that slot's link with an ACTION_VIEW intent. getCount takes its size from the name
 * array alone, so the four arrays must keep the same length and order.
 */
package com.velrabex.simpleweather.Adapters;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velrabex.simpleweather.R;

public class AboutListAdapter extends BaseAdapter {
    /**
     * Parallel arrays: index i across all four describes one library, so adding an entry means
     * appending to each of them at the same index.
     */
    private static String libraryNames[] = {"Picasso", "Volley", "MPAndroidChart", "FloatingActionButton"};
    private static String libraryCreators[] = {"square", "Google Inc.", "PhilJay", "makovkastar"};
    private static String libraryLicenses[] = {"Apache License, Version 2.0", "Apache License, Version 2.0", "Apache License, Version 2.0", "The MIT License (MIT)"};
    private static String libraryLinks[] = {"http://square.github.io/picasso/", "https://github.com/mcxiaoke/android-volley", "https://github.com/PhilJay/MPAndroidChart", "https://github.com/makovkastar/FloatingActionButton"};

    @Override
    public int getCount() {
        return libraryNames.length;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no recycled row state
        // carries over.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_about_libs, parent, false);

        TextView name = (TextView) v.findViewById(R.id.libraryName);
        TextView creator = (TextView) v.findViewById(R.id.libraryCreator);
        TextView license = (TextView) v.findViewById(R.id.libraryLicense);
        final ImageButton link = (ImageButton) v.findViewById(R.id.infoButton);

        name.setText(libraryNames[position]);
        creator.setText(libraryCreators[position]);
        license.setText(libraryLicenses[position]);
        // Tints the info icon with the teal color resource; SRC_ATOP keeps the icon's shape and
        // replaces its color.
        link.setColorFilter(parent.getContext().getResources().getColor(R.color.teal_500), PorterDuff.Mode.SRC_ATOP);
        // position is final so the listener captures it and opens the link for this row when
        // tapped.
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(libraryLinks[position]));
                // ACTION_VIEW with an http(s) URI lets the system pick an app, such as a browser,
                // to open the library page.
                parent.getContext().startActivity(i);
            }
        });

        return v;
    }
}
