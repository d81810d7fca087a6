/*
 * Callback that reports a tapped view and its list position.
 */
package com.valdevex.technogenr.ridertaxi.Adapter.RecyclerViewPlaces;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);
}
