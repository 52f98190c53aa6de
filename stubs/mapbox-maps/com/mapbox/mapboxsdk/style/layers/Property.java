/*
 * Stand-in for com.mapbox.mapboxsdk.style.layers.Property of the Mapbox Maps SDK for Android (a
 * native renderer that cannot load on a JVM). Style property values, as the style spec spells them.
 */
package com.mapbox.mapboxsdk.style.layers;

public final class Property {

    public static final String LINE_CAP_SQUARE = "square";

    public static final String LINE_JOIN_ROUND = "round";

    private Property() {
    }
}
