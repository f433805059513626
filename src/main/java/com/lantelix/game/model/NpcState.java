/*
 * Serializable, mutable state of one companion, kept in the profile's list: type, a free-text
 * status, position, two equipment slots and the cargo it carries. Status starts as "Following" and
 * changes only through setStatus, which accepts any string.
 */
package com.lantelix.game.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A recruited companion, stored inside the player profile. A new one follows the player; a
 * latitude of 0 means it has not been placed on the map yet.
 */
public class NpcState implements Serializable {
    private String id;
    private String name;
    private String type; // "harvester" or "fighter"
    private String status = "Following"; // Following, Idle, Wandering, Dropping off load, Put Away
    /**
     * Latitude and longitude stay 0.0 until set, because the constructor leaves them alone.
     */
    private double latitude;
    private double longitude;
    /**
     * Null means an empty slot. The Item is held by reference, not by id as PlayerProfile holds
     * its equipment.
     */
    private Item equippedWeapon;
    private Item equippedArmor;
    /**
     * There is no no-arg constructor, so an object rebuilt by Gson skips this initializer; that is
     * why the getter repairs null.
     */
    private List<Item> collectedCargo = new ArrayList<>();

    public NpcState(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public Item getEquippedWeapon() { return equippedWeapon; }
    public void setEquippedWeapon(Item equippedWeapon) { this.equippedWeapon = equippedWeapon; }
    public Item getEquippedArmor() { return equippedArmor; }
    public void setEquippedArmor(Item equippedArmor) { this.equippedArmor = equippedArmor; }

    /**
     * A null field, as from JSON saved without it, is replaced by an empty list.
     */
    public List<Item> getCollectedCargo() {
        // The list is created once and stored, so later calls return the same list and items added
        // to it persist.
        if (collectedCargo == null) {
            collectedCargo = new ArrayList<>();
        }
        return collectedCargo;
    }
}
