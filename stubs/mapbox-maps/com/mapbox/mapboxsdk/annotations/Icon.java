/*
 * Stand-in for com.mapbox.mapboxsdk.annotations.Icon of the Mapbox Maps SDK for Android (a native
 * renderer that cannot load on a JVM). A marker image: its id and bitmap.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

public class Icon {

    private final String id;
    private final Bitmap bitmap;

    Icon(String id, Bitmap bitmap) {
        this.id = id;
        this.bitmap = bitmap;
    }

    public String getId() {
        return id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
