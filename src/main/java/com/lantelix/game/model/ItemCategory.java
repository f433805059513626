/*
 * The five fixed categories an Item is tagged with through its category field.
 */
package com.lantelix.game.model;

public enum ItemCategory {
    RAW_RESOURCE,
    TOOL,
    WEAPON,
    ARMOR,
    AI_ARTIFACT
}
