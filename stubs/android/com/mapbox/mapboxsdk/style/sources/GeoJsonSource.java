// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.sources.GeoJsonSource: keeps the
// features set on it. The options are not applied: no clusters are formed.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {

    private List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id, GeoJsonOptions options) {
        super(id);
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        features = new ArrayList<>(featureCollection.features());
    }

    /** All features; the filter is not evaluated. */
    public List<Feature> querySourceFeatures(Expression filter) {
        return features;
    }

    /** Empty: no feature is ever a cluster here. */
    public FeatureCollection getClusterLeaves(Feature cluster, long limit, long offset) {
        return FeatureCollection.fromFeatures(new ArrayList<>());
    }
}
