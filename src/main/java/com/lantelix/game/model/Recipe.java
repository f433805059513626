/*
 * Pairs one result Item with a map from ingredient item id to required quantity. The map is stored
 * and returned as the same reference, so a change made through either side shows up in the recipe.
 */
package com.lantelix.game.model;

import java.util.Map;

public class Recipe {
    private String recipeId;
    private Item resultItem;
    private Map<String, Integer> requiredIngredients; // Item ID -> quantity

    public Recipe(String recipeId, Item resultItem, Map<String, Integer> requiredIngredients) {
        this.recipeId = recipeId;
        this.resultItem = resultItem;
        this.requiredIngredients = requiredIngredients;
    }

    public String getRecipeId() { return recipeId; }
    public Item getResultItem() { return resultItem; }
    public Map<String, Integer> getRequiredIngredients() { return requiredIngredients; }
}
