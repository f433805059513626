/*
 * Checks two crafting rules against a signed-in player: CraftingEngine lists and crafts only the
 * recipes the player has unlocked, and AiCraftingService's forge reads free text into amounts per
 * resource and deducts them. Each test starts from a fresh profile, which is also set as the
 * session's active profile, and fills its backpack through give. The forge answers through a
 * listener, so forge drains the main looper before it reads the captured outcome.
 */
package com.lantelix.game.crafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lantelix.game.auth.UserSession;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.model.Recipe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules under the crafting screen: which recipes a player may use, and how the forge reads its text. */
@RunWith(RobolectricTestRunner.class)
public class CraftingRulesTest {

    /**
     * Replaced before every test, so inventories and unlocks never carry over from one test to the
     * next.
     */
    private PlayerProfile player;

    @Before
    public void signIn() {
        player = new PlayerProfile("p1", "Aria", "aria@example.org", "knight");
        UserSession.getInstance().setActiveProfile(player);
    }

    private void give(String id, int qty) {
        // Every given item is a Common raw resource named after its id. Only the id and quantity
        // matter to these rules, and repeated gives of one id stack into one entry.
        player.addItemToInventory(new Item(id, id, "", ItemCategory.RAW_RESOURCE, "Common", 0, 0, 0, qty));
    }

    /**
     * Reduces recipes to their ids, so one assertEquals checks both which recipes came back and
     * their order.
     */
    private static List<String> ids(List<Recipe> recipes) {
        List<String> ids = new ArrayList<>();
        for (Recipe recipe : recipes) ids.add(recipe.getRecipeId());
        return ids;
    }

    /** The forged item's rarity and name, or the forge's failure message. */
    private String forge(String text) {
        // A one-element array, because the anonymous listener cannot assign to a local variable
        // but can write into an array slot.
        String[] result = new String[1];
        new AiCraftingService().forgeCustomAiItem(player, text, new AiCraftingService.OnAiItemForgedListener() {
            @Override
            public void onItemForged(Item item) {
                result[0] = item.getRarity() + " " + item.getName();
            }

            @Override
            public void onFailure(String reason) {
                result[0] = reason;
            }
        });
        // Runs the tasks queued on the main looper, so a listener call posted there has happened
        // before result[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void lockedRecipesAreHiddenAndRefusedUntilUnlocked() {
        CraftingEngine engine = new CraftingEngine();
        give("res_wood", 300);
        give("res_stone", 300);
        give("res_iron", 100);
        // With no unlocks, only these five base recipes come back, in this order, even though the
        // stock is ample.
        assertEquals(List.of("rec_bow", "rec_arrows", "rec_sword", "rec_shield", "rec_staff"), ids(engine.getAvailableRecipes(player)));

        PlayerProfile learned = new PlayerProfile();
        // A bare profile with six extra unlocks yields all eleven recipes. Entries 5 to 10 are
        // those six, which the test player has not unlocked.
        learned.getUnlockedRecipeIds().addAll(List.of("rec_turret", "rec_ammo", "rec_harvester_wood", "rec_harvester_ore", "rec_market", "rec_home"));
        List<Recipe> all = engine.getAvailableRecipes(learned);
        assertEquals(11, all.size());
        for (Recipe locked : all.subList(5, 11)) {
            // executeCraft must refuse a locked recipe even when it is passed in directly, not
            // merely leave it out of the list.
            assertFalse(locked.getRecipeId(), engine.executeCraft(player, locked));
        }
        // The refusals take nothing, so wood and iron are still at their starting amounts.
        assertEquals(300, player.getInventoryItemQuantity("res_wood"));
        assertEquals(100, player.getInventoryItemQuantity("res_iron"));

        player.getUnlockedRecipeIds().add("rec_turret");
        // One new unlock appears straight after the five base recipes, at index 5.
        assertEquals("rec_turret", ids(engine.getAvailableRecipes(player)).get(5));
        // all.get(5) is the turret recipe. Crafting it yields one tool_turret and costs 10 wood
        // (300→290) and 5 iron (100→95).
        assertTrue(engine.executeCraft(player, all.get(5)));
        assertEquals(1, player.getInventoryItemQuantity("tool_turret"));
        assertEquals(290, player.getInventoryItemQuantity("res_wood"));
        assertEquals(95, player.getInventoryItemQuantity("res_iron"));
    }

    @Test
    public void theForgeReadsAmountsPerResourceAndTakesAllWhenNoneIsGiven() {
        give("res_wood", 20);
        give("res_iron", 20);
        give("res_crystal", 6);
        give("res_gold", 10);

        // Each number goes with the resource named after it, whatever its case: 3 wood (20→17) and
        // 7 iron (20→13). The item name keeps the text as typed, and 10 units in total still gives
        // a Common item.
        assertEquals("Common Broadsword of 3 Wood + 7 IRON", forge("3 Wood + 7 IRON"));
        assertEquals(17, player.getInventoryItemQuantity("res_wood"));
        assertEquals(13, player.getInventoryItemQuantity("res_iron"));

        // "wood" has no number, so all 17 left are taken. "4 crystal" takes 4 of 6, and "10iron"
        // still reads as 10 without a space (13→3). Gold is not named and stays at 10.
        assertEquals("Common Broadsword of wood with 4 crystal and 10iron", forge("wood with 4 crystal and 10iron"));
        assertEquals(0, player.getInventoryItemQuantity("res_wood"));
        assertEquals(2, player.getInventoryItemQuantity("res_crystal"));
        assertEquals(3, player.getInventoryItemQuantity("res_iron"));
        assertEquals(10, player.getInventoryItemQuantity("res_gold"));
    }

    @Test
    public void theForgeRefusesShortStockAndTooFewResourcesWithoutTakingAny() {
        give("res_gold", 10);
        give("res_stone", 9);

        // A request above the stock fails, and the message names the resource in upper case.
        assertEquals("Insufficient materials! You specified 12 units of GOLD but only have 10 in your backpack.",
                forge("12 gold and 9 stone"));
        // A count beyond int range is echoed exactly as written and is still refused.
        assertEquals("Insufficient materials! You specified 99999999999 units of GOLD but only have 10 in your backpack.",
                forge("99999999999 gold and 9 stone"));
        // 5 gold and 4 stone make 9 units, one short of the 10-unit minimum.
        assertTrue(forge("5 gold 4 stone").startsWith("This combination is too basic. Add more raw materials (minimum 10 total)"));
        // After three refusals no stock has been taken.
        assertEquals(10, player.getInventoryItemQuantity("res_gold"));
        assertEquals(9, player.getInventoryItemQuantity("res_stone"));

        // 1 gold and 9 stone make exactly 10 units, which is enough.
        assertEquals("Common Broadsword of 1 gold 9 stone", forge("1 gold 9 stone"));
        assertEquals(9, player.getInventoryItemQuantity("res_gold"));
        assertEquals(0, player.getInventoryItemQuantity("res_stone"));
    }
}
