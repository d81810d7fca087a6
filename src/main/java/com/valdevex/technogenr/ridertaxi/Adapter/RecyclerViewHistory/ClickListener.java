/*
 * Callback that reports a tapped row view together with its adapter position.
 */
package com.valdevex.technogenr.ridertaxi.Adapter.RecyclerViewHistory;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);
}
