/*
 * Builds the about screen: a list whose header holds the logo, credit rows and contact, translate
 * and community buttons, with the list rows supplied by AboutListAdapter. The layout comes from
 * getLayoutResource, and the toolbar and status bar setters come from BaseActivity. Every tappable
 * view uses this activity as its listener, so onClick tells them apart by view id. Most taps open
 * a web address with an ACTION_VIEW intent, the contact button opens an email composer, and a long
 * press on the logo opens another web address.
 */
package com.velrabex.simpleweather.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velrabex.simpleweather.Adapters.AboutListAdapter;
import com.velrabex.simpleweather.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarColor(getResources().getColor(R.color.colorPrimary));
        setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        setToolbarTitle(getResources().getString(R.string.about));

        // The header is inflated without a parent view; the ListView supplies its layout params
        // once it is attached as a header.
        View header = getLayoutInflater().inflate(R.layout.layout_list_about_header, null);

        ListView listView = (ListView)findViewById(R.id.listView);
        // The header is added before setAdapter because older platform versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(header);
        listView.setAdapter(new AboutListAdapter());

        // The logo is looked up in the activity layout, unlike the buttons below, which are looked
        // up on the header view. Picasso loads the bundled icon into it asynchronously.
        ImageView logo = (ImageView)findViewById(R.id.appLogo);
        Picasso.with(this).load(R.drawable.app_icon).into(logo);

        // Both listeners point at this activity. Because onLongClick returns true, a long press is
        // consumed and does not also fire onClick on release.
        logo.setOnLongClickListener(this);
        logo.setOnClickListener(this);

        TextView contactButton = (TextView)header.findViewById(R.id.contactButton);
        contactButton.setOnClickListener(this);

        TextView translateButton = (TextView)header.findViewById(R.id.translateButton);
        translateButton.setOnClickListener(this);

        LinearLayout cookicons = (LinearLayout)header.findViewById(R.id.cookiconsLayout);
        cookicons.setOnClickListener(this);

        LinearLayout designer = (LinearLayout)header.findViewById(R.id.jovieLayout);
        designer.setOnClickListener(this);

        LinearLayout developer = (LinearLayout)header.findViewById(R.id.developerLayout);
        developer.setOnClickListener(this);

        LinearLayout communityButton = (LinearLayout) header.findViewById(R.id.communityButton);
        communityButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_about;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes to the declared parent activity, and the item is still passed to the
        // base implementation, whose result is returned.
        if(item.getItemId() == android.R.id.home){
            NavUtils.navigateUpFromSameTask(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        Intent intent;

        // Each case builds its own intent for the id that was tapped; ids without a case do
        // nothing.
        switch (v.getId()){

            case R.id.appLogo:

                String simpleWeatherURL = "http://forecast-app.example";

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(simpleWeatherURL));
                startActivity(intent);

                break;

            case R.id.contactButton:

                // ACTION_SEND with a text/plain type lets the user pick any app that accepts text.
                // EXTRA_EMAIL is given as a String array, the form the platform expects for
                // recipients.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String []{"contact@forecast-app.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Simple Weather - Contact");

                // If no app can handle the send intent, the exception is printed and the about
                // screen stays open.
                try{

                    startActivity(emailIntent);

                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }

                break;

            case R.id.translateButton:

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://translate.forecast-app.example"));
                startActivity(intent);

                break;

            case R.id.cookiconsLayout:

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://icons.example"));
                startActivity(intent);

                break;

            case R.id.jovieLayout:

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://designer.example"));
                startActivity(intent);

                break;

            case R.id.developerLayout:

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://developer.example/posts"));
                startActivity(intent);

                break;

            case R.id.communityButton:

                String communityURL = "https://community.example/forecast-app";

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(communityURL));
                startActivity(intent);

                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {

        Intent intent;

        // Only the logo has a long-press action. The method returns true for any view, so every
        // long press is reported as handled.
        switch (v.getId()){

            case R.id.appLogo:

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.reactiongifs.com/wp-content/uploads/2012/06/swag_dance.gif"));
                startActivity(intent);
        }

        return true;
    }
}
