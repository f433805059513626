/*
 * Lists craftable recipes in a RecyclerView and opens a details dialog when a row is tapped. Each
 * bind reads the session's active profile, asks CraftingEngine whether it can craft the recipe,
 * and shows the result item's stats, the owned count and a READY/LACKING status. The dialog lists
 * every required ingredient against the player's inventory. Its Craft button only forwards the
 * recipe to the supplied listener, so crafting and refreshing the list are left to the caller.
 */
package com.lantelix.game.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.crafting.CraftingEngine;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.model.Recipe;

import java.util.List;
import java.util.Map;

public class RecipeAdapter extends RecyclerView.Adapter<RecipeAdapter.RecipeViewHolder> {

    private List<Recipe> recipeList;
    private OnRecipeCraftClickListener craftClickListener;
    /**
     * One engine instance per adapter, shared by row binding and the dialog.
     */
    private CraftingEngine craftingEngine;

    public interface OnRecipeCraftClickListener {
        void onCraftClicked(Recipe recipe);
    }

    public RecipeAdapter(List<Recipe> recipeList, OnRecipeCraftClickListener craftClickListener) {
        this.recipeList = recipeList;
        this.craftClickListener = craftClickListener;
        this.craftingEngine = new CraftingEngine();
    }

    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_row, parent, false);
        return new RecipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecipeViewHolder holder, int position) {
        Recipe recipe = recipeList.get(position);
        // The profile is fetched on every bind, so rebinding reflects inventory changes. The same
        // reference is captured by the row's click handler.
        PlayerProfile player = UserSession.getInstance().getActiveProfile();

        // The row status and the dialog's Craft button both come from canPlayerCraft. The
        // per-ingredient ticks in the dialog are a separate owned ≥ needed comparison.
        boolean canCraft = craftingEngine.canPlayerCraft(player, recipe);
        Item resultItem = recipe.getResultItem();

        holder.txtRecipeName.setText(resultItem.getName());
        
        // Show rarity, stats, and inventory amount
        int ownedQty = player.getInventoryItemQuantity(resultItem.getId());
        String details = resultItem.getRarity() + " | ATK: +" + resultItem.getAttackBonus() + " | DEF: +" + resultItem.getDefenseBonus() + " (In Inv: " + ownedQty + ")";
        holder.txtRecipeDetails.setText(details);
        
        holder.imgRecipeIcon.setImageResource(resultItem.getIconDrawableResId());

        if (canCraft) {
            holder.txtRecipeStatus.setText("READY");
            // Colors are ARGB ints with full alpha: green for READY, red for LACKING.
            holder.txtRecipeStatus.setTextColor(0xFF10B981);
        } else {
            holder.txtRecipeStatus.setText("LACKING");
            holder.txtRecipeStatus.setTextColor(0xFFEF4444);
        }

        // Open details dialog when user taps on the recipe row
        holder.itemView.setOnClickListener(v -> {
            showRecipeDetailsDialog(v.getContext(), recipe, player);
        });
    }

    private void showRecipeDetailsDialog(Context context, Recipe recipe, PlayerProfile player) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Item resultItem = recipe.getResultItem();
        
        builder.setTitle("Recipe: " + resultItem.getName());
        
        StringBuilder msg = new StringBuilder();
        msg.append(resultItem.getDescription()).append("\n\n");
        msg.append("Rarity: ").append(resultItem.getRarity()).append("\n");
        msg.append("Stat Output: ATK +").append(resultItem.getAttackBonus())
           .append(" | DEF +").append(resultItem.getDefenseBonus()).append("\n\n");
        
        msg.append("--- INGREDIENTS REQUIRED ---\n");
        
        // Recomputed when the dialog opens, using the profile captured when the row was bound.
        boolean canCraft = craftingEngine.canPlayerCraft(player, recipe);
        
        for (Map.Entry<String, Integer> entry : recipe.getRequiredIngredients().entrySet()) {
            String ingId = entry.getKey();
            int neededQty = entry.getValue();
            int ownedQty = player.getInventoryItemQuantity(ingId);
            
            // Clean up item ID for readability (e.g. "res_scrap" -> "SCRAP")
            String rawName = ingId.replace("res_", "").toUpperCase();
            
            // Special case for recipe unlocks
            if (ingId.equals("recipe_turret")) {
                rawName = "Recipe: Turret";
            } else if (ingId.equals("recipe_ammo")) {
                rawName = "Recipe: Turret Ammo";
            }

            // For example, with 3 needed and 2 owned the line reads "❌ SCRAP: 3 (You have: 2 -
            // LACKING)". Owning exactly the needed amount counts as satisfied.
            if (ownedQty >= neededQty) {
                msg.append("✓ ").append(rawName).append(": ").append(neededQty).append(" (You have: ").append(ownedQty).append(")\n");
            } else {
                msg.append("❌ ").append(rawName).append(": ").append(neededQty).append(" (You have: ").append(ownedQty).append(" - LACKING)\n");
            }
        }
        
        builder.setMessage(msg.toString());
        
        builder.setNegativeButton("Close", (dialog, which) -> {
            dialog.dismiss();
        });
        
        builder.setPositiveButton("Craft", (dialog, which) -> {
            // A null listener makes the Craft button just close the dialog.
            if (craftClickListener != null) {
                craftClickListener.onCraftClicked(recipe);
            }
        });
        
        AlertDialog dialog = builder.create();
        dialog.show();
        
        // Disable positive button if they don't have the ingredients
        if (!canCraft) {
            // The button is disabled only after show(), because AlertDialog creates its buttons
            // when it is shown and getButton returns null before that.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of throwing.
        return recipeList != null ? recipeList.size() : 0;
    }

    /**
     * Caches the four row views looked up once per inflated row, so rebinding only sets their
     * contents.
     */
    public static class RecipeViewHolder extends RecyclerView.ViewHolder {
        ImageView imgRecipeIcon;
        TextView txtRecipeName;
        TextView txtRecipeDetails;
        TextView txtRecipeStatus;

        public RecipeViewHolder(View itemView) {
            super(itemView);
            imgRecipeIcon = itemView.findViewById(R.id.imgRecipeIcon);
            txtRecipeName = itemView.findViewById(R.id.txtRecipeName);
            txtRecipeDetails = itemView.findViewById(R.id.txtRecipeDetails);
            txtRecipeStatus = itemView.findViewById(R.id.txtRecipeStatus);
        }
    }
}
