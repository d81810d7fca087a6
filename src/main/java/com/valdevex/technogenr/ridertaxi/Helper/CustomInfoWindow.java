/*
 * Supplies the whole info window for map markers as one plain TextView.
 */
package com.valdevex.technogenr.ridertaxi.Helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window showing a marker's title and, below it, its snippet.
 */
public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {
    private Context context;

    public CustomInfoWindow(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        TextView view = new TextView(context);
        // Without a snippet only the title is shown; with one, the snippet goes on a second line.
        view.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Never consulted here, since getInfoWindow always returns a view.
        return null;
    }
}
