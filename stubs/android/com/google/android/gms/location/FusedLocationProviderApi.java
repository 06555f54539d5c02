// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi: locations
// come from Android's own LocationManager (GPS and network providers, those that exist).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** The LocationManager listener that carries each listener's updates, for removeLocationUpdates. */
    private final Map<LocationListener, android.location.LocationListener> forwards = new HashMap<>();

    /** Registers for updates on each provider and hands on the last known location at once, if any. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener forward = forwards.computeIfAbsent(listener, l -> l::onLocationChanged);
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
            }
        }
        Location location = getLastLocation(client);
        if (location != null) {
            listener.onLocationChanged(location);
        }
    }

    /** Stops the updates requestLocationUpdates started for the listener. */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = forwards.remove(listener);
        if (forward != null) {
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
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
