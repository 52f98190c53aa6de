/*
 * Stand-in for com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin of the Mapbox
 * location layer plugin, which draws on the Maps SDK's native renderer (cannot load on a JVM).
 * Nothing is drawn: it keeps the map, location engine, options and render mode it is given.
 */
package com.mapbox.mapboxsdk.plugins.locationlayer;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.locationlayer.modes.RenderMode;

public final class LocationLayerPlugin {

    private final MapView mapView;
    private final MapboxMap mapboxMap;
    private final LocationEngine locationEngine;
    private final LocationLayerOptions options;
    private int renderMode = RenderMode.NORMAL;

    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, LocationEngine locationEngine) {
        this(mapView, mapboxMap, locationEngine, LocationLayerOptions.builder(mapView.getContext()).build());
    }

    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, LocationEngine locationEngine,
                               LocationLayerOptions options) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        this.locationEngine = locationEngine;
        this.options = options;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    /**
     * Empty here, while the plugin's onStart starts taking updates from the location engine and
     * onStop stops them.
     */
    public void onStart() {
    }

    public void onStop() {
    }
}
