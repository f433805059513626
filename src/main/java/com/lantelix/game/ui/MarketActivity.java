/*
 * Shows one market stand the player has placed. The player can buy goods from a fixed price list
 * with gold coins held in the inventory, or pack the stand back up. onCreate finds the stand by
 * the "market_id" intent extra among the active profile's placed markets and closes at once if
 * none matches; views are bound and the list is built only after that. Purchases and retrieval
 * both go through a confirmation dialog, change the shared profile from UserSession in place, then
 * save the whole profile through DatabaseManager. The back button brings MainActivity forward
 * instead of stacking a new one.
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
import com.lantelix.game.model.PlacedMarket;
import com.lantelix.game.model.PlayerProfile;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class MarketActivity extends AppCompatActivity {

    private DatabaseManager dbManager;
    private PlayerProfile profile;
    /**
     * The stand matched in onCreate. The retrieve step removes this same object from the profile's
     * list, so it must be the instance taken from that list.
     */
    private PlacedMarket placedMarket;
    /**
     * Read from the launching intent and compared with equals against each placed stand's id.
     */
    private String marketId;

    private TextView txtMarketCoinsBalance;
    private RecyclerView recyclerMarketStock;
    private MaterialButton btnRetrieveMarket;
    private MaterialButton btnMarketBack;

    private MarketAdapter adapter;
    /**
     * Fixed catalogue built in initializeGoods. The adapter is given this same list.
     */
    private List<MarketGoodsItem> goodsList;

    /**
     * One catalogue offer. Its id becomes the bought item's id, cost is counted in gold coins, and
     * the icon resource is copied onto the bought item.
     */
    private static class MarketGoodsItem {
        String id;
        String name;
        int cost;
        String description;
        int iconDrawableResId;

        public MarketGoodsItem(String id, String name, int cost, String description, int iconDrawableResId) {
            this.id = id;
            this.name = name;
            this.cost = cost;
            this.description = description;
            this.iconDrawableResId = iconDrawableResId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);

        dbManager = new DatabaseManager(this);
        profile = UserSession.getInstance().getActiveProfile();
        marketId = getIntent().getStringExtra("market_id");

        // Ensures the list exists, so the search below and the later remove in retrieveMarketStand
        // never run on null.
        if (profile.getPlacedMarkets() == null) {
            profile.setPlacedMarkets(new ArrayList<>());
        }

        // Find the placed market stand
        for (PlacedMarket pm : profile.getPlacedMarkets()) {
            if (pm.getId().equals(marketId)) {
                placedMarket = pm;
                break;
            }
        }

        // Stops before any view is bound. The return keeps the rest of onCreate from running with
        // no stand after finish() is called.
        if (placedMarket == null) {
            Toast.makeText(this, "Error: Placed market stand not found!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        txtMarketCoinsBalance = findViewById(R.id.txtMarketCoinsBalance);
        recyclerMarketStock = findViewById(R.id.recyclerMarketStock);
        btnRetrieveMarket = findViewById(R.id.btnRetrieveMarket);
        btnMarketBack = findViewById(R.id.btnMarketBack);

        recyclerMarketStock.setLayoutManager(new LinearLayoutManager(this));

        // The views must be found first, since both calls write into them.
        updateCoinsBalanceDisplay();
        initializeGoods();

        btnMarketBack.setOnClickListener(v -> returnToMap());
        btnRetrieveMarket.setOnClickListener(v -> retrieveMarketStand());
    }

    /**
     * Takes the quantity of the first inventory item whose id is "res_coin", or 0 when there is
     * none, and writes it into the balance label.
     */
    private void updateCoinsBalanceDisplay() {
        int coins = 0;
        for (Item item : profile.getInventory()) {
            if (item.getId().equals("res_coin")) {
                coins = item.getQuantity();
                break;
            }
        }
        txtMarketCoinsBalance.setText("Your Balance: " + coins + " Gold Coins 🪙");
    }

    /**
     * Same lookup as the label update. It returns the first "res_coin" stack's quantity, or 0 when
     * the player holds no coins.
     */
    private int getPlayerCoins() {
        for (Item item : profile.getInventory()) {
            if (item.getId().equals("res_coin")) {
                return item.getQuantity();
            }
        }
        return 0;
    }

    /**
     * Builds the five fixed offers. Ids starting with "res_" are sold as bundles of five in
     * purchaseGoods.
     */
    private void initializeGoods() {
        goodsList = new ArrayList<>();
        goodsList.add(new MarketGoodsItem("potion_health", "Health Potion", 15, "Drink to restore +50 HP.", R.drawable.ic_ai_artifact));
        goodsList.add(new MarketGoodsItem("potion_mana", "Mana Potion", 10, "Drink to restore +30 HP.", R.drawable.ic_ai_artifact));
        goodsList.add(new MarketGoodsItem("potion_stamina", "Stamina Potion", 10, "Drink to restore +30 HP.", R.drawable.ic_ai_artifact));
        goodsList.add(new MarketGoodsItem("res_wood", "Oak Wood (x5)", 15, "Bundle of crafting timber.", R.drawable.ic_resource_wood));
        goodsList.add(new MarketGoodsItem("res_iron", "Iron Ore (x5)", 40, "Forging iron nuggets.", R.drawable.ic_resource_iron));

        adapter = new MarketAdapter(goodsList);
        recyclerMarketStock.setAdapter(adapter);
    }

    /**
     * Checks the balance before any dialog opens. With 12 coins, a 15-coin offer is refused here,
     * while a 10-coin offer goes on to confirmation. Nothing changes until Buy is pressed.
     */
    private void purchaseGoods(MarketGoodsItem goods) {
        int coins = getPlayerCoins();
        if (coins < goods.cost) {
            Toast.makeText(this, "Insufficient coins! You need " + goods.cost + " coins.", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("Purchase Item")
                .setMessage("Buy " + goods.name + " for " + goods.cost + " coins?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Buy", (dialog, which) -> {
                    // Coins are taken first, then the goods are added, and only then is the
                    // profile saved and the label refreshed.
                    profile.deductInventoryItem("res_coin", goods.cost);

                    // Potions arrive as one unit. A "res_" id gives five, matching the "(x5)" in
                    // its offer name.
                    int qty = 1;
                    if (goods.id.startsWith("res_")) {
                        qty = 5; // bundles of resources
                    }

                    // The stored name drops the literal "(x5)" tag and trims, so "Oak Wood (x5)"
                    // becomes "Oak Wood". The bought item has no attack or defense bonus.
                    Item bought = new Item(
                            goods.id,
                            goods.name.replaceAll("\\(x5\\)", "").trim(),
                            goods.description,
                            goods.id.startsWith("potion_") ? ItemCategory.RAW_RESOURCE : ItemCategory.RAW_RESOURCE,
                            "Common",
                            0,
                            0,
                            goods.iconDrawableResId,
                            qty
                    );

                    profile.addItemToInventory(bought);
                    // One save covers both the coin loss and the new goods.
                    dbManager.savePlayerProfile(profile);
                    updateCoinsBalanceDisplay();
                    Toast.makeText(this, "Successfully purchased " + goods.name + "!", Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    /**
     * On confirmation, puts one "tool_market" item back into the inventory, removes this stand
     * from the placed list, saves, and closes the screen.
     */
    private void retrieveMarketStand() {
        new AlertDialog.Builder(this)
                .setTitle("Retrieve Stand")
                .setMessage("Pack up this Trading Stand back into your inventory?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Retrieve", (dialog, which) -> {
                    profile.addItemToInventory(new Item(
                            "tool_market",
                            "Trading Market",
                            "Merchant stand.",
                            ItemCategory.TOOL,
                            "Rare",
                            0,
                            0,
                            R.drawable.ic_resource_gold,
                            1
                    ));
                    // Removes the stand found in onCreate. The one save below stores both this
                    // removal and the returned item.
                    profile.getPlacedMarkets().remove(placedMarket);
                    dbManager.savePlayerProfile(profile);

                    Toast.makeText(this, "Packed up Trading Stand!", Toast.LENGTH_SHORT).show();
                    finish();
                })
                .show();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and drops
     * the screens above it. This screen then finishes.
     */
    private void returnToMap() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on each resume, so the bars are hidden whenever the screen comes back to
        // the foreground.
        enableImmersiveMode();
    }

    /**
     * Hides the status and navigation bars. A swipe shows them briefly, and they hide again
     * afterwards.
     */
    private void enableImmersiveMode() {
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(
                getWindow(),
                getWindow().getDecorView()
        );
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Shows each offer in the platform two-line list row. Tapping a row starts purchaseGoods for
     * that offer.
     */
    private class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.MarketViewHolder> {
        private List<MarketGoodsItem> goods;

        public MarketAdapter(List<MarketGoodsItem> goods) {
            this.goods = goods;
        }

        @NonNull
        @Override
        public MarketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new MarketViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MarketViewHolder holder, int position) {
            MarketGoodsItem item = goods.get(position);
            // The first line holds the name and cost, and the second line holds the description.
            // Both are colored from app resources.
            holder.text1.setText(item.name + " — Cost: " + item.cost + " 🪙");
            holder.text1.setTextColor(ContextCompat.getColor(MarketActivity.this, R.color.text_light));
            holder.text2.setText(item.description);
            holder.text2.setTextColor(ContextCompat.getColor(MarketActivity.this, R.color.text_muted));

            // The listener captures this row's offer. Rebinding a recycled view replaces it with
            // the new row's offer.
            holder.itemView.setOnClickListener(v -> purchaseGoods(item));
        }

        @Override
        public int getItemCount() {
            return goods.size();
        }

        class MarketViewHolder extends RecyclerView.ViewHolder {
            TextView text1;
            TextView text2;

            public MarketViewHolder(@NonNull View itemView) {
                super(itemView);
                text1 = itemView.findViewById(android.R.id.text1);
                text2 = itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
