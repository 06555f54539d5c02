// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: only the camera and map type that
// MapStateManager reads and the InfoWindowAdapter and OnInfoWindowClickListener that CustomInfoWindowAdapter
// implements. No map is shown.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public CameraPosition getCameraPosition() {
        return new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    }

    public int getMapType() {
        return MAP_TYPE_NORMAL;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
