/*
 * Lets the player pick one of six fixed avatar options and enter a name, then writes both to the
 * active profile and moves on to MainActivity. onCreate builds the option list, hands it to
 * AvatarAdapter, and prefills the name field from the session profile. The confirm button reads
 * the adapter's selection and the trimmed name, resolves a profile, saves it through
 * DatabaseManager and finishes. System bars are hidden again on every resume.
 */
package com.lantelix.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.AvatarOption;
import com.lantelix.game.model.PlayerProfile;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public class AvatarSelectionActivity extends AppCompatActivity {

    private RecyclerView recyclerAvatars;
    private MaterialButton btnConfirmAvatar;
    private TextInputEditText editPlayerName;
    private AvatarAdapter avatarAdapter;
    private DatabaseManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_selection);

        dbManager = new DatabaseManager(this);

        recyclerAvatars = findViewById(R.id.recyclerAvatars);
        btnConfirmAvatar = findViewById(R.id.btnConfirmAvatar);
        editPlayerName = findViewById(R.id.editPlayerName);

        // 1. Setup RecyclerView List Layout
        recyclerAvatars.setLayoutManager(new LinearLayoutManager(this));

        // 2. Prepare Avatars Dataset
        List<AvatarOption> avatars = createAvatarOptionsList();
        // The callback only shows a toast. The choice itself is kept in the adapter and read back
        // on confirm.
        avatarAdapter = new AvatarAdapter(avatars, selectedAvatar -> {
            Toast.makeText(this, "Selected: " + selectedAvatar.getName(), Toast.LENGTH_SHORT).show();
        });
        recyclerAvatars.setAdapter(avatarAdapter);

        // 3. Prefill existing name if present
        PlayerProfile currentProfile = UserSession.getInstance().getActiveProfile();
        // The name Adventurer, in any letter case, is skipped so the field starts empty instead of
        // showing it.
        if (currentProfile != null && currentProfile.getDisplayName() != null
                && !currentProfile.getDisplayName().equalsIgnoreCase("Adventurer")) {
            editPlayerName.setText(currentProfile.getDisplayName());
        }

        // 4. Confirm Selection & Save
        btnConfirmAvatar.setOnClickListener(v -> {
            AvatarOption selected = avatarAdapter.getSelectedAvatar();
            // A null Editable is treated as empty, and trimming means a name of only spaces is
            // rejected below.
            String nameInput = editPlayerName.getText() != null ? editPlayerName.getText().toString().trim() : "";

            // The name is checked before the avatar, so when both are missing only the name
            // message appears.
            if (nameInput.isEmpty()) {
                Toast.makeText(this, "Please enter an adventurer name.", Toast.LENGTH_SHORT).show();
                return;
            }

            if (selected != null) {
                // Update and persist active profile
                PlayerProfile profile = UserSession.getInstance().getActiveProfile();
                if (profile == null) {
                    // A restarted app has no session: name the profile saved at sign-in, or a new one
                    profile = dbManager.loadPlayerProfile();
                    if (profile == null) profile = new PlayerProfile();
                    UserSession.getInstance().setActiveProfile(profile);
                }
                profile.setAvatarId(selected.getAvatarId());
                profile.setDisplayName(nameInput);

                // The profile is saved whether it came from the session, from the database, or was
                // just created. In the last two cases it was also placed in the session above, so
                // later screens see the same object.
                dbManager.savePlayerProfile(profile);

                // Proceed to Main Screen
                Intent intent = new Intent(AvatarSelectionActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from MainActivity
                // does not return here.
                finish();
            } else {
                Toast.makeText(this, "Please choose an avatar class.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The order here is the display order, and the first entry is the one preselected by the
     * adapter's default position. The two trailing integers are passed to AvatarOption as given.
     */
    private List<AvatarOption> createAvatarOptionsList() {
        List<AvatarOption> list = new ArrayList<>();

        list.add(new AvatarOption(
                "knight",
                "Valiant Knight",
                "High Defense & Armor",
                "Stout defender trained in heavy steel armor and broadsword techniques.",
                R.drawable.ic_avatar_knight,
                15,
                25
        ));

        list.add(new AvatarOption(
                "mage",
                "Arcane Mage",
                "Spellcraft & Burst Damage",
                "Master of elemental magic who channels mana into explosive force.",
                R.drawable.ic_avatar_mage,
                30,
                10
        ));

        list.add(new AvatarOption(
                "ranger",
                "Forest Ranger",
                "High Speed & Bow Precision",
                "Agile hunter skilled in long-range archery and woodland survival.",
                R.drawable.ic_avatar_ranger,
                22,
                14
        ));

        list.add(new AvatarOption(
                "rogue",
                "Shadow Rogue",
                "Critical Strikes & Stealth",
                "Stealthy operative executing swift lethal daggers from the shadows.",
                R.drawable.ic_avatar_rogue,
                26,
                12
        ));

        list.add(new AvatarOption(
                "paladin",
                "Holy Paladin",
                "Radiant Healing & Defense",
                "Sacred guardian calling down holy light to heal and shield allies.",
                R.drawable.ic_avatar_paladin,
                18,
                28
        ));

        list.add(new AvatarOption(
                "cyber",
                "Cyber Scout",
                "Futuristic Tech & Scanning",
                "Technological explorer equipped with plasma visors and pulse blasters.",
                R.drawable.ic_avatar_cyber,
                24,
                18
        ));

        return list;
    }

    /**
     * Reapplied on each resume because the bars can come back while another screen or the system
     * UI was shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        enableImmersiveMode();
    }

    /**
     * Hides the status and navigation bars. With this behavior, a swipe from the edge shows them
     * briefly and they hide again without app code.
     */
    private void enableImmersiveMode() {
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
