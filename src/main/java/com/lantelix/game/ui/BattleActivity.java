/*
 * Runs a real-time battle screen where the player faces one monster from the launching Intent,
 * then any monsters queued in parallel list extras. After the intro dialog, a Runnable on a
 * main-looper Handler ticks every 200 ms: it moves the monster toward the player, lets an optional
 * turret fire, and picks telegraphed MELEE, RANGED or SPELL attacks. The player counters each
 * attack with the matching button. Attacks and fleeing spend a Stamina or Mana pool that
 * successful parries refill, while monster strikes and the distance bar decide defeat. Victory and
 * defeat update the shared PlayerProfile from UserSession and save it through DatabaseManager;
 * victory, defeat and a successful flee each return a RESULT_OK Intent before finishing.
 */
package com.lantelix.game.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.NpcState;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.utils.AutoUpdateManager;
import com.lantelix.game.utils.DragManager;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * All battle state lives in these fields and is only read and written on the main thread, because
 * the tick Runnable, the click listeners and the dialog callbacks all run through the main Looper.
 */
public class BattleActivity extends AppCompatActivity {

    private ImageView imgPlayer, imgMonster;
    private ProgressBar progressDistance, progressPlayerHp, progressMonsterHp;
    private TextView txtDistanceWarning, txtPlayerName, txtPlayerHp, txtMonsterName, txtMonsterHp, txtBattleLog;
    private MaterialButton btnAttack, btnFlee, btnUsePotion, btnBlock, btnDodge, btnWard;
    private TextView txtMonsterIntent, txtMonsterQueue;
    private CardView cardNotificationOverlay;
    private TextView txtNotificationOverlayBody;

    private ProgressBar progressPlayerResource;
    private TextView txtPlayerResourceLabel;
    /**
     * Action pool shared by several actions: an attack costs 15 and a flee 20, a correct parry
     * adds 20 and a non-health potion adds 50. Every gain is clamped to maxResource.
     */
    private int maxResource = 100;
    private int currentResource = 100;
    /**
     * Used only as a label. onCreate switches it to Mana for the mage avatar, and the pool behaves
     * the same under either name.
     */
    private String resourceName = "Stamina";

    private DatabaseManager dbManager;

    private Handler gameHandler;
    private Runnable gameTickRunnable;

    /**
     * The maximum is fixed at 100 here, not read from the profile, so potion healing is capped at
     * 100.
     */
    private int playerMaxHp = 100;
    private int playerHp = 100;

    /**
     * These three stats are overwritten by handlePlayerVictory when a queued monster steps in.
     */
    private int monsterMaxHp;
    private int monsterHp;
    private int monsterAtk;

    private String monsterId;
    private String monsterName;
    private String monsterType;

    /**
     * Distance of the monster from the player in percent: 100 is far, and 0 means it has arrived
     * and the battle is lost. Each tick subtracts 1, an attack adds 10 (capped at 100), and a
     * correct parry resets it to 100.
     */
    private int monsterPositionPercent = 100;

    /**
     * An empty string means no attack is telegraphed; otherwise it holds MELEE, RANGED or SPELL.
     * It is cleared after every strike and every successful parry, which lets the cooldown start
     * counting again.
     */
    private String activeIntent = "";
    /**
     * Counted down only while activeIntent is non-empty; when it reaches 0 the strike lands.
     */
    private int attackTimerTicks = 0;
    /**
     * Counted down only while no intent is active. It is reset to 15 when an intent is picked, so
     * the first warning and each warning after a cleared intent arrive 15 ticks (3 s) later.
     */
    private int intentCooldownTicks = 15;

    /**
     * Turret state is set only by the intro dialog's deploy button. battleTicksCount counts ticks
     * since the loop started and sets the turret's firing cadence.
     */
    private boolean isTurretAssisting = false;
    private int turretAmmoLeft = 0;
    private int battleTicksCount = 0;

