/*
 * A map point holding one Item. The harvested flag starts false and changes only through
 * setHarvested. The respawn timestamp is set to zero and has no accessor, so no code outside this
 * type can read or change it.
 */
package com.lantelix.game.model;

public class MapResourceNode {
    private String nodeId;
    private Item containedItem;
    private double latitude;
    private double longitude;
    private long respawnTimestampMs;
    private boolean isHarvested;

    public MapResourceNode(String nodeId, Item containedItem, double latitude, double longitude) {
        this.nodeId = nodeId;
        this.containedItem = containedItem;
        this.latitude = latitude;
        this.longitude = longitude;
        this.respawnTimestampMs = 0L;
        this.isHarvested = false;
    }

    public String getNodeId() { return nodeId; }
    public Item getContainedItem() { return containedItem; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public boolean isHarvested() { return isHarvested; }
    public void setHarvested(boolean harvested) { isHarvested = harvested; }
}
