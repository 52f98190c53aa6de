/*
 * Stand-in for com.mapbox.mapboxsdk.maps.MapView of the Mapbox Maps SDK for Android, whose native
 * renderer cannot load on a JVM. A plain FrameLayout, one flat land colour where the map would be: it owns one MapboxMap,
 * hands it to getMapAsync callers on the main looper, and passes a long press on itself to the
 * map's long-click listeners at the camera target. The lifecycle calls have nothing to drive.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final MapboxMap mapboxMap = new MapboxMap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLongClickable(true);
        setBackgroundColor(0xFFDDE8D0);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void setStyleUrl(String url) {
        mapboxMap.setStyleUrl(url);
    }

    /**
     * The callback runs later on the main looper, never inside this call.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // The callback is always posted, even though the map is there from construction, while the
        // SDK calls a ready map's callback straight away.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    /**
     * The map takes the long press: with no rendered map to pick a point from, it lands where the
     * camera looks.
     */
    @Override
    public boolean performLongClick() {
        mapboxMap.onMapLongClick(mapboxMap.getCameraPosition().target);
        return true;
    }
}
