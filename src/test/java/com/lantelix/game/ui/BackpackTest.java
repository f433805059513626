/*
 * Exercises the backpack screen reached from the map: the item list and its category tabs, item
 * actions that use items up or place structures, equipping by class, and the ammo a turret needs.
 * Each test launches to the map, adds items straight to the session's active profile, drives the
 * UI by view id or visible text through AppDriver, and reads rows back from the RecyclerView. The
 * tall-screen qualifier makes every row a laid-out child, because rows reads only children that
 * exist.
 */
package com.lantelix.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.game.AppDriver;
import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.PlayerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The backpack screen, opened from the map's Backpack button (on a tall phone, so every row is laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BackpackTest {

    private static PlayerProfile player() {
        // The live session profile, so changes made through the screens show here without
        // refetching.
        return UserSession.getInstance().getActiveProfile();
    }

    private static Item item(String id, String name, ItemCategory category, int atk, int def, int qty) {
        // All these items share a description, Rare rarity and an icon. The shown description
        // gains " (Rare)" from the rarity.
        return new Item(id, name, "Found on the road.", category, "Rare", atk, def, R.drawable.ic_resource_iron, qty);
    }

    /** Each shown row as "name | quantity | description | stats". */
    private static List<String> rows(AppDriver app) {
        RecyclerView list = app.current().findViewById(R.id.recyclerInventory);
        List<String> rows = new ArrayList<>();
        // A hidden list counts as no rows, which the empty-tab check relies on.
        if (!list.isShown()) return rows;
        // Reads only child views, so a row scrolled out of view would be missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.txtItemName) + " | " + text(row, R.id.txtItemQuantity) + " | "
                    + text(row, R.id.txtItemDescription) + " | " + text(row, R.id.txtItemStats));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> mapMarkers(AppDriver app) {
        MapView map = app.current(MainActivity.class).findViewById(R.id.mapView);
        List<String> titles = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            // Only Marker overlays count; their titles name the structures placed on the map.
            if (overlay instanceof Marker) titles.add(((Marker) overlay).getTitle());
        }
        return titles;
    }

    @Test
    public void backpackListsFiltersAndGoesBackToTheMap() {
        AppDriver app = AppDriver.launchToMap("Aria");
        player().addItemToInventory(item("res_iron", "Iron Ore", ItemCategory.RAW_RESOURCE, 0, 0, 7));
        player().addItemToInventory(item("weapon_iron_sword", "Iron Broadsword", ItemCategory.WEAPON, 28, 5, 1));
        player().addItemToInventory(item("armor_leather", "Leather Vest", ItemCategory.ARMOR, 0, 12, 1));

        app.click("btnOpenInventory").current(InventoryActivity.class);
        List<String> all = rows(app);
        // Raw resources show "—" for stats, a weapon shows its attack and an armor piece its
        // defence.
        assertTrue(all.toString(), all.contains("Iron Ore | 7 | Found on the road. (Rare) | —"));
        assertTrue(all.contains("Iron Broadsword | 1 | Found on the road. (Rare) | +28 ATK"));
        assertTrue(all.contains("Leather Vest | 1 | Found on the road. (Rare) | +12 DEF"));

        app.click("tabGear");
        // The Gear tab shows the weapon and then the armor, in the order they were added.
        assertEquals(List.of("Iron Broadsword | 1 | Found on the road. (Rare) | +28 ATK",
                "Leather Vest | 1 | Found on the road. (Rare) | +12 DEF"), rows(app));
        int muted = ContextCompat.getColor(app.current(), R.color.text_muted);
        // The selected tab's text uses bg_dark, while the unselected ones use text_muted.
        assertEquals(ContextCompat.getColor(app.current(), R.color.bg_dark), ((TextView) app.find("tabGear")).getCurrentTextColor());
        assertEquals(muted, ((TextView) app.find("tabAll")).getCurrentTextColor());

        app.click("tabResources");
        assertTrue(rows(app).contains("Iron Ore | 7 | Found on the road. (Rare) | —"));
        assertFalse(rows(app).toString().contains("Iron Broadsword"));

        app.click("tabArtifacts");
        // None of the items is an artifact, so the list is hidden and the empty message shows
        // instead.
        assertTrue(rows(app).isEmpty());
        assertEquals(View.VISIBLE, app.find("txtEmptyInventory").getVisibility());

        // Both the return button and the back button must lead to MainActivity, which current(...)
        // checks.
        app.click("btnInventoryReturnToMap").current(MainActivity.class);
        app.click("btnOpenInventory").click("btnBackFromInventory").current(MainActivity.class);
    }

    @Test
    public void itemActionsUseUpItemsAndPlaceStructuresOnTheMap() {
        AppDriver app = AppDriver.launchToMap("Aria");
        player().setCurrentHp(40);
        player().addItemToInventory(new Item("potion_health", "Health Potion", "Drink to restore +50 HP.",
                ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_ai_artifact, 1));
        player().addItemToInventory(new Item("recipe_turret", "Recipe: Turret", "Blueprint to craft a Turret Sentry.",
                ItemCategory.RAW_RESOURCE, "Rare", 0, 0, 0, R.drawable.ic_ai_artifact, 1));
        player().addItemToInventory(new Item("tool_home", "Cozy Home Vault", "Safe house base vault.",
                ItemCategory.TOOL, "Epic", 0, 0, R.drawable.ic_avatar_knight, 2));
        player().addItemToInventory(item("res_stone", "Granite", ItemCategory.RAW_RESOURCE, 0, 0, 3));
        app.click("btnOpenInventory");

        app.click("Health Potion");
        assertTrue(((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith("Drink to restore +50 HP.\n\nCategory: RAW_RESOURCE\nQuantity: 1"));
        app.click("Consume Potion");
        // HP 40 plus the potion's 50 gives 90, and drinking the only potion removes it.
        assertEquals(90, player().getCurrentHp());
        assertEquals(0, player().getInventoryItemQuantity("potion_health"));

        app.click("Recipe: Turret").click("Learn Recipe");
        // Learning one recipe item unlocks both rec_turret and rec_ammo and uses the item up.
        assertTrue(player().getUnlockedRecipeIds().containsAll(List.of("rec_turret", "rec_ammo")));
        assertEquals(0, player().getInventoryItemQuantity("recipe_turret"));

        app.click("Granite").click("Discard");
        // The first Discard only asks for confirmation, so the quantity stays at 3 until Discard
        // Permanent.
        assertEquals(3, player().getInventoryItemQuantity("res_stone"));
        app.click("Discard Permanent");
        assertEquals(0, player().getInventoryItemQuantity("res_stone"));

        // Establishing a home returns to the map, where a marker with this title appears.
        app.click("Cozy Home Vault").click("Establish Cozy Home Base").current(MainActivity.class);
        assertTrue(mapMarkers(app).contains("Cozy Home Base (Safe House)"));

        app.click("btnOpenInventory").click("Cozy Home Vault").click("Establish Cozy Home Base");
        // A second home is refused while one stands, so one of the two vaults is left.
        assertEquals("You already have an established Home Base! Demolish it first.", app.latestToast());
        assertEquals(1, player().getInventoryItemQuantity("tool_home"));
    }

    @Test
    public void equippingFollowsTheClassAndUnequipEmptiesTheSlot() {
        AppDriver app = AppDriver.launchToMap("Aria");
        player().addItemToInventory(item("weapon_mana_staff", "Arcane Mana Staff", ItemCategory.WEAPON, 45, 10, 1));
        player().addItemToInventory(item("weapon_iron_sword", "Iron Broadsword", ItemCategory.WEAPON, 28, 5, 1));
        player().addItemToInventory(item("weapon_bow", "Hunting Bow", ItemCategory.WEAPON, 32, 0, 1));
        player().addItemToInventory(item("armor_steel", "Steel Plate Armor", ItemCategory.ARMOR, 0, 30, 1));
        app.click("btnOpenInventory").click("tabGear");

        String refused = "Your class cannot equip this item!";
        // Each case gives a class, an item and the expected toast. They run in order on one
        // profile, so the final slots hold the last successful equips: the steel plate for the
        // paladin and the broadsword for the knight.
        String[][] cases = {
                {"ranger", "Arcane Mana Staff", refused}, {"ranger", "Steel Plate Armor", refused},
                {"mage", "Iron Broadsword", refused}, {"mage", "Hunting Bow", refused},
                {"mage", "Steel Plate Armor", refused}, {"mage", "Arcane Mana Staff", "Arcane Mana Staff equipped."},
                {"ranger", "Hunting Bow", "Hunting Bow equipped."}, {"knight", "Arcane Mana Staff", refused},
                {"paladin", "Steel Plate Armor", "Steel Plate Armor equipped."},
                {"knight", "Iron Broadsword", "Iron Broadsword equipped."},
        };
        for (String[] c : cases) {
            // Switching the class between clicks needs no reopening of the screen.
            player().setAvatarId(c[0]);
            app.click(c[1]).click("Equip");
            assertEquals(c[0] + " / " + c[1], c[2], app.latestToast());
        }
        assertEquals("weapon_iron_sword", player().getEquippedWeaponId());
        assertEquals("armor_steel", player().getEquippedArmorId());

        app.click("Iron Broadsword").click("Unequip");
        // Unequipping leaves the slot as an empty string, not null.
        assertEquals("", player().getEquippedWeaponId());
    }

    @Test
    public void aTurretNeedsFiftyAmmoAndThenStandsOnTheMap() {
        AppDriver app = AppDriver.launchToMap("Aria");
        player().addItemToInventory(new Item("tool_turret", "Turret Sentry", "Defensive auto-attacking sentry turret.",
                ItemCategory.TOOL, "Rare", 0, 0, R.drawable.ic_ai_artifact, 1));
        player().addItemToInventory(new Item("res_ammo", "Turret Ammo", "Ammunition required to power defensive sentries.",
                ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_resource_iron, 49));
        app.click("btnOpenInventory");

        app.click("Turret Sentry").click("Place Turret");
        // 49 ammo is one short, so nothing is used and no turret is placed.
        assertEquals("Cannot place turret! You need at least 50 Turret Ammo.", app.latestToast());
        assertEquals(49, player().getInventoryItemQuantity("res_ammo"));
        assertEquals(1, player().getInventoryItemQuantity("tool_turret"));
        assertTrue(player().getPlacedTurrets().isEmpty());

        // One more ammo makes 50. Placing then uses all 50 ammo and the turret tool, returns to
        // the map, and adds a marker titled "Sentry Turret…".
        player().addItemToInventory(new Item("res_ammo", "Turret Ammo", "", ItemCategory.RAW_RESOURCE, "Common", 0, 0, 0, 1));
        app.click("Turret Sentry").click("Place Turret").current(MainActivity.class);
        assertEquals(1, player().getPlacedTurrets().size());
        assertEquals(0, player().getInventoryItemQuantity("res_ammo"));
        assertEquals(0, player().getInventoryItemQuantity("tool_turret"));
        assertTrue(mapMarkers(app).toString(), mapMarkers(app).stream().anyMatch(t -> t.startsWith("Sentry Turret")));
    }
}
