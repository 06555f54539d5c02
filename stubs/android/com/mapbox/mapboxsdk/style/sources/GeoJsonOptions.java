// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.sources.GeoJsonOptions. GeoJsonSource
// does not cluster, so the options are accepted and not kept.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class GeoJsonOptions {

    public GeoJsonOptions withMinZoom(int minZoom) {
        return this;
    }

    public GeoJsonOptions withMaxZoom(int maxZoom) {
        return this;
    }

    public GeoJsonOptions withCluster(boolean cluster) {
        return this;
    }

    public GeoJsonOptions withClusterMaxZoom(int clusterMaxZoom) {
        return this;
    }

    public GeoJsonOptions withClusterRadius(int clusterRadius) {
        return this;
    }

    public GeoJsonOptions withClusterProperty(String propertyName, Expression operatorExpr, Expression mapExpr) {
        return this;
    }
}
