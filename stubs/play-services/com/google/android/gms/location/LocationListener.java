/*
 * Stand-in for Google Play services' LocationListener: the callback for fused location updates,
 * so the app's code runs without the real library.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
