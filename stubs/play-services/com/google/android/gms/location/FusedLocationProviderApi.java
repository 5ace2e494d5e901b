/*
 * Stand-in for Google Play services' FusedLocationProviderApi: the last known location and the
 * updates come from the platform LocationManager (GPS first, then network), so the app's code
 * runs without the real library.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * The platform's last known fix, from GPS, else from the network provider; null when neither
     * has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = locationManager(client);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.getAllProviders().contains(provider)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        }
        return null;
    }

    /**
     * Passes the platform's updates on to the listener on the main looper: from GPS for high
     * accuracy (when present), else from the network provider. Updates stop once the client is
     * disconnected.
     */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        final LocationManager lm = locationManager(client);
        String provider = LocationManager.NETWORK_PROVIDER;
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (!lm.getAllProviders().contains(provider)) {
            return;
        }
        lm.requestLocationUpdates(provider, request.getFastestInterval(), 0, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                } else {
                    lm.removeUpdates(this);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected with LocationServices.API");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
