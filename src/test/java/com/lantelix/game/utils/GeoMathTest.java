/*
 * Checks GeoMath's distance against known values, and checks that random offsets stay within the
 * radius asked for.
 */
package com.lantelix.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeoMathTest {

    @Test
    public void distanceOfAKnownPair() {
        // Paris (Notre-Dame) to London (Trafalgar Square): about 343.5 km
        double meters = GeoMath.calculateDistanceMeters(48.8530, 2.3499, 51.5080, -0.1281);
        // A 1,500 m tolerance is under half a percent of the distance.
        assertEquals(343_500, meters, 1_500);
        // one thousandth of a degree of latitude is about 111 m
        assertEquals(111.2, GeoMath.calculateDistanceMeters(37.7749, -122.4194, 37.7759, -122.4194), 0.5);
    }

    @Test
    public void randomOffsetsStayWithinTheRadius() {
        for (int i = 0; i < 200; i++) {
            double[] point = GeoMath.getRandomOffsetLocation(60.0, 10.0, 75.0);
            // The 1e-6 m margin allows for floating-point rounding in the round trip.
            assertTrue(GeoMath.calculateDistanceMeters(60.0, 10.0, point[0], point[1]) <= 75.0 + 1e-6);
        }
    }
}
