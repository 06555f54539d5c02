// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.location.modes.CameraMode (constant only).
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {

    public static final int TRACKING = 24;
}
