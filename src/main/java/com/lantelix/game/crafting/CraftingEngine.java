/*
 * Holds a fixed catalogue of eleven recipes and crafts them against a PlayerProfile's inventory.
 * The constructor fills the catalogue once. getAvailableRecipes and canPlayerCraft both treat six
 * recipe ids as locked unless the player's unlocked-id list contains them, and canPlayerCraft then
 * checks every ingredient quantity. executeCraft calls canPlayerCraft first, deducts each
 * ingredient, and adds a newly built Item copied field by field from the recipe's result template,
 * so the template itself never enters an inventory.
 */
package com.lantelix.game.crafting;

import com.lantelix.game.R;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.model.Recipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CraftingEngine {
    
    /**
     * Filled only by the constructor and never changed afterwards; its insertion order is the
     * order getAvailableRecipes returns recipes in.
     */
    private List<Recipe> availableRecipes;

    public CraftingEngine() {
        this.availableRecipes = new ArrayList<>();
        initializeStandardRecipes();
    }

    /**
     * Each recipe pairs an ingredient map, keyed by inventory resource ids, with a template Item;
     * the template's last constructor argument is the quantity one craft yields, as executeCraft
     * copies it from getQuantity.
     */
    private void initializeStandardRecipes() {
        // Recipe 1: Hunting Bow
        Map<String, Integer> reqBow = new HashMap<>();
        reqBow.put("res_wood", 4);
        reqBow.put("res_iron", 1);
        Item bow = new Item(
            "weapon_bow", "Hunting Bow", "Two-handed ranged bow. Fires arrows at distance.",
            ItemCategory.WEAPON, "Uncommon",
            32, 0, R.drawable.ic_resource_wood, 1
        );
        // Bow: 4 wood and 1 iron yield one bow with attack 32 and defense 0.
        availableRecipes.add(new Recipe("rec_bow", bow, reqBow));

        // Recipe 2: Wooden Arrows
        Map<String, Integer> reqArrows = new HashMap<>();
        reqArrows.put("res_wood", 2);
        reqArrows.put("res_stone", 2);
        // Each arrow craft yields a stack of 25, filed under RAW_RESOURCE rather than WEAPON.
        Item arrows = new Item(
            "ammo_arrow", "Wooden Arrows", "Ammunition required to fire the Hunting Bow.",
            ItemCategory.RAW_RESOURCE, "Common",
            0, 0, R.drawable.ic_resource_wood, 25
        );
        availableRecipes.add(new Recipe("rec_arrows", arrows, reqArrows));

        // Recipe 3: Iron Broadsword
        Map<String, Integer> reqSword = new HashMap<>();
        reqSword.put("res_wood", 2);
        reqSword.put("res_iron", 3);
        Item sword = new Item(
            "weapon_iron_sword", "Iron Broadsword", "Sharpened iron blade capable of dealing heavy strikes.",
            ItemCategory.WEAPON, "Uncommon",
            28, 5, R.drawable.ic_resource_iron, 1
        );
        availableRecipes.add(new Recipe("rec_sword", sword, reqSword));

        // Recipe 4: Golden Shield
        Map<String, Integer> reqShield = new HashMap<>();
        reqShield.put("res_gold", 3);
        reqShield.put("res_iron", 2);
        Item shield = new Item(
            "armor_gold_shield", "Golden Aegis Shield", "Impenetrable golden shield reflecting enemy attacks.",
            ItemCategory.ARMOR, "Rare",
            5, 35, R.drawable.ic_resource_gold, 1
        );
        availableRecipes.add(new Recipe("rec_shield", shield, reqShield));

        // Recipe 5: Arcane Mana Staff
        Map<String, Integer> reqStaff = new HashMap<>();
        reqStaff.put("res_wood", 3);
        reqStaff.put("res_crystal", 2);
        Item staff = new Item(
            "weapon_mana_staff", "Arcane Mana Staff", "Channels raw spellcraft to obliterate obstacles.",
            ItemCategory.WEAPON, "Epic",
            45, 10, R.drawable.ic_resource_crystal, 1
        );
        availableRecipes.add(new Recipe("rec_staff", staff, reqStaff));

        // Recipe 6: Defensive Turret
        Map<String, Integer> reqTurret = new HashMap<>();
        // This recipe and the five after it use the ids hard-coded as locked in
        // getAvailableRecipes and canPlayerCraft, so adding or renaming one here means changing
        // both lists.
        reqTurret.put("res_wood", 10);
        reqTurret.put("res_iron", 5);
        Item turret = new Item(
            "tool_turret", "Turret Sentry", "Defensive auto-attacking sentry turret. Places on the map.",
            ItemCategory.TOOL, "Rare",
            0, 0, R.drawable.ic_ai_artifact, 1
        );
        availableRecipes.add(new Recipe("rec_turret", turret, reqTurret));

        // Recipe 7: Turret Ammo Bundle
        Map<String, Integer> reqAmmo = new HashMap<>();
        reqAmmo.put("res_stone", 5);
        reqAmmo.put("res_iron", 2);
        // Turret Ammo's result id uses the res_ prefix of the raw resources, and each craft yields
        // 50.
        Item ammo = new Item(
            "res_ammo", "Turret Ammo", "Ammunition required to power defensive sentries.",
            ItemCategory.RAW_RESOURCE, "Common",
            0, 0, R.drawable.ic_resource_iron, 50
        );
        availableRecipes.add(new Recipe("rec_ammo", ammo, reqAmmo));

        // Recipe 8: Harvester (Wood)
        Map<String, Integer> reqHarvesterWood = new HashMap<>();
        reqHarvesterWood.put("res_wood", 30);
        reqHarvesterWood.put("res_iron", 10);
        Item hw = new Item(
            "tool_harvester_wood", "Harvester - Wood", "Gathers timber when placed next to trees. Places on the map.",
            ItemCategory.TOOL, "Rare",
            0, 0, R.drawable.ic_resource_wood, 1
        );
        availableRecipes.add(new Recipe("rec_harvester_wood", hw, reqHarvesterWood));

        // Recipe 9: Harvester (Ore)
        Map<String, Integer> reqHarvesterOre = new HashMap<>();
        reqHarvesterOre.put("res_stone", 30);
        reqHarvesterOre.put("res_iron", 10);
        Item ho = new Item(
            "tool_harvester_ore", "Harvester - Ore", "Gathers ores when placed next to metal veins. Places on the map.",
            ItemCategory.TOOL, "Rare",
            0, 0, R.drawable.ic_resource_iron, 1
        );
        availableRecipes.add(new Recipe("rec_harvester_ore", ho, reqHarvesterOre));

        // Recipe 10: Trading Market
        Map<String, Integer> reqMarket = new HashMap<>();
        reqMarket.put("res_wood", 50);
        reqMarket.put("res_stone", 50);
        reqMarket.put("res_gold", 5);
        Item market = new Item(
            "tool_market", "Trading Market", "Merchant stand to buy potions and resources. Places on the map.",
            ItemCategory.TOOL, "Rare",
            0, 0, R.drawable.ic_resource_gold, 1
        );
        availableRecipes.add(new Recipe("rec_market", market, reqMarket));

        // Recipe 11: Cozy Home
        Map<String, Integer> reqHome = new HashMap<>();
        // The costliest recipe: 200 wood, 200 stone and 50 iron, so a player with 199 wood is
        // refused even when everything else is in stock.
        reqHome.put("res_wood", 200);
        reqHome.put("res_stone", 200);
        reqHome.put("res_iron", 50);
        Item home = new Item(
            "tool_home", "Cozy Home Vault", "Safe house base vault and item chest storage. Places on the map.",
            ItemCategory.TOOL, "Epic",
            0, 0, R.drawable.ic_avatar_knight, 1
        );
        availableRecipes.add(new Recipe("rec_home", home, reqHome));
    }

    /**
     * Retrieves all recipes unlocked or available for crafting.
     */
    public List<Recipe> getAvailableRecipes(PlayerProfile player) {
        // A new list is built on each call, so callers can change it without touching the
        // catalogue; a null player sees only the five ungated recipes (bow, arrows, sword, shield,
        // staff).
        List<Recipe> filtered = new ArrayList<>();
        for (Recipe r : availableRecipes) {
            String rid = r.getRecipeId();
            if (rid.equals("rec_turret") || rid.equals("rec_ammo") || rid.equals("rec_harvester_wood") ||
                rid.equals("rec_harvester_ore") || rid.equals("rec_market") || rid.equals("rec_home")) {
                // Locked recipes are left out entirely rather than returned marked as locked.
                if (player != null && player.getUnlockedRecipeIds().contains(rid)) {
                    filtered.add(r);
                }
            } else {
                filtered.add(r);
            }
        }
        return filtered;
    }

    /**
     * Checks if the recipe is unlocked for the player and the player has the raw materials to craft it.
     */
    public boolean canPlayerCraft(PlayerProfile player, Recipe recipe) {
        if (player == null || recipe == null) return false;

        // These checks repeat the lock in getAvailableRecipes, so a locked recipe reached some
        // other way still cannot be crafted.
        if (recipe.getRecipeId().equals("rec_turret") && !player.getUnlockedRecipeIds().contains("rec_turret")) {
            return false;
        }
        if (recipe.getRecipeId().equals("rec_ammo") && !player.getUnlockedRecipeIds().contains("rec_ammo")) {
            return false;
        }
        if (recipe.getRecipeId().equals("rec_harvester_wood") && !player.getUnlockedRecipeIds().contains("rec_harvester_wood")) {
            return false;
        }
        if (recipe.getRecipeId().equals("rec_harvester_ore") && !player.getUnlockedRecipeIds().contains("rec_harvester_ore")) {
            return false;
        }
        if (recipe.getRecipeId().equals("rec_market") && !player.getUnlockedRecipeIds().contains("rec_market")) {
            return false;
        }
        if (recipe.getRecipeId().equals("rec_home") && !player.getUnlockedRecipeIds().contains("rec_home")) {
            return false;
        }

        // Every ingredient must pass and the first shortfall returns false: for the sword, a
        // player with 2 wood and 2 iron fails on iron, which needs 3.
        for (Map.Entry<String, Integer> entry : recipe.getRequiredIngredients().entrySet()) {
            String ingredientId = entry.getKey();
            int requiredQty = entry.getValue();
            if (!player.hasRequiredItem(ingredientId, requiredQty)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Executes a crafting transactional operation: subtracts material requirements
     * and appends the recipe output directly to the player's inventory slots.
     */
    public boolean executeCraft(PlayerProfile player, Recipe recipe) {
        // All validation runs before any deduction, so a refused craft, including one with a null
        // player or recipe, leaves the inventory unchanged.
        if (!canPlayerCraft(player, recipe)) {
            return false;
        }

        // Deduct resources
        for (Map.Entry<String, Integer> entry : recipe.getRequiredIngredients().entrySet()) {
            // Amounts come from the same map canPlayerCraft just checked, so each deduction is
            // covered by stock at the time of the check.
            player.deductInventoryItem(entry.getKey(), entry.getValue());
        }

        // Create output copy
        Item resultCopy = new Item(
            recipe.getResultItem().getId(),
            recipe.getResultItem().getName(),
            recipe.getResultItem().getDescription(),
            recipe.getResultItem().getCategory(),
            recipe.getResultItem().getRarity(),
            recipe.getResultItem().getAttackBonus(),
            recipe.getResultItem().getDefenseBonus(),
            recipe.getResultItem().getIconDrawableResId(),
            recipe.getResultItem().getQuantity()
        );

        // Adds item to inventory
        player.addItemToInventory(resultCopy);
        // True means the inventory has changed: the ingredients are gone and the result is added,
        // for arrows 25 units.
        return true;
    }
}
