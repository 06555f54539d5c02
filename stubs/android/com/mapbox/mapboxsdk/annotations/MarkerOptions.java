// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.annotations.MarkerOptions (the app only passes it around).
package com.mapbox.mapboxsdk.annotations;

public class MarkerOptions {
}
