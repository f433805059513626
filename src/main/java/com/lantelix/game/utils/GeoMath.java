/*
 * Treats the Earth as a sphere and converts between meters and degrees; both methods take and give
 * latitude and longitude in degrees.
 */
package com.lantelix.game.utils;

/**
 * Distances and offsets on the Earth's surface.
 */
public class GeoMath {
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    /**
     * Great-circle distance by the haversine formula.
     */
    public static double calculateDistanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Clamping sqrt(a) to 1 keeps asin from returning NaN when rounding pushes it just past 1.
        // Example: two points one degree of latitude apart give about 111,195 meters.
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /**
     * A random point within radiusMeters of the origin, spread evenly over the disc: {lat, lon}.
     */
    public static double[] getRandomOffsetLocation(double lat, double lon, double radiusMeters) {
        // The square root spreads points evenly over the area; without it they would crowd near
        // the center.
        double distance = radiusMeters * Math.sqrt(Math.random());
        double bearing = Math.random() * 2 * Math.PI;
        double dLat = distance * Math.cos(bearing) / EARTH_RADIUS_METERS;
        // A degree of longitude shrinks with cos(lat), so the east offset is divided by it. This
        // is a flat approximation meant for short distances.
        double dLon = distance * Math.sin(bearing) / (EARTH_RADIUS_METERS * Math.cos(Math.toRadians(lat)));
        return new double[]{lat + Math.toDegrees(dLat), lon + Math.toDegrees(dLon)};
    }
}
