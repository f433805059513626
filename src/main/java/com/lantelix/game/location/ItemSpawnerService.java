package com.lantelix.game.location;

import com.lantelix.game.R;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.MapResourceNode;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.model.Powerup;
import com.lantelix.game.utils.Constants;
import com.lantelix.game.utils.GeoMath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The update method and the getters return these same list instances, so callers see later
 * removals and additions.
 */
public class ItemSpawnerService {
    private List<MapResourceNode> activeMapNodes;
    private List<Powerup> activePowerups;
    
    private long nodeCounter = 1;
    private long powerupCounter = 1;
    private long lastPowerupSpawnTime = 0;

    public ItemSpawnerService() {
        activeMapNodes = new ArrayList<>();
        activePowerups = new ArrayList<>();
    }

    // Convenience overload for when we aren't doing bearing-aware spawning
    public List<MapResourceNode> updateAndSpawnMapNodes(double playerLat, double playerLon) {
        return updateAndSpawnMapNodes(playerLat, playerLon, 0.0f, false);
    }

    /**
     * Cleans up distant nodes and spawns fresh ones based on proximity.
     */
    public List<MapResourceNode> updateAndSpawnMapNodes(double playerLat, double playerLon, float playerBearing, boolean isFirstPerson) {
        // 1. Remove nodes that are too far (e.g., > 800 meters) or already harvested
        Iterator<MapResourceNode> iter = activeMapNodes.iterator();
        while (iter.hasNext()) {
            MapResourceNode node = iter.next();
            double dist = GeoMath.calculateDistanceMeters(playerLat, playerLon, node.getLatitude(), node.getLongitude());
            // In first person, strip nodes further away to avoid clutter
            double cullDist = isFirstPerson ? 160.0 : 800.0;
            if (node.isHarvested() || dist > cullDist) {
                iter.remove();
            }
        }

        // 2. Keep spawning items till we hit maximum allowed node capacity (12 active nodes)
        int maxNodes = Constants.MAX_MAP_RESOURCES;
        // Refills to exactly 12 on every call, so harvested or culled nodes are replaced on the
        // next update.
        while (activeMapNodes.size() < maxNodes) {
            MapResourceNode newNode;
            if (isFirstPerson) {
                // Spawn directly in our front view / road corridor!
                newNode = createStreetForwardResourceNode(playerLat, playerLon, playerBearing);
            } else {
                newNode = createRandomResourceNode(playerLat, playerLon);
            }
            activeMapNodes.add(newNode);
        }

        // 3. Power-up spawning logic (at most every 25 seconds, keep up to 2 power-ups nearby)
        updateAndSpawnPowerups(playerLat, playerLon, playerBearing, isFirstPerson);

        return activeMapNodes;
    }

    /**
     * Removes stale power-ups and spawns new ones.
     */
    private void updateAndSpawnPowerups(double playerLat, double playerLon, float playerBearing, boolean isFirstPerson) {
        long now = System.currentTimeMillis();

        // Clean up far or old power-ups
        Iterator<Powerup> pIter = activePowerups.iterator();
        while (pIter.hasNext()) {
            Powerup p = pIter.next();
            double dist = GeoMath.calculateDistanceMeters(playerLat, playerLon, p.getLatitude(), p.getLongitude());
            // Power-ups disappear if > 150m away or they were collected, or older than 90 seconds
            if (p.isCollected() || dist > Constants.SPAWN_RADIUS_METERS || (now - p.getSpawnTimeMs() > 90000)) {
                pIter.remove();
            }
        }

        // Spawn new power-ups
        if (activePowerups.size() < 2 && (now - lastPowerupSpawnTime > 25000)) {
            lastPowerupSpawnTime = now;

            // Pick a random power-up type
            Powerup.Type[] types = Powerup.Type.values();
            // Math.random() is in [0,1), so the index is always below types.length.
            Powerup.Type type = types[(int) (Math.random() * types.length)];

            double[] coords;
            if (isFirstPerson) {
                // Spawn directly in front of the player at a moderate distance
                float frontAngle = playerBearing + (float) ((Math.random() - 0.5) * 35.0);
                double dist = 25.0 + Math.random() * 55.0;
                coords = getOffsetCoordinate(playerLat, playerLon, dist, frontAngle);
            } else {
                // Spawn within 75 meters in radius
                coords = GeoMath.getRandomOffsetLocation(playerLat, playerLon, 75.0);
            }

            String pId = "pup_" + (powerupCounter++);
            activePowerups.add(new Powerup(pId, type, coords[0], coords[1]));
        }
    }

