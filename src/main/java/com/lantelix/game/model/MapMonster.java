/*
 * A plain mutable record of one monster: position, aggro radius, attack and hit points, and an
 * aggro flag that starts false. Nothing here moves it, damages it or checks ranges; callers do
 * that through the setters.
 */
package com.lantelix.game.model;

/**
 * A monster on the map. It starts at full HP; getHp and getCurrentHp read the same value.
 */
public class MapMonster {
    private String id;
    private String name;
    private String type; // "orc", "wolf", "golem"
    private double latitude;
    private double longitude;
    private float aggroRangeMeters;
    private int hp;
    private int maxHp;
    private int attack;
    /**
     * Starts false in the constructor, and only setAggroed changes it.
     */
    private boolean isAggroed;

    public MapMonster(String id, String name, String type, double latitude, double longitude, float aggroRangeMeters, int maxHp, int attack) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.aggroRangeMeters = aggroRangeMeters;
        // hp starts equal to maxHp. setHp later stores whatever it is given, so keeping hp within
        // 0..maxHp is up to callers.
        this.hp = maxHp;
        this.maxHp = maxHp;
        this.attack = attack;
        this.isAggroed = false;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getAggroRangeMeters() { return aggroRangeMeters; }
    public int getHp() { return hp; }
    public int getCurrentHp() { return hp; }
    public void setHp(int hp) { this.hp = hp; }
    public int getMaxHp() { return maxHp; }
    public int getAttack() { return attack; }
    public boolean isAggroed() { return isAggroed; }
    public void setAggroed(boolean aggroed) { isAggroed = aggroed; }
}
