/*
 * A map power-up with a type, a position and a collected flag. Its spawn time is read from the
 * system clock in the constructor and never changes. The nested Type enum holds each buff's fixed
 * data: display name, icon, description text, duration in seconds and a colour hex string.
 */
package com.lantelix.game.model;

public class Powerup {
    private String powerupId;
    private Type type;
    private double latitude;
    private double longitude;
    private boolean isCollected;
    private long spawnTimeMs;

    public Powerup(String powerupId, Type type, double latitude, double longitude) {
        this.powerupId = powerupId;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isCollected = false;
        this.spawnTimeMs = System.currentTimeMillis();
    }

    public String getPowerupId() { return powerupId; }
    public Type getType() { return type; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public boolean isCollected() { return isCollected; }
    /**
     * setCollected is the only mutator, so a power-up's type, position and spawn time are fixed
     * once it is built.
     */
    public void setCollected(boolean collected) { isCollected = collected; }
    public long getSpawnTimeMs() { return spawnTimeMs; }

    /**
     * The effect descriptions are display text only; nothing in this type applies the bonuses they
     * name. Durations are in seconds while getSpawnTimeMs is in milliseconds, so comparing them
     * needs a factor of 1000; for example, FURY_STRIKE's 45 s is 45000 ms.
     */
    public enum Type {
        // Timed buffs
        SPEED_SURGE("Speed Surge", "\u26a1", "+50% Movement Speed", 30, "#38BDF8"),
        FURY_STRIKE("Fury Strike", "\u2694\ufe0f", "+50% Attack Damage", 45, "#EF4444"),
        TITAN_SHIELD("Titan Shield", "\ud83d\udee1\ufe0f", "+50% Defense & Armor", 45, "#EAB308"),
        GOLD_MAGNET("Gold Magnet", "\ud83e\uddf2", "2x Loot & Auto-Pull", 60, "#F59E0B"),
        REGENERATION("Regeneration", "\ud83d\udc96", "Heal +10 HP/sec", 30, "#10B981");

        private final String displayName;
        private final String icon;
        private final String description;
        private final int durationSeconds;
        private final String colorHex;

        Type(String displayName, String icon, String description, int durationSeconds, String colorHex) {
            this.displayName = displayName;
            this.icon = icon;
            this.description = description;
            this.durationSeconds = durationSeconds;
            this.colorHex = colorHex;
        }

        public String getDisplayName() { return displayName; }
        public String getIcon() { return icon; }
        public String getDescription() { return description; }
        public int getDurationSeconds() { return durationSeconds; }
        public String getColorHex() { return colorHex; }
    }
}
