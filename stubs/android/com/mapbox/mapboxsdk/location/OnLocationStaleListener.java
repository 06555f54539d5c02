// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.location.OnLocationStaleListener.
package com.mapbox.mapboxsdk.location;

public interface OnLocationStaleListener {

    void onStaleStateChange(boolean isStale);
}
