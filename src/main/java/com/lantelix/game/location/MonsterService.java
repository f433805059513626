package com.lantelix.game.location;

import com.lantelix.game.model.MapMonster;
import com.lantelix.game.ui.MainActivity;
import com.lantelix.game.utils.GeoMath;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most three monsters in fixed slots. slotCooldowns[i] holds the wall-clock ms when slot
 * i became empty, and 0 means no timer is running. An empty slot refills once 20 s have passed
 * since that stamp.
 */
public class MonsterService {

    /**
     * The first update fills all three slots at once instead of waiting out cooldowns.
     * clearAllMonsters does not reset this flag.
     */
    private boolean isInitialized = false;
    private MapMonster[] slots = new MapMonster[3];
    private long[] slotCooldowns = new long[3];

    public MonsterService() {
    }

    /**
     * Bearing 0 and map mode, so spawns use a random offset and calm monsters wander.
     */
    public List<MapMonster> updateMonsters(double playerLat, double playerLon) {
        return updateMonsters(playerLat, playerLon, 0f, false);
    }

    /**
     * One tick runs in this order: initial fill, culling, respawn, then chase or wander. It
     * returns only living monsters, and movement is written into those same objects.
     */
    public List<MapMonster> updateMonsters(double playerLat, double playerLon, float bearing, boolean isFirstPersonMode) {
        long now = System.currentTimeMillis();

        // 1. Opening setup: Spawn one monster in each slot slightly offset from starting coordinate
        if (!isInitialized) {
            isInitialized = true;
            spawnMonsterInSlot(0, playerLat, playerLon, bearing, isFirstPersonMode);
            spawnMonsterInSlot(1, playerLat, playerLon, bearing, isFirstPersonMode);
            spawnMonsterInSlot(2, playerLat, playerLon, bearing, isFirstPersonMode);
        }

        // Cull distance: tighter in first-person mode
        double maxDist = isFirstPersonMode ? 160.0 : 250.0;

        // 2. Clear dead or runaway monsters and register their slot as empty with a spawn timer
        for (int i = 0; i < 3; i++) {
            if (slots[i] != null) {
                double dist = GeoMath.calculateDistanceMeters(
                        slots[i].getLatitude(), slots[i].getLongitude(),
                        playerLat, playerLon
                );
                // maxDist follows the current mode, so switching to first-person can cull a
                // monster at 200 m that map mode kept.
                if (slots[i].getCurrentHp() <= 0 || dist > maxDist) {
                    slots[i] = null;
                    // A culled slot gets its stamp now, so step 3 sees an elapsed time of 0 on
                    // this tick and cannot refill it at once.
                    slotCooldowns[i] = now; // start boot timer
                }
            }
        }

        // 3. Respawn monsters in empty slots once their 20s cooldown has elapsed
        for (int i = 0; i < 3; i++) {
            if (slots[i] == null) {
                // An empty slot with no running timer starts one here, so it still waits the full
                // 20 s.
                if (slotCooldowns[i] == 0) {
                    slotCooldowns[i] = now;
                } else if (now - slotCooldowns[i] >= 20000) {
                    spawnMonsterInSlot(i, playerLat, playerLon, bearing, isFirstPersonMode);
                    // Back to 0 because the slot is filled again; step 2 stamps it when this
                    // monster dies or is culled.
                    slotCooldowns[i] = 0; 
                }
            }
        }

        // 4. Aggro: chase the player when in range, otherwise wander
        List<MapMonster> active = getActiveMonsters();
        for (MapMonster monster : active) {
            double distanceToPlayer = GeoMath.calculateDistanceMeters(
                    monster.getLatitude(), monster.getLongitude(),
                    playerLat, playerLon
            );

            // Clamp aggro range to the visible area in first-person mode
            float effectiveAggro = isFirstPersonMode ? Math.min(22.0f, monster.getAggroRangeMeters()) : monster.getAggroRangeMeters();

            // Invincible mode blocks aggro entirely, so in map mode even monsters in range just
            // wander. The aggro flag is recomputed every tick.
            if (distanceToPlayer <= effectiveAggro && !MainActivity.isInvincibleMode) {
                // Aggroed: walk towards the player
                monster.setAggroed(true);
                // A fixed step per call, so chase speed depends on how often updateMonsters runs.
                moveMonsterTowardsTarget(monster, playerLat, playerLon);
            } else {
                // Calm down or passive, wander slightly
                monster.setAggroed(false);
                
                // Wander only outside first-person mode
                if (!isFirstPersonMode) {
                    wanderMonster(monster);
                }
            }
        }

        return active;
    }

