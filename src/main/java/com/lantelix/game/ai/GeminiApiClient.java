/*
 * Asks the Gemini service over OkHttp to name and describe an item crafted from the player's
 * chosen elements and suited to their class. It then turns that name and description into an Item
 * whose rarity and stats scale with the resource total and the active profile's level.
 * generateCustomItem builds and posts the request and pulls out the first candidate's text, which
 * parseGeminiResponseTextToItem reads as JSON. Every failed step routes to
 * generateOfflineFallbackAiItem instead, and both routes end in buildDynamicAiItem. Results always
 * reach the caller through onSuccess on the main thread, via mainHandler.
 */
package com.lantelix.game.ai;

import android.os.Handler;
import android.os.Looper;

import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GeminiApiClient {
    /**
     * One client is reused for every request made by this instance.
     */
    private OkHttpClient httpClient;
    private Gson gson;
    /**
     * Bound to the main looper, so callbacks run on the UI thread even though OkHttp answers on
     * its own worker threads.
     */
    private Handler mainHandler;

    /**
     * This class only ever calls onSuccess; failures yield a locally built item rather than an
     * error.
     */
    public interface AiCraftingCallback {
        void onSuccess(Item generatedItem);
        void onError(String errorMessage);
    }

    public GeminiApiClient() {
        this.httpClient = new OkHttpClient();
        this.gson = new Gson();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void generateCustomItem(String promptInput, int totalResources, String avatarId, AiCraftingCallback callback) {
        // When the configured key equals this fixed text (ignoring case), no request is sent. The
        // offline item is still posted rather than returned directly, so the caller gets it
        // asynchronously on the main thread, as it would from the network path.
        if (Constants.GEMINI_API_KEY.equalsIgnoreCase("YOUR_GEMINI_API_KEY_HERE")) {
            mainHandler.post(() -> callback.onSuccess(generateOfflineFallbackAiItem(promptInput, totalResources, avatarId)));
            return;
        }

        // The prompt asks only for a name and description, because rarity and stats are computed
        // locally in buildDynamicAiItem.
        String structuredPrompt = "Act as an RPG Game Designer AI. The player (Class: " + avatarId.toUpperCase() + ") crafted a new weapon or item out of these elements: '"
                + promptInput + "'. Ensure that the created weapon type matches a player with class: '" + avatarId.toUpperCase() + "' (e.g., if class is Mage, generate a Staff, Wand, or Robe; if Knight/Paladin, generate a Sword, Axe, Mace, Shield, or Plate armor; if Ranger/Rogue, generate a Bow, Dagger, or Leather armor). "
                + "Do NOT generate a Staff for a Knight, or a Sword for a Mage!"
                + "Return ONLY a valid JSON object with keys: 'name' (string), 'description' (string). Do NOT write stats in the JSON, they will be scaled dynamically.";

        // Builds the request body shape {"contents":[{"parts":[{"text":prompt}]}]}.
        JsonObject jsonBody = new JsonObject();
        JsonArray contents = new JsonArray();
        JsonObject contentObj = new JsonObject();
        JsonArray parts = new JsonArray();
        JsonObject textObj = new JsonObject();
        textObj.addProperty("text", structuredPrompt);
        parts.add(textObj);
        contentObj.add("parts", parts);
        contents.add(contentObj);
        jsonBody.add("contents", contents);

        // The key travels as a query parameter on the URL, not in a header.
        String fullUrl = Constants.GEMINI_API_URL + "?key=" + Constants.GEMINI_API_KEY;
        RequestBody body = RequestBody.create(jsonBody.toString(), MediaType.parse("application/json; charset=utf-8"));

        Request request = new Request.Builder()
                .url(fullUrl)
                .post(body)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network or I/O failure still produces an item, built by the offline path from
                // the same inputs.
                mainHandler.post(() -> callback.onSuccess(generateOfflineFallbackAiItem(promptInput, totalResources, avatarId)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String responseStr = response.body().string();
                        JsonObject resObj = gson.fromJson(responseStr, JsonObject.class);
                        // Follows candidates[0].content.parts[0].text. Any missing or mistyped
                        // level throws, and the catch below turns that into an offline item.
                        String generatedText = resObj.getAsJsonArray("candidates")
                                .get(0).getAsJsonObject()
                                .getAsJsonObject("content")
                                .getAsJsonArray("parts")
                                .get(0).getAsJsonObject()
                                .get("text").getAsString();

                        Item aiItem = parseGeminiResponseTextToItem(generatedText, promptInput, totalResources, avatarId);
                        mainHandler.post(() -> callback.onSuccess(aiItem));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mainHandler.post(() -> callback.onSuccess(generateOfflineFallbackAiItem(promptInput, totalResources, avatarId)));
                    }
                } else {
                    // Non-success replies are closed here, since their body is never read.
                    response.close();
                    mainHandler.post(() -> callback.onSuccess(generateOfflineFallbackAiItem(promptInput, totalResources, avatarId)));
                }
            }
        });
    }

    private Item parseGeminiResponseTextToItem(String text, String rawInput, int totalResources, String avatarId) {
        try {
            // Strips the markdown fences the model may wrap around its JSON, so "```json {...}
            // ```" becomes "{...}". A missing "name" or "description" throws and falls back to the
            // offline item.
            String cleanJson = text.replaceAll("```json", "").replaceAll("```", "").trim();
            JsonObject itemObj = gson.fromJson(cleanJson, JsonObject.class);
            String name = itemObj.get("name").getAsString();
            String desc = itemObj.get("description").getAsString();
            return buildDynamicAiItem(name, desc, rawInput, totalResources);
        } catch (Exception e) {
            return generateOfflineFallbackAiItem(rawInput, totalResources, avatarId);
        }
    }

    /*
     * Offline backup so the AI Forge still produces an item, matched to the player's class, without the online service.
     */
    public Item generateOfflineFallbackAiItem(String rawInput, int totalResources, String avatarId) {
        // Empty or whitespace-only input swaps in generic words. Any avatarId other than mage,
        // ranger or rogue (compared ignoring case), including null, keeps the broadsword text. For
        // example, "mage" with " fire ruby " gives "Aetherial Staff of fire ruby".
        String cleaned = rawInput.trim();
        String titleName = "Broadsword of " + (cleaned.isEmpty() ? "Elements" : cleaned);
        String desc = "An extraordinary AI artifact created by fusing " + (cleaned.isEmpty() ? "untracked elements" : cleaned) + ". Emits shimmering elemental power.";

        if (avatarId != null) {
            String aid = avatarId.toLowerCase();
            if (aid.equals("mage")) {
                titleName = "Aetherial Staff of " + (cleaned.isEmpty() ? "Sorcery" : cleaned);
                desc = "An arcane staff forged with " + (cleaned.isEmpty() ? "raw spellcraft" : cleaned) + ". Power sparkles around the tip.";
            } else if (aid.equals("ranger")) {
                titleName = "Elven Composite Bow of " + (cleaned.isEmpty() ? "Accuracy" : cleaned);
                desc = "A precision composite bow strung with " + (cleaned.isEmpty() ? "ranger elements" : cleaned) + ". Fiers light arrows.";
            } else if (aid.equals("rogue")) {
                titleName = "Shadow Dagger of " + (cleaned.isEmpty() ? "Silent Strikes" : cleaned);
                desc = "A curved dagger forged in shadows. Coated with " + (cleaned.isEmpty() ? "toxins" : cleaned) + ".";
            }
        }

        return buildDynamicAiItem(titleName, desc, rawInput, totalResources);
    }

    /**
     * Reads the level from UserSession's active profile, so a profile must be active. The tiers
     * are 1000 or more for Legendary, 100 or more for Epic, 50 or more for Rare, and anything
     * lower (zero or negative included) for Common. For example, level 4 with 120 resources is
     * Epic: attack 12+4*3=24, defence 10+4*2=18, radius 10.
     */
    private Item buildDynamicAiItem(String name, String desc, String rawInput, int totalResources) {
        // Base level scale on player current level
        int level = UserSession.getInstance().getActiveProfile().getLevel();

        String rarity;
        int atkPower, defPower, radiusMod;

        if (totalResources >= 1000) {
            rarity = "Legendary";
            atkPower = 30 + (level * 5);
            defPower = 20 + (level * 3);
            radiusMod = 20;
        } else if (totalResources >= 100) {
            rarity = "Epic";
            atkPower = 12 + (level * 3);
            defPower = 10 + (level * 2);
            radiusMod = 10;
        } else if (totalResources >= 50) {
            rarity = "Rare";
            atkPower = 5 + (level * 2);
            defPower = 4 + level;
            radiusMod = 5;
        } else {
            rarity = "Common";
            atkPower = 2 + level;
            defPower = 1 + level;
            radiusMod = 0;
        }

        ItemCategory category = ItemCategory.WEAPON;
        String lowerName = name.toLowerCase();
        String lowerDesc = desc.toLowerCase();
        // Matches substrings, so a name containing "guardian" or a description mentioning
        // "protection" also counts as armor.
        boolean isArmor = lowerName.contains("shield") || lowerName.contains("plate") || lowerName.contains("armor") ||
                lowerName.contains("helmet") || lowerName.contains("greaves") || lowerName.contains("chestplate") || lowerName.contains("guard") || lowerDesc.contains("defend") || lowerDesc.contains("protect");

        // Only one stat survives: armor keeps defence and zeroes attack, while weapons keep attack
        // and zero defence. In the Epic example a weapon ends with 24 attack and 0 defence.
        if (isArmor) {
            category = ItemCategory.ARMOR;
            atkPower = 0;
        } else {
            defPower = 0;
        }
        // The id is "ai_" followed by the current time in milliseconds.
        Item aiItem = new Item(
                "ai_" + System.currentTimeMillis(),
                name,
                desc,
                category,
                rarity,
                atkPower,
                defPower,
                radiusMod,
                R.drawable.ic_ai_artifact,
                1
        );
        aiItem.setAiGenerated(true);
        // The stored asset prompt uses the raw, untrimmed input rather than the cleaned text used
        // for the name.
        aiItem.setAiAssetPrompt("Concept art of " + name + " made from " + rawInput + ", high detailed fantasy game asset render.");
        return aiItem;
    }
}
