/*
 * Shows the help screen and turns its links into navigation. Four text links open the avatar,
 * backpack, crafting and profile screens on top of this one. One button opens the mods dialog,
 * another opens the changelog page in an outside app, and the back button returns to MainActivity.
 * Every view is looked up and null-checked, so a layout may leave any of them out without a crash.
 */
package com.lantelix.game.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantelix.game.R;
import com.lantelix.game.utils.ModsManager;
import com.google.android.material.button.MaterialButton;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Setup interactive link interactions
        TextView lnkChangeAvatar = findViewById(R.id.lnkChangeAvatar);
        if (lnkChangeAvatar != null) {
            // These four links do not finish this activity, so Back from the opened screen lands
            // here again.
            lnkChangeAvatar.setOnClickListener(v -> {
                Intent intent = new Intent(HelpActivity.this, AvatarSelectionActivity.class);
                startActivity(intent);
            });
        }

        TextView lnkOpenBackpack = findViewById(R.id.lnkOpenBackpack);
        if (lnkOpenBackpack != null) {
            lnkOpenBackpack.setOnClickListener(v -> {
                Intent intent = new Intent(HelpActivity.this, InventoryActivity.class);
                startActivity(intent);
            });
        }

        TextView lnkOpenCrafting = findViewById(R.id.lnkOpenCrafting);
        if (lnkOpenCrafting != null) {
            lnkOpenCrafting.setOnClickListener(v -> {
                Intent intent = new Intent(HelpActivity.this, CraftingActivity.class);
                startActivity(intent);
            });
        }

        TextView lnkOpenProfile = findViewById(R.id.lnkOpenProfile);
        if (lnkOpenProfile != null) {
            lnkOpenProfile.setOnClickListener(v -> {
                Intent intent = new Intent(HelpActivity.this, ProfileActivity.class);
                startActivity(intent);
            });
        }

        MaterialButton btnOpenModsManager = findViewById(R.id.btnOpenModsManager);
        if (btnOpenModsManager != null) {
            btnOpenModsManager.setOnClickListener(v -> {
                ModsManager.showModsDialog(HelpActivity.this);
            });
        }

        MaterialButton btnViewChangelog = findViewById(R.id.btnViewChangelog);
        if (btnViewChangelog != null) {
            btnViewChangelog.setOnClickListener(v -> {
                // ACTION_VIEW with a web address hands the page to whatever app the system picks,
                // usually a browser, so the user leaves this app.
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://game-site.example/changelog.html")
                );
                startActivity(browserIntent);
            });
        }

        // Back return
        MaterialButton btnHelpBack = findViewById(R.id.btnHelpBack);
        if (btnHelpBack != null) {
            btnHelpBack.setOnClickListener(v -> {
                // Same clear-top pattern as the other screens: an existing MainActivity is reused,
                // and the screens above it, this one included, are closed.
                Intent intent = new Intent(HelpActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            });
        }
    }
}
