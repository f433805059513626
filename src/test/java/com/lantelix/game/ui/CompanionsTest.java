/*
 * Tests the companions screen on a recruited NPC that is added straight to the live profile. The
 * next map tick draws its marker, and HomeMarketTest's tapMarker opens it. Each action goes
 * through the row's option menu and, where needed, a second chooser. The checks are made against
 * the row's text, the NPC object and the profile saved to the database.
 */
package com.lantelix.game.ui;

import static com.lantelix.game.ui.HomeMarketTest.TICK;
import static com.lantelix.game.ui.HomeMarketTest.profile;
import static com.lantelix.game.ui.HomeMarketTest.saved;
import static com.lantelix.game.ui.HomeMarketTest.stack;
import static com.lantelix.game.ui.HomeMarketTest.tapMarker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.game.AppDriver;
import com.lantelix.game.R;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.NpcState;
import com.lantelix.game.model.PlayerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The companions screen, opened from a companion's marker on the map. */
@RunWith(RobolectricTestRunner.class)
public class CompanionsTest {

    private static Item gear(String id, String name, ItemCategory category, int bonus) {
        boolean weapon = category == ItemCategory.WEAPON;
        // A weapon takes the bonus as attack and anything else takes it as defense. The item
        // always has the iron-ore icon and a quantity of 1.
        return new Item(id, name, name + ".", category, "Rare", weapon ? bonus : 0, weapon ? 0 : bonus, R.drawable.ic_resource_iron, 1);
    }

    /** A recruited companion a little away from the player, as after a battle and some walking. */
    private static NpcState recruit(PlayerProfile p) {
        NpcState npc = new NpcState("npc_1", "Grom", "fighter");
        // Set 0.0004 degrees north and east of the player, so its marker sits apart from the
        // player's own.
        npc.setLatitude(p.getCurrentLatitude() + 0.0004);
        npc.setLongitude(p.getCurrentLongitude() + 0.0004);
        p.getRecruitedNpcs().add(npc);
        return npc;
    }

    /** Taps the companion's row and picks {@code option} of its menu. */
    private static AppDriver manage(AppDriver app, int option) {
        ((RecyclerView) app.find("recyclerNpcs")).getChildAt(0).performClick();
        // settle lets the option menu open before the option is picked. Callers chain a further
        // chooseItem for menus that open a chooser.
        return app.settle().chooseItem(option);
    }

    @Test
    public void companionsAreCommandedEquippedEmptiedLocatedAndRecalled() {
        AppDriver app = AppDriver.launchToMap("Aria");
        PlayerProfile p = profile();
        NpcState npc = recruit(p);
        npc.getCollectedCargo().add(stack("res_wood", "Oak Wood", 7));
        p.addItemToInventory(gear("weapon_axe", "Battle Axe", ItemCategory.WEAPON, 8));
        p.addItemToInventory(gear("armor_mail", "Chain Mail", ItemCategory.ARMOR, 6));
        // One tick draws the companion's marker, which tapMarker needs in order to find it.
        app.advance(TICK);
        tapMarker(app, "Grom (FIGHTER)");
        app.click("Manage Companion").current(NpcListActivity.class);
        app.find("Weapon: None | Armor: None\nCargo: Oak Wood x7");

        // Option 0 opens the orders, and its second choice sets the status shown in brackets.
        manage(app, 0).chooseItem(1);
        app.find("Grom — FIGHTER [Wandering]");

        // Options 1 and 3 each open a chooser of the backpack's gear. Picking the first equips the
        // axe and then the mail, and both leave the backpack.
        manage(app, 1).chooseItem(0);
        manage(app, 3).chooseItem(0);
        app.find("Weapon: Battle Axe | Armor: Chain Mail\nCargo: Oak Wood x7");
        assertEquals(0, saved().getInventoryItemQuantity("weapon_axe") + saved().getInventoryItemQuantity("armor_mail"));

        // Option 2 takes the weapon off and puts it back in the backpack.
        manage(app, 2);
        assertNull(npc.getEquippedWeapon());
        assertEquals(1, saved().getInventoryItemQuantity("weapon_axe"));

        // Option 5 empties the cargo into the backpack.
        manage(app, 5);
        app.find("Weapon: None | Armor: Chain Mail\nCargo: Empty");
        assertEquals(7, saved().getInventoryItemQuantity("res_wood"));

        manage(app, 7);
        assertEquals("Put Away", saved().getRecruitedNpcs().get(0).getStatus());

        // Option 6 centres the map on the companion. The two seconds let the pan finish.
        manage(app, 6).advance(Duration.ofSeconds(2));
        // The map pans there, to within a pixel (about 1e-5 degrees at its zoom).
        IGeoPoint center = ((MapView) app.current(MainActivity.class).findViewById(R.id.mapView)).getMapCenter();
        assertEquals(npc.getLatitude(), center.getLatitude(), 1e-5);
        assertEquals(npc.getLongitude(), center.getLongitude(), 1e-5);
    }

    @Test
    public void equippingACompanionReturnsItsOldGear() {
        AppDriver app = AppDriver.launchToMap("Aria");
        PlayerProfile p = profile();
        NpcState npc = recruit(p);
        npc.setEquippedWeapon(gear("weapon_club", "Old Club", ItemCategory.WEAPON, 2));
        Item axes = gear("weapon_axe", "Battle Axe", ItemCategory.WEAPON, 8);
        axes.setQuantity(2);
        p.addItemToInventory(axes);
        app.advance(TICK);
        tapMarker(app, "Grom (FIGHTER)");
        app.click("Manage Companion");

        // Only one of the two axes is equipped, and the old club goes back to the backpack.
        manage(app, 1).chooseItem(0);

        assertEquals("Battle Axe", npc.getEquippedWeapon().getName());
        assertEquals(1, npc.getEquippedWeapon().getQuantity());
        assertEquals(1, saved().getInventoryItemQuantity("weapon_axe"));
        assertEquals(1, saved().getInventoryItemQuantity("weapon_club"));
    }
}
