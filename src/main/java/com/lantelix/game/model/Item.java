/*
 * Models one inventory stack: identity, text, category, rarity, combat bonuses, a search-radius
 * modifier, an icon resource id, a quantity and AI-artifact data. The ten-argument constructor
 * delegates to the nine-argument one and then overwrites radiusModifier. The no-arg constructor
 * leaves every field at its Java default (null strings and category, zero ints, false flag).
 * getIcon derives a display string from substrings of the id, not from any stored icon field.
 */
package com.lantelix.game.model;

import java.io.Serializable;

public class Item implements Serializable {
    private String id; // e.g. "res_wood", "potion_health"
    private String name; // e.g. "Oak Wood", "Health Potion"
    private String description;
    private ItemCategory category;
    private String rarity; // e.g. "Common", "Uncommon"
    private int attackBonus;
    private int defenseBonus;
    private int iconDrawableResId;
    private int quantity;
    
    // AI-generated artifact data
    private boolean isAiGenerated;
    private String aiAssetPrompt;

    // No-arg constructor
    public Item() {
    }

    /**
     * Always yields a non-AI item with an empty prompt and a zero radius modifier; callers that
     * need a radius use the ten-argument form.
     */
    public Item(String id, String name, String description, ItemCategory category, String rarity, int attackBonus, int defenseBonus, int iconDrawableResId, int quantity) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.rarity = rarity;
        this.attackBonus = attackBonus;
        this.defenseBonus = defenseBonus;
        this.iconDrawableResId = iconDrawableResId;
        this.quantity = quantity;
        this.isAiGenerated = false;
        this.aiAssetPrompt = "";
        this.radiusModifier = 0;
    }

    private int radiusModifier; // Search radius bonus or malus

    /**
     * Argument order differs from the nine-argument constructor, with radiusModifier between
     * defenseBonus and iconDrawableResId. Two swapped int arguments still compile, so check the
     * position when calling.
     */
    public Item(String id, String name, String description, ItemCategory category, String rarity, int attackBonus, int defenseBonus, int radiusModifier, int iconDrawableResId, int quantity) {
        this(id, name, description, category, rarity, attackBonus, defenseBonus, iconDrawableResId, quantity);
        this.radiusModifier = radiusModifier;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public int getRadiusModifier() { return radiusModifier; }
    public void setRadiusModifier(int radiusModifier) { this.radiusModifier = radiusModifier; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public ItemCategory getCategory() { return category; }
    public void setCategory(ItemCategory category) { this.category = category; }

    public String getRarity() { return rarity; }
    public void setRarity(String rarity) { this.rarity = rarity; }

    public int getAttackBonus() { return attackBonus; }
    public void setAttackBonus(int attackBonus) { this.attackBonus = attackBonus; }

    public int getDefenseBonus() { return defenseBonus; }
    public void setDefenseBonus(int defenseBonus) { this.defenseBonus = defenseBonus; }

    public String getIcon() {
        // Emoji icon chosen by keywords in the item id
        if (id == null) return "\ud83d\udc8e";
        if (id.contains("wood")) return "\ud83c\udf32";
        if (id.contains("stone")) return "\u26cf\ufe0f";
        if (id.contains("iron")) return "\u26d3\ufe0f";
        if (id.contains("gold") || id.contains("coin")) return "\ud83d\udcb0";
        if (id.contains("crystal")) return "\ud83d\udc8e";
        if (id.contains("potion")) return "\ud83e\uddea";
        if (id.contains("arrow") || id.contains("bow")) return "\ud83c\udff9";
        if (id.contains("sword") || id.contains("blade")) return "\u2694\ufe0f";
        if (id.contains("shield")) return "\ud83d\udee1\ufe0f";
        if (id.contains("turret")) return "\ud83e\udd16";
        // Any id that matches none of the keywords above falls through to this default.
        return "\u2728";
    }

    /**
     * The drawable resource id is stored separately from getIcon, and nothing here keeps the two
     * in step.
     */
    public int getIconDrawableResId() { return iconDrawableResId; }
    public void setIconDrawableResId(int iconDrawableResId) { this.iconDrawableResId = iconDrawableResId; }

    /**
     * Quantity has no lower bound; setQuantity accepts zero or negative values unchanged.
     */
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }

    public boolean isAiGenerated() { return isAiGenerated; }
    public void setAiGenerated(boolean aiGenerated) { isAiGenerated = aiGenerated; }

    public String getAiAssetPrompt() { return aiAssetPrompt; }
    public void setAiAssetPrompt(String aiAssetPrompt) { this.aiAssetPrompt = aiAssetPrompt; }
}
