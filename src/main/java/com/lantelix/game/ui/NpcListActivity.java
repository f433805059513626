/*
 * Lists the player's recruited companions. The player can change a companion's status, move
 * weapons and armor between the inventory and that companion, collect what it carries, or jump to
 * it on the map. Every action changes the active profile from UserSession in place, saves the
 * whole profile through DatabaseManager, and rebuilds the list adapter so the rows show the new
 * state. onResume reloads the profile and companion list from the session and runs an update
 * check, so changes made on other screens appear when the user returns.
 */
package com.lantelix.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.lantelix.game.model.NpcState;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.utils.AutoUpdateManager;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class NpcListActivity extends AppCompatActivity {

    private DatabaseManager dbManager;
    private PlayerProfile profile;
    /**
     * Taken from the profile in onCreate and taken again in each onResume. The adapter reads it
     * through refreshNpcList.
     */
    private List<NpcState> npcsList;

    private RecyclerView recyclerNpcs;
    private MaterialButton btnNpcsBack;
    private NpcAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_npcs);

        dbManager = new DatabaseManager(this);
        profile = UserSession.getInstance().getActiveProfile();
        npcsList = profile.getRecruitedNpcs();

        recyclerNpcs = findViewById(R.id.recyclerNpcs);
        btnNpcsBack = findViewById(R.id.btnNpcsBack);

        recyclerNpcs.setLayoutManager(new LinearLayoutManager(this));
        // First fill of the list. onResume runs right after onCreate and fills it again from the
        // session.
        refreshNpcList();

        btnNpcsBack.setOnClickListener(v -> returnToMap());
    }

    private void returnToMap() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Makes a new adapter over the current npcsList on every call. A list swapped in by onResume
     * is therefore picked up, and every row is bound again.
     */
    private void refreshNpcList() {
        adapter = new NpcAdapter(npcsList);
        recyclerNpcs.setAdapter(adapter);
    }

    /**
     * Maps the tapped index to a status string: 0 gives "Following", 1 gives "Wandering", and 2
     * gives "Put Away". Tapping the second entry stores "Wandering".
     */
    private void showCommandDialog(NpcState npc) {
        String[] commands = {"Follow Player", "Wander & Autopilot Runs", "Put Away"};
        new AlertDialog.Builder(this)
                .setTitle("Command: " + npc.getName())
                .setItems(commands, (dialog, which) -> {
                    String newStatus = "Following";
                    if (which == 1) newStatus = "Wandering";
                    if (which == 2) newStatus = "Put Away";
                    // The status is set on the companion object reached through the profile, so
                    // saving the profile stores it.
                    npc.setStatus(newStatus);
                    dbManager.savePlayerProfile(profile);
                    refreshNpcList();
                    Toast.makeText(this, npc.getName() + " is now: " + newStatus, Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    /**
     * isWeapon picks the slot. WEAPON items are offered for the weapon slot and ARMOR items for
     * the armor slot; items of other categories are never listed.
     */
    private void showEquipDialog(NpcState npc, boolean isWeapon) {
        List<Item> options = new ArrayList<>();
        for (Item it : profile.getInventory()) {
            if (isWeapon && it.getCategory() == ItemCategory.WEAPON) {
                options.add(it);
            } else if (!isWeapon && it.getCategory() == ItemCategory.ARMOR) {
                options.add(it);
            }
        }

        // Returns before a dialog with no entries can be built.
        if (options.isEmpty()) {
            Toast.makeText(this, "No eligible gear found in backpack!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each label shows the bonus that matters for the slot, so a weapon with attack bonus 4
        // named "Sword" reads "Sword (+4)". The label index equals the options index, which the
        // click handler uses to look the item up.
        String[] itemNames = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            itemNames[i] = options.get(i).getName() + " (+" + (isWeapon ? options.get(i).getAttackBonus() : options.get(i).getDefenseBonus()) + ")";
        }

        new AlertDialog.Builder(this)
                .setTitle("Equip " + (isWeapon ? "Weapon" : "Armor") + " on " + npc.getName())
                .setItems(itemNames, (dialog, which) -> {
                    Item chosen = options.get(which);
                    // One unit of the chosen stack leaves the inventory before any old gear goes
                    // back.
                    profile.deductInventoryItem(chosen.getId(), 1);

                    // Unequip previous if present
                    Item old = isWeapon ? npc.getEquippedWeapon() : npc.getEquippedArmor();
                    // The old item object goes back as it is, with whatever quantity it carries.
                    if (old != null) {
                        profile.addItemToInventory(old);
                    }

                    // Equip to NPC
                    Item equippedCopy = new Item(
                            chosen.getId(),
                            chosen.getName(),
                            chosen.getDescription(),
                            chosen.getCategory(),
                            chosen.getRarity(),
                            chosen.getAttackBonus(),
                            chosen.getDefenseBonus(),
                            chosen.getIconDrawableResId(),
                            1
                    );

                    // The equipped copy always has quantity 1, whatever the chosen stack held. If
                    // the player held three swords, one is deducted and one is equipped, and two
                    // stay in the inventory.
                    if (isWeapon) {
                        npc.setEquippedWeapon(equippedCopy);
                    } else {
                        npc.setEquippedArmor(equippedCopy);
                    }

                    // One save stores the inventory change, the returned old gear, and the new
                    // slot together.
                    dbManager.savePlayerProfile(profile);
                    refreshNpcList();
                    Toast.makeText(this, "Equipped " + chosen.getName() + " on " + npc.getName(), Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    /**
     * Moves every cargo item into the inventory, then empties the cargo. Clearing after the loop
     * avoids changing the list while it is being iterated.
     */
    private void collectCargo(NpcState npc) {
        if (npc.getCollectedCargo().isEmpty()) {
            Toast.makeText(this, "Cargo is empty!", Toast.LENGTH_SHORT).show();
            return;
        }

        for (Item it : npc.getCollectedCargo()) {
            profile.addItemToInventory(it);
        }
        npc.getCollectedCargo().clear();
        // The save comes after the clear, so the stored profile never has an item both in cargo
        // and in the inventory.
        dbManager.savePlayerProfile(profile);
        refreshNpcList();
        Toast.makeText(this, "Collected all companion cargo!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only on first launch.
        AutoUpdateManager.checkForUpdates(this, true);
        
        // Refresh the local profile and npc list from the UserSession singleton
        profile = UserSession.getInstance().getActiveProfile();
        // When there is no active profile, the previous list and adapter are kept as they are.
        if (profile != null) {
            npcsList = profile.getRecruitedNpcs();
            refreshNpcList();
        }
        enableImmersiveMode();
    }

    private void enableImmersiveMode() {
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(
                getWindow(),
                getWindow().getDecorView()
        );
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Binds each companion to a two-line row and opens a management menu when the row is tapped.
     */
    private class NpcAdapter extends RecyclerView.Adapter<NpcAdapter.NpcViewHolder> {
        private List<NpcState> npcs;

        public NpcAdapter(List<NpcState> npcs) {
            this.npcs = npcs;
        }

        @NonNull
        @Override
        public NpcViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new NpcViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull NpcViewHolder holder, int position) {
            NpcState npc = npcs.get(position);
            // The first line holds the name, the type in upper case, and the status in brackets,
            // so a scout named "Rook" that is wandering reads "Rook — SCOUT [Wandering]".
            String label = npc.getName() + " — " + npc.getType().toUpperCase() + " [" + npc.getStatus() + "]";
            holder.txtName.setText(label);
            holder.txtName.setTextColor(ContextCompat.getColor(NpcListActivity.this, R.color.text_light));
            
            // The second line names equipped gear or "None", and shows only the first cargo stack
            // with its quantity. Further stacks are not listed.
            String desc = "Weapon: " + (npc.getEquippedWeapon() != null ? npc.getEquippedWeapon().getName() : "None") +
                          " | Armor: " + (npc.getEquippedArmor() != null ? npc.getEquippedArmor().getName() : "None") +
                          "\nCargo: " + (npc.getCollectedCargo().isEmpty() ? "Empty" : npc.getCollectedCargo().get(0).getName() + " x" + npc.getCollectedCargo().get(0).getQuantity());
            holder.txtDesc.setText(desc);
            holder.txtDesc.setTextColor(ContextCompat.getColor(NpcListActivity.this, R.color.text_muted));

            // The menu index picks one action. The checks are separate ifs, but each index matches
            // only one of them.
            holder.itemView.setOnClickListener(v -> {
                String[] options = {"Change Command", "Equip Weapon", "Unequip Weapon", "Equip Armor", "Unequip Armor", "Collect Cargo", "Locate on Map", "Recall to Roster (Put Away)"};
                new AlertDialog.Builder(NpcListActivity.this)
                        .setTitle("Manage " + npc.getName())
                        .setItems(options, (dialog, which) -> {
                            if (which == 0) showCommandDialog(npc);
                            if (which == 1) showEquipDialog(npc, true);
                            if (which == 2) {
                                // Unequipping returns the item object to the inventory, clears the
                                // slot, saves, and refreshes. An empty slot only produces a
                                // message.
                                if (npc.getEquippedWeapon() != null) {
                                    profile.addItemToInventory(npc.getEquippedWeapon());
                                    npc.setEquippedWeapon(null);
                                    dbManager.savePlayerProfile(profile);
                                    refreshNpcList();
                                    Toast.makeText(NpcListActivity.this, "Unequipped weapon from " + npc.getName(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(NpcListActivity.this, npc.getName() + " has no weapon equipped.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            if (which == 3) showEquipDialog(npc, false);
                            if (which == 4) {
                                // Same flow as the weapon case, applied to the armor slot.
                                if (npc.getEquippedArmor() != null) {
                                    profile.addItemToInventory(npc.getEquippedArmor());
                                    npc.setEquippedArmor(null);
                                    dbManager.savePlayerProfile(profile);
                                    refreshNpcList();
                                    Toast.makeText(NpcListActivity.this, "Unequipped armor from " + npc.getName(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(NpcListActivity.this, npc.getName() + " has no armor equipped.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            if (which == 5) collectCargo(npc);
                            if (which == 6) {
                                // Navigate to Map focusing NPC's position
                                MainActivity.pendingPanLatitude = npc.getLatitude();
                                MainActivity.pendingPanLongitude = npc.getLongitude();
                                returnToMap();
                            }
                            if (which == 7) {
                                // Sets the same status as the "Put Away" command, but straight
                                // from the menu without the second dialog.
                                npc.setStatus("Put Away");
                                dbManager.savePlayerProfile(profile);
                                refreshNpcList();
                                Toast.makeText(NpcListActivity.this, npc.getName() + " put away into roster.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty list instead of throwing.
            return npcs == null ? 0 : npcs.size();
        }

        class NpcViewHolder extends RecyclerView.ViewHolder {
            TextView txtName;
            TextView txtDesc;
            public NpcViewHolder(@NonNull View itemView) {
                super(itemView);
                txtName = itemView.findViewById(android.R.id.text1);
                txtDesc = itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
