/*
 * Shows the active player's inventory as a filterable list and turns taps on rows into actions
 * that change the shared profile. onCreate takes the profile from UserSession and wires four
 * filter tabs and an ItemAdapter over displayedItemList. selectTab and refreshInventoryLedger
 * rebuild that list in place from profile.getInventory(). A row tap opens
 * showItemInspectionDialog, whose buttons are chosen by item id or category. Each action edits the
 * profile, saves it through DatabaseManager, and then either refreshes the list or finishes the
 * screen, while discarding goes through a second confirmation in confirmItemDeletion.
 */
package com.lantelix.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.PlacedHarvester;
import com.lantelix.game.model.PlacedHome;
import com.lantelix.game.model.PlacedMarket;
import com.lantelix.game.model.PlacedTurret;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.utils.AutoUpdateManager;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Inventory screen.
 * Lets players filter their items, equip/unequip gear, use consumables and recipes,
 * place structures at their location, or discard items.
 */
public class InventoryActivity extends AppCompatActivity {

    /**
     * Opened once in onCreate; every action that changes the profile calls savePlayerProfile on it
     * right after the change.
     */
    private DatabaseManager dbManager;
    /**
     * Taken from UserSession rather than loaded from the database; the dialogs edit this object
     * directly and then save it, and onCreate needs it non-null because refreshInventoryLedger
     * reads its inventory at once.
     */
    private PlayerProfile profile;
    private RecyclerView recyclerInventory;
    private TextView txtEmptyInventory;
    private ImageButton btnBackFromInventory;

    // Filter Tabs
    private Button tabAll, tabResources, tabGear, tabArtifacts;
    /**
     * Read only by refreshInventoryLedger; a value outside 0 to 3 matches no case there, so the
     * list would come up empty.
     */
    private int activeFilter = 0; // 0 = All, 1 = Resources, 2 = Gear, 3 = Artifacts

