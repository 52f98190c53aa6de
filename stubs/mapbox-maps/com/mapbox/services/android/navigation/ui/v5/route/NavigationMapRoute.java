/*
 * Stand-in for com.mapbox.services.android.navigation.ui.v5.route.NavigationMapRoute of the Mapbox
 * Navigation UI SDK, which draws on the Maps SDK's native renderer (cannot load on a JVM). Nothing
 * is drawn: it keeps the route it was asked to show until it is removed.
 */
package com.mapbox.services.android.navigation.ui.v5.route;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class NavigationMapRoute {

    private final MapView mapView;
    private final MapboxMap mapboxMap;
    private final int styleRes;
    private DirectionsRoute route;

    /**
     * The first argument is the SDK's MapboxNavigation, which the app always passes as null;
     * it is typed loosely so this stand-in does not need the navigation core on the class path.
     */
    public NavigationMapRoute(Object navigation, MapView mapView, MapboxMap mapboxMap, int styleRes) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        this.styleRes = styleRes;
    }

    public void addRoute(DirectionsRoute directionsRoute) {
        route = directionsRoute;
    }

    public void removeRoute() {
        route = null;
    }
}
