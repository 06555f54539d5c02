/*
 * Saves and restores a Mapbox camera position, a go-to-point value and a marker list in the
 * "mapCameraState" SharedPreferences file. Camera values are stored as floats, so coordinates keep
 * only about seven significant digits. A stored latitude of exactly 0 is read as "nothing saved".
 * The file name and keys match MapStateManager, so both classes read and overwrite the same stored
 * state.
 */
package pl.sysazo.Common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;

import pl.sysazo.Models.Pos;

public class MapBoxStateManager {

    private static final String PREFS_NAME = "mapCameraState";
    private static final String LATITUD = "latitud";
    private static final String LONGITUD = "longitud";
    private static final String ZOOM = "zoom";
    private static final String TILT = "tilt";
    private static final String BEARING = "bearing";
    private static final String MAPTYPE = "maptype";
    /**
     * Opened once in the constructor; every method reads or writes this one file.
     */
    private SharedPreferences mapStatePrefs;
    private MapboxMap map;

    private MarkerOptions markerOptions;


    public MapBoxStateManager(Context context) {
        mapStatePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public MapBoxStateManager(Context context, MarkerOptions markerOptions) {
        this.markerOptions = markerOptions;
        mapStatePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveMapState(MapboxMap map) {
        // The editor is obtained before the null check, but nothing is written when map is null.
        SharedPreferences.Editor mapStateEditor = mapStatePrefs.edit();

        if (map == null) {
            return;
        }

        // The camera's doubles are narrowed to float; a zoom of 14.5 is kept exactly, but a
        // latitude near 52 keeps only about five decimal places.
        CameraPosition position = map.getCameraPosition();
        mapStateEditor.putFloat(LATITUD, (float) position.target.getLatitude());
        mapStateEditor.putFloat(LONGITUD, (float) position.target.getLongitude());
        mapStateEditor.putFloat(ZOOM, (float) position.zoom);
        mapStateEditor.putFloat(TILT, (float) position.tilt);
        mapStateEditor.putFloat(BEARING, (float) position.bearing);
        // apply returns before the write reaches disk, and later reads in this process see the new
        // values at once.
        mapStateEditor.apply();
    }

    /**
     * Stores the same fields as saveMapState(MapboxMap), taken directly from a camera position; a
     * null position writes nothing.
     */
    public void saveMapState(CameraPosition cameraPosition) {
        SharedPreferences.Editor mapStateEditor = mapStatePrefs.edit();
        if (cameraPosition == null) {
            return;
        }
        mapStateEditor.putFloat(LATITUD, (float) cameraPosition.target.getLatitude());
        mapStateEditor.putFloat(LONGITUD, (float) cameraPosition.target.getLongitude());
        mapStateEditor.putFloat(ZOOM, (float) cameraPosition.zoom);
        mapStateEditor.putFloat(TILT, (float) cameraPosition.tilt);
        mapStateEditor.putFloat(BEARING, (float) cameraPosition.bearing);
        mapStateEditor.apply();
    }

    public void clearMapState() {
        SharedPreferences.Editor mapStateEditor = mapStatePrefs.edit();
        // Removes every key in the shared file, including markers and the go-to-point value, not
        // only the camera.
        mapStateEditor.clear();
        mapStateEditor.apply();
    }

    public void saveMapStateGoTOpoint(float value) {
        SharedPreferences.Editor mapStateEditor = mapStatePrefs.edit();
        mapStateEditor.putFloat("GoTOpoint", value);
        mapStateEditor.apply();
    }

    public float getMapStateGoTOpoint() {
        // Returns 0 when no value has been saved.
        return mapStatePrefs.getFloat("GoTOpoint", 0);
    }

    public void saveMarkersState(ArrayList<Pos> list) {
        SharedPreferences.Editor mapStateEditor = mapStatePrefs.edit();
        // The list is saved as Gson JSON, and commit writes it synchronously, unlike the camera
        // saves that use apply.
        String markers = new GsonBuilder().create().toJson(list);
        mapStateEditor.putString("markers", markers);
        mapStateEditor.commit();
    }

    public ArrayList<Pos> getSavedMarkers() {
        ArrayList<Pos> pointArrayList;
        try {
            // Before any markers are saved, the default "" is parsed, and Gson yields null for
            // empty input; malformed JSON throws and is replaced by an empty list.
            pointArrayList = new GsonBuilder().create().fromJson(mapStatePrefs.getString("markers", ""), new TypeToken<ArrayList<Pos>>() {
            }.getType());
        } catch (Exception e) {
            pointArrayList = new ArrayList<>();
        }
        return pointArrayList;
    }

    public CameraPosition getSavedCameraPosition() {
        // A real latitude of 0 (the equator) cannot be told apart from no saved state, so such a
        // position is never restored.
        double latitud = mapStatePrefs.getFloat(LATITUD, 0);
        if (latitud == 0) {
            return null;
        }

        double longitud = mapStatePrefs.getFloat(LONGITUD, 0);
        LatLng target = new LatLng(latitud, longitud);
        // Defaults for missing keys are zoom 18, bearing 0 and tilt 0, while getZoom uses 15.
        double zoom = mapStatePrefs.getFloat(ZOOM, 18);
        double bearing = mapStatePrefs.getFloat(BEARING, 0);
        double tilt = mapStatePrefs.getFloat(TILT, 0);

        CameraPosition position = new CameraPosition.Builder()
                .target(target)
                .zoom(zoom)
                .tilt(tilt)
                .bearing(bearing)
                .build();

        return position;
    }

    /**
     * Applies the same latitude-0 rule as getSavedCameraPosition, but returns only the target
     * point.
     */
    public LatLng getTarget() {

        double latitud = mapStatePrefs.getFloat(LATITUD, 0);
        if (latitud == 0) {
            return null;
        }

        double longitud = mapStatePrefs.getFloat(LONGITUD, 0);
        LatLng target = new LatLng(latitud, longitud);

        return target;
    }

    public float getZoom() {
        // Defaults to 15 when no zoom was saved, unlike the 18 used in getSavedCameraPosition.
        float zoom = mapStatePrefs.getFloat(ZOOM, 15);
        return zoom;
    }
}
