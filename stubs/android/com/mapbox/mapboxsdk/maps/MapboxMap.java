// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.MapboxMap. Nothing is rendered: it keeps
// the camera, the style and the listeners, and answers the app's calls from them under Projection's
// simple projection. Camera moves made by code report REASON_API_ANIMATION, scrollBy reports a user
// gesture (REASON_API_GESTURE). Hooks for a run: performClick(LatLng) is what a tap on the MapView does,
// scrollBy(x, y) is a user's pan by that many pixels.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MapboxMap {

    /** Features whose point lies within this many pixels of a queried screen point are returned. */
    private static final double QUERY_RADIUS_PX = 24;

    private final MapView mapView;
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnMapClickListener> onMapClickListeners = new ArrayList<>();
    private final List<OnCameraIdleListener> onCameraIdleListeners = new ArrayList<>();
    private final List<OnCameraMoveStartedListener> onCameraMoveStartedListeners = new ArrayList<>();
    private final List<Style.OnStyleLoaded> styleLoadedCallbacks = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private double maxZoom = 25.5;
    private Style style;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** The view's size, or 1080x1920 while it has none. */
    int getWidth() {
        return mapView.getWidth() > 0 ? mapView.getWidth() : 1080;
    }

    int getHeight() {
        return mapView.getHeight() > 0 ? mapView.getHeight() : 1920;
    }

    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        style = new Style(uri);
        callback.onStyleLoaded(style);
        for (Style.OnStyleLoaded waiting : styleLoadedCallbacks) {
            waiting.onStyleLoaded(style);
        }
        styleLoadedCallbacks.clear();
    }

    public Style getStyle() {
        return style;
    }

    public void getStyle(Style.OnStyleLoaded callback) {
        if (style != null) {
            callback.onStyleLoaded(style);
        } else {
            styleLoadedCallbacks.add(callback);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void moveCamera(CameraUpdate update) {
        move(update.getCameraPosition(this), OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        move(update.getCameraPosition(this), OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    public void scrollBy(float x, float y) {
        PointF centre = new PointF(getWidth() / 2f - x, getHeight() / 2f - y);
        move(new CameraPosition.Builder().target(projection.fromScreenLocation(centre)).build(),
                OnCameraMoveStartedListener.REASON_API_GESTURE);
    }

    private void move(CameraPosition position, int reason) {
        for (OnCameraMoveStartedListener listener : onCameraMoveStartedListeners) {
            listener.onCameraMoveStarted(reason);
        }
        cameraPosition = new CameraPosition(position.target != null ? position.target : cameraPosition.target,
                Math.min(position.zoom >= 0 ? position.zoom : cameraPosition.zoom, maxZoom),
                position.tilt >= 0 ? position.tilt : cameraPosition.tilt,
                position.bearing >= 0 ? position.bearing : cameraPosition.bearing);
        for (OnCameraIdleListener listener : onCameraIdleListeners) {
            listener.onCameraIdle();
        }
    }

    /** The camera that fits the bounds into the view less the padding (left, top, right, bottom). */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double north = Projection.y(bounds.getLatNorth());
        double south = Projection.y(bounds.getLatSouth());
        double width = Projection.x(bounds.getLonEast()) - Projection.x(bounds.getLonWest());
        double scale = Math.min((getWidth() - padding[0] - padding[2]) / width,
                (getHeight() - padding[1] - padding[3]) / (south - north));
        return new CameraPosition.Builder()
                .target(new LatLng(Projection.latitude((north + south) / 2), (bounds.getLonEast() + bounds.getLonWest()) / 2))
                .zoom(Math.log(scale / 256) / Math.log(2))
                .build();
    }

    /**
     * The point features of the named layers' sources (all layers when none is named) lying within
     * QUERY_RADIUS_PX of the screen point, each source once. Layer filters and clustering are not
     * evaluated.
     */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        List<Feature> features = new ArrayList<>();
        if (style == null) {
            return features;
        }
        Set<String> sourceIds = new HashSet<>();
        for (Layer layer : style.getLayers()) {
            if ((layerIds.length == 0 || Arrays.asList(layerIds).contains(layer.getId()))
                    && sourceIds.add(layer.getSourceId())
                    && style.getSource(layer.getSourceId()) instanceof GeoJsonSource) {
                for (Feature feature : ((GeoJsonSource) style.getSource(layer.getSourceId())).querySourceFeatures(null)) {
                    if (feature.geometry() instanceof Point) {
                        Point location = (Point) feature.geometry();
                        PointF screen = projection.toScreenLocation(new LatLng(location.latitude(), location.longitude()));
                        if (Math.hypot(screen.x - point.x, screen.y - point.y) <= QUERY_RADIUS_PX) {
                            features.add(feature);
                        }
                    }
                }
            }
        }
        return features;
    }

    /** Hands a click at the point to the click listeners until one consumes it. */
    public boolean performClick(LatLng point) {
        for (OnMapClickListener listener : new ArrayList<>(onMapClickListeners)) {
            if (listener.onMapClick(point)) {
                return true;
            }
        }
        return false;
    }

    /** No annotations are kept, so there is nothing to clear. */
    public void clear() {
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        onMapClickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        onMapClickListeners.remove(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListeners.add(listener);
    }

    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListeners.add(listener);
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_API_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }
}
