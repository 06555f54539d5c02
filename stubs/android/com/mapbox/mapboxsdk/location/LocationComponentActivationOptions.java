// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.location.LocationComponentActivationOptions.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {

    final Context context;

    private LocationComponentActivationOptions(Context context) {
        this.context = context;
    }

    /**
     * The style is dropped here; the SDK's builder keeps it, and its build() throws when the style
     * is null or not fully loaded.
     */
    public static Builder builder(Context context, Style style) {
        return new Builder(context);
    }

    public static final class Builder {

        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(context);
        }
    }
}
