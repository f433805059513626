/*
 * Tests the crafting screen against the live session profile: materials are added to it directly
 * and then the screen is opened from the map. The recipe list is read row by row from the
 * RecyclerView, and a recipe's details come from the dialog's message. The tall-screen qualifier
 * lets all six rows be laid out, so recipes() sees every one. The forge's checks run from input
 * validation through to the item being added.
 */
package com.lantelix.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.game.AppDriver;
import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.PlayerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The crafting screen and its AI forge, opened from the map's Crafting button (on a tall phone). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CraftingTest {

    private static PlayerProfile player() {
        return UserSession.getInstance().getActiveProfile();
    }

    private static void give(String id, int qty) {
        // Adds a raw stack whose id doubles as its name, with no icon.
        player().addItemToInventory(new Item(id, id, "Raw material.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, 0, qty));
    }

    /** Each recipe row as "name | details | status". */
    private static List<String> recipes(AppDriver app) {
        // Only laid-out children are read, so rows that are scrolled off the screen would be
        // missing.
        RecyclerView list = app.current().findViewById(R.id.recyclerRecipes);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txtRecipeName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txtRecipeDetails)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txtRecipeStatus)).getText());
        }
        return rows;
    }

    private static String dialogMessage(AppDriver app) {
        // Reads the platform message view of the open dialog.
        return ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void craftingListsRecipesAndCraftsFromIngredients() {
        AppDriver app = AppDriver.launchToMap("Aria");
        // 4 wood and 1 iron are exactly what the bow uses. The crafting below spends both.
        give("res_wood", 4);
        give("res_iron", 1);
        // Unlocking the turret recipe adds it at the end of the list.
        player().getUnlockedRecipeIds().add("rec_turret");

        app.click("btnOpenCrafting").current(CraftingActivity.class);
        // The rows appear in a fixed order, and only the bow is READY with this material.
        assertEquals(List.of(
                "Hunting Bow | Uncommon | ATK: +32 | DEF: +0 (In Inv: 0) | READY",
                "Wooden Arrows | Common | ATK: +0 | DEF: +0 (In Inv: 0) | LACKING",
                "Iron Broadsword | Uncommon | ATK: +28 | DEF: +5 (In Inv: 0) | LACKING",
                "Golden Aegis Shield | Rare | ATK: +5 | DEF: +35 (In Inv: 0) | LACKING",
                "Arcane Mana Staff | Epic | ATK: +45 | DEF: +10 (In Inv: 0) | LACKING",
                "Turret Sentry | Rare | ATK: +0 | DEF: +0 (In Inv: 0) | LACKING"), recipes(app));

        app.click("Hunting Bow");
        assertTrue(dialogMessage(app), dialogMessage(app).contains("Stat Output: ATK +32 | DEF +0"));
        assertTrue(dialogMessage(app).contains("✓ WOOD: 4 (You have: 4)"));
        app.click("Craft");
        assertEquals("Successfully crafted Hunting Bow!", app.latestToast());
        assertEquals(1, player().getInventoryItemQuantity("weapon_bow"));
        assertEquals(0, player().getInventoryItemQuantity("res_wood"));
        assertEquals(0, player().getInventoryItemQuantity("res_iron"));
        // With the material spent, the row switches to LACKING and counts the bow in the
        // inventory.
        assertEquals("Hunting Bow | Uncommon | ATK: +32 | DEF: +0 (In Inv: 1) | LACKING", recipes(app).get(0));

        app.click("Hunting Bow");
        assertTrue(dialogMessage(app).contains("❌ WOOD: 4 (You have: 0 - LACKING)"));
        // With material lacking, the Craft button is shown but disabled.
        assertFalse(((AlertDialog) app.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        app.click("Close").click("btnCraftingReturnToMap").current(MainActivity.class);
        // Both the return button and the back button lead to the map.
        app.click("btnOpenCrafting").click("btnBackFromCrafting").current(MainActivity.class);
    }

    @Test
    public void theForgeTurnsResourcesIntoAnItem() {
        AppDriver app = AppDriver.launchToMap("Aria");
        give("res_wood", 5);
        give("res_iron", 5);
        app.click("btnOpenCrafting");
        // The result panel stays hidden until a forge attempt has been made.
        assertEquals(View.GONE, app.find("txtAiResultOutput").getVisibility());

        app.click("btnForgeWithAi");
        assertEquals("Please enter custom elements (e.g. Water + Steel)!", app.latestToast());

        // A single resource is refused and spends nothing.
        app.type("editAiCraftInput", "5 wood").click("btnForgeWithAi");
        assertTrue(app.text("txtAiResultOutput").startsWith("AI Forging Error: This combination is too basic."));
        assertEquals(5, player().getInventoryItemQuantity("res_wood"));

        // Two resources forge a Common broadsword whose ATK is 2 plus the player's level, and all
        // of both stacks are spent.
        app.type("editAiCraftInput", "5 wood 5 iron").click("btnForgeWithAi");
        assertEquals("✨ AI FORGED ITEM CREATED ✨\n"
                + "Name: Broadsword of 5 wood 5 iron\n"
                + "Rarity: Common\n"
                + "Stats: +" + (2 + player().getLevel()) + " ATK | +0 DEF\n"
                + "Lore: An extraordinary AI artifact created by fusing 5 wood 5 iron. Emits shimmering elemental power.\n"
                + "Visual Prompt: Concept art of Broadsword of 5 wood 5 iron made from 5 wood 5 iron, high detailed fantasy game asset render.",
                app.text("txtAiResultOutput"));
        assertEquals("Item added to Backpack!", app.latestToast());
        // The forge button is enabled again once the item has been made.
        assertTrue(app.find("btnForgeWithAi").isEnabled());
        assertEquals(0, player().getInventoryItemQuantity("res_wood"));
        assertEquals(0, player().getInventoryItemQuantity("res_iron"));
        assertTrue(player().getInventory().stream().anyMatch(i -> i.isAiGenerated() && i.getName().equals("Broadsword of 5 wood 5 iron")));
    }
}