    /**
     * Creates a gatherable resource node placed along our forward path / street view.
     */
    private MapResourceNode createStreetForwardResourceNode(double originLat, double originLon, float playerBearing) {
        // Find a point 15m to 85m ahead of us with ±22.5 degrees angle variance
        float randomAngle = playerBearing + (float) ((Math.random() - 0.5) * 45.0);
        double dist = 15.0 + Math.random() * 70.0;
        double[] coords = getOffsetCoordinate(originLat, originLon, dist, randomAngle);

        // Randomly select resource based on rarity probability
        Item item = rollRandomResource();
        // The street and map prefixes share nodeCounter, so the numbers stay unique across both
        // kinds and are never reused within an instance.
        String nodeId = "node_st_" + (nodeCounter++);

        return new MapResourceNode(nodeId, item, coords[0], coords[1]);
    }

    /**
     * Creates a gatherable resource node (Wood, Stone, Iron, etc.) around the player.
     */
    private MapResourceNode createRandomResourceNode(double originLat, double originLon) {
        // Spawn within 600 meters of the player
        double[] coords = GeoMath.getRandomOffsetLocation(originLat, originLon, 600.0);

        // Randomly select resource based on rarity probability
        Item item = rollRandomResource();
        String nodeId = "node_" + (nodeCounter++);

        return new MapResourceNode(nodeId, item, coords[0], coords[1]);
    }

    private Item rollRandomResource() {
        // The thresholds are cumulative, e.g. a roll of 0.70 falls in [0.65, 0.85) and gives Iron
        // Ore. The last argument is the node's stock, so wood lasts 10 gathers of 5.
        double roll = Math.random();
        if (roll < 0.35) {
            // Wood (35% common)
            return new Item("res_wood", "Oak Wood", "Sturdy timber for crafting handles & structures.", 
                    ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_resource_wood, 50);
        } else if (roll < 0.65) {
            // Stone (30% common)
            return new Item("res_stone", "Rough Stone", "Dense stone used in forging tools & blades.", 
                    ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_resource_stone, 50);
        } else if (roll < 0.85) {
            // Iron Ore (20% uncommon)
            return new Item("res_iron", "Iron Ore", "Heavy iron chunk essential for sharp weapons.", 
                    ItemCategory.RAW_RESOURCE, "Uncommon", 0, 0, R.drawable.ic_resource_iron, 30);
        } else if (roll < 0.95) {
            // Gold Ore (10% rare)
            return new Item("res_gold", "Gold Ore", "Lustrous precious metal imbued with magic.", 
                    ItemCategory.RAW_RESOURCE, "Rare", 0, 0, R.drawable.ic_resource_gold, 20);
        } else {
            // Mana Crystal (5% epic)
            return new Item("res_crystal", "Mana Crystal", "Glowing crystal resonating with arcane energy.", 
                    ItemCategory.RAW_RESOURCE, "Epic", 0, 0, R.drawable.ic_resource_crystal, 10);
        }
    }

