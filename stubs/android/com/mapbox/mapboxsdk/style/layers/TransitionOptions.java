// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.layers.TransitionOptions; nothing is
// animated, so the values are not used.
package com.mapbox.mapboxsdk.style.layers;

public class TransitionOptions {

    public TransitionOptions(long duration, long delay, boolean enablePlacementTransitions) {
    }
}
