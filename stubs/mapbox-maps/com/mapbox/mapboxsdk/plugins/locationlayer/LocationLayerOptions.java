/*
 * Stand-in for com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerOptions of the Mapbox
 * location layer plugin, which draws on the Maps SDK's native renderer (cannot load on a JVM).
 * Keeps the options the app builds.
 */
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.content.Context;

public final class LocationLayerOptions {

    private final double maxZoom;

    private LocationLayerOptions(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public static Builder builder(Context context) {
        // The context is ignored here, while the SDK's builder reads its defaults from the
        // plugin's style resources through it.
        return new Builder();
    }

    public double maxZoom() {
        return maxZoom;
    }

    public static final class Builder {

        private double maxZoom = 18;

        public Builder maxZoom(double maxZoom) {
            this.maxZoom = maxZoom;
            return this;
        }

        public LocationLayerOptions build() {
            return new LocationLayerOptions(maxZoom);
        }
    }
}
