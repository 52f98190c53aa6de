/*
 * Stand-in for com.mapbox.mapboxsdk.Mapbox of the Mapbox Maps SDK for Android, whose native
 * renderer cannot load on a JVM. It keeps the context and access token the app starts it with.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;

    private Context context;
    private String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    /**
     * One instance per process; a later call replaces the context and token it holds.
     */
    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        } else {
            instance.context = context.getApplicationContext();
            instance.accessToken = accessToken;
        }
        return instance;
    }
}
