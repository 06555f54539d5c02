// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.geometry.VisibleRegion: the map's four screen corners.
package com.mapbox.mapboxsdk.geometry;

public class VisibleRegion {

    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLng nearLeft;
    public final LatLng nearRight;

    public VisibleRegion(LatLng farLeft, LatLng farRight, LatLng nearLeft, LatLng nearRight) {
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
    }
}