    /**
     * Coordinate helper for spherical offset distances.
     */
    private double[] getOffsetCoordinate(double lat, double lon, double distMeters, float bearingDeg) {
        // d / R below is the angular distance in radians, e.g. 100 m gives about 1.57e-5.
        final double R = 6378137.0; // Earth's radius
        double latRad = Math.toRadians(lat);
        double lonRad = Math.toRadians(lon);
        double bearingRad = Math.toRadians(bearingDeg);

        double d = distMeters;

        double lat2Rad = Math.asin(Math.sin(latRad) * Math.cos(d / R) +
                Math.cos(latRad) * Math.sin(d / R) * Math.cos(bearingRad));
        double lon2Rad = lonRad + Math.atan2(Math.sin(bearingRad) * Math.sin(d / R) * Math.cos(latRad),
                Math.cos(d / R) - Math.sin(latRad) * Math.sin(lat2Rad));

        return new double[]{Math.toDegrees(lat2Rad), Math.toDegrees(lon2Rad)};
    }

    /**
     * If player level >= 10, automatically gather any un-harvested nodes within the gathering range.
     */
    public List<Item> checkAutoCollectForLevel10(PlayerProfile player, double playerLat, double playerLon, double gatherRadius) {
        List<Item> autoCollectedItems = new ArrayList<>();
        // Returns an empty list, never null, for a null player or a level below 10.
        if (player == null || player.getLevel() < 10) return autoCollectedItems;

        for (MapResourceNode node : activeMapNodes) {
            if (node.isHarvested()) continue;
            
            double dist = GeoMath.calculateDistanceMeters(playerLat, playerLon, node.getLatitude(), node.getLongitude());
            if (dist <= gatherRadius) {
                // Try auto gathering! harvest 5 units or whatever is left
                Item harvested = attemptGatherResource(node.getNodeId(), playerLat, playerLon, gatherRadius);
                if (harvested != null) {
                    autoCollectedItems.add(harvested);
                }
            }
        }
        return autoCollectedItems;
    }

    /**
     * Tries to gather resources from a node if player is within proximity boundary.
     */
    public Item attemptGatherResource(String nodeId, double playerLat, double playerLon, double gatherRadius) {
        for (MapResourceNode node : activeMapNodes) {
            // Ids match case-insensitively.
            if (node.getNodeId().equalsIgnoreCase(nodeId) && !node.isHarvested()) {
                double dist = GeoMath.calculateDistanceMeters(playerLat, playerLon, node.getLatitude(), node.getLongitude());
                if (dist <= gatherRadius) {
                    // Successfully gather resource (harvest 5 units or whatever is left)
                    int harvestAmount = Math.min(5, node.getContainedItem().getQuantity());
                    node.getContainedItem().setQuantity(node.getContainedItem().getQuantity() - harvestAmount);
                    
                    if (node.getContainedItem().getQuantity() <= 0) {
                        node.setHarvested(true);
                    }
                    
                    // Copy of item to collect
                    return new Item(
                            node.getContainedItem().getId(),
                            node.getContainedItem().getName(),
                            node.getContainedItem().getDescription(),
                            node.getContainedItem().getCategory(),
                            node.getContainedItem().getRarity(),
                            0, 0,
                            node.getContainedItem().getIconDrawableResId(),
                            harvestAmount
                    );
                }
            }
        }
        // Returns null for an unknown id, an already harvested node, or one out of range.
        return null; // Failed to gather or out of range
    }

    /**
     * Tries to collect an active Powerup if player is nearby.
     */
    public Powerup attemptCollectPowerup(String powerupId, double playerLat, double playerLon, double radius) {
        for (Powerup p : activePowerups) {
            if (p.getPowerupId().equalsIgnoreCase(powerupId) && !p.isCollected()) {
                double dist = GeoMath.calculateDistanceMeters(playerLat, playerLon, p.getLatitude(), p.getLongitude());
                if (dist <= radius) {
                    // The power-up is marked collected but not removed. Removal happens at the
                    // next cleanup in updateAndSpawnPowerups.
                    p.setCollected(true);
                    return p;
                }
            }
        }
        return null;
    }

    public List<MapResourceNode> getActiveMapNodes() { return activeMapNodes; }
    public List<Powerup> getActivePowerups() { return activePowerups; }
}
