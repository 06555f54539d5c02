// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.layers.Layer: its id, source, properties
// and filter, kept for MapboxMap.queryRenderedFeatures (the filter is not evaluated).
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {

    private final String id;
    private final String sourceId;
    private final Map<String, PropertyValue<?>> properties = new HashMap<>();
    Expression filter;

    Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setProperties(PropertyValue<?>... properties) {
        for (PropertyValue<?> property : properties) {
            this.properties.put(property.name, property);
        }
    }

    public PropertyValue<?> getProperty(String name) {
        return properties.get(name);
    }
}
