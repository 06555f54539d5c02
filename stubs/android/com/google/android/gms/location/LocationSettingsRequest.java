// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest; SettingsApi
// here only asks whether a provider is enabled, so the request's contents are not kept.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
