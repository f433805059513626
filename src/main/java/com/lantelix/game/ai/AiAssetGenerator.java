package com.lantelix.game.ai;

/**
 * Stateless helpers that only assemble prompt text; both arguments are concatenated as given, so a
 * null prints as "null".
 */
public class AiAssetGenerator {

    /*
     * Builds the descriptive prompt for rendering an item image.
     */
    public static String buildImageGenPrompt(String itemName, String elements) {
        return "High quality 3D isometric RPG item render of '" + itemName + "', " +
               "crafted from " + elements + ". Glowing particle effects, dark fantasy aesthetic, transparent background, unreal engine 5 render.";
    }

    /*
     * Builds the sound effect description for an item.
     */
    public static String buildAudioSfxPrompt(String itemName) {
        return "Fantasy sound effect for swinging or equipping " + itemName + ". Crisp metallic slash followed by magical echo.";
    }
}
