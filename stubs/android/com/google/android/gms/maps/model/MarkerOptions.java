// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (the app only passes it around).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
}
