/*
 * Shows the active player's backpack and the placed home's chest in two lists and moves items
 * between them. Tapping a backpack row offers to deposit the whole stack into the chest, and
 * tapping a chest row moves that entry back to the backpack. Demolishing returns every chest entry
 * plus a home item to the backpack and clears the placed home. Deposit and withdraw change the
 * shared session profile, save it through DatabaseManager, then rebuild both adapters. The screen
 * needs a profile whose placed home is set, or it closes at once.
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
import com.lantelix.game.model.PlacedHome;
import com.lantelix.game.model.PlayerProfile;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class HomeActivity extends AppCompatActivity {

    private DatabaseManager dbManager;
    private PlayerProfile profile;
    /**
     * Read once in onCreate; its chest list is changed in place by deposit and withdraw, and
     * demolish detaches it from the profile.
     */
    private PlacedHome placedHome;

    private RecyclerView recyclerHomeBackpack;
    private RecyclerView recyclerHomeVault;
    private MaterialButton btnDemolishHome;
    private MaterialButton btnHomeBack;

    private HomeItemAdapter backpackAdapter;
    private HomeItemAdapter vaultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        dbManager = new DatabaseManager(this);
        profile = UserSession.getInstance().getActiveProfile();
        placedHome = profile.getPlacedHome();

        // Without a home there is no chest to list, so the activity finishes, and the return keeps
        // the view setup below from running.
        if (placedHome == null) {
            Toast.makeText(this, "Error: No home base established!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        recyclerHomeBackpack = findViewById(R.id.recyclerHomeBackpack);
        recyclerHomeVault = findViewById(R.id.recyclerHomeVault);
        btnDemolishHome = findViewById(R.id.btnDemolishHome);
        btnHomeBack = findViewById(R.id.btnHomeBack);

        recyclerHomeBackpack.setLayoutManager(new LinearLayoutManager(this));
        recyclerHomeVault.setLayoutManager(new LinearLayoutManager(this));

        // Each call builds fresh adapters over the current lists, which is how deposit and
        // withdraw refresh both lists after a change.
        setupAdapters();

        btnHomeBack.setOnClickListener(v -> returnToMap());
        btnDemolishHome.setOnClickListener(v -> confirmDemolish());
    }

    private void setupAdapters() {
        // Load items currently in player backpack inventory
        backpackAdapter = new HomeItemAdapter(profile.getInventory(), true);
        recyclerHomeBackpack.setAdapter(backpackAdapter);

        // Load items currently held in the vault chest
        vaultAdapter = new HomeItemAdapter(placedHome.getChestInventory(), false);
        recyclerHomeVault.setAdapter(vaultAdapter);
    }

    private void depositItem(Item item) {
        new AlertDialog.Builder(this)
                .setTitle("Deposit: " + item.getName())
                .setMessage("Move how many units of " + item.getName() + " to the safehouse chest vault?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Deposit All", (dialog, which) -> {
                    // The whole stack is moved, since the dialog offers only the all-units option.
                    int qtyToMove = item.getQuantity();
                    
                    // 1. Remove from player backpack inventory
                    profile.deductInventoryItem(item.getId(), qtyToMove);
                    
                    // 2. Add or increase quantity of same item id in placedHome.getChestInventory()
                    Item chestItem = null;
                    // Matching by id ignores case, so a deposit merges into an existing chest
                    // stack: a chest holding 3 of an id plus a deposit of 5 gives one entry of 8.
                    for (Item existing : placedHome.getChestInventory()) {
                        if (existing.getId().equalsIgnoreCase(item.getId())) {
                            chestItem = existing;
                            break;
                        }
                    }

                    if (chestItem != null) {
                        chestItem.setQuantity(chestItem.getQuantity() + qtyToMove);
                    } else {
                        // Place item copy inside chest inventory
                        Item copy = new Item(item.getId(), item.getName(), item.getDescription(),
                                item.getCategory(), item.getRarity(), 0, 0,
                                item.getIconDrawableResId(), qtyToMove);
                        // A new Item carries the moved quantity into the chest instead of the
                        // backpack's own object being put there.
                        placedHome.getChestInventory().add(copy);
                    }

                    // Save state
                    dbManager.savePlayerProfile(profile);
                    // Runs after the save so the lists show the stored state.
                    setupAdapters(); // Refresh list
                    Toast.makeText(this, "Deposited " + item.getName(), Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    /**
     * Withdraw removes the exact chest object and passes that same object to the profile, which
     * decides how it joins the backpack.
     */
    private void withdrawItem(Item item) {
        new AlertDialog.Builder(this)
                .setTitle("Withdraw: " + item.getName())
                .setMessage("Move how many units of " + item.getName() + " back to your backpack?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Withdraw All", (dialog, which) -> {
                    // 1. Remove from placedHome chest inventory
                    placedHome.getChestInventory().remove(item);

                    // 2. Add back to player inventory
                    profile.addItemToInventory(item);

                    // Save state
                    dbManager.savePlayerProfile(profile);
                    setupAdapters(); // Refresh list
                    Toast.makeText(this, "Withdrew " + item.getName(), Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    private void confirmDemolish() {
        new AlertDialog.Builder(this)
                .setTitle("Demolish Home Base")
                .setMessage("Are you sure? All stored items in the Vault will be returned to your backpack. This base will be destroyed.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Demolish Base", (dialog, which) -> {
                    // Return the home base token back into player inventory
                    profile.addItemToInventory(new Item("tool_home", "Cozy Home Vault", "Safe house base vault.",
                            ItemCategory.TOOL, "Epic", 0, 0, R.drawable.ic_avatar_knight, 1));
                    
                    // Restore all chest contents back inside backpack
                    for (Item chestItem : placedHome.getChestInventory()) {
                        // Entries go back one by one as the same objects; the chest list is not
                        // emptied here, because the next step drops the whole home from the
                        // profile.
                        profile.addItemToInventory(chestItem);
                    }
                    
                    // Erase placedHome
                    profile.setPlacedHome(null);
                    // The home item, the returned chest entries and the cleared home are all
                    // written in this single save.
                    dbManager.savePlayerProfile(profile);
                    
                    Toast.makeText(this, "Home base demolished successfully!", Toast.LENGTH_SHORT).show();
                    // With the home gone this screen has nothing to show, so it closes instead of
                    // refreshing.
                    finish();
                })
                .show();
    }

    private void returnToMap() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity in the task and drops the
        // activities above it, instead of stacking a new map screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume because the system bars can come back while the activity is in
        // the background.
        enableImmersiveMode();
    }

    private void enableImmersiveMode() {
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        // Swiping shows the bars only for a short time, and they hide again without another call.
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * One adapter class serves both lists; isBackpack decides whether a tapped row opens the
     * deposit dialog or the withdraw dialog.
     */
    private class HomeItemAdapter extends RecyclerView.Adapter<HomeItemAdapter.HomeItemViewHolder> {
        private List<Item> items;
        private boolean isBackpack;

        public HomeItemAdapter(List<Item> items, boolean isBackpack) {
            this.items = items;
            this.isBackpack = isBackpack;
        }

        @NonNull
        @Override
        public HomeItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The platform two-line layout supplies text1 and text2, so the colours are set in
            // each bind rather than in a custom layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new HomeItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HomeItemViewHolder holder, int position) {
            Item item = items.get(position);
            // The label joins name and count, for example "Iron Ore (x4)".
            holder.text1.setText(item.getName() + " (x" + item.getQuantity() + ")");
            holder.text1.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.text_light));
            holder.text2.setText(item.getRarity());
            holder.text2.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.text_muted));

            // The listener captures the item bound at this position, so the dialog acts on that
            // object even if the list changes before the tap is handled.
            holder.itemView.setOnClickListener(v -> {
                if (isBackpack) {
                    depositItem(item);
                } else {
                    withdrawItem(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is shown as an empty list instead of failing.
            return items == null ? 0 : items.size();
        }

        class HomeItemViewHolder extends RecyclerView.ViewHolder {
            TextView text1;
            TextView text2;

            public HomeItemViewHolder(@NonNull View itemView) {
                super(itemView);
                // The ids come from android.R because the inflated row is the platform layout.
                text1 = itemView.findViewById(android.R.id.text1);
                text2 = itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
