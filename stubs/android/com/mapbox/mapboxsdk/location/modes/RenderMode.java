// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.location.modes.RenderMode (constant only).
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {

    public static final int COMPASS = 4;
}
