/*
 * Draws a row of five page-indicator dots. Every dot is shown at half opacity, and the one at the
 * position given to the constructor fades up to full opacity over 250 ms each time it is bound.
 */
package com.velrabex.simpleweather.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrabex.simpleweather.R;

public class PagerIndicatorAdapter extends RecyclerView.Adapter<PagerIndicatorAdapter.ViewHolder> {

    /**
     * Fixed for the adapter's lifetime; nothing here changes it after construction.
     */
    private int currentPosition;

    public PagerIndicatorAdapter( int currentPosition ) {
        this.currentPosition = currentPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_viewpagerindicator, viewGroup, false);

        return new ViewHolder( view );
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        if( currentPosition == i ) {
            viewHolder.circleImage.setImageResource( R.drawable.circle );
            viewHolder.circleImage.setAlpha( 0.5f );
            viewHolder.circleImage.animate().alpha( 1.0f ).setDuration( 250 );
        } else {
            viewHolder.circleImage.setImageResource( R.drawable.circle );
            viewHolder.circleImage.setAlpha( 0.5f );
        }
    }

    @Override
    public int getItemCount() {
        // Always five dots regardless of currentPosition; a currentPosition outside 0 to 4 leaves
        // every dot dim.
        return 5;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView circleImage;

        public ViewHolder(View itemView) {
            super(itemView);

            circleImage = (ImageView) itemView.findViewById(R.id.circle);
        }
    }
}
