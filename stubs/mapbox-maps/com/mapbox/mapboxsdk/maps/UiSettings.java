/*
 * Stand-in for com.mapbox.mapboxsdk.maps.UiSettings of the Mapbox Maps SDK for Android (a native
 * renderer that cannot load on a JVM). It keeps the compass settings the app makes.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.drawable.Drawable;

public final class UiSettings {

    private boolean compassEnabled = true;
    private final int[] compassMargins = new int[4];
    private int compassGravity;
    private Drawable compassImage;

    UiSettings() {
    }

    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassMargins(int left, int top, int right, int bottom) {
        compassMargins[0] = left;
        compassMargins[1] = top;
        compassMargins[2] = right;
        compassMargins[3] = bottom;
    }

    public void setCompassGravity(int gravity) {
        compassGravity = gravity;
    }

    public void setCompassImage(Drawable compass) {
        compassImage = compass;
    }
}
