// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.MapView: an empty view that owns one
// MapboxMap. A tap on it (touch down and up within the touch slop) clicks the map at that screen point;
// dragging pans the map as a user gesture. Lifecycle calls are accepted and do nothing, except that, as in
// the SDK, a map-ready callback still pending at onDestroy is dropped.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final MapboxMap mapboxMap = new MapboxMap(this);
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Calls back with the map from the main looper. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed)
                callback.onMapReady(mapboxMap);
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mapboxMap.scrollBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mapboxMap.performClick(mapboxMap.getProjection().fromScreenLocation(new PointF(event.getX(), event.getY())));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
