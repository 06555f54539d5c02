// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.layers.SymbolLayer.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class SymbolLayer extends Layer {

    public SymbolLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    /**
     * Only stored; unlike the SDK, which draws only the features that match it, this filter hides
     * nothing.
     */
    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public Expression getFilter() {
        return filter;
    }
}