    private ItemAdapter itemAdapter;
    /**
     * The same list object the adapter holds, so it must be cleared and refilled, never replaced,
     * for notifyDataSetChanged to show the new rows.
     */
    private List<Item> displayedItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);

        dbManager = new DatabaseManager(this);
        profile = UserSession.getInstance().getActiveProfile();

        // 1. Bind UI Views
        recyclerInventory = findViewById(R.id.recyclerInventory);
        txtEmptyInventory = findViewById(R.id.txtEmptyInventory);
        btnBackFromInventory = findViewById(R.id.btnBackFromInventory);
        tabAll = findViewById(R.id.tabAll);
        tabResources = findViewById(R.id.tabResources);
        tabGear = findViewById(R.id.tabGear);
        tabArtifacts = findViewById(R.id.tabArtifacts);

        // 2. Bind Button Listeners
        btnBackFromInventory.setOnClickListener(v -> {
            Intent intent = new Intent(InventoryActivity.this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and drops the
            // activities above it instead of stacking a new map screen; finish also closes this
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        });

        // Bind Return to Map quick-action
        MaterialButton btnReturn = findViewById(R.id.btnInventoryReturnToMap);
        // The null check lets this screen run on a layout without the quick-action button; its
        // handler does the same as the back button's.
        if (btnReturn != null) {
            btnReturn.setOnClickListener(v -> {
                Intent intent = new Intent(InventoryActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            });
        }

        // Tab filters
        tabAll.setOnClickListener(v -> selectTab(0));
        tabResources.setOnClickListener(v -> selectTab(1));
        tabGear.setOnClickListener(v -> selectTab(2));
        tabArtifacts.setOnClickListener(v -> selectTab(3));

        // 3. Setup Recycler View
        recyclerInventory.setLayoutManager(new LinearLayoutManager(this));
        displayedItemList = new ArrayList<>();
        // Each row tap opens the action dialog for the tapped item.
        itemAdapter = new ItemAdapter(displayedItemList, item -> {
            showItemInspectionDialog(item);
        });
        recyclerInventory.setAdapter(itemAdapter);

        // Fills the list for the default All filter; onResume refreshes it again right after.
        refreshInventoryLedger();
    }

    /**
     * Resets all four tabs to the muted look first so only the chosen one ends up highlighted,
     * then rebuilds the list for the new filter.
     */
    private void selectTab(int tabIndex) {
        activeFilter = tabIndex;
        tabAll.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        tabAll.setTextColor(ContextCompat.getColor(this, R.color.text_muted));
        tabResources.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        tabResources.setTextColor(ContextCompat.getColor(this, R.color.text_muted));
        tabGear.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        tabGear.setTextColor(ContextCompat.getColor(this, R.color.text_muted));
        tabArtifacts.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        tabArtifacts.setTextColor(ContextCompat.getColor(this, R.color.text_muted));

        Button activeBtn = null;
        switch (tabIndex) {
            case 0: activeBtn = tabAll; break;
            case 1: activeBtn = tabResources; break;
            case 2: activeBtn = tabGear; break;
            case 3: activeBtn = tabArtifacts; break;
        }
        if (activeBtn != null) {
            activeBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_gold));
            activeBtn.setTextColor(ContextCompat.getColor(this, R.color.bg_dark));
        }
        refreshInventoryLedger();
    }

    private void refreshInventoryLedger() {
        // Cleared in place because the adapter reads this same list.
        displayedItemList.clear();
        for (Item item : profile.getInventory()) {
            boolean show = false;
            switch (activeFilter) {
                case 0: show = true; break;
                case 1: show = item.getCategory() == ItemCategory.RAW_RESOURCE; break;
                case 2: show = item.getCategory() == ItemCategory.WEAPON || item.getCategory() == ItemCategory.ARMOR; break;
                // Artifacts are picked by the AI-generated flag alone, whatever the category, so
                // one item can appear under both Artifacts and Gear or Resources.
                case 3: show = item.isAiGenerated(); break;
            }
            if (show) {
                displayedItemList.add(item);
            }
        }

        // When nothing matches, the empty text replaces the list; the adapter is not notified in
        // that case, and the hidden RecyclerView is brought up to date on the next non-empty
        // refresh.
        if (displayedItemList.isEmpty()) {
            txtEmptyInventory.setVisibility(View.VISIBLE);
            recyclerInventory.setVisibility(View.GONE);
        } else {
            txtEmptyInventory.setVisibility(View.GONE);
            recyclerInventory.setVisibility(View.VISIBLE);
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Show inspection modal with item-specific actions (Discard, Equip, Unequip, Consume, Learn, Place).
     */
    private void showItemInspectionDialog(Item item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(item.getName() + " (" + item.getRarity() + ")");

        String desc = item.getDescription() + "\n\nCategory: " + item.getCategory().name() +
                "\nQuantity: " + item.getQuantity();

        // Weapons and armor also show their bonus and radius modifier in the message.
        if (item.getCategory() == ItemCategory.WEAPON) {
            desc += "\nAttack Power: +" + item.getAttackBonus();
            desc += "\nBonus Radius: +" + item.getRadiusModifier() + " meters";
        } else if (item.getCategory() == ItemCategory.ARMOR) {
            desc += "\nDefense Value: +" + item.getDefenseBonus();
            desc += "\nBonus Radius: +" + item.getRadiusModifier() + " meters";
        }

        builder.setMessage(desc);
        builder.setNegativeButton("Close", (dialog, which) -> dialog.dismiss());

        // The branches are tested in order, id checks first, so a placeable tool, recipe or potion
        // gets its special button whatever its category; only the last fallback makes Discard the
        // positive button.
        if (item.getId().equals("tool_turret")) {
            builder.setNeutralButton("Discard", (dialog, which) -> confirmItemDeletion(item));
            builder.setPositiveButton("Place Turret", (dialog, which) -> {
                // The ammo check runs before anything is deducted, so a refused placement leaves
                // the inventory and saved profile untouched.
                if (!profile.hasRequiredItem("res_ammo", 50)) {
                    Toast.makeText(InventoryActivity.this, "Cannot place turret! You need at least 50 Turret Ammo.", Toast.LENGTH_LONG).show();
                } else {
                    // Takes one turret and 50 ammo, then places it at the player's stored
                    // coordinates; the id is made distinct by the current time in milliseconds.
                    profile.deductInventoryItem("tool_turret", 1);
                    profile.deductInventoryItem("res_ammo", 50);
                    
                    PlacedTurret pt = new PlacedTurret(
                            "turret_" + System.currentTimeMillis(),
                            profile.getCurrentLatitude(),
                            profile.getCurrentLongitude()
                    );
                    profile.getPlacedTurrets().add(pt);
                    dbManager.savePlayerProfile(profile);
                    
                    Toast.makeText(InventoryActivity.this, "Turret placed successfully at your location!", Toast.LENGTH_SHORT).show();
                    // Placement closes the screen instead of refreshing the list.
                    finish();
                }
            });
        } else if (item.getId().equals("tool_harvester_wood") || item.getId().equals("tool_harvester_ore")) {
            builder.setNeutralButton("Discard", (dialog, which) -> confirmItemDeletion(item));
            // Any id reaching here is one of the two harvester ids, so anything not the wood one
            // is ore.
            String type = item.getId().equals("tool_harvester_wood") ? "wood" : "ore";
            builder.setPositiveButton("Place Harvester", (dialog, which) -> {
                // Unlike the turret, a harvester consumes only itself, with no resource check.
                profile.deductInventoryItem(item.getId(), 1);
                
                PlacedHarvester ph = new PlacedHarvester(
                        "harvester_" + System.currentTimeMillis(),
                        type,
                        profile.getCurrentLatitude(),
                        profile.getCurrentLongitude()
                );
                profile.getPlacedHarvesters().add(ph);
                dbManager.savePlayerProfile(profile);
                
                Toast.makeText(InventoryActivity.this, "Harvester placed at your location!", Toast.LENGTH_SHORT).show();
                finish();
            });
        } else if (item.getId().equals("tool_market")) {
            builder.setNeutralButton("Discard", (dialog, which) -> confirmItemDeletion(item));
            builder.setPositiveButton("Place Trading Market", (dialog, which) -> {
                profile.deductInventoryItem("tool_market", 1);
                
                PlacedMarket pm = new PlacedMarket(
                        "market_" + System.currentTimeMillis(),
                        profile.getCurrentLatitude(),
                        profile.getCurrentLongitude()
                );
                profile.getPlacedMarkets().add(pm);
                dbManager.savePlayerProfile(profile);
                
                Toast.makeText(InventoryActivity.this, "Trading Market placed at your location!", Toast.LENGTH_SHORT).show();
                finish();
            });
        } else if (item.getId().equals("tool_home")) {
            builder.setNeutralButton("Discard", (dialog, which) -> confirmItemDeletion(item));
            builder.setPositiveButton("Establish Cozy Home Base", (dialog, which) -> {
                // Only one home base is allowed: with one already set, nothing is deducted or
                // saved.
                if (profile.getPlacedHome() != null) {
                    Toast.makeText(InventoryActivity.this, "You already have an established Home Base! Demolish it first.", Toast.LENGTH_LONG).show();
                } else {
                    profile.deductInventoryItem("tool_home", 1);
                    
                    PlacedHome ph = new PlacedHome(
                            "home_" + System.currentTimeMillis(),
                            profile.getCurrentLatitude(),
                            profile.getCurrentLongitude()
                    );
                    // The home is held in a single slot on the profile, not in a list like the
                    // other structures.
                    profile.setPlacedHome(ph);
                    dbManager.savePlayerProfile(profile);
                    
                    Toast.makeText(InventoryActivity.this, "Established safe House Home Base at your location!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else if (item.getId().startsWith("recipe_")) {
            builder.setNeutralButton("Discard", (dialog, which) -> confirmItemDeletion(item));
            builder.setPositiveButton("Learn Recipe", (dialog, which) -> {
                String itemId = item.getId();
                // The recipe item is used up first; then each known recipe id adds one or more
                // unlock ids, recipe_turret unlocking both the turret and its ammo.
                profile.deductInventoryItem(itemId, 1);
                
                if (itemId.equals("recipe_turret")) {
                    profile.getUnlockedRecipeIds().add("rec_turret");
                    profile.getUnlockedRecipeIds().add("rec_ammo");
                    Toast.makeText(InventoryActivity.this, "Recipe learned! You can now craft Turrets and Ammo.", Toast.LENGTH_LONG).show();
                } else if (itemId.equals("recipe_harvester_wood")) {
                    profile.getUnlockedRecipeIds().add("rec_harvester_wood");
                    Toast.makeText(InventoryActivity.this, "Recipe learned! You can now craft Wood Harvesters.", Toast.LENGTH_LONG).show();
                } else if (itemId.equals("recipe_harvester_ore")) {
                    profile.getUnlockedRecipeIds().add("rec_harvester_ore");
                    Toast.makeText(InventoryActivity.this, "Recipe learned! You can now craft Ore Harvesters.", Toast.LENGTH_LONG).show();
                } else if (itemId.equals("recipe_market")) {
                    profile.getUnlockedRecipeIds().add("rec_market");
                    Toast.makeText(InventoryActivity.this, "Recipe learned! You can now craft Trading Markets.", Toast.LENGTH_LONG).show();
                } else if (itemId.equals("recipe_home")) {
                    profile.getUnlockedRecipeIds().add("rec_home");
                    Toast.makeText(InventoryActivity.this, "Recipe learned! You can now craft cozy safe Home Bases.", Toast.LENGTH_LONG).show();
                }
                
                // Save and refresh run for every recipe id, and the screen stays open rather than
                // finishing.
                dbManager.savePlayerProfile(profile);
                refreshInventoryLedger();
            });
        } else if (item.getId().startsWith("potion_")) {
            builder.setNeutralButton("Discard", (dialog, which) -> confirmItemDeletion(item));
            builder.setPositiveButton("Consume Potion", (dialog, which) -> {
                profile.deductInventoryItem(item.getId(), 1);
                // potion_health restores 50 and any other potion_ id 30; for example 40 HP plus a
                // health potion passes 90 to setCurrentHp, and the toast reports whatever
                // getCurrentHp then returns.
                int restoreAmt = item.getId().equals("potion_health") ? 50 : 30;
                profile.setCurrentHp(profile.getCurrentHp() + restoreAmt);
                dbManager.savePlayerProfile(profile);
                Toast.makeText(InventoryActivity.this, "Consumed " + item.getName() + "! Restored HP to " + profile.getCurrentHp() + "/100.", Toast.LENGTH_SHORT).show();
                refreshInventoryLedger();
            });
        } else if (item.getCategory() == ItemCategory.WEAPON || item.getCategory() == ItemCategory.ARMOR) {
            builder.setNeutralButton("Discard", (dialog, which) -> confirmItemDeletion(item));
            
            boolean isWeapon = item.getCategory() == ItemCategory.WEAPON;
            // Whether the item is equipped is decided once, when the dialog is built, by comparing
            // its id with the matching slot; that picks the Unequip or Equip button.
            boolean isCurrentlyEquipped = isWeapon ? profile.getEquippedWeaponId().equals(item.getId()) : profile.getEquippedArmorId().equals(item.getId());

            if (isCurrentlyEquipped) {
                builder.setPositiveButton("Unequip", (dialog, which) -> {
                    if (isWeapon) {
                        // Clears the slot by writing an empty id.
                        profile.setEquippedWeaponId("");
                    } else {
                        profile.setEquippedArmorId("");
                    }
                    dbManager.savePlayerProfile(profile);
                    Toast.makeText(InventoryActivity.this, item.getName() + " unequipped.", Toast.LENGTH_SHORT).show();
                    refreshInventoryLedger();
                });
            } else {
                builder.setPositiveButton("Equip", (dialog, which) -> {
                    // The class check runs only on Equip; an item failing it is not equipped and
                    // the profile is not saved.
                    if (isItemClassCompatible(profile.getAvatarId(), item)) {
                        if (isWeapon) {
                            profile.setEquippedWeaponId(item.getId());
                        } else {
                            profile.setEquippedArmorId(item.getId());
                        }
                        dbManager.savePlayerProfile(profile);
                        Toast.makeText(InventoryActivity.this, item.getName() + " equipped.", Toast.LENGTH_SHORT).show();
                        refreshInventoryLedger();
                    } else {
                        Toast.makeText(InventoryActivity.this, "Your class cannot equip this item!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            // Items with no special action get only a Discard button.
            builder.setPositiveButton("Discard", (dialog, which) -> confirmItemDeletion(item));
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Verifies whether a chosen Avatar class can equip a Weapon or Armor.
     */
    private boolean isItemClassCompatible(String avatarId, Item item) {
        // A missing avatar id or item allows the equip, and any avatar id other than the five
        // named below is not restricted at all.
        if (avatarId == null || item == null) return true;
        
        // Matching is a case-insensitive substring search over name, description and id, so a word
        // anywhere counts: a knight trying a weapon named Longbow is refused because longbow
        // contains bow.
        String aId = avatarId.toLowerCase();
        String itemName = item.getName().toLowerCase();
        String itemDesc = item.getDescription().toLowerCase();
        String itemId = item.getId().toLowerCase();

        // Knight / Paladin: Cannot equip casting staffs or wands or bows
        if (aId.equals("knight") || aId.equals("paladin")) {
            if (itemName.contains("staff") || itemDesc.contains("staff") || itemId.contains("staff") ||
                itemName.contains("wand") || itemDesc.contains("wand") || itemId.contains("wand") ||
                itemName.contains("bow") || itemDesc.contains("bow") || itemId.contains("bow")) {
                return false;
            }
        }
        // Mage: Cannot equip heavy physical swords, shields, axes, cleavers, bows, or plate armor
        else if (aId.equals("mage")) {
            // Mages are refused the widest set of words, and a word inside another also counts, so
            // a name like Pickaxe is blocked by axe.
            if (itemName.contains("sword") || itemDesc.contains("sword") || itemId.contains("sword") ||
                itemName.contains("shield") || itemDesc.contains("shield") || itemId.contains("shield") ||
                itemName.contains("axe") || itemDesc.contains("axe") || itemId.contains("axe") ||
                itemName.contains("cleaver") || itemDesc.contains("cleaver") || itemId.contains("cleaver") ||
                itemName.contains("bow") || itemDesc.contains("bow") || itemId.contains("bow") ||
                itemName.contains("plate") || itemDesc.contains("plate") || itemId.contains("plate")) {
                return false;
            }
        }
        // Ranger / Rogue: Cannot equip casting staffs, wands, or heavy plate armor
        else if (aId.equals("ranger") || aId.equals("rogue")) {
            if (itemName.contains("staff") || itemDesc.contains("staff") || itemId.contains("staff") ||
                itemName.contains("wand") || itemDesc.contains("wand") || itemId.contains("wand") ||
                itemName.contains("plate") || itemDesc.contains("plate") || itemId.contains("plate")) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Confirm and execute item deletion from player inventory ledger.
     * Also clears matching item IDs from equipped slots if deleted.
     */
    private void confirmItemDeletion(Item item) {
        new AlertDialog.Builder(this)
                .setTitle("Discard Item")
                .setMessage("Are you sure you want to discard " + item.getName() + "? This action is permanent.")
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("Discard Permanent", (dialog, which) -> {
                    // Equipped slots are cleared before removal so neither slot keeps the id of an
                    // item that is gone.
                    if (profile.getEquippedWeaponId().equals(item.getId())) {
                        profile.setEquippedWeaponId("");
                    }
                    if (profile.getEquippedArmorId().equals(item.getId())) {
                        profile.setEquippedArmorId("");
                    }
                    // The whole entry is removed from the list rather than one unit deducted, so
                    // every unit of the stack is discarded at once.
                    profile.getInventory().remove(item);
                    dbManager.savePlayerProfile(profile);
                    Toast.makeText(InventoryActivity.this, item.getName() + " was deleted.", Toast.LENGTH_SHORT).show();
                    refreshInventoryLedger();
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen; the refresh rereads the profile's inventory in case
        // it changed while this screen was paused.
        AutoUpdateManager.checkForUpdates(this, true);
        refreshInventoryLedger();
        // Reapplied on every resume.
        enableImmersiveMode();
    }

    private void enableImmersiveMode() {
        WindowInsetsControllerCompat controller = 
            new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        // Hides the status and navigation bars; a swipe shows them briefly before they hide again.
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
