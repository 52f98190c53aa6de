/*
 * Stand-in for com.mapbox.mapboxsdk.annotations.Marker of the Mapbox Maps SDK for Android (a native
 * renderer that cannot load on a JVM). A marker on the map: the id MapboxMap gave it and what its
 * MarkerOptions said.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {

    private final long id;
    private final LatLng position;
    private final Icon icon;
    private final String snippet;
    private final String title;

    public Marker(long id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.snippet = options.getSnippet();
        this.title = options.getTitle();
    }

    public long getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }
}
