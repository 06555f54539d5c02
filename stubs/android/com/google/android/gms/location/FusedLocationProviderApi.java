// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi: locations
// come from Android's own LocationManager (GPS and network providers, those that exist).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

@SuppressLint("MissingPermission")
public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** Registers for updates on each provider and hands on the last known location at once, if any. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.interval, 0, listener::onLocationChanged, Looper.getMainLooper());
            }
        }
        Location location = getLastLocation(client);
        if (location != null) {
            listener.onLocationChanged(location);
        }
    }

    /** LocationManager's last known location, GPS first; null if it has none. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider) && locationManager.getLastKnownLocation(provider) != null) {
                return locationManager.getLastKnownLocation(provider);
            }
        }
        return null;
    }
}
