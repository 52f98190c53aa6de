/*
 * Stand-in for com.mapbox.mapboxsdk.maps.MapboxMap of the Mapbox Maps SDK for Android, whose native
 * renderer cannot load on a JVM. Nothing is drawn. It keeps what the app sets: the style url, the
 * camera (camera updates are applied at once, within the zoom limits and the camera-target
 * bounds), markers, sources and layers, padding, UiSettings and the listeners.
 */
package com.mapbox.mapboxsdk.maps;

import com.mapbox.android.gestures.RotateGestureDetector;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    /**
     * The SDK's own zoom range.
     */
    private static final double MINIMUM_ZOOM = 0;
    private static final double MAXIMUM_ZOOM = 25.5;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Source> sources = new ArrayList<>();
    private final List<Layer> layers = new ArrayList<>();
    private final List<OnMapLongClickListener> onMapLongClickListeners = new ArrayList<>();
    private final List<OnRotateListener> onRotateListeners = new ArrayList<>();
    private OnInfoWindowClickListener onInfoWindowClickListener;

    private String styleUrl;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private final int[] padding = new int[4];
    private double maxZoom = MAXIMUM_ZOOM;
    private LatLngBounds cameraTargetBounds;
    private long nextMarkerId;

    MapboxMap() {
    }

    /**
     * A new style starts without the sources and layers added to the previous one; markers stay.
     */
    public void setStyleUrl(String url) {
        styleUrl = url;
        sources.clear();
        layers.clear();
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCameraPosition(update.getCameraPosition(this));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        animateCamera(update, durationMs, null);
    }

    /**
     * Without a renderer there is nothing to animate, so the camera ends up at its new position
     * straight away and the callback hears that the move finished.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        setCameraPosition(update.getCameraPosition(this));
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void setCameraPosition(CameraPosition position) {
        LatLng target = position.target;
        if (cameraTargetBounds != null) {
            target = new LatLng(
                    Math.min(Math.max(target.getLatitude(), cameraTargetBounds.getLatSouth()), cameraTargetBounds.getLatNorth()),
                    Math.min(Math.max(target.getLongitude(), cameraTargetBounds.getLonWest()), cameraTargetBounds.getLonEast()));
        }
        // For example, zoom 30 with maxZoom 18 becomes 18, and zoom -2 becomes 0; the target is
        // clamped the same way, each coordinate on its own, into cameraTargetBounds.
        double zoom = Math.min(Math.max(position.zoom, MINIMUM_ZOOM), maxZoom);
        // Tilt and bearing are stored as given, while the SDK keeps tilt within 0 to 60 and wraps
        // bearing into 0 to 360.
        cameraPosition = new CameraPosition(target, zoom, position.tilt, position.bearing);
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
        setCameraPosition(cameraPosition);
    }

    public double getMaxZoomLevel() {
        return maxZoom;
    }

    /**
     * The camera centre is kept inside these bounds from now on, starting with the current one.
     */
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        cameraTargetBounds = bounds;
        setCameraPosition(cameraPosition);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public int[] getPadding() {
        return padding.clone();
    }

    // Markers

    /**
     * Each marker gets an id no other marker on this map has had.
     */
    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = new Marker(nextMarkerId++, markerOptions);
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Removes every annotation, which here means every marker.
     */
    public void clear() {
        markers.clear();
    }

    // Style sources and layers

    public void addSource(Source source) {
        // Duplicate ids are kept side by side, and removeSource takes the first, while the SDK
        // throws CannotAddSourceException for an id already in the style.
        sources.add(source);
    }

    public Source removeSource(String sourceId) {
        for (Source source : sources) {
            if (source.getId().equals(sourceId)) {
                sources.remove(source);
                return source;
            }
        }
        return null;
    }

    public List<Source> getSources() {
        return new ArrayList<>(sources);
    }

    public void addLayer(Layer layer) {
        // Duplicate ids are kept here too, while the SDK throws CannotAddLayerException for a
        // layer id already in the style.
        layers.add(layer);
    }

    public Layer removeLayer(String layerId) {
        for (Layer layer : layers) {
            if (layer.getId().equals(layerId)) {
                layers.remove(layer);
                return layer;
            }
        }
        return null;
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    // Listeners

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListeners.add(listener);
    }

    /**
     * Called by MapView for a long press on it.
     */
    void onMapLongClick(LatLng point) {
        for (OnMapLongClickListener listener : new ArrayList<>(onMapLongClickListeners)) {
            listener.onMapLongClick(point);
        }
    }

    public void addOnRotateListener(OnRotateListener listener) {
        // Rotate listeners are only stored and never called, as no rotate gesture reaches this
        // map.
        onRotateListeners.add(listener);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnRotateListener {
        void onRotateBegin(RotateGestureDetector detector);

        void onRotate(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public interface OnInfoWindowClickListener {
        boolean onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
