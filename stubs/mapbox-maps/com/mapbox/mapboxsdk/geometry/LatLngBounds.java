/*
 * Stand-in for com.mapbox.mapboxsdk.geometry.LatLngBounds of the Mapbox Maps SDK for Android (a
 * native renderer that cannot load on a JVM). The box spanned by a set of points.
 */
package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

public class LatLngBounds {

    private final double latitudeNorth;
    private final double longitudeEast;
    private final double latitudeSouth;
    private final double longitudeWest;

    LatLngBounds(double northLatitude, double eastLongitude, double southLatitude, double westLongitude) {
        this.latitudeNorth = northLatitude;
        this.longitudeEast = eastLongitude;
        this.latitudeSouth = southLatitude;
        this.longitudeWest = westLongitude;
    }

    public double getLatNorth() {
        return latitudeNorth;
    }

    public double getLatSouth() {
        return latitudeSouth;
    }

    public double getLonEast() {
        return longitudeEast;
    }

    public double getLonWest() {
        return longitudeWest;
    }

    public LatLng getCenter() {
        return new LatLng((latitudeNorth + latitudeSouth) / 2, (longitudeEast + longitudeWest) / 2);
    }

    /**
     * Returns new bounds that also cover the point; these bounds stay as they are.
     */
    public LatLngBounds include(LatLng latLng) {
        return new LatLngBounds(
                Math.max(latitudeNorth, latLng.getLatitude()),
                Math.max(longitudeEast, latLng.getLongitude()),
                Math.min(latitudeSouth, latLng.getLatitude()),
                Math.min(longitudeWest, latLng.getLongitude()));
    }

    @Override
    public String toString() {
        return "N:" + latitudeNorth + "; E:" + longitudeEast + "; S:" + latitudeSouth + "; W:" + longitudeWest;
    }

    public static final class Builder {

        private final List<LatLng> latLngList = new ArrayList<>();

        public Builder include(LatLng latLng) {
            latLngList.add(latLng);
            return this;
        }

        public Builder includes(List<LatLng> latLngs) {
            latLngList.addAll(latLngs);
            return this;
        }

        /**
         * Any count of points builds here: with none, north -90, south 90, east -180 and west 180
         * come back unchanged, giving centre (0, 0), while the SDK throws
         * InvalidLatLngBoundsException for fewer than two points.
         */
        public LatLngBounds build() {
            double north = -90;
            double south = 90;
            double east = -180;
            double west = 180;
            for (LatLng latLng : latLngList) {
                north = Math.max(north, latLng.getLatitude());
                south = Math.min(south, latLng.getLatitude());
                east = Math.max(east, latLng.getLongitude());
                west = Math.min(west, latLng.getLongitude());
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
