/*
 * Stand-in for com.mapbox.mapboxsdk.maps.Telemetry of the Mapbox Maps SDK for Android (a native
 * renderer that cannot load on a JVM). Nothing is sent; it only records that the user turned
 * telemetry off.
 */
package com.mapbox.mapboxsdk.maps;

public class Telemetry {

    private static boolean enabled = true;

    public static void disableOnUserRequest() {
        enabled = false;
    }
}
