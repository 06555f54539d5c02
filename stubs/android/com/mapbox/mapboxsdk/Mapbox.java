// Stand-in for the Mapbox Maps SDK's Mapbox entry point (com.mapbox.mapboxsdk.Mapbox); the access token is ignored.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static final Mapbox INSTANCE = new Mapbox();

    public static Mapbox getInstance(Context context, String accessToken) {
        return INSTANCE;
    }
}
