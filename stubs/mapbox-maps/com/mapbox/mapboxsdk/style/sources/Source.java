/*
 * Stand-in for com.mapbox.mapboxsdk.style.sources.Source of the Mapbox Maps SDK for Android (a
 * native renderer that cannot load on a JVM). A style data source, known by its id.
 */
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {

    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
