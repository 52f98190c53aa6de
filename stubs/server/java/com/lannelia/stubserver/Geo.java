// Part of the stand-in for the app's backend server (see BackendServer): great-circle distance and
// bearing, and the encoded-polyline format of the Mapbox directions API.
package com.lannelia.stubserver;

import java.util.List;

final class Geo {

    private static final double EARTH_RADIUS_M = 6371008.8;

    private Geo() {
    }

    /** Haversine distance in metres. */
    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Initial bearing in degrees, 0 = north, clockwise. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(f2);
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    static String compass(double bearing) {
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        return names[(int) Math.round(bearing / 45) % 8];
    }

    /** Encodes [lon, lat] points as a polyline with 5 or 6 decimal places. */
    static String encode(List<double[]> points, int precision) {
        double factor = Math.pow(10, precision);
        StringBuilder b = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[1] * factor);
            long lon = Math.round(p[0] * factor);
            encodeValue(lat - lastLat, b);
            encodeValue(lon - lastLon, b);
            lastLat = lat;
            lastLon = lon;
        }
        return b.toString();
    }

    private static void encodeValue(long v, StringBuilder b) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }
}
