// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.UiSettings. Nothing is drawn, so only
// the logo margins are kept.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private final int[] logoMargins = new int[4];

    /**
     * These four setters keep nothing here; the SDK applies them to the gestures and the compass.
     */
    public void setZoomGesturesEnabled(boolean zoomGesturesEnabled) {
    }

    public void setCompassEnabled(boolean compassEnabled) {
    }

    public void setCompassGravity(int gravity) {
    }

    public void setCompassMargins(int left, int top, int right, int bottom) {
    }

    public void setLogoMargins(int left, int top, int right, int bottom) {
        logoMargins[0] = left;
        logoMargins[1] = top;
        logoMargins[2] = right;
        logoMargins[3] = bottom;
    }

    public int getLogoMarginLeft() {
        return logoMargins[0];
    }

    public int getLogoMarginTop() {
        return logoMargins[1];
    }

    public int getLogoMarginRight() {
        return logoMargins[2];
    }

    public int getLogoMarginBottom() {
        return logoMargins[3];
    }
}
