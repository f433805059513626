/*
 * Pins down PlayerProfile's backpack arithmetic: stacking by id, deductions that span and remove
 * stacks, the interaction radius from equipped gear, and HP clamping. Each test builds its own
 * profile directly, with no session or Android runtime involved.
 */
package com.lantelix.game.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The backpack rules that every screen rests on. */
public class PlayerProfileTest {

    /**
     * A raw resource whose id doubles as its name, so only the id and the quantity vary.
     */
    private static Item item(String id, int qty) {
        return new Item(id, id, "", ItemCategory.RAW_RESOURCE, "Common", 0, 0, 0, qty);
    }

    private static Item gear(String id, int radiusModifier) {
        // Uses the ten-argument constructor with radiusModifier in the eighth slot. The radius
        // test shows that value changing the reach.
        return new Item(id, id, "", ItemCategory.WEAPON, "Rare", 5, 5, radiusModifier, 0, 1);
    }

    @Test
    public void itemsStackById() {
        PlayerProfile profile = new PlayerProfile();
        profile.addItemToInventory(item("res_wood", 5));
        // The second res_wood add merges into the first entry (5+3=8), so two entries remain, not
        // three.
        profile.addItemToInventory(item("res_wood", 3));
        profile.addItemToInventory(item("res_iron", 2));

        assertEquals(2, profile.getInventory().size());
        assertEquals(8, profile.getInventoryItemQuantity("res_wood"));
    }

    @Test
    public void deductingRemovesEmptiedStacksAndSpansStacks() {
        PlayerProfile profile = new PlayerProfile();
        // Adding to the list directly skips stacking and leaves two separate 30-unit ammo stacks.
        profile.getInventory().add(item("res_ammo", 30));
        profile.getInventory().add(item("res_ammo", 30));
        profile.addItemToInventory(item("res_wood", 5));

        // The check sums across stacks: 60 held, so 50 passes and 61 fails.
        assertTrue(profile.hasRequiredItem("res_ammo", 50));
        assertFalse(profile.hasRequiredItem("res_ammo", 61));

        // The 50 is drawn from both stacks, leaving 10 in total.
        profile.deductInventoryItem("res_ammo", 50);
        assertEquals(10, profile.getInventoryItemQuantity("res_ammo"));
        // Using up a whole stack removes its entry, so only the ammo entry is left.
        profile.deductInventoryItem("res_wood", 5);
        assertEquals(1, profile.getInventory().size());
        assertFalse(profile.hasRequiredItem("res_wood", 1));
    }

    @Test
    public void equippedItemsWidenTheInteractionRadius() {
        PlayerProfile profile = new PlayerProfile();
        assertEquals(40.0, profile.getInteractionRadiusMeters(), 0.0);
        assertNull(profile.getEquippedWeaponItem());

        Item bow = gear("weapon_bow", 15);
        profile.addItemToInventory(bow);
        profile.addItemToInventory(gear("armor_cloak", -5));
        profile.setEquippedWeaponId("weapon_bow");
        profile.setEquippedArmorId("armor_cloak");

        assertSame(bow, profile.getEquippedWeaponItem());
        // 40 + 15 − 5 = 50: the modifiers of both equipped items add, and the armor's is negative.
        assertEquals(50.0, profile.getInteractionRadiusMeters(), 0.0);

        // Once the weapon's quantity is used up, the equipped lookup finds nothing, even though
        // the test never cleared the equipped id.
        profile.deductInventoryItem("weapon_bow", 1);
        assertNull(profile.getEquippedWeaponItem());
    }

    @Test
    public void hpStaysWithinItsBounds() {
        PlayerProfile profile = new PlayerProfile();
        // Going past the maximum clamps to getMaxHp, and a negative value clamps to 0.
        profile.setCurrentHp(profile.getCurrentHp() + 90);
        assertEquals(profile.getMaxHp(), profile.getCurrentHp());
        profile.setCurrentHp(-20);
        assertEquals(0, profile.getCurrentHp());
    }
}
