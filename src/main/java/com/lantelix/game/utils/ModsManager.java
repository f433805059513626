/*
 * Keeps an on/off flag for each game mod in a private SharedPreferences file and lets the player
 * edit those flags through a checkbox dialog. getAvailableMods supplies the fixed catalogue.
 * isModEnabled reads a stored flag and falls back to the catalogue default, and setModEnabled
 * writes one flag. showModsDialog reads every flag to tick its rows and saves each tap at once, so
 * its buttons only confirm and log, or overwrite everything with defaults.
 */
package com.lantelix.game.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.lantelix.game.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ModsManager {
    private static final String PREF_MODS = "lantelix_active_mods";

    public static class GameMod {
        public String id;
        public String title;
        public String description;
        public String icon;
        public boolean defaultEnabled;

        public GameMod(String id, String title, String description, String icon, boolean defaultEnabled) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.icon = icon;
            this.defaultEnabled = defaultEnabled;
        }
    }

    /**
     * Builds a new list on every call, so callers may change it without affecting each other. The
     * order here sets the dialog's row order and the index the click handler looks up.
     */
    public static List<GameMod> getAvailableMods() {
        List<GameMod> list = new ArrayList<>();
        list.add(new GameMod("mod_sonar_radar", "Extended Sonar Radar", "Expands companion & monster map radar scan radius to 120m and highlights rare nodes.", "📡", true));
        list.add(new GameMod("mod_turbo_speed", "Turbo Travel Sprint", "+50% vehicle driving and companion street walking movement speed along OpenStreetMap roads.", "⚡", false));
        list.add(new GameMod("mod_smart_parry", "Reflex Auto-Parry Assist", "Expands reaction counter timing window (+30%) and grants +5 DEF during active combat.", "🛡️", true));
        list.add(new GameMod("mod_pack_mule", "Pack Mule Cargo Extender", "Increases Harvester companion cargo capacity from 5 items up to 15 items.", "🎒", false));
        list.add(new GameMod("mod_master_forager", "Master Forager & Double Loot", "+25% chance of bonus drop yield from monster defeats and landmark POI scavenging.", "✨", false));
        list.add(new GameMod("mod_boss_frenzy", "Hardcore Boss Dens Frenzy", "Increases World Boss density and raises Boss XP payouts by 2x for elite adventurers.", "👹", false));
        return list;
    }

    /**
     * A stored value always wins. With nothing stored, "mod_sonar_radar" returns its default of
     * true, while an id missing from the catalogue returns false.
     */
    public static boolean isModEnabled(Context context, String modId) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_MODS, Context.MODE_PRIVATE);
        for (GameMod m : getAvailableMods()) {
            if (m.id.equals(modId)) {
                return prefs.getBoolean(modId, m.defaultEnabled);
            }
        }
        return prefs.getBoolean(modId, false);
    }

    public static void setModEnabled(Context context, String modId, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_MODS, Context.MODE_PRIVATE);
        // The key is the mod id itself. apply() commits in memory at once and writes to disk in
        // the background, so a read right after sees the new value.
        prefs.edit().putBoolean(modId, enabled).apply();
    }

    public static void showModsDialog(Activity activity) {
        List<GameMod> mods = getAvailableMods();
        String[] titles = new String[mods.size()];
        boolean[] checked = new boolean[mods.size()];

        for (int i = 0; i < mods.size(); i++) {
            GameMod m = mods.get(i);
            // Each row shows the icon and title, with the description on a second, indented line.
            titles[i] = m.icon + " " + m.title + "\n   " + m.description;
            checked[i] = isModEnabled(activity, m.id);
        }

        new AlertDialog.Builder(activity)
                .setTitle("🧩 In-Game Mods & Addons Manager")
                .setMultiChoiceItems(titles, checked, (dialog, which, isChecked) -> {
                    GameMod mod = mods.get(which);
                    setModEnabled(activity, mod.id, isChecked);
                })
                .setPositiveButton("Apply Mods", (dialog, which) -> {
                    Toast.makeText(activity, "⚙️ Game Mods & Addons settings saved!", Toast.LENGTH_SHORT).show();
                    // Only a MainActivity host gets the action logged; any other activity just
                    // shows the toast.
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).logAction("⚙️ Updated In-Game Mods & Addon configuration.");
                    }
                    dialog.dismiss();
                })
                .setNeutralButton("Reset Defaults", (dialog, which) -> {
                    // Writes each default explicitly rather than clearing the keys, so later reads
                    // find stored values instead of falling back.
                    for (GameMod m : mods) {
                        setModEnabled(activity, m.id, m.defaultEnabled);
                    }
                    Toast.makeText(activity, "Reset mods to defaults.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .show();
    }
}
