/*
 * A placed home with a fixed id and position, plus a chest list of Items. getChestInventory
 * rebuilds an empty list whenever the field is null, including after setChestInventory(null). It
 * returns the live list, so whatever a caller adds to it stays in the chest.
 */
package com.lantelix.game.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlacedHome implements Serializable {
    private String id;
    private double latitude;
    private double longitude;
    private List<Item> chestInventory; // chest storage

    public PlacedHome(String id, double latitude, double longitude) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.chestInventory = new ArrayList<>();
    }

    public String getId() { return id; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public List<Item> getChestInventory() {
        if (chestInventory == null) {
            chestInventory = new ArrayList<>();
        }
        return chestInventory;
    }

    public void setChestInventory(List<Item> chestInventory) {
        this.chestInventory = chestInventory;
    }
}
