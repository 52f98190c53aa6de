/*
 * Stand-in for com.mapbox.mapboxsdk.plugins.locationlayer.modes.RenderMode of the Mapbox location
 * layer plugin, which draws on the Maps SDK's native renderer (cannot load on a JVM). How the
 * user's location is shown.
 */
package com.mapbox.mapboxsdk.plugins.locationlayer.modes;

public final class RenderMode {

    public static final int COMPASS = 0x00000004;

    public static final int NORMAL = 0x00000012;

    private RenderMode() {
    }
}
