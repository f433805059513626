/*
 * Mutable saved state of one player: identity, class, level and XP, clamped HP, last position,
 * equipped item ids, and live lists of items, recipes, companions and placed buildings. Equipment
 * is stored as ids and looked up in the backpack, so an equipped item counts only while a stack
 * with its id is held. Backpack stacks are matched by id: adding merges into the first matching
 * stack, while counting and deducting walk every stack with that id.
 */
package com.lantelix.game.model;

import com.lantelix.game.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The player's whole saved state. Gson stores it by field name, locally and in the cloud, and runs
 * the no-arg constructor first, so the defaults below hold for fields missing from the JSON.
 */
public class PlayerProfile implements Serializable {
    private String userId;
    private String displayName = "Adventurer";
    private String email;
    private String avatarId = "knight";
    private int level = 1;
    private int experiencePoints = 0;
    private int currentHp = 100;
    private double currentLatitude;
    private double currentLongitude;
    private long lastLocationTimestampMs;
    /**
     * An empty string means nothing is equipped. findInventoryItem returns null for it, so the
     * item getters and the radius skip that slot.
     */
    private String equippedWeaponId = "";
    private String equippedArmorId = "";
    private List<Item> inventory = new ArrayList<>();
    private List<String> unlockedRecipeIds = new ArrayList<>();
    private List<NpcState> recruitedNpcs = new ArrayList<>();
    private List<PlacedTurret> placedTurrets = new ArrayList<>();
    private List<PlacedHarvester> placedHarvesters = new ArrayList<>();
    private List<PlacedMarket> placedMarkets = new ArrayList<>();
    private PlacedHome placedHome; // null = no home established

    public PlayerProfile() {
    }

    /**
     * Only these four fields are set; level, HP and the lists keep their defaults. A null name or
     * avatar passed here replaces the default.
     */
    public PlayerProfile(String userId, String displayName, String email, String avatarId) {
        this.userId = userId;
        this.displayName = displayName;
        this.email = email;
        this.avatarId = avatarId;
    }

    public String getUserId() { return userId; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public String getAvatarId() { return avatarId; }
    public void setAvatarId(String avatarId) { this.avatarId = avatarId; }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }

    public int getExperiencePoints() { return experiencePoints; }
    public void setExperiencePoints(int experiencePoints) { this.experiencePoints = experiencePoints; }

    /**
     * HP is clamped to 0..getMaxHp(), so callers may add a potion's full amount.
     */
    public int getCurrentHp() { return currentHp; }
    /**
     * Example: at 90 HP a 30-point potion gives min(100, 120) = 100, and a 150-point hit from 40
     * HP gives max(0, -110) = 0.
     */
    public void setCurrentHp(int currentHp) { this.currentHp = Math.max(0, Math.min(getMaxHp(), currentHp)); }

    /**
     * A fixed 100 at every level, so the clamp above never lets HP pass 100.
     */
    public int getMaxHp() { return 100; }

    /** Every level needs level × 100 XP, e.g. level 3 levels up at 300 XP. */
    public int getXpNeededForNextLevel() { return level * 100; }

    public double getCurrentLatitude() { return currentLatitude; }
    public void setCurrentLatitude(double currentLatitude) { this.currentLatitude = currentLatitude; }

    public double getCurrentLongitude() { return currentLongitude; }
    public void setCurrentLongitude(double currentLongitude) { this.currentLongitude = currentLongitude; }

    public void setLastLocationTimestampMs(long lastLocationTimestampMs) { this.lastLocationTimestampMs = lastLocationTimestampMs; }

    public String getEquippedWeaponId() { return equippedWeaponId; }
    public void setEquippedWeaponId(String equippedWeaponId) { this.equippedWeaponId = equippedWeaponId; }

    public String getEquippedArmorId() { return equippedArmorId; }
    public void setEquippedArmorId(String equippedArmorId) { this.equippedArmorId = equippedArmorId; }

