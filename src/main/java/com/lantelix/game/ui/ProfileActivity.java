/*
 * Shows the active player's character sheet: name, level, XP, avatar, equipped weapon and armor,
 * derived ATK/DEF/radius, HP and a mana or stamina line. The profile is read from the UserSession
 * singleton in onCreate and again in each onResume, and loadCharacterDetails redraws every view
 * from it. Tapping an equipment card clears that slot on the shared profile, persists it through
 * DatabaseManager and redraws. Other buttons open the inventory, NPC list, avatar selection and
 * help screens, or return to MainActivity.
 */
package com.lantelix.game.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.utils.AutoUpdateManager;
import com.google.android.material.button.MaterialButton;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and used only by the unequip handlers to persist the profile.
     */
    private DatabaseManager dbManager;
    /**
     * Shared session object, not a copy held here: it is replaced on every resume, and the unequip
     * handlers mutate and save whatever instance it holds when clicked.
     */
    private PlayerProfile profile;

    private ImageView imgProfileAvatar;
    private TextView txtProfileName;
    private TextView txtProfileLevel;
    private TextView txtProfileXp;
    private TextView txtProfileAtk;
    private TextView txtProfileDef;
    private TextView txtProfileRadius;

    private TextView txtProfileHp;
    private TextView txtProfileStamina;
    private TextView txtProfileMana;

    // Interactive Paper Doll items
    private ImageView imgWeaponSlot;
    private TextView txtWeaponSlotName;
    private CardView cardWeaponSlot;

    private ImageView imgArmorSlot;
    private TextView txtArmorSlotName;
    private CardView cardArmorSlot;

    private MaterialButton btnProfileBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The profile must be fetched before loadCharacterDetails runs at the end of onCreate,
        // since every line there dereferences it.
        dbManager = new DatabaseManager(this);
        profile = UserSession.getInstance().getActiveProfile();

        // 1. Initialize UI Components
        imgProfileAvatar = findViewById(R.id.imgProfileAvatar);
        // These views are used without null checks in loadCharacterDetails, so the layout must
        // provide them; radius, HP, stamina, mana and the two cards are guarded and may be absent.
        txtProfileName = findViewById(R.id.txtProfileName);
        txtProfileLevel = findViewById(R.id.txtProfileLevel);
        txtProfileXp = findViewById(R.id.txtProfileXp);
        txtProfileAtk = findViewById(R.id.txtProfileAtk);
        txtProfileDef = findViewById(R.id.txtProfileDef);
        txtProfileRadius = findViewById(R.id.txtProfileRadius);


        txtProfileHp = findViewById(R.id.txtProfileHp);
        txtProfileStamina = findViewById(R.id.txtProfileStamina);
        txtProfileMana = findViewById(R.id.txtProfileMana);

        imgWeaponSlot = findViewById(R.id.imgWeaponSlot);
        txtWeaponSlotName = findViewById(R.id.txtWeaponSlotName);
        cardWeaponSlot = findViewById(R.id.cardWeaponSlot);

        imgArmorSlot = findViewById(R.id.imgArmorSlot);
        txtArmorSlotName = findViewById(R.id.txtArmorSlotName);
        cardArmorSlot = findViewById(R.id.cardArmorSlot);

        btnProfileBack = findViewById(R.id.btnProfileBack);

        // 2. Click listeners to Unequip Weapon/Armor slots
        if (cardWeaponSlot != null) {
            // The equipped item is read before the id is cleared so the toast can still name it.
            // Clicking an empty slot does nothing, with no save and no message.
            cardWeaponSlot.setOnClickListener(v -> {
                Item equipped = profile.getEquippedWeaponItem();
                if (equipped != null) {
                    // The slot is cleared by writing an empty string id. The save happens before
                    // the redraw so the stored profile matches what is shown.
                    profile.setEquippedWeaponId("");
                    dbManager.savePlayerProfile(profile);
                    Toast.makeText(this, equipped.getName() + " unequipped.", Toast.LENGTH_SHORT).show();
                    loadCharacterDetails();
                }
            });
        }

        if (cardArmorSlot != null) {
            cardArmorSlot.setOnClickListener(v -> {
                Item equipped = profile.getEquippedArmorItem();
                if (equipped != null) {
                    profile.setEquippedArmorId("");
                    dbManager.savePlayerProfile(profile);
                    Toast.makeText(this, equipped.getName() + " unequipped.", Toast.LENGTH_SHORT).show();
                    loadCharacterDetails();
                }
            });
        }


        btnProfileBack = findViewById(R.id.btnProfileBack);
        btnProfileBack.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instance and drops
            // the screens above it, instead of stacking a new copy. finish() then removes this
            // screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        });

        MaterialButton btnOpenBackpackFromProfile = findViewById(R.id.btnOpenBackpackFromProfile);
        if (btnOpenBackpackFromProfile != null) {
            btnOpenBackpackFromProfile.setOnClickListener(v -> {
                Intent invIntent = new Intent(this, InventoryActivity.class);
                startActivity(invIntent);
            });
        }

        MaterialButton btnOpenNpcsList = findViewById(R.id.btnOpenNpcsList);
        if (btnOpenNpcsList != null) {
            btnOpenNpcsList.setOnClickListener(v -> {
                Intent listIntent = new Intent(this, NpcListActivity.class);
                startActivity(listIntent);
            });
        }

        // These two lookups have no null guard, so the layout must contain both ids.
        findViewById(R.id.btnChangeAvatarLink).setOnClickListener(v -> startActivity(new Intent(this, AvatarSelectionActivity.class)));
        findViewById(R.id.btnHelpPageLink).setOnClickListener(v -> startActivity(new Intent(this, HelpActivity.class)));

        // The first start draws the sheet twice, here and again in onResume.
        loadCharacterDetails();
    }

    /**
     * Recomputes every displayed value from the current profile and equipped items. It has no
     * stored state of its own, so it is safe to call after any change to the profile.
     */
    private void loadCharacterDetails() {
        txtProfileName.setText(profile.getDisplayName());
        txtProfileLevel.setText("Lvl " + profile.getLevel() + " " + capitalize(profile.getAvatarId()));
        // The XP cap is level × 100, so a level 5 player shows "XP: 230/500".
        txtProfileXp.setText("XP: " + profile.getExperiencePoints() + "/" + (profile.getLevel() * 100));
        imgProfileAvatar.setImageResource(getAvatarDrawable(profile.getAvatarId()));

        Item weapon = profile.getEquippedWeaponItem();
        if (weapon != null) {
            imgWeaponSlot.setImageResource(weapon.getIconDrawableResId());
            txtWeaponSlotName.setText(weapon.getName());
        } else {
            imgWeaponSlot.setImageResource(R.drawable.ic_ai_artifact);
            txtWeaponSlotName.setText("Empty");
        }

        Item armor = profile.getEquippedArmorItem();
        if (armor != null) {
            imgArmorSlot.setImageResource(armor.getIconDrawableResId());
            txtArmorSlotName.setText(armor.getName());
        } else {
            imgArmorSlot.setImageResource(R.drawable.ic_ai_artifact);
            txtArmorSlotName.setText("Empty");
        }

        // Base attack is level × 3 + 10 plus the weapon bonus. At level 5 with a +4 weapon this
        // gives 25 + 4, displayed as "ATK: 29 (+4)". With no weapon the bonus is 0.
        int baseAtk = (profile.getLevel() * 3) + 10;
        int weaponAtkBonus = (weapon != null) ? weapon.getAttackBonus() : 0;
        txtProfileAtk.setText("ATK: " + (baseAtk + weaponAtkBonus) + " (+" + weaponAtkBonus + ")");

        // Base defense is level × 2 + 10, so level 5 with +3 armor shows "DEF: 23 (+3)".
        int baseDef = (profile.getLevel() * 2) + 10;
        int armorDefBonus = (armor != null) ? armor.getDefenseBonus() : 0;
        txtProfileDef.setText("DEF: " + (baseDef + armorDefBonus) + " (+" + armorDefBonus + ")");

        // Show Interaction Radius bonus (baseline + combined modifiers)
        int weaponRadBonus = (weapon != null) ? weapon.getRadiusModifier() : 0;
        int armorRadBonus = (armor != null) ? armor.getRadiusModifier() : 0;
        // The two item modifiers are summed only for the "(+Nm)" suffix. The metre figure before
        // it comes straight from the profile and is not computed here.
        int totalRadBonus = weaponRadBonus + armorRadBonus;
        if (txtProfileRadius != null) {
            txtProfileRadius.setText("RAD: " + profile.getInteractionRadiusMeters() + "m (+" + totalRadBonus + "m)");
        }

        // SHOW HEALTH AND ARCHETYPE BARS
        if (txtProfileHp != null) {
            txtProfileHp.setText("HP: " + profile.getCurrentHp() + "/100");
            // Change HP text color dynamically based on status
            if (profile.getCurrentHp() >= 100) {
                txtProfileHp.setTextColor(Color.parseColor("#22C55E")); // Green
            } else {
                txtProfileHp.setTextColor(Color.parseColor("#EF4444")); // Red
            }
        }

        // Only the "mage" avatar (case-insensitive) swaps stamina for mana. Both values are fixed
        // text here, not read from the profile.
        if ("mage".equalsIgnoreCase(profile.getAvatarId())) {
            if (txtProfileStamina != null) txtProfileStamina.setVisibility(View.GONE);
            if (txtProfileMana != null) {
                txtProfileMana.setVisibility(View.VISIBLE);
                txtProfileMana.setText("Mana: 100/100");
            }
        } else {
            if (txtProfileMana != null) txtProfileMana.setVisibility(View.GONE);
            if (txtProfileStamina != null) {
                txtProfileStamina.setVisibility(View.VISIBLE);
                txtProfileStamina.setText("Stamina: 100/100");
            }
        }
    }


    /**
     * Matches case-insensitively. A null or unrecognised id, as well as "knight", falls back to
     * the knight drawable.
     */
    private int getAvatarDrawable(String avatarId) {
        if (avatarId == null) return R.drawable.ic_avatar_knight;
        switch (avatarId.toLowerCase()) {
            case "mage": return R.drawable.ic_avatar_mage;
            case "ranger": return R.drawable.ic_avatar_ranger;
            case "rogue": return R.drawable.ic_avatar_rogue;
            case "paladin": return R.drawable.ic_avatar_paladin;
            case "cyber": return R.drawable.ic_avatar_cyber;
            case "knight":
            default: return R.drawable.ic_avatar_knight;
        }
    }

    private String capitalize(String str) {
        if (str == null || str.isEmpty()) return "";
        // Upper-cases only the first character: "ranger" becomes "Ranger". A null or empty id
        // gives an empty string, so the level line then ends in "Lvl 5 ".
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check for app updates
        AutoUpdateManager.checkForUpdates(this, true);
        
        // The profile is re-read from the session on every resume, so changes made while a screen
        // launched from here was in front are shown on return.
        profile = UserSession.getInstance().getActiveProfile();
        loadCharacterDetails();
        // Reapplied on each resume rather than once, so the bars are hidden again whenever the
        // screen comes back to the front.
        enableImmersiveMode();
    }

    /**
     * Hides the Android system navigation and status bars to provide a true full-screen immersive experience.
     */
    private void enableImmersiveMode() {
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        // Set behavior so that swipes from edges show system bars momentarily
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
