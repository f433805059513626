/*
 * Holds the data for one selectable avatar: seven fields set once by the constructor and read only
 * through getters, with no setters to change them afterwards. Every field is a String or an int,
 * so the class stays Serializable as written; any new field must also be serializable.
 */
package com.lantelix.game.model;

import java.io.Serializable;

public class AvatarOption implements Serializable {
    private String avatarId;
    private String name;
    private String role; // "Class / Role"
    private String description;
    private int iconDrawableResId;
    /**
     * The bonus fields are plain ints with no range check, so negative values are kept exactly as
     * passed.
     */
    private int baseAttackBonus;
    private int baseDefenseBonus;

    public AvatarOption(String avatarId, String name, String role, String description, int iconDrawableResId, int baseAttackBonus, int baseDefenseBonus) {
        this.avatarId = avatarId;
        this.name = name;
        this.role = role;
        this.description = description;
        this.iconDrawableResId = iconDrawableResId;
        this.baseAttackBonus = baseAttackBonus;
        this.baseDefenseBonus = baseDefenseBonus;
    }

    public String getAvatarId() { return avatarId; }
    public String getName() { return name; }
    public String getRole() { return role; }
    public String getDescription() { return description; }
    public int getIconDrawableResId() { return iconDrawableResId; }
    public int getBaseAttackBonus() { return baseAttackBonus; }
    public int getBaseDefenseBonus() { return baseDefenseBonus; }
}
