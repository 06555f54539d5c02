// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsStates (the app
// only holds it, so it carries nothing).
package com.google.android.gms.location;

public final class LocationSettingsStates {
}
