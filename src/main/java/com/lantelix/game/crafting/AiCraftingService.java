/*
 * Turns a free-text ingredient request into a spend of raw resources from the player's inventory
 * plus an AI-generated item. forgeCustomAiItem scans the text for five resource names. For each
 * one it takes a quantity, either a number written before the name or else the whole stock. It
 * checks stock and a ten-unit total, deducts the resources, then passes the text, the total and
 * the avatar id to GeminiApiClient. On the client's success the new item joins the inventory; on
 * its error the deducted amounts are restored before the listener hears of the failure.
 */
package com.lantelix.game.crafting;

import com.lantelix.game.ai.GeminiApiClient;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.PlayerProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AiCraftingService {
    
    /**
     * Each forge attempt reaches exactly one of these two methods, from an early return or from
     * one of the client callbacks, and only when the listener is non-null.
     */
    public interface OnAiItemForgedListener {
        void onItemForged(Item forgedItem);
        void onFailure(String reason);
    }

    private GeminiApiClient geminiClient;

    public AiCraftingService() {
        this.geminiClient = new GeminiApiClient();
    }

    /**
     * Parses player inputs for raw ingredients (wood, stone, iron, gold, crystal).
     * If inputs are valid, consumes ingredients from inventory and calls the Gemini API.
     */
    public void forgeCustomAiItem(PlayerProfile player, String inputElements, OnAiItemForgedListener listener) {
        // Null or blank text fails before the inventory is read, so nothing is deducted.
        if (inputElements == null || inputElements.trim().isEmpty()) {
            if (listener != null) {
                listener.onFailure("Please specify ingredients or elements to forge!");
            }
            return;
        }

        // Lower-casing lets 'Iron' or 'IRON' match the lower-case keys and the quantity pattern,
        // while the unchanged text is what goes to the client.
        String lowerInput = inputElements.toLowerCase();
        
        // Map of resource name substrings to their Item IDs
        Map<String, String> resourceMap = new HashMap<>();
        resourceMap.put("wood", "res_wood");
        resourceMap.put("stone", "res_stone");
        resourceMap.put("iron", "res_iron");
        resourceMap.put("gold", "res_gold");
        resourceMap.put("crystal", "res_crystal");

        int totalResourcesToUse = 0;
        Map<String, Integer> resourcesToConsume = new HashMap<>();

        // HashMap key order is unspecified, so when several resources are short, which one the
        // message names can vary; checking stops at the first shortfall, before any deduction.
        for (String resourceName : resourceMap.keySet()) {
            if (lowerInput.contains(resourceName)) {
                // Look for a specific number before the resource name
                Pattern pattern = Pattern.compile("(\\d+)\\s*" + resourceName);
                Matcher matcher = pattern.matcher(lowerInput);
                String id = resourceMap.get(resourceName);

                // Get existing inventory amount
                int inStock = 0;
                // Uses the quantity of the first stack with this id; stock stays 0 when the player
                // holds none.
                for (Item invItem : player.getInventory()) {
                    if (invItem.getId().equals(id)) {
                        inStock = invItem.getQuantity();
                        break;
                    }
                }

                int toConsume;
                if (matcher.find()) {
                    // Explicit numeric quantity found
                    try {
                        toConsume = Integer.parseInt(matcher.group(1));
                    } catch (NumberFormatException e) {
                        // More digits than an int holds: more than any backpack can have
                        if (listener != null) {
                            listener.onFailure("Insufficient materials! You specified " + matcher.group(1) +
                                " units of " + resourceName.toUpperCase() + " but only have " + inStock + " in your backpack.");
                        }
                        return;
                    }
                } else {
                    // No quantity specified, consume ALL available of this type!
                    toConsume = inStock;
                }

                // A quantity of 0, whether written as '0 wood' or an unnumbered name with no
                // stock, is skipped without failing.
                if (toConsume > 0) {
                    if (inStock >= toConsume) {
                        resourcesToConsume.put(id, toConsume);
                        totalResourcesToUse += toConsume;
                    } else {
                        // Not enough in inventory
                        if (listener != null) {
                            listener.onFailure("Insufficient materials! You specified " + toConsume + 
                                " units of " + resourceName.toUpperCase() + " but only have " + inStock + " in your backpack.");
                        }
                        return;
                    }
                }
            }
        }

        // Check Minimum Threshold (at least 10 resources total used)
        if (totalResourcesToUse < 10) {
            // The ten-unit minimum counts units across all resources: '5 wood + 5 iron' passes
            // with 10, while '9 gold' fails with 9.
            if (listener != null) {
                listener.onFailure("This combination is too basic. Add more raw materials (minimum 10 total) " +
                    "or rare minerals like Iron or Gold to make a sturdy weapon. Suggestions:\n" +
                    "- Use '10 Wood + 10 Iron'\n" +
                    "- Use '50 Stone + 5 Gold'\n" +
                    "- Spend all wood by specifying 'Wood + Crystal'");
            }
            return;
        }

        // Success! Subtract the ingredients
        for (Map.Entry<String, Integer> entry : resourcesToConsume.entrySet()) {
            // Reached only after every check passed, so any failure above leaves the inventory
            // untouched.
            player.deductInventoryItem(entry.getKey(), entry.getValue());
        }

        // Call Gemini API to generate unique custom item based on theme/totals
        int finalResourceCount = totalResourcesToUse;
        // totalResourcesToUse is reassigned in the loop, so it is not effectively final and the
        // anonymous callback can only capture the copy made above.
        geminiClient.generateCustomItem(inputElements, finalResourceCount, player.getAvatarId(), new GeminiApiClient.AiCraftingCallback() {
            @Override
            public void onSuccess(Item generatedAiItem) {
                // The listener is notified even when the generated item is null, in which case
                // nothing is added.
                if (player != null && generatedAiItem != null) {
                    player.addItemToInventory(generatedAiItem);
                }
                if (listener != null) {
                    listener.onItemForged(generatedAiItem);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Return materials on critical API failure
                for (Map.Entry<String, Integer> entry : resourcesToConsume.entrySet()) {
                    String id = entry.getKey();
                    int qty = entry.getValue();
                    
                    // Rebuild a stack of the refunded resource
                    Item categoryReference = new Item(id, id.equals("res_wood") ? "Oak Wood" : "Raw Resource", 
                        "", ItemCategory.RAW_RESOURCE, "Common", 0, 0, 0, 1, qty);
                    // The refund walks the same map that drove the deduction, so each resource
                    // returns in the amount taken, as a freshly built stack named only by its id's
                    // case.
                    player.addItemToInventory(categoryReference);
                }
                
                if (listener != null) {
                    listener.onFailure(errorMessage);
                }
            }
        });
    }
}
