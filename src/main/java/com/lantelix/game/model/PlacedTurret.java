/*
 * A placed turret that starts with 50 of 50 ammo and 100 durability. isExpired becomes true once
 * either counter is zero or below; for example, 0 ammo with 80 durability counts as expired. The
 * setters do not clamp, so ammo can exceed maxAmmo, which has no getter here.
 */
package com.lantelix.game.model;

public class PlacedTurret {
    private String turretId;
    private double latitude;
    private double longitude;
    private int ammoCount;
    private int maxAmmo;
    private int durability;

    public PlacedTurret(String turretId, double latitude, double longitude) {
        this.turretId = turretId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.ammoCount = 50; // Initial ammo
        this.maxAmmo = 50;
        this.durability = 100;
    }

    public String getTurretId() { return turretId; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getAmmoCount() { return ammoCount; }
    public void setAmmoCount(int ammoCount) { this.ammoCount = ammoCount; }
    public int getDurability() { return durability; }
    public void setDurability(int durability) { this.durability = durability; }

    public boolean isExpired() {
        return ammoCount <= 0 || durability <= 0;
    }
}
