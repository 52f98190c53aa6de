/*
 * Stand-in for com.mapbox.services.android.navigation.ui.v5.NavigationLauncherOptions of the Mapbox
 * Navigation UI SDK, which draws on the Maps SDK's native renderer (cannot load on a JVM). The
 * route and simulation choice for a turn-by-turn session.
 */
package com.mapbox.services.android.navigation.ui.v5;

import com.mapbox.api.directions.v5.models.DirectionsRoute;

public class NavigationLauncherOptions {

    private final DirectionsRoute directionsRoute;
    private final boolean shouldSimulateRoute;

    private NavigationLauncherOptions(DirectionsRoute directionsRoute, boolean shouldSimulateRoute) {
        this.directionsRoute = directionsRoute;
        this.shouldSimulateRoute = shouldSimulateRoute;
    }

    public static Builder builder() {
        return new Builder();
    }

    public DirectionsRoute directionsRoute() {
        return directionsRoute;
    }

    public boolean shouldSimulateRoute() {
        return shouldSimulateRoute;
    }

    public static class Builder {

        private DirectionsRoute directionsRoute;
        private boolean shouldSimulateRoute;

        public Builder directionsRoute(DirectionsRoute directionsRoute) {
            this.directionsRoute = directionsRoute;
            return this;
        }

        public Builder shouldSimulateRoute(boolean shouldSimulateRoute) {
            this.shouldSimulateRoute = shouldSimulateRoute;
            return this;
        }

        public NavigationLauncherOptions build() {
            return new NavigationLauncherOptions(directionsRoute, shouldSimulateRoute);
        }
    }
}