    /**
     * Both return the first backpack stack whose id matches the stored id, or null when none does.
     */
    public Item getEquippedWeaponItem() { return findInventoryItem(equippedWeaponId); }
    public Item getEquippedArmorItem() { return findInventoryItem(equippedArmorId); }

    /**
     * The gather radius plus the radius modifiers of the equipped weapon and armour.
     */
    public double getInteractionRadiusMeters() {
        Item weapon = getEquippedWeaponItem();
        Item armor = getEquippedArmorItem();
        double radius = Constants.GATHER_RADIUS_METERS;
        // A missing item adds nothing. For example, modifiers of 5 and 2 widen the base radius by
        // 7 meters.
        if (weapon != null) radius += weapon.getRadiusModifier();
        if (armor != null) radius += armor.getRadiusModifier();
        return radius;
    }

    // Live lists: callers add to and remove from them in place.
    public List<Item> getInventory() { return inventory; }
    public List<String> getUnlockedRecipeIds() { return unlockedRecipeIds; }
    public List<NpcState> getRecruitedNpcs() { return recruitedNpcs; }
    public List<PlacedTurret> getPlacedTurrets() { return placedTurrets; }
    public List<PlacedHarvester> getPlacedHarvesters() { return placedHarvesters; }

    public List<PlacedMarket> getPlacedMarkets() { return placedMarkets; }
    /**
     * Replaces the list reference, so a list obtained earlier from getPlacedMarkets no longer
     * belongs to the profile.
     */
    public void setPlacedMarkets(List<PlacedMarket> placedMarkets) { this.placedMarkets = placedMarkets; }

    public PlacedHome getPlacedHome() { return placedHome; }
    public void setPlacedHome(PlacedHome placedHome) { this.placedHome = placedHome; }

    /**
     * Adds to the stack with the same id, or keeps the given item as a new stack.
     */
    public void addItemToInventory(Item item) {
        if (item == null) return;
        // Only the first stack with the id grows, e.g. 3 wood plus 2 wood makes that stack 5, and
        // the passed object is then not stored. An item with a new id is kept as the same object
        // in the list.
        Item stack = findInventoryItem(item.getId());
        if (stack != null) {
            stack.setQuantity(stack.getQuantity() + item.getQuantity());
        } else {
            inventory.add(item);
        }
    }

    /**
     * Takes qty units from the stacks with this id, first stack first; emptied stacks leave the
     * backpack.
     */
    public void deductInventoryItem(String id, int qty) {
        int left = qty;
        // Stops once qty units are taken. If fewer are held, every matching stack is emptied and
        // removed, and the shortfall is dropped without error; a qty of 0 or less changes nothing.
        for (int i = 0; i < inventory.size() && left > 0; i++) {
            Item stack = inventory.get(i);
            if (!stack.getId().equals(id)) continue;
            int taken = Math.min(left, stack.getQuantity());
            stack.setQuantity(stack.getQuantity() - taken);
            left -= taken;
            if (stack.getQuantity() <= 0) {
                // i-- undoes the shift caused by remove, so the stack that moves into index i is
                // still checked. Example: stacks [wood 2, ore 1, wood 4] less 3 wood leave [ore 1,
                // wood 3].
                inventory.remove(i--);
            }
        }
    }

    /**
     * Sums every stack, so 2 and 4 held in separate stacks satisfy a need of 5.
     */
    public boolean hasRequiredItem(String id, int qty) {
        return getInventoryItemQuantity(id) >= qty;
    }

    /** The units held with this id, over every stack. */
    public int getInventoryItemQuantity(String id) {
        int total = 0;
        for (Item stack : inventory) {
            if (stack.getId().equals(id)) total += stack.getQuantity();
        }
        return total;
    }

    private Item findInventoryItem(String id) {
        if (id == null || id.isEmpty()) return null;
        for (Item stack : inventory) {
            if (id.equals(stack.getId())) return stack;
        }
        return null;
    }
}