    /**
     * The id is built from ms, slot index and a random 0–99. The slot index keeps the three ids
     * spawned in the same millisecond distinct. The one roll picks both the side and the type, so
     * in first-person golems (roll ≥ 0.70) always spawn at +15°.
     */
    private void spawnMonsterInSlot(int slotIndex, double playerLat, double playerLon, float bearing, boolean isFirstPersonMode) {
        long now = System.currentTimeMillis();
        String monId = "mon_" + now + "_" + slotIndex + "_" + ((int)(Math.random() * 100));
        double roll = Math.random();
        double[] loc;

        if (isFirstPersonMode) {
            // Spawn in front of the player
            // Alternate bearing offset (-15 or +15 degrees from heading) to spawn on the right or left
            float angleOffset = (roll < 0.5) ? -15.0f : 15.0f;
            float angle = bearing + angleOffset;
            
            // Distance: 30m plus 22m per slot index plus up to 15m random
            double dist = 30.0 + (slotIndex * 22.0) + (Math.random() * 15.0);
            loc = getOffsetCoordinate(playerLat, playerLon, dist, angle);
        } else {
            // Spawn at a random offset around the player, farther for higher slots
            loc = GeoMath.getRandomOffsetLocation(playerLat, playerLon, 60 + slotIndex * 30);
        }

        // Types split 35% orc, 35% wolf and 30% golem.
        if (roll < 0.35) {
            slots[slotIndex] = new MapMonster(monId, "Orc Raider", "orc", loc[0], loc[1], 22.0f, 200, 15);
        } else if (roll < 0.70) {
            slots[slotIndex] = new MapMonster(monId, "Shadow Wolf", "wolf", loc[0], loc[1], 26.0f, 120, 10);
        } else {
            slots[slotIndex] = new MapMonster(monId, "Stone Golem", "golem", loc[0], loc[1], 18.0f, 350, 25);
        }
    }

    // Destination point on a sphere from a distance in meters and a bearing
    private double[] getOffsetCoordinate(double lat, double lon, double distMeters, float bearingDeg) {
        double earthRadius = 6378137.0;
        double radLat = Math.toRadians(lat);
        double radLon = Math.toRadians(lon);
        double radBearing = Math.toRadians(bearingDeg);
        double angularDist = distMeters / earthRadius;

        double newLat = Math.asin(Math.sin(radLat) * Math.cos(angularDist) +
                Math.cos(radLat) * Math.sin(angularDist) * Math.cos(radBearing));
        double newLon = radLon + Math.atan2(Math.sin(radBearing) * Math.sin(angularDist) * Math.cos(radLat),
                Math.cos(angularDist) - Math.sin(radLat) * Math.sin(newLat));

        return new double[]{Math.toDegrees(newLat), Math.toDegrees(newLon)};
    }

    private void moveMonsterTowardsTarget(MapMonster monster, double targetLat, double targetLon) {
        // Fixed chase step per update, in degrees
        double speedFactor = 0.00004;
        double dLat = targetLat - monster.getLatitude();
        double dLon = targetLon - monster.getLongitude();
        double length = Math.sqrt(dLat * dLat + dLon * dLon);

        // A zero length means the monster sits exactly on the target; skipping avoids a 0/0 NaN
        // position.
        if (length > 0) {
            monster.setLatitude(monster.getLatitude() + (dLat / length) * speedFactor);
            monster.setLongitude(monster.getLongitude() + (dLon / length) * speedFactor);
        }
    }

    private void wanderMonster(MapMonster monster) {
        // About 2.2 m in a random direction per tick with no pull back. Only the cull at maxDist
        // bounds the drift.
        double wanderStep = 0.00002;
        double randomAngle = Math.random() * 2 * Math.PI;
        monster.setLatitude(monster.getLatitude() + Math.cos(randomAngle) * wanderStep);
        monster.setLongitude(monster.getLongitude() + Math.sin(randomAngle) * wanderStep);
    }

    /**
     * The queue radius is separate from aggro range. The result follows slot order 0–2 and is a
     * new list each call.
     */
    public List<MapMonster> getNearbyHostileMonstersForBattleQueue(double playerLat, double playerLon, double queueRadiusMeters) {
        List<MapMonster> queued = new ArrayList<>();
        for (MapMonster m : getActiveMonsters()) {
            if (m.getCurrentHp() > 0) {
                double d = GeoMath.calculateDistanceMeters(playerLat, playerLon, m.getLatitude(), m.getLongitude());
                if (d <= queueRadiusMeters) {
                    queued.add(m);
                }
            }
        }
        return queued;
    }

    /**
     * A new list each call, in slot order. Slots holding a monster at 0 HP are left out until step
     * 2 clears them.
     */
    public List<MapMonster> getActiveMonsters() {
        List<MapMonster> active = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (slots[i] != null && slots[i].getCurrentHp() > 0) {
                active.add(slots[i]);
            }
        }
        return active;
    }

    /**
     * An out-of-range index gives null, the same as an empty slot. The returned monster may have 0
     * HP.
     */
    public MapMonster getMonsterInSlot(int slotIndex) {
        if (slotIndex >= 0 && slotIndex < 3) {
            return slots[slotIndex];
        }
        return null;
    }

    /**
     * Out-of-range gives 0, indistinguishable from "no timer running".
     */
    public long getSlotCooldown(int slotIndex) {
        if (slotIndex >= 0 && slotIndex < 3) {
            return slotCooldowns[slotIndex];
        }
        return 0;
    }

    /**
     * Clears every slot whose id matches; an unknown id changes nothing. The slot refills no
     * sooner than 20 s later.
     */
    public void removeMonster(String monsterId) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            if (slots[i] != null && slots[i].getId().equals(monsterId)) {
                slots[i] = null;
                slotCooldowns[i] = now; // Start respawn cooldown!
            }
        }
    }

    /**
     * All slots wait 20 s. isInitialized stays true, so the next update does not refill them
     * instantly.
     */
    public void clearAllMonsters() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            slots[i] = null;
            slotCooldowns[i] = now; // Enter forced respawn boot cooldown phase!
        }
    }
}
