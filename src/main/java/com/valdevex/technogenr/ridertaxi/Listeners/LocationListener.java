package com.valdevex.technogenr.ridertaxi.Listeners;

import com.google.android.gms.location.LocationResult;

/**
 * Receives each location fix from Util.Location.
 */
public interface LocationListener {
    void locationResponse(LocationResult locationResult);
}
