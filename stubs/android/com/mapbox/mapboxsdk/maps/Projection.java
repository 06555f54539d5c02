// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.Projection. A Web-Mercator projection
// of 256 * 2^zoom pixels per 360 degrees, centred on the camera target; tilt and bearing are ignored.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {

    private final MapboxMap mapboxMap;

    Projection(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) / (2 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /**
     * A world of 256 pixels at zoom 0 here, while Mapbox GL uses 512-pixel tiles, so the SDK draws
     * the same zoom at twice this scale.
     */
    static double worldSize(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    public PointF toScreenLocation(LatLng location) {
        LatLng target = mapboxMap.getCameraPosition().target;
        double size = worldSize(mapboxMap.getCameraPosition().zoom);
        return new PointF((float) ((x(location.getLongitude()) - x(target.getLongitude())) * size + mapboxMap.getWidth() / 2.0),
                (float) ((y(location.getLatitude()) - y(target.getLatitude())) * size + mapboxMap.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        LatLng target = mapboxMap.getCameraPosition().target;
        double size = worldSize(mapboxMap.getCameraPosition().zoom);
        double x = x(target.getLongitude()) + (point.x - mapboxMap.getWidth() / 2.0) / size;
        double y = y(target.getLatitude()) + (point.y - mapboxMap.getHeight() / 2.0) / size;
        return new LatLng(latitude(y), x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        int width = mapboxMap.getWidth();
        int height = mapboxMap.getHeight();
        return new VisibleRegion(fromScreenLocation(new PointF(0, 0)), fromScreenLocation(new PointF(width, 0)),
                fromScreenLocation(new PointF(0, height)), fromScreenLocation(new PointF(width, height)));
    }
}
