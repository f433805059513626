/*
 * Serializable record of a placed harvester: a fixed position and type, and a collected count. The
 * count starts at 0, and only callers raise it, through setCollectedCount.
 */
package com.lantelix.game.model;

import java.io.Serializable;

/**
 * A harvester placed on the map. It collects from nearby nodes of its type ("wood" or "ore")
 * until it holds its capacity of 50.
 */
public class PlacedHarvester implements Serializable {
    private String id;
    private String type;
    private double latitude;
    private double longitude;
    private int collectedCount;

    public PlacedHarvester(String id, String type, double latitude, double longitude) {
        this.id = id;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.collectedCount = 0;
    }

    public String getType() { return type; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getCollectedCount() { return collectedCount; }
    public void setCollectedCount(int collectedCount) { this.collectedCount = collectedCount; }
    /**
     * Fixed at 50 for every harvester and not stored, so it never appears in saved JSON.
     */
    public int getMaxCapacity() { return 50; }

    public boolean isExhausted() {
        // Using >= means a count above 50 also counts as exhausted.
        return collectedCount >= getMaxCapacity();
    }
}