    /**
     * Parallel lists where index 0 of each describes the next monster. handlePlayerVictory removes
     * index 0 from all five together, so they must stay the same length and order.
     */
    private List<String> queuedMonsterIds = new ArrayList<>();
    private List<String> queuedMonsterNames = new ArrayList<>();
    private List<String> queuedMonsterTypes = new ArrayList<>();
    private List<Integer> queuedMonsterHps = new ArrayList<>();
    private List<Integer> queuedMonsterAtks = new ArrayList<>();
    /**
     * IDs of the monsters beaten in this activity, in order. The final victory appends the last
     * one and returns the whole list as cleared_monster_ids.
     */
    private List<String> clearedMonsterIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battle);
        // Static flag on MainActivity that stays raised for the life of this activity; onDestroy
        // lowers it.
        MainActivity.isBattleActive = true;

        dbManager = new DatabaseManager(this);
        // Bound to the main looper, so tick callbacks run on the UI thread and can touch views
        // directly.
        gameHandler = new Handler(Looper.getMainLooper());

        monsterId = getIntent().getStringExtra("monster_id");
        monsterName = getIntent().getStringExtra("monster_name");
        monsterType = getIntent().getStringExtra("monster_type");
        // When the extras are absent, the monster defaults to 100 HP and 15 attack.
        monsterMaxHp = getIntent().getIntExtra("monster_hp", 100);
        monsterAtk = getIntent().getIntExtra("monster_atk", 15);
        monsterHp = monsterMaxHp;

        imgPlayer = findViewById(R.id.imgPlayerBattle);
        imgMonster = findViewById(R.id.imgMonsterBattle);
        progressDistance = findViewById(R.id.progressDistance);
        progressPlayerHp = findViewById(R.id.progressPlayerHp);
        progressMonsterHp = findViewById(R.id.progressMonsterHp);
        txtDistanceWarning = findViewById(R.id.txtDistanceWarning);
        txtPlayerName = findViewById(R.id.txtPlayerBattleName);
        txtPlayerHp = findViewById(R.id.txtPlayerHpLabel);
        txtMonsterName = findViewById(R.id.txtMonsterBattleName);
        txtMonsterHp = findViewById(R.id.txtMonsterHpLabel);
        txtBattleLog = findViewById(R.id.txtBattleLog);
        btnAttack = findViewById(R.id.btnAttack);
        btnFlee = findViewById(R.id.btnFlee);
        txtMonsterIntent = findViewById(R.id.txtMonsterIntent);
        txtMonsterQueue = findViewById(R.id.txtMonsterQueue);
        btnBlock = findViewById(R.id.btnBlock);
        btnDodge = findViewById(R.id.btnDodge);
        btnWard = findViewById(R.id.btnWard);

        if (txtMonsterIntent != null) {
            txtMonsterIntent.setText("Monster approaches...");
        }

        // Each button submits one defense type, and handleDefenseInput compares it with
        // activeIntent: BLOCK answers MELEE, DODGE answers RANGED and WARD answers SPELL.
        btnBlock.setOnClickListener(v -> handleDefenseInput("MELEE"));
        btnDodge.setOnClickListener(v -> handleDefenseInput("RANGED"));
        btnWard.setOnClickListener(v -> handleDefenseInput("SPELL"));

        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        txtPlayerName.setText(profile.getDisplayName());
        imgPlayer.setImageResource(getAvatarDrawable(profile.getAvatarId()));

        playerHp = profile.getCurrentHp();
        // A stored HP of 0 or less becomes 20 so the fight does not begin at zero; these lines
        // leave the profile's own value unchanged.
        if (playerHp <= 0) playerHp = 20;
        progressPlayerHp.setMax(playerMaxHp);
        progressPlayerHp.setProgress(playerHp);

        txtMonsterName.setText(monsterName);
        imgMonster.setImageResource(getMonsterDrawable(monsterType));

        progressPlayerResource = findViewById(R.id.progressPlayerResource);
        txtPlayerResourceLabel = findViewById(R.id.txtPlayerResourceLabel);

        // Only the mage avatar (compared case-insensitively) gets Mana and a blue bar; every other
        // avatar uses Stamina with an orange bar. Both pools have the same maximum of 100.
        if ("mage".equalsIgnoreCase(profile.getAvatarId())) {
            resourceName = "Mana";
            if (progressPlayerResource != null) {
                progressPlayerResource.setProgressTintList(ColorStateList.valueOf(0xFF2196F3)); // Blue
            }
        } else {
            resourceName = "Stamina";
            if (progressPlayerResource != null) {
                progressPlayerResource.setProgressTintList(ColorStateList.valueOf(0xFFFF9800)); // Orange
            }
        }

        if (progressPlayerResource != null) {
            progressPlayerResource.setMax(maxResource);
            progressPlayerResource.setProgress(currentResource);
        }
        if (txtPlayerResourceLabel != null) {
            txtPlayerResourceLabel.setText(resourceName + ": " + currentResource + "/" + maxResource);
        }

        cardNotificationOverlay = findViewById(R.id.cardNotificationOverlay);
        txtNotificationOverlayBody = findViewById(R.id.txtNotificationOverlayBody);
        // Hands the overlay card to DragManager under the key battle_alert; showTopToast later
        // shows and hides this same card.
        DragManager.makeViewDraggableAndPersistent(cardNotificationOverlay, "battle_alert");

        if (btnFlee != null) {
            btnFlee.setText("FLEE");
        }

        // The queue extras are optional. When queue_ids is present, the four companion lists must
        // be present too, in the same order, because addAll on a null list throws
        // NullPointerException.
        ArrayList<String> qIds = getIntent().getStringArrayListExtra("queue_ids");
        if (qIds != null) {
            queuedMonsterIds.addAll(qIds);
            queuedMonsterNames.addAll(getIntent().getStringArrayListExtra("queue_names"));
            queuedMonsterTypes.addAll(getIntent().getStringArrayListExtra("queue_types"));
            queuedMonsterHps.addAll(getIntent().getIntegerArrayListExtra("queue_hps"));
            queuedMonsterAtks.addAll(getIntent().getIntegerArrayListExtra("queue_atks"));
        }
        // Runs even with an empty queue so the label reads Next: None.
        updateMonsterQueueDisplay();

        btnUsePotion = findViewById(R.id.btnUsePotion);
        if (btnUsePotion != null) {
            btnUsePotion.setOnClickListener(v -> showPotionUseDialog());
        }
        progressMonsterHp.setMax(monsterMaxHp);
        progressMonsterHp.setProgress(monsterHp);

        btnAttack.setOnClickListener(v -> attackMonster());
        btnFlee.setOnClickListener(v -> fleeBattle());

        // When the static invincible flag is set, the battle is settled immediately. The intro
        // dialog never appears, so the tick loop never starts, and the returned cleared list holds
        // only the first monster; any queued monsters are left unbeaten.
        if (MainActivity.isInvincibleMode) {
            // GOD MODE: Auto-win battle
            PlayerProfile activeProfile = UserSession.getInstance().getActiveProfile();
            // Rewards follow handlePlayerVictory without the blueprint branch: 25 XP per level, 5
            // to 15 coins (nextInt(11) yields 0 through 10), one loot roll, and a companion roll.
            int xpReward = activeProfile.getLevel() * 25;
            activeProfile.setExperiencePoints(activeProfile.getExperiencePoints() + xpReward);
            
            int coinsGained = new Random().nextInt(11) + 5;
            activeProfile.addItemToInventory(new Item("res_coin", "Gold Coin", "Shiny gold coins.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_resource_gold, coinsGained));
            
            double dropRoll = Math.random();
            Item reward = null;
            if (dropRoll < 0.4) {
                double resRoll = Math.random();
                if (resRoll < 0.2) reward = new Item("res_wood", "Wood", "Salvaged.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_resource_wood, 3);
                else if (resRoll < 0.4) reward = new Item("res_stone", "Stone", "Salvaged.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_resource_stone, 3);
                else if (resRoll < 0.6) reward = new Item("res_iron", "Iron Ore", "Salvaged.", ItemCategory.RAW_RESOURCE, "Uncommon", 0, 0, R.drawable.ic_resource_iron, 2);
                else if (resRoll < 0.75) reward = new Item("potion_health", "Health Potion", "Restore +50 HP.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_ai_artifact, 1);
                else if (resRoll < 0.88) reward = new Item("potion_mana", "Mana Potion", "Restore +30 Mana.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_ai_artifact, 1);
                else reward = new Item("potion_stamina", "Stamina Potion", "Restore +30 Stam.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_ai_artifact, 1);
            } else if (dropRoll < 0.75) {
                if (Math.random() < 0.5) reward = new Item("weapon_salvage_" + System.currentTimeMillis(), "Jagged Cleaver", "Salvaged weapon.", ItemCategory.WEAPON, "Rare", activeProfile.getLevel() * 3 + 25, 0, R.drawable.ic_resource_iron, 1);
                else reward = new Item("armor_salvage_" + System.currentTimeMillis(), "Rusted Carapace", "Salvaged armor.", ItemCategory.ARMOR, "Rare", 0, activeProfile.getLevel() * 2 + 15, R.drawable.ic_resource_stone, 1);
            }
            if (reward != null) activeProfile.addItemToInventory(reward);
            
            // Golems are always recruited; every other type is recruited at 35%.
            double recruitChance = (monsterType != null && monsterType.equalsIgnoreCase("golem")) ? 1.0 : 0.35;
            if (Math.random() < recruitChance) {
                String[] npcNames = {"Grom", "Valon", "Elia", "Kael", "Dara", "Roric", "Lyra"};
                String rName = npcNames[new Random().nextInt(npcNames.length)];
                String rType = Math.random() < 0.5 ? "harvester" : "fighter";
                NpcState npc = new NpcState("npc_" + System.currentTimeMillis(), rName, rType);
                activeProfile.getRecruitedNpcs().add(npc);
                Toast.makeText(this, "Recruited companion: " + rName + " the " + rType + "!", Toast.LENGTH_SHORT).show();
            }

            // Level up checking
            if (activeProfile.getExperiencePoints() >= activeProfile.getLevel() * 100) {
                activeProfile.setLevel(activeProfile.getLevel() + 1);
            }
            dbManager.savePlayerProfile(activeProfile);

            Intent resData = new Intent();
            resData.putExtra("victory", true);
            resData.putExtra("monster_id", monsterId);
            ArrayList<String> clearedIds = new ArrayList<>();
            clearedIds.add(monsterId);
            resData.putStringArrayListExtra("cleared_monster_ids", clearedIds);
            setResult(RESULT_OK, resData);
            
            Toast.makeText(this, "God Mode Victory! +" + xpReward + " XP, +" + coinsGained + " Coins.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // On the normal path, this dialog's buttons are the only way the tick loop starts, since
        // the dialog cannot be cancelled.
        showBattleIntroDialog(profile);
    }

    /**
     * Builds the self-reposting tick Runnable and schedules its first run 200 ms later. Each tick
     * runs in order: turret fire, approach, intent handling, then the distance check that either
     * ends the fight or posts the next tick. It must run only once per battle, because each call
     * creates a separate Runnable that keeps reposting itself, and removeCallbacks cancels only
     * the one stored in gameTickRunnable.
     */
    private void startBattleLoop() {
        gameTickRunnable = new Runnable() {
            @Override
            public void run() {
                battleTicksCount++;

                if (isTurretAssisting && turretAmmoLeft > 0) {
                    // Modulo 5 makes the turret fire once per second at 200 ms per tick. For
                    // example, with 3 ammo it fires on ticks 5, 10 and 15 for 30 damage in total.
                    if (battleTicksCount % 5 == 0) {
                        turretAmmoLeft--;
                        monsterHp = Math.max(0, monsterHp - 10);
                        if (progressMonsterHp != null) progressMonsterHp.setProgress(monsterHp);
                        if (txtMonsterHp != null) txtMonsterHp.setText("HP: " + monsterHp + "/" + monsterMaxHp);
                        txtBattleLog.setText("🎯 Sentry Turret fired! Dealt 10 DMG to monster (Ammo: " + turretAmmoLeft + "/50)");

                        if (monsterHp <= 0) {
                            // Victory either swaps in the next queued monster, leaving the
                            // activity running, or finishes the activity; the isFinishing check
                            // below tells the two apart.
                            handlePlayerVictory();
                            // Keep ticking when the next queued monster stepped in
                            if (isFinishing()) {
                                return;
                            }
                        }
                    }
                }

                // The monster closes 1% per tick, so from 100 it reaches the player in 100 ticks
                // (20 s) unless attacks or parries push it back.
                monsterPositionPercent -= 1;

                // Only one attack is telegraphed at a time: the cooldown runs only while no intent
                // is active, and the strike timer only while one is.
                if (activeIntent.isEmpty()) {
                    intentCooldownTicks--;
                    if (intentCooldownTicks <= 0) {
                        String[] intents = {"MELEE", "RANGED", "SPELL"};
                        activeIntent = intents[new Random().nextInt(intents.length)];
                        attackTimerTicks = 16; // 3.2 seconds to counter
                        intentCooldownTicks = 15; // 3 seconds cooldown
                        if (txtMonsterIntent != null) {
                            txtMonsterIntent.setText("❗ Warning: " + monsterName + " prepares " + activeIntent + " attack!");
                        }
                    }
                } else {
                    attackTimerTicks--;
                    if (txtMonsterIntent != null) {
                        // Seconds left are ticks times 0.2, so 7 ticks show as 1.4s. The label
                        // names the button that counters the intent.
                        txtMonsterIntent.setText(String.format("⚠️ Counter with %s! Strike in %.1fs!", getRequiredDefenseName(activeIntent), attackTimerTicks * 0.2f));
                    }

                    if (attackTimerTicks <= 0) {
                        executeMonsterAttackStrike();
                        // A strike to zero HP ends the battle, and with it the ticks
                        if (isFinishing()) return;
                    }
                }

                // Zero distance is a loss even at full HP. Otherwise the UI is redrawn and the
                // same Runnable is posted again, which keeps the loop alive until removeCallbacks
                // cancels it.
                if (monsterPositionPercent <= 0) {
                    monsterPositionPercent = 0;
                    handlePlayerDefeat();
                } else {
                    updateBattlefieldUi();
                    gameHandler.postDelayed(this, 200);
                }
            }
        };
        gameHandler.postDelayed(gameTickRunnable, 200);
    }

    /**
     * Applies one monster hit, triggered by the timer, a wrong defense or a failed flee. The
     * equipped armor's defense is subtracted from monsterAtk, but the hit never drops below 5:
     * attack 15 against defense 12 deals 5, and attack 30 against defense 10 deals 20. It clears
     * activeIntent so the cooldown restarts, and it ends the battle through handlePlayerDefeat
     * when HP reaches 0.
     */
    private void executeMonsterAttackStrike() {
        int damage = monsterAtk;

        // Apply player armor defense
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        Item equippedArmor = profile.getEquippedArmorItem();
        int defBonus = (equippedArmor != null) ? equippedArmor.getDefenseBonus() : 0;
        damage = Math.max(5, damage - defBonus);

        playerHp -= damage;
        if (playerHp < 0) playerHp = 0;
        progressPlayerHp.setProgress(playerHp);
        txtPlayerHp.setText("HP: " + playerHp + "/" + playerMaxHp);
        txtBattleLog.setText(monsterName + " executed a successful " + activeIntent + " strike! You took " + damage + " damage!");
        activeIntent = "";
        if (txtMonsterIntent != null) {
            txtMonsterIntent.setText("Monster recovers...");
        }
        if (playerHp <= 0) {
            handlePlayerDefeat();
        }
    }

    /**
     * Slides the monster image left as it closes in, by the closed fraction of the distance times
     * the root width divided by 2.5. For example, a 1000 px root at 60% distance gives
     * -(40/100)*400 = -160 px; at 100% the offset is 0.
     */
    private void updateBattlefieldUi() {
        progressDistance.setProgress(monsterPositionPercent);
        txtDistanceWarning.setText("Monster Distance: " + monsterPositionPercent + "%");
        float maxTranslationX = imgMonster.getRootView().getWidth() / 2.5f;
        float translationX = -((100 - monsterPositionPercent) / 100.0f) * maxTranslationX;
        imgMonster.setTranslationX(translationX);
    }

    /**
     * Refused when the pool holds less than 15, otherwise costs 15. Damage is level*3+10 plus the
     * equipped weapon's attack bonus, so level 4 with a bonus-25 weapon hits for 47. Each hit also
     * pushes the monster back 10 points of distance, capped at 100.
     */
    private void attackMonster() {
        if (currentResource < 15) {
            showTopToast("Not enough " + resourceName + " to attack! Parry attacks to recover!");
            return;
        }
        currentResource -= 15;
        if (progressPlayerResource != null) progressPlayerResource.setProgress(currentResource);
        if (txtPlayerResourceLabel != null) txtPlayerResourceLabel.setText(resourceName + ": " + currentResource + "/" + maxResource);

        // Hit damage based on equipped weapon + Level
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        int baseDamage = profile.getLevel() * 3 + 10;
        int bonus = 0;
        String weaponName = "Fists";
        Item equippedWeapon = profile.getEquippedWeaponItem();
        if (equippedWeapon != null) {
            bonus = equippedWeapon.getAttackBonus();
            weaponName = equippedWeapon.getName();
        }

        int damage = baseDamage + bonus;
        monsterHp -= damage;
        if (monsterHp < 0) monsterHp = 0;
        progressMonsterHp.setProgress(monsterHp);
        txtMonsterHp.setText("HP: " + monsterHp + "/" + monsterMaxHp);
        txtBattleLog.setText("You hit " + monsterName + " for " + damage + " damage with your " + weaponName + "!");
        
        monsterPositionPercent += 10;
        if (monsterPositionPercent > 100) monsterPositionPercent = 100;
        updateBattlefieldUi();
        
        // Victory is checked last, so the final hit still shows on the bars before the next
        // monster or the result replaces them.
        if (monsterHp <= 0) {
            handlePlayerVictory();
        }
    }

    /**
     * Called by attacks and turret shots when monsterHp reaches 0. If monsters are queued, it
     * records the beaten id, promotes the head of the parallel lists, resets distance and intent,
     * and leaves the tick loop running. If the queue is empty, it stops the loop, grants XP,
     * coins, one loot roll and a possible companion, saves the profile and returns the result.
     */
    private void handlePlayerVictory() {
        if (!queuedMonsterIds.isEmpty()) {
            String oldName = monsterName;
            clearedMonsterIds.add(monsterId);

            // Removing index 0 from every list in the same step keeps the five lists aligned. The
            // intent cooldown and turret ammo carry over to the new monster unchanged.
            monsterId = queuedMonsterIds.remove(0);
            monsterName = queuedMonsterNames.remove(0);
            monsterType = queuedMonsterTypes.remove(0);
            monsterMaxHp = queuedMonsterHps.remove(0);
            monsterHp = monsterMaxHp;
            monsterAtk = queuedMonsterAtks.remove(0);
            monsterPositionPercent = 100;
            activeIntent = "";
            
            txtMonsterName.setText(monsterName);
            imgMonster.setImageResource(getMonsterDrawable(monsterType));
            progressMonsterHp.setMax(monsterMaxHp);
            progressMonsterHp.setProgress(monsterHp);
            txtMonsterHp.setText("HP: " + monsterHp + "/" + monsterMaxHp);
            updateMonsterQueueDisplay();

            showTopToast("Defeated " + oldName + "! Another monster has joined the fight!");
            txtBattleLog.setText("Defeated " + oldName + "! Another " + monsterName + " steps forward!");
            return;
        }

        gameHandler.removeCallbacks(gameTickRunnable);
        
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        // XP is 25 per level, so 75 at level 3. The coins below range from 5 to 15 because
        // nextInt(11) yields 0 through 10.
        int xpReward = profile.getLevel() * 25;
        profile.setExperiencePoints(profile.getExperiencePoints() + xpReward);

        // Reward gold coins
        int coinsGained = new Random().nextInt(11) + 5;
        profile.addItemToInventory(new Item("res_coin", "Gold Coin", "Shiny gold coins.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_resource_gold, coinsGained));

        String dropMsg = "\nGained Coins: +" + coinsGained + " 🪙";
        
        // Loot Table Roll
        double dropRoll = Math.random();
        Item reward = null;
        if (dropRoll < 0.40) { // 40% Resources & Potions
            // Within that 40%, the sub-roll splits 20/20/20/15/13/12 across wood, stone, iron,
            // health, mana and stamina potions. For example, a health potion drops on 0.40*0.15 =
            // 6% of victories.
            double resRoll = Math.random();
            if (resRoll < 0.20) {
                reward = new Item("res_wood", "Wood", "Timber salvaged from " + monsterName, ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_resource_wood, 3);
            } else if (resRoll < 0.40) {
                reward = new Item("res_stone", "Stone", "Stone salvaged from " + monsterName, ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_resource_stone, 3);
            } else if (resRoll < 0.60) {
                reward = new Item("res_iron", "Iron Ore", "Iron Ore salvaged from " + monsterName, ItemCategory.RAW_RESOURCE, "Uncommon", 0, 0, R.drawable.ic_resource_iron, 2);
            } else if (resRoll < 0.75) {
                reward = new Item("potion_health", "Health Potion", "Drink to restore +50 HP.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_ai_artifact, 1);
            } else if (resRoll < 0.88) {
                reward = new Item("potion_mana", "Mana Potion", "Drink to restore +30 Mana.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_ai_artifact, 1);
            } else {
                reward = new Item("potion_stamina", "Stamina Potion", "Drink to restore +30 Stamina.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_ai_artifact, 1);
            }
            dropMsg += "\nDropped items: " + reward.getName() + " x" + reward.getQuantity();
        } else if (dropRoll < 0.75) { // 35% Salvaged Gear (High-Tier)
            // Gear stats scale with level: the cleaver gives level*3+25 attack and the carapace
            // level*2+15 defense, so 34 and 21 at level 3. The id includes the current time in
            // milliseconds, giving each salvaged piece its own inventory id.
            double gearRoll = Math.random();
            if (gearRoll < 0.50) {
                reward = new Item("weapon_salvage_" + System.currentTimeMillis(), "Jagged Cleaver", "A heavy steel blade salvaged from " + monsterName, ItemCategory.WEAPON, "Rare", profile.getLevel() * 3 + 25, 0, R.drawable.ic_resource_iron, 1);
            } else {
                reward = new Item("armor_salvage_" + System.currentTimeMillis(), "Rusted Carapace", "Sturdy shell plating salvaged from " + monsterName, ItemCategory.ARMOR, "Rare", 0, profile.getLevel() * 2 + 15, R.drawable.ic_resource_stone, 1);
            }
            dropMsg += "\nSalvaged gear: " + reward.getName();
        } else { // 25% Ultra-Rare Blueprints
            // An owned blueprint is skipped by falling through to the next else-if. For example, a
            // roll of 0.1 with the turret recipe owned yields the wood harvester recipe if that
            // one is not owned. When every recipe a roll can reach is owned, reward stays null and
            // nothing drops; rolls of 0.80 or more can only reach the home recipe.
            double recRoll = Math.random();
            if (recRoll < 0.20 && !profile.hasRequiredItem("recipe_turret", 1)) {
                reward = new Item("recipe_turret", "Recipe: Turret", "Blueprint to craft a Turret Sentry.", ItemCategory.RAW_RESOURCE, "Rare", 0, 0, 0, R.drawable.ic_ai_artifact, 1);
                dropMsg += "\nFound blueprint: Recipe: Turret!";
            } else if (recRoll < 0.40 && !profile.hasRequiredItem("recipe_harvester_wood", 1)) {
                reward = new Item("recipe_harvester_wood", "Recipe: Wood Harvester", "Blueprint to craft a wood harvester.", ItemCategory.RAW_RESOURCE, "Rare", 0, 0, 0, R.drawable.ic_ai_artifact, 1);
                dropMsg += "\nFound blueprint: Recipe: Wood Harvester!";
            } else if (recRoll < 0.60 && !profile.hasRequiredItem("recipe_harvester_ore", 1)) {
                reward = new Item("recipe_harvester_ore", "Recipe: Ore Harvester", "Blueprint to craft an ore harvester.", ItemCategory.RAW_RESOURCE, "Rare", 0, 0, 0, R.drawable.ic_ai_artifact, 1);
                dropMsg += "\nFound blueprint: Recipe: Ore Harvester!";
            } else if (recRoll < 0.80 && !profile.hasRequiredItem("recipe_market", 1)) {
                reward = new Item("recipe_market", "Recipe: Market", "Blueprint to craft a trading stand.", ItemCategory.RAW_RESOURCE, "Rare", 0, 0, 0, R.drawable.ic_ai_artifact, 1);
                dropMsg += "\nFound blueprint: Recipe: Trading Market!";
            } else if (!profile.hasRequiredItem("recipe_home", 1)) {
                reward = new Item("recipe_home", "Recipe: Home", "Blueprint to establish home base safehouse.", ItemCategory.RAW_RESOURCE, "Rare", 0, 0, 0, R.drawable.ic_ai_artifact, 1);
                dropMsg += "\nFound blueprint: Recipe: Cozy Home Vault!";
            }
        }
        
        if (reward != null) {
            profile.addItemToInventory(reward);
        }

        // NPC Recruitment Probability Roll
        double recruitChance = (monsterType != null && monsterType.equalsIgnoreCase("golem")) ? 1.0 : 0.35;
        // The companion's name is picked at random from seven, and its role is harvester or
        // fighter at even odds. The role is capitalised for the message, so fighter becomes
        // Fighter.
        if (Math.random() < recruitChance) {
            String[] npcNames = {"Grom", "Valon", "Elia", "Kael", "Dara", "Roric", "Lyra"};
            String rName = npcNames[new Random().nextInt(npcNames.length)];
            String rType = Math.random() < 0.5 ? "harvester" : "fighter";
            NpcState npc = new NpcState("npc_" + System.currentTimeMillis(), rName, rType);
            profile.getRecruitedNpcs().add(npc);
            dropMsg += String.format("\n🎉 RECRUITED COMPANION: %s the %s! 🎉", rName, rType.substring(0, 1).toUpperCase() + rType.substring(1));
        }

        // At most one level is gained per victory, since XP is compared with level*100 only once.
        // For example, level 3 with 290 XP gains 75 to reach 365, which passes 300 and gives level
        // 4. XP is not reduced on level-up.
        if (profile.getExperiencePoints() >= profile.getLevel() * 100) {
            profile.setLevel(profile.getLevel() + 1);
            showTopToast("LEVEL UP! You reached Level " + profile.getLevel());
        }

        // The battle's HP is written back before saving, so damage taken and potions drunk carry
        // out of the fight.
        profile.setCurrentHp(playerHp);
        dbManager.savePlayerProfile(profile);
        showTopToast("Victory! Gained " + xpReward + " XP." + dropMsg);

        Intent resData = new Intent();
        resData.putExtra("victory", true);
        resData.putExtra("monster_id", monsterId);
        // The last monster is added here, after the queue branch added each earlier one, so the
        // list covers every monster beaten in this activity.
        clearedMonsterIds.add(monsterId);
        resData.putStringArrayListExtra("cleared_monster_ids", new ArrayList<>(clearedMonsterIds));
        setResult(RESULT_OK, resData);
        finish();
    }

    /**
     * Reached when player HP hits 0 or the monster reaches zero distance. Stops the loop, takes
     * 20% (rounded up) of every raw resource stack, drops emptied stacks, sets HP to 10, saves,
     * and returns a defeat result.
     */
    private void handlePlayerDefeat() {
        gameHandler.removeCallbacks(gameTickRunnable);
        
        // Penalty Inventory lose resources
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        int woodLost = 0;
        int stoneLost = 0;
        int ironLost = 0;
        int goldLost = 0;

        for (Item item : profile.getInventory()) {
            if (item.getCategory() == ItemCategory.RAW_RESOURCE) {
                int quantity = item.getQuantity();
                // Rounding up means any stack of 1 or more loses at least one: a stack of 7 loses
                // ceil(1.4)=2 and keeps 5, while a stack of 1 loses 1 and is removed below.
                // Potions and blueprints are also created as RAW_RESOURCE, so they are taxed the
                // same way.
                int lost = (int) Math.ceil(quantity * 0.20);
                item.setQuantity(quantity - lost);
                // Only these four ids feed the loss message; other resource stacks still lose
                // quantity but are not reported.
                if (item.getId().equals("res_wood")) woodLost = lost;
                else if (item.getId().equals("res_stone")) stoneLost = lost;
                else if (item.getId().equals("res_iron")) ironLost = lost;
                else if (item.getId().equals("res_gold")) goldLost = lost;
            }
        }
        // Emptied stacks are removed after the loop rather than during it.
        profile.getInventory().removeIf(item -> item.getQuantity() <= 0);
        // HP is set to 10 whatever its battle value, so the player always leaves a defeat at 10
        // HP.
        profile.setCurrentHp(10);
        dbManager.savePlayerProfile(profile);

        String lostMessage = String.format("Defeated! Lost: %d Wood, %d Stone, %d Iron, %d Gold", woodLost, stoneLost, ironLost, goldLost);
        showTopToast(lostMessage);

        Intent resData = new Intent();
        resData.putExtra("defeat", true);
        resData.putExtra("monster_id", monsterId);
        setResult(RESULT_OK, resData);
        finish();
    }

    /**
     * With no intent pending, it only writes to the log. A matching input resets distance to 100,
     * refunds 20 of the pool up to its maximum, and clears the intent. A mismatched input lands
     * the pending strike at once instead of waiting for the timer.
     */
    private void handleDefenseInput(String defenseType) {
        if (activeIntent.isEmpty()) {
            txtBattleLog.setText("No incoming attacks to counter!");
            return;
        }

        if (activeIntent.equals(defenseType)) {
            monsterPositionPercent = 100;
            updateBattlefieldUi();

            // Regain resource 20 points on successful defense parry
            currentResource = Math.min(maxResource, currentResource + 20);
            if (progressPlayerResource != null) progressPlayerResource.setProgress(currentResource);
            if (txtPlayerResourceLabel != null) txtPlayerResourceLabel.setText(resourceName + ": " + currentResource + "/" + maxResource);

            txtBattleLog.setText("Defended! You successfully parried " + monsterName + "'s " + activeIntent + " attack, recovering 20 " + resourceName + "! Monster knocked back!");
            activeIntent = ""; // Attack mitigated!
            if (txtMonsterIntent != null) {
                txtMonsterIntent.setText("Defense Success! Recovering...");
            }
        } else {
            txtBattleLog.setText("Failed defense! You countered with " + defenseType + " but monster used " + activeIntent + "!");
            executeMonsterAttackStrike();
        }
    }

    /**
     * The 20-point check runs before the dialog opens. The tick loop keeps running while the
     * dialog is shown, since nothing here touches the Handler.
     */
    private void fleeBattle() {
        if (currentResource < 20) {
            showTopToast("Not enough " + resourceName + " to flee! (Costs 20)");
            return;
        }

        new AlertDialog.Builder(this)
            .setTitle("Escape Attempt")
            .setMessage("Fleeing costs 20 " + resourceName + " and has a 50% chance of success.\n\nAre you sure you want to attempt to flee?")
            .setNegativeButton("Stay and Fight", null)
            .setPositiveButton("Attempt Flee", (dialog, which) -> executeFleeAttempt())
            .show();
    }

    /**
     * Spends 20 of the pool whether or not the escape works. A roll below 0.5 stops the loop and
     * returns a fled result, and this path does not write the battle HP back to the profile.
     * Otherwise an immediate monster strike lands.
     */
    private void executeFleeAttempt() {
        currentResource -= 20;
        if (progressPlayerResource != null) progressPlayerResource.setProgress(currentResource);
        if (txtPlayerResourceLabel != null) txtPlayerResourceLabel.setText(resourceName + ": " + currentResource + "/" + maxResource);

        double roll = Math.random();
        if (roll < 0.50) {
            gameHandler.removeCallbacks(gameTickRunnable);
            showTopToast("Escape successful! You fled back to safety.");

            Intent data = new Intent();
            data.putExtra("fled", true);
            data.putExtra("monster_id", monsterId);
            setResult(RESULT_OK, data);
            finish();
        } else {
            txtBattleLog.setText("Escape failed! The monster blockades your retreat path!");
            executeMonsterAttackStrike();
        }
    }

    /**
     * Maps an intent to the label of the button that counters it, case-insensitively; null or
     * unknown intents fall back to BLOCK. It is used only for the countdown text, since
     * handleDefenseInput compares the raw intent strings.
     */
    private String getRequiredDefenseName(String intent) {
        if (intent == null) return "BLOCK";
        switch (intent.toUpperCase()) {
            case "MELEE": return "BLOCK";
            case "RANGED": return "DODGE";
            case "SPELL": return "WARD";
            default: return "BLOCK";
        }
    }

    /**
     * Prefers the in-layout overlay card, which is hidden again after 4000 ms. If either card view
     * is missing, it falls back to a long Toast placed 150 px below the top centre.
     */
    private void showTopToast(String message) {
        if (cardNotificationOverlay != null && txtNotificationOverlayBody != null) {
            txtNotificationOverlayBody.setText(message);
            cardNotificationOverlay.setVisibility(View.VISIBLE);
            cardNotificationOverlay.postDelayed(() -> cardNotificationOverlay.setVisibility(View.GONE), 4000);
        } else {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
            toast.show();
        }
    }

    /**
     * Case-insensitive lookup; null and unknown ids get the knight drawable.
     */
    private int getAvatarDrawable(String avatarId) {
        if (avatarId == null) return R.drawable.ic_avatar_knight;
        switch (avatarId.toLowerCase()) {
            case "mage": return R.drawable.ic_avatar_mage;
            case "ranger": return R.drawable.ic_avatar_ranger;
            case "rogue": return R.drawable.ic_avatar_rogue;
            case "paladin": return R.drawable.ic_avatar_paladin;
            case "cyber": return R.drawable.ic_avatar_cyber;
            default: return R.drawable.ic_avatar_knight;
        }
    }

    /**
     * Only orc, wolf and golem have their own images, which reuse avatar drawables; null or any
     * other type gets the generic artifact icon.
     */
    private int getMonsterDrawable(String type) {
        if (type == null) return R.drawable.ic_ai_artifact;
        switch (type.toLowerCase()) {
            case "orc": return R.drawable.ic_avatar_rogue;
            case "wolf": return R.drawable.ic_avatar_ranger;
            case "golem": return R.drawable.ic_avatar_paladin;
            default: return R.drawable.ic_ai_artifact;
        }
    }

    /**
     * Runs the update check and reapplies immersive mode every time the activity returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AutoUpdateManager.checkForUpdates(this, true);
        enableImmersiveMode();
    }

    /**
     * System bars can reappear while focus is elsewhere, such as in a dialog, so immersive mode is
     * restored whenever focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            enableImmersiveMode();
        }
    }

    /**
     * Hides the status and navigation bars; with the transient behavior, a swipe shows them
     * briefly without leaving immersive mode.
     */
    private void enableImmersiveMode() {
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Offers turret deployment only when the profile reports a tool_turret and at least one
     * res_ammo. Deployment takes up to 50 ammo, so 80 in the backpack deploys 50 and 30 deploys
     * 30. Either button starts the tick loop, and setCancelable(false) stops the dialog from
     * closing any other way.
     */
    private void showBattleIntroDialog(PlayerProfile profile) {
        boolean hasTurret = profile.hasRequiredItem("tool_turret", 1);
        boolean hasAmmo = profile.hasRequiredItem("res_ammo", 1);
        int availableAmmo = 0;
        for (Item item : profile.getInventory()) {
            if (item.getId().equals("res_ammo")) {
                // Only the first res_ammo stack found is read.
                availableAmmo = Math.min(50, item.getQuantity());
                break;
            }
        }
        final int deployAmmo = availableAmmo;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("⚔️ COMBAT ENGAGED ⚔️");
        String msg = "A wild " + monsterName + " blocks your path!\n\n" +
                "Instructions:\n" +
                "1. Counter intention warnings in time using BLOCK (Melee), DODGE (Ranged), or WARD (Spell) before the warning strikes!\n" +
                "2. Standard attacks deal heavy damage but consume Stamina/Mana.\n\n";

        if (hasTurret && hasAmmo) {
            msg += "You have a Turret Sentry and " + deployAmmo + " Ammo available. Deploy it to assist you in battle?";
            builder.setPositiveButton("Deploy Turret Sentry", (dialog, which) -> {
                // The turret and ammo are deducted and saved before the fight starts, so they are
                // spent even if the player then loses or flees.
                profile.deductInventoryItem("tool_turret", 1);
                profile.deductInventoryItem("res_ammo", deployAmmo);
                dbManager.savePlayerProfile(profile);
                isTurretAssisting = true;
                turretAmmoLeft = deployAmmo;
                txtBattleLog.setText("Sentry turret deployed! Standing watch.");
                startBattleLoop();
            });
        } else {
            msg += "Deploying a sentry turret requires 1 Turret and 50 Ammo in your backpack.";
        }

        builder.setMessage(msg);
        builder.setNegativeButton("Fight on Foot", (dialog, which) -> {
            txtBattleLog.setText("Fighting on foot! Stand alert.");
            startBattleLoop();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Lists every inventory item whose id starts with potion_, with its quantity. A health potion
     * heals 50 up to playerMaxHp, and any other potion, mana or stamina alike, refills 50 of the
     * current pool up to maxResource. One unit is deducted and the profile saved at once, while
     * the battle HP itself reaches the profile only when victory saves it.
     */
    private void showPotionUseDialog() {
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        List<Item> potions = new ArrayList<>();
        for (Item item : profile.getInventory()) {
            if (item.getId().startsWith("potion_")) {
                potions.add(item);
            }
        }
        if (potions.isEmpty()) {
            Toast.makeText(this, "No potions found in backpack!", Toast.LENGTH_SHORT).show();
            return;
        }

        String[] options = new String[potions.size()];
        for (int i = 0; i < potions.size(); i++) {
            options[i] = potions.get(i).getName() + " (x" + potions.get(i).getQuantity() + ")";
        }

        new AlertDialog.Builder(this)
            .setTitle("Consume Potion")
            .setItems(options, (dialog, which) -> {
                // The which index refers to the options array, built in the same order as potions,
                // so it maps straight to the chosen item.
                Item chosen = potions.get(which);
                profile.deductInventoryItem(chosen.getId(), 1);
                
                if (chosen.getId().equals("potion_health")) {
                    playerHp = Math.min(playerMaxHp, playerHp + 50);
                    if (progressPlayerHp != null) progressPlayerHp.setProgress(playerHp);
                    if (txtPlayerHp != null) txtPlayerHp.setText("HP: " + playerHp + "/" + playerMaxHp);
                    txtBattleLog.setText("Consumed Health Potion! Restored +50 HP.");
                } else {
                    currentResource = Math.min(maxResource, currentResource + 50);
                    if (progressPlayerResource != null) progressPlayerResource.setProgress(currentResource);
                    if (txtPlayerResourceLabel != null) txtPlayerResourceLabel.setText(resourceName + ": " + currentResource + "/" + maxResource);
                    txtBattleLog.setText("Consumed Potion! Restored +50 " + resourceName + ".");
                }
                dbManager.savePlayerProfile(profile);
            })
            .show();
    }

    /**
     * Numbers the queued names from 1, so the label reads, for example, Queue: 1. Orc, 2. Wolf.
     */
    private void updateMonsterQueueDisplay() {
        if (txtMonsterQueue == null) return;
        if (queuedMonsterNames.isEmpty()) {
            txtMonsterQueue.setText("Next: None");
            return;
        }
        StringBuilder sb = new StringBuilder("Queue: ");
        for (int i = 0; i < queuedMonsterNames.size(); i++) {
            sb.append(i + 1).append(". ").append(queuedMonsterNames.get(i));
            if (i < queuedMonsterNames.size() - 1) sb.append(", ");
        }
        txtMonsterQueue.setText(sb.toString());
    }

    /**
     * Lowers the battle flag and removes any pending tick, so the loop stops however the activity
     * is destroyed, including by back navigation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.isBattleActive = false;
        gameHandler.removeCallbacks(gameTickRunnable);
    }
}
