/*
 * Stand-in for com.mapbox.mapboxsdk.style.layers.FillLayer of the Mapbox Maps SDK for Android (a
 * native renderer that cannot load on a JVM). A layer drawing the features of one source.
 */
package com.mapbox.mapboxsdk.style.layers;

public class FillLayer extends Layer {

    private final String sourceId;

    public FillLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public FillLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
