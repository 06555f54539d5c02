// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.location.LocationComponent. Nothing is drawn
// and the camera does not follow; once activated it reports the last location Android's LocationManager
// has (GPS first, then network). Staleness is never reported.
package com.mapbox.mapboxsdk.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationComponent {

    private LocationComponentActivationOptions options;

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        this.options = options;
    }

    public void setLocationComponentEnabled(boolean isEnabled) {
    }

    public void setCameraMode(int cameraMode) {
    }

    public void setRenderMode(int renderMode) {
    }

    public void addOnLocationStaleListener(OnLocationStaleListener listener) {
    }

    /** Null until activated, and when LocationManager has no last location. */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        if (options == null) {
            return null;
        }
        LocationManager locationManager = (LocationManager) options.context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider) && locationManager.getLastKnownLocation(provider) != null) {
                return locationManager.getLastKnownLocation(provider);
            }
        }
        return null;
    }
}
