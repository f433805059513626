/*
 * Runs the crafting screen for the session's active profile in two ways. The recipe list comes
 * from CraftingEngine; tapping a recipe asks the engine to craft it, and on success the profile is
 * saved and the rows redrawn. The forge field sends free text to AiCraftingService and locks its
 * button until a success or failure callback arrives. It then prints the result and saves the
 * profile on success. Both paths share the one profile object read in onCreate, and both back
 * controls return to MainActivity.
 */
package com.lantelix.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.crafting.AiCraftingService;
import com.lantelix.game.crafting.CraftingEngine;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.utils.AutoUpdateManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public class CraftingActivity extends AppCompatActivity {

    private RecyclerView recyclerRecipes;
    private ImageButton btnBackFromCrafting;
    private TextInputEditText editAiCraftInput;
    private MaterialButton btnForgeWithAi;
    private TextView txtAiResultOutput;
    
    private RecipeAdapter recipeAdapter;
    private DatabaseManager dbManager;
    private CraftingEngine craftingEngine;
    private AiCraftingService aiCraftingService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crafting);

        dbManager = new DatabaseManager(this);
        craftingEngine = new CraftingEngine();
        aiCraftingService = new AiCraftingService();

        recyclerRecipes = findViewById(R.id.recyclerRecipes);
        btnBackFromCrafting = findViewById(R.id.btnBackFromCrafting);
        editAiCraftInput = findViewById(R.id.editAiCraftInput);
        btnForgeWithAi = findViewById(R.id.btnForgeWithAi);
        txtAiResultOutput = findViewById(R.id.txtAiResultOutput);
        // Looked up without a field and null-checked, so the layout may omit this second return
        // button.
        MaterialButton btnReturn = findViewById(R.id.btnCraftingReturnToMap);

        recyclerRecipes.setLayoutManager(new LinearLayoutManager(this));

        btnBackFromCrafting.setOnClickListener(v -> returnToMap());
        if (btnReturn != null) {
            btnReturn.setOnClickListener(v -> returnToMap());
        }

        PlayerProfile profile = UserSession.getInstance().getActiveProfile();

        // Initialize Recycler adapter
        recipeAdapter = new RecipeAdapter(craftingEngine.getAvailableRecipes(profile), recipe -> {
            // Success or failure comes from the engine. Only on success is the profile written
            // back to the database, so a failed attempt stores nothing here.
            boolean craftSuccess = craftingEngine.executeCraft(profile, recipe);
            if (craftSuccess) {
                // Persistent storage commit
                dbManager.savePlayerProfile(profile);
                // Rebinds the rows of the list fetched in onCreate; that list is not requested
                // from the engine again.
                recipeAdapter.notifyDataSetChanged();
                Toast.makeText(CraftingActivity.this, "Successfully crafted " + recipe.getResultItem().getName() + "!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CraftingActivity.this, "Insufficient resources to craft " + recipe.getResultItem().getName() + "!", Toast.LENGTH_LONG).show();
            }
        });
        recyclerRecipes.setAdapter(recipeAdapter);

        setupAiForgeButton(profile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AutoUpdateManager.checkForUpdates(this, true);
        // Refresh adapter to reflect latest ingredient updates if any
        if (recipeAdapter != null) {
            // Redraws rows for changes made while this screen was stopped, but again only rebinds
            // the existing list.
            recipeAdapter.notifyDataSetChanged();
        }
        enableImmersiveMode();
    }

    private void setupAiForgeButton(PlayerProfile profile) {
        btnForgeWithAi.setOnClickListener(v -> {
            String promptInput = editAiCraftInput.getText() != null ? editAiCraftInput.getText().toString().trim() : "";
            // Empty or whitespace-only input is stopped here, before the status text or button
            // state changes.
            if (promptInput.isEmpty()) {
                Toast.makeText(CraftingActivity.this, "Please enter custom elements (e.g. Water + Steel)!", Toast.LENGTH_SHORT).show();
                return;
            }

            txtAiResultOutput.setVisibility(View.VISIBLE);
            txtAiResultOutput.setText("Invoking Gemini AI engine to design weapon stats & lore...");
            // Disabled so a second request cannot start while one is in flight. Both callbacks
            // enable it again.
            btnForgeWithAi.setEnabled(false);

            // Call AI Crafting service forging
            aiCraftingService.forgeCustomAiItem(profile, promptInput, new AiCraftingService.OnAiItemForgedListener() {
                @Override
                public void onItemForged(Item newItem) {
                    // Persist updated profile with custom inventory item
                    dbManager.savePlayerProfile(profile);
                    btnForgeWithAi.setEnabled(true);
                    txtAiResultOutput.setText("✨ AI FORGED ITEM CREATED ✨\n" +
                                              "Name: " + newItem.getName() + "\n" +
                                              "Rarity: " + newItem.getRarity() + "\n" +
                                              "Stats: +" + newItem.getAttackBonus() + " ATK | +" + newItem.getDefenseBonus() + " DEF\n" +
                                              "Lore: " + newItem.getDescription() + "\n" +
                                              "Visual Prompt: " + newItem.getAiAssetPrompt());
                    Toast.makeText(CraftingActivity.this, "Item added to Backpack!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String errorMessage) {
                    // The error text is shown as given, and nothing is saved on this path.
                    btnForgeWithAi.setEnabled(true);
                    txtAiResultOutput.setText("AI Forging Error: " + errorMessage);
                }
            });
        });
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward and
     * the screens above it are closed. That instance gets the intent through onNewIntent instead
     * of being recreated, and finish closes this screen in any case.
     */
    private void returnToMap() {
        Intent intent = new Intent(CraftingActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            enableImmersiveMode();
        }
    }

    private void enableImmersiveMode() {
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
