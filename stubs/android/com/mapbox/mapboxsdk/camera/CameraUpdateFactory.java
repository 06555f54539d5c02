// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.camera.CameraUpdateFactory.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return mapboxMap -> cameraPosition;
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return mapboxMap -> new CameraPosition.Builder().target(latLng).build();
    }

    public static CameraUpdate zoomTo(double zoom) {
        return mapboxMap -> new CameraPosition.Builder().zoom(zoom).build();
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return mapboxMap -> mapboxMap.getCameraForLatLngBounds(bounds, new int[]{padding, padding, padding, padding});
    }
}
