/*
 * Saves and restores a Google Maps camera position, map type, go-to-point value and marker list in
 * the "mapCameraState" SharedPreferences file. Each write here uses commit, which is synchronous.
 * Keys and file match MapBoxStateManager, so the two classes share one stored state. The map type
 * is stored only by saveMapState(GoogleMap). A saved latitude of exactly 0 is read as no saved
 * camera.
 */
package pl.sysazo.Common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pl.sysazo.Models.Pos;

public class MapStateManager {

    private static final String PREFS_NAME = "mapCameraState";
    private static final String LATITUD = "latitud";
    private static final String LONGITUD = "longitud";
    private static final String ZOOM = "zoom";
    private static final String TILT = "tilt";
    private static final String BEARING = "bearing";
    private static final String MAPTYPE = "maptype";
    private SharedPreferences mapStatePrefs;
    private GoogleMap map;

    private MarkerOptions markerOptions;


    public MapStateManager(Context context) {
        mapStatePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public MapStateManager(Context context, MarkerOptions markerOptions) {
        this.markerOptions = markerOptions;
        mapStatePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveMapState(GoogleMap map) {
        // The editor is created before the null check; a null map writes nothing.
        SharedPreferences.Editor mapStateEditor = mapStatePrefs.edit();

        if (map == null) {
            return;
        }

        CameraPosition position = map.getCameraPosition();
        // Latitude and longitude are narrowed from double to float, while zoom, tilt and bearing
        // are already floats here.
        mapStateEditor.putFloat(LATITUD, (float) position.target.latitude);
        mapStateEditor.putFloat(LONGITUD, (float) position.target.longitude);
        mapStateEditor.putFloat(ZOOM, position.zoom);
        mapStateEditor.putFloat(TILT, position.tilt);
        mapStateEditor.putFloat(BEARING, position.bearing);
        // Small integers survive a float round trip exactly, so the cast in getSavedMapType
        // recovers the same map type.
        mapStateEditor.putFloat(MAPTYPE, (float) map.getMapType());
        // commit writes to disk before returning, blocking the calling thread.
        mapStateEditor.commit();
    }

    /**
     * Stores the camera fields but not the map type, so any previously saved type is kept.
     */
    public void saveMapState(CameraPosition cameraPosition) {
        SharedPreferences.Editor mapStateEditor = mapStatePrefs.edit();
        if (cameraPosition == null) {
            return;
        }
        mapStateEditor.putFloat(LATITUD, (float) cameraPosition.target.latitude);
        mapStateEditor.putFloat(LONGITUD, (float) cameraPosition.target.longitude);
        mapStateEditor.putFloat(ZOOM, cameraPosition.zoom);
        mapStateEditor.putFloat(TILT, cameraPosition.tilt);
        mapStateEditor.putFloat(BEARING, cameraPosition.bearing);
        mapStateEditor.commit();
    }

    public void clearMapState() {
        SharedPreferences.Editor mapStateEditor = mapStatePrefs.edit();
        // Clears every key in the shared file, including markers, map type and values written by
        // MapBoxStateManager.
        mapStateEditor.clear();
        mapStateEditor.commit();
    }

    public void saveMapStateGoTOpoint(float value) {
        SharedPreferences.Editor mapStateEditor = mapStatePrefs.edit();
        mapStateEditor.putFloat("GoTOpoint", value);
        mapStateEditor.commit();
    }

    public float getMapStateGoTOpoint() {
        // Returns 0 when no value has been saved.
        return mapStatePrefs.getFloat("GoTOpoint", 0);
    }

    public void saveMarkersState(ArrayList<Pos> list) {
        SharedPreferences.Editor mapStateEditor = mapStatePrefs.edit();
        // Saved as Gson JSON, which getSavedMarkers reads back.
        mapStateEditor.putString("markers", new GsonBuilder().create().toJson(list));
        mapStateEditor.commit();
    }

    public ArrayList<Pos> getSavedMarkers() {
        ArrayList<Pos> pointArrayList;
        try {
            // The default "" is used before any save, and Gson yields null for empty input;
            // malformed JSON falls back to an empty list.
            pointArrayList = new GsonBuilder().create().fromJson(mapStatePrefs.getString("markers", ""), new TypeToken<ArrayList<Pos>>() {
            }.getType());
        } catch (Exception e) {
            pointArrayList = new ArrayList<>();
        }
        return pointArrayList;
    }

    public CameraPosition getSavedCameraPosition() {
        double latitud = mapStatePrefs.getFloat(LATITUD, 0);
        // A real latitude of 0 (the equator) counts as no saved state, so such a position is never
        // restored.
        if (latitud == 0) {
            return null;
        }

        double longitud = mapStatePrefs.getFloat(LONGITUD, 0);
        LatLng target = new LatLng(latitud, longitud);
        // Defaults for missing keys are zoom 18, bearing 0 and tilt 0, while getZoom uses 15.
        float zoom = mapStatePrefs.getFloat(ZOOM, 18);
        float bearing = mapStatePrefs.getFloat(BEARING, 0);
        float tilt = mapStatePrefs.getFloat(TILT, 0);

        // The constructor argument order is target, zoom, tilt, bearing.
        CameraPosition position = new CameraPosition(target, zoom, tilt, bearing);

        return position;
    }

    public LatLng getTarget() {

        // Applies the same latitude-0 rule as getSavedCameraPosition.
        double latitud = mapStatePrefs.getFloat(LATITUD, 0);
        if (latitud == 0) {
            return null;
        }

        double longitud = mapStatePrefs.getFloat(LONGITUD, 0);
        LatLng target = new LatLng(latitud, longitud);

        return target;
    }

    public float getZoom() {
        float zoom = mapStatePrefs.getFloat(ZOOM, 15);
        return zoom;
    }

    /**
     * Returns 1 when no map type has been saved.
     */
    public int getSavedMapType() {
        // the map type is stored as a float by saveMapState(GoogleMap)
        return (int) mapStatePrefs.getFloat(MAPTYPE, 1);
    }
}
