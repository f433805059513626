/*
 * Each test starts a guest player, stocks the active profile through a consumer, saves it,
 * switches god mode off in the dev panel, exits and launches again, so that the new launch opens
 * BattleActivity straight away. The intent that started the battle is kept, and the assertions
 * read the monster's stats and its queue from it. Small helpers parse HP, distance, the announced
 * counter and the map's monster count back out of the views. Tests that end the fight then check
 * the result intent BattleActivity set and the profile saved in the database.
 */
package com.lantelix.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lantelix.game.AppDriver;
import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.PlayerProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The jobs of the battle screen, each from the app's start: a new player turns god mode off in the
 * admin panel, closes the app and opens it again, and the map's first tick meets its monsters.
 * The player carries a pike with 100 m of reach, so that first tick always meets all three
 * monsters (one to fight, two queued) whatever the spawn rolls.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {

    /** The counter for each announced attack, as the issue gives it. */
    private static final Map<String, String> COUNTER = Map.of("MELEE", "btnBlock", "RANGED", "btnDodge", "SPELL", "btnWard");

    /**
     * Set by battle() each time it runs, and only valid after that. atk() and most tests read the
     * monster's HP, attack, name, type and the queue's names, ids, HPs and types from it.
     */
    private Intent encounter;

    @After
    public void godModeBackOn() {
        // The admin switch sets a static that outlives the app; other tests expect the default.
        MainActivity.isInvincibleMode = true;
        // Cleared along with god mode so that a test which stops in the middle of a fight does not
        // leave the flag as it was at that moment.
        MainActivity.isBattleActive = false;
    }

    private static DatabaseManager db() {
        // Opens a new manager on every call, so loadPlayerProfile reads what the app has
        // persisted, not the live session profile.
        return new DatabaseManager(RuntimeEnvironment.getApplication());
    }

    private static Item item(String id, ItemCategory category, int attack, int defense, int qty) {
        // The id is also used as the display name. The description is empty and the rarity is
        // Common. The 0 sits in the slot that other tests fill with a drawable id.
        return new Item(id, id, "", category, "Common", attack, defense, 0, qty);
    }

    private AppDriver battle(String avatarClass, Consumer<PlayerProfile> backpack) {
        // Guest play, an avatar choice and a name bring up the map with a new active profile in
        // UserSession.
        AppDriver map = AppDriver.launch().click("btnGuestPlay").click(avatarClass)
                .type("editPlayerName", "Aria").click("btnConfirmAvatar");
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        // The pike's attack bonus of 5 is the "+ 5" in the damage that the attack test expects.
        profile.addItemToInventory(new Item("weapon_pike", "Long Pike", "", ItemCategory.WEAPON, "Rare", 5, 0, 100, 0, 1));
        profile.setEquippedWeaponId("weapon_pike");
        // The consumer runs after the pike is equipped, so it can change that weapon, as the
        // victory test does, as well as add items or set HP.
        backpack.accept(profile);
        // Saved before the app is closed, so the launch below starts from this state.
        db().savePlayerProfile(profile);
        // A Switch takes the tap (and toggles) without reporting it as handled, so it is tapped directly.
        map.click("btnDevPanelLink").find("God Mode (Instant Victory)  ").performClick();
        // settle lets the switch's effects run before the panel is closed. Exiting ends this
        // launch so that a new one can start.
        map.settle().click("Close Tools").click("btnExitGame");

        AppDriver app = AppDriver.launch();
        // current(BattleActivity.class) doubles as the check that the new launch went straight
        // into a battle.
        encounter = app.current(BattleActivity.class).getIntent();
        return app;
    }

    private AppDriver battleOnFoot(Consumer<PlayerProfile> backpack) {
        // The encounter first offers a choice. Tapping "Fight on Foot" starts the battle these
        // tests play, and the Mage test taps it as well.
        return battle("Valiant Knight", backpack).click("Fight on Foot");
    }

    private int atk() {
        // The monster's strike strength, or 0 if the extra is missing. A strike that lands costs
        // this much HP, less armour where armour is worn.
        return encounter.getIntExtra("monster_atk", 0);
    }

    private static int hp(AppDriver app) {
        return ((ProgressBar) app.find("progressPlayerHp")).getProgress();
    }

    private static int distance(AppDriver app) {
        // Removes every non-digit and parses what is left, so the warning must hold exactly one
        // number.
        return Integer.parseInt(app.text("txtDistanceWarning").replaceAll("\\D", ""));
    }

    /** Runs the fight until the monster's warning names the button to counter with, and returns it. */
    private static String counterHint(AppDriver app) {
        // The first 3 s give the monster time to announce a strike. After that the text is polled
        // every 400 ms, ten times, about 4 s more.
        app.advance(Duration.ofMillis(3000));
        for (int i = 0; i < 10; i++) {
            // The first letter of the counter word is kept and the rest is lowercased, so "Counter
            // with BLOCK!" becomes btnBlock, the form used in COUNTER.
            Matcher m = Pattern.compile("Counter with (\\w)(\\w+)!").matcher(app.text("txtMonsterIntent"));
            if (m.find()) return "btn" + m.group(1) + m.group(2).toLowerCase();
            app.advance(Duration.ofMillis(400));
        }
        // Failing with the current intent text shows what the monster was saying instead.
        throw new AssertionError(app.text("txtMonsterIntent"));
    }

    private static int mapMonsterCount(AppDriver app) {
        // Matches a single-digit count out of 3. assertTrue fails the test if the debug line holds
        // no count.
        Matcher m = Pattern.compile("Count: (\\d)/3").matcher(app.text("txtDebugMonsterInfo"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /**
     * The turret is deployed from the encounter's first screen, before any fight choice is made.
     */
    @Test
    public void battleOpensWithBothSidesAndTheDeployedTurretFiresEverySecond() {
        AppDriver app = battle("Valiant Knight", p -> {
            p.addItemToInventory(item("tool_turret", ItemCategory.TOOL, 0, 0, 1));
            p.addItemToInventory(item("res_ammo", ItemCategory.RAW_RESOURCE, 0, 0, 60));
        });
        // Read before the turret deploys, because its shots lower the monster's HP from here on.
        int monsterHp = encounter.getIntExtra("monster_hp", 0);
        List<String> queue = encounter.getStringArrayListExtra("queue_names");
        app.click("Deploy Turret Sentry");

        assertEquals("Aria", app.text("txtPlayerBattleName"));
        assertEquals(R.drawable.ic_avatar_knight, shadowOf(((ImageView) app.find("imgPlayerBattle")).getDrawable()).getCreatedFromResId());
        assertEquals(100, hp(app));
        assertEquals("Stamina: 100/100", app.text("txtPlayerResourceLabel"));
        assertEquals(encounter.getStringExtra("monster_name"), app.text("txtMonsterBattleName"));
        // Maps each monster type to the avatar drawable it shows. A type outside these three gives
        // null here, and the unboxing into int then throws.
        int icon = Map.of("orc", R.drawable.ic_avatar_rogue, "wolf", R.drawable.ic_avatar_ranger, "golem", R.drawable.ic_avatar_paladin)
                .get(encounter.getStringExtra("monster_type"));
        assertEquals(icon, shadowOf(((ImageView) app.find("imgMonsterBattle")).getDrawable()).getCreatedFromResId());
        assertEquals(monsterHp, ((ProgressBar) app.find("progressMonsterHp")).getMax());
        assertEquals(monsterHp, ((ProgressBar) app.find("progressMonsterHp")).getProgress());
        // With one monster in the fight, the other two are listed in queue order.
        assertEquals("Queue: 1. " + queue.get(0) + ", 2. " + queue.get(1), app.text("txtMonsterQueue"));

        PlayerProfile saved = db().loadPlayerProfile();
        // Deploying spends the single turret. It also loads 50 of the 60 ammo, which leaves 10
        // saved and is the "/50" in the log below.
        assertEquals(0, saved.getInventoryItemQuantity("tool_turret"));
        assertEquals(10, saved.getInventoryItemQuantity("res_ammo"));

        // One shot every fifth tick; each tick brings the monster 1% closer.
        app.advance(Duration.ofSeconds(5));
        Matcher ammo = Pattern.compile("Dealt 10 DMG to monster \\(Ammo: (\\d+)/50\\)").matcher(app.text("txtBattleLog"));
        assertTrue(app.text("txtBattleLog"), ammo.find());
        // Shots so far are the ammo spent from the 50 loaded. For example, "Ammo: 44/50" gives 6.
        int shots = 50 - Integer.parseInt(ammo.group(1));
        // Distance starts at 100 and falls by 1 each tick, with one shot every 5 ticks. At
        // distance 75 that is 25 / 5 = 5 shots.
        assertEquals((100 - distance(app)) / 5, shots);
        // Five seconds must cover at least 20 ticks for four shots to have fired.
        assertTrue(shots >= 4);
        // Every shot does 10 damage, so 4 shots take 40 off the monster's HP.
        assertEquals("HP: " + (monsterHp - 10 * shots) + "/" + monsterHp, app.text("txtMonsterHpLabel"));
    }

    @Test
    public void attackCostsStaminaHitsByLevelAndWeaponAndPushesTheMonsterBack() {
        AppDriver app = battleOnFoot(p -> { });
        int monsterHp = encounter.getIntExtra("monster_hp", 0);
        // Level times 3, plus 10, plus the pike's 5. A level 1 player therefore deals 18.
        int damage = UserSession.getInstance().getActiveProfile().getLevel() * 3 + 10 + 5;
        app.advance(Duration.ofSeconds(3));
        int before = distance(app);
        // The monster must have closed in to 90 or nearer, so the 10 it is pushed back below stays
        // within the range's top of 100.
        assertTrue(before <= 90);

        app.click("btnAttack");

        // Each attack costs 15 stamina.
        assertEquals("Stamina: 85/100", app.text("txtPlayerResourceLabel"));
        assertEquals("HP: " + (monsterHp - damage) + "/" + monsterHp, app.text("txtMonsterHpLabel"));
        assertEquals(before + 10, distance(app));
        assertTrue(app.text("txtBattleLog").endsWith(" for " + damage + " damage with your Long Pike!"));

        // These attacks leave 70, 55, 40, 25 and 10. The sixth is refused with 10 left, so the
        // monster has taken six hits in all.
        for (int i = 0; i < 6; i++) app.click("btnAttack");
        assertEquals("Stamina: 10/100", app.text("txtPlayerResourceLabel"));
        assertEquals("HP: " + (monsterHp - 6 * damage) + "/" + monsterHp, app.text("txtMonsterHpLabel"));
        // The refused attack is reported in the notification overlay rather than the battle log.
        assertEquals(View.VISIBLE, app.find("cardNotificationOverlay").getVisibility());
        assertEquals("Not enough Stamina to attack! Parry attacks to recover!", app.text("txtNotificationOverlayBody"));
    }

    @Test
    public void theRightCounterKnocksBackAndTheWrongOneTakesTheStrikeLessArmour() {
        AppDriver app = battleOnFoot(p -> {
            p.addItemToInventory(item("armor_plate", ItemCategory.ARMOR, 0, 12, 1));
            p.setEquippedArmorId("armor_plate");
        });
        // A counter with no strike announced only logs a message.
        String name = encounter.getStringExtra("monster_name");
        app.click("btnBlock");
        assertEquals("No incoming attacks to counter!", app.text("txtBattleLog"));
        // Two attacks leave 70 stamina, so the 90 after the parry shows that a parry refunds 20.
        app.click("btnAttack").click("btnAttack");

        app.click(counterHint(app));
        assertTrue(app.text("txtBattleLog").startsWith("Defended!"));
        // A correct counter drives the monster back to the full distance of 100.
        assertEquals(100, distance(app));
        assertEquals("Stamina: 90/100", app.text("txtPlayerResourceLabel"));

        String hinted = counterHint(app);
        // Any button other than the hinted one is wrong. Block is used unless Block was the hint,
        // and then Dodge is used.
        app.click(hinted.equals("btnBlock") ? "btnDodge" : "btnBlock");
        // The 12 armour is taken off the strike, with a floor of 5. A strike of 20 deals 8, and a
        // strike of 15 deals 5.
        int damage = Math.max(5, atk() - 12);
        assertEquals("HP: " + (100 - damage) + "/100", app.text("txtPlayerHpLabel"));
        Matcher strike = Pattern.compile(name + " executed a successful (\\w+) strike! You took " + damage + " damage!").matcher(app.text("txtBattleLog"));
        assertTrue(app.text("txtBattleLog"), strike.matches());
        // The kind named in the log is the one actually thrown, and its counter must be the button
        // that was hinted.
        assertEquals(hinted, COUNTER.get(strike.group(1)));
    }

    @Test
    public void aPotionRestoresHpOrManaAndIsUsedUp() {
        AppDriver app = battle("Arcane Mage", p -> {
            p.setCurrentHp(40);
            p.addItemToInventory(item("potion_health", ItemCategory.RAW_RESOURCE, 0, 0, 1));
            p.addItemToInventory(item("potion_mana", ItemCategory.RAW_RESOURCE, 0, 0, 2));
        }).click("Fight on Foot");
        // A Mage's resource is mana, not stamina.
        assertEquals("Mana: 100/100", app.text("txtPlayerResourceLabel"));
        assertEquals(40, hp(app));
        // Four attacks at 15 mana each leave 40. A mana potion then brings it to 90, just as the
        // health potion brings the 40 HP carried in to 90.
        for (int i = 0; i < 4; i++) app.click("btnAttack");

        // The health potion is listed first. Once its single one is used up, the mana potion
        // becomes entry 0.
        app.click("btnUsePotion").chooseItem(0);
        assertEquals("HP: 90/100", app.text("txtPlayerHpLabel"));
        app.click("btnUsePotion").chooseItem(0);
        assertEquals("Mana: 90/100", app.text("txtPlayerResourceLabel"));

        PlayerProfile saved = db().loadPlayerProfile();
        // Both potions drunk are taken from the saved backpack: the only health potion and one of
        // the two mana potions.
        assertEquals(0, saved.getInventoryItemQuantity("potion_health"));
        assertEquals(1, saved.getInventoryItemQuantity("potion_mana"));
    }

    @Test
    public void fleeAsksThenEitherEscapesOrTakesTheStrike() {
        AppDriver app = battleOnFoot(p -> {
            p.addItemToInventory(item("potion_health", ItemCategory.RAW_RESOURCE, 0, 0, 30));
            p.addItemToInventory(item("potion_stamina", ItemCategory.RAW_RESOURCE, 0, 0, 30));
        });
        // Turning down the confirmation costs no stamina.
        app.click("btnFlee").click("Stay and Fight");
        assertEquals("Stamina: 100/100", app.text("txtPlayerResourceLabel"));

        // Each attempt escapes or costs 20 and lands the strike; half escape, so 40 tries suffice.
        BattleActivity battle = app.current(BattleActivity.class);
        int stamina = 100;
        for (int i = 0; i < 40 && app.current() == battle; i++) {
            // Keeps HP high enough to take another strike. Entry 0 is the health potion and entry
            // 1 the stamina potion.
            if (hp(app) <= 50) app.click("btnUsePotion").chooseItem(0);
            // Below 20 stamina no flee can be tried, so a stamina potion (+50) is drunk and the
            // tracked value is raised to match.
            if (stamina < 20) {
                app.click("btnUsePotion").chooseItem(1);
                stamina += 50;
            }
            int hp = hp(app);
            app.click("btnFlee").click("Attempt Flee");
            // Still being on this activity means the escape failed. It costs 20 stamina and the
            // monster's full strike, since no armour is worn here.
            if (app.current() == battle) {
                stamina -= 20;
                assertEquals("Stamina: " + stamina + "/100", app.text("txtPlayerResourceLabel"));
                assertEquals(hp - atk(), hp(app));
            }
        }

        // The loop stops once the activity changes. This asserts that the map is back.
        app.current(MainActivity.class);
        // A flight is reported to the map as "fled", and all three monsters stay on it.
        assertTrue(shadowOf(battle).getResultIntent().getBooleanExtra("fled", false));
        assertEquals(3, mapMonsterCount(app));
    }

    @Test
    public void victoryOverTheQueueRewardsSavesAndClearsTheMonstersFromTheMap() {
        AppDriver app = battleOnFoot(p -> {
            // An attack bonus of 400 makes every attack fatal, so each one kills the monster in
            // front. The 90 XP puts the player just short of the next level.
            p.getEquippedWeaponItem().setAttackBonus(400);
            p.setExperiencePoints(90);
        });
        PlayerProfile before = db().loadPlayerProfile();
        List<String> queue = encounter.getStringArrayListExtra("queue_names");

        app.click("btnAttack");
        // After the first kill, the first queued monster steps forward with its own maximum HP.
        assertEquals(queue.get(0), app.text("txtMonsterBattleName"));
        assertEquals(encounter.getIntegerArrayListExtra("queue_hps").get(0).intValue(), ((ProgressBar) app.find("progressMonsterHp")).getMax());
        assertEquals("Queue: 1. " + queue.get(1), app.text("txtMonsterQueue"));
        app.click("btnAttack");
        assertEquals("Next: None", app.text("txtMonsterQueue"));
        // Captured before the final kill, because the activity hands back to the map after it.
        BattleActivity battle = app.current(BattleActivity.class);
        app.click("btnAttack");

        app.current(MainActivity.class);
        // The ids come back in the order the monsters were fought: the first monster, then the
        // queue.
        List<String> cleared = new ArrayList<>(List.of(encounter.getStringExtra("monster_id")));
        cleared.addAll(encounter.getStringArrayListExtra("queue_ids"));
        assertEquals(cleared, shadowOf(battle).getResultIntent().getStringArrayListExtra("cleared_monster_ids"));
        assertEquals(0, mapMonsterCount(app));
        PlayerProfile saved = db().loadPlayerProfile();
        // Three kills take the XP from 90 to 115 and reach level 2.
        assertEquals(115, saved.getExperiencePoints());
        assertEquals(2, saved.getLevel());
        int coins = saved.getInventoryItemQuantity("res_coin") - before.getInventoryItemQuantity("res_coin");
        assertTrue("coins " + coins, coins >= 5 && coins <= 15);
        int recruited = saved.getRecruitedNpcs().size() - before.getRecruitedNpcs().size();
        boolean lastWasGolem = encounter.getStringArrayListExtra("queue_types").get(1).equals("golem");
        // A golem as the last monster always recruits one companion. Any other type recruits none
        // or one.
        assertTrue(lastWasGolem ? recruited == 1 : recruited == 0 || recruited == 1);
    }

    @Test
    public void theMonsterReachingThePlayerIsADefeat() {
        AppDriver app = battleOnFoot(p -> p.addItemToInventory(item("res_wood", ItemCategory.RAW_RESOURCE, 0, 0, 100)));
        BattleActivity battle = app.current(BattleActivity.class);

        // 100 ticks of 1% each; the three strikes on the way (at most 3 x 25) leave the player standing.
        app.advance(Duration.ofSeconds(25));

        app.current(MainActivity.class);
        // A defeat leaves 10 HP and takes a fifth of each raw stack, so 100 wood loses 20.
        assertTrue(shadowOf(battle).getResultIntent().getBooleanExtra("defeat", false));
        PlayerProfile saved = db().loadPlayerProfile();
        assertEquals(10, saved.getCurrentHp());
        assertEquals(80, saved.getInventoryItemQuantity("res_wood"));
    }

    @Test
    public void aTimedStrikeToZeroHpIsOneDefeat() {
        AppDriver app = battleOnFoot(p -> {
            // At 5 HP, any strike that lands is fatal, because a strike does at least 5.
            p.setCurrentHp(5);
            p.addItemToInventory(item("res_wood", ItemCategory.RAW_RESOURCE, 0, 0, 100));
        });
        BattleActivity battle = app.current(BattleActivity.class);

        // No counter: the first strike lands by itself, and the clock runs on past where more would come.
        app.advance(Duration.ofSeconds(25));

        app.current(MainActivity.class);
        assertTrue(shadowOf(battle).getResultIntent().getBooleanExtra("defeat", false));
        // One timed strike ends the battle, so the wood is only cut once, from 100 to 80.
        assertEquals(80, db().loadPlayerProfile().getInventoryItemQuantity("res_wood"));
    }

    @Test
    public void eachCounterMatchesItsAttackKind() {
        AppDriver app = battleOnFoot(p -> { });
        String name = encounter.getStringExtra("monster_name");
        // Each round shows a random kind; 60 rounds see all three but with odds of about 1e-10.
        Set<String> parried = new HashSet<>();
        // The loop stops early once all three kinds have been parried.
        for (int i = 0; i < 60 && parried.size() < 3; i++) {
            String hinted = counterHint(app);
            app.click(hinted);
            Matcher log = Pattern.compile("Defended! You successfully parried " + name + "'s (\\w+) attack").matcher(app.text("txtBattleLog"));
            assertTrue(app.text("txtBattleLog"), log.find());
            assertEquals(hinted, COUNTER.get(log.group(1)));
            parried.add(log.group(1));
        }
        assertEquals(3, parried.size());
        // HP stays full because every strike was countered.
        assertEquals(100, hp(app));
    }

    @Test
    public void attackNeeds15FleeNeeds20AndPotionsAndParriesRefillUpToTheMaximum() {
        AppDriver app = battleOnFoot(p -> p.addItemToInventory(item("potion_stamina", ItemCategory.RAW_RESOURCE, 0, 0, 3)));
        // Five attacks leave 10 stamina, and the sixth is refused.
        for (int i = 0; i < 6; i++) app.click("btnAttack");
        assertEquals("Stamina: 10/100", app.text("txtPlayerResourceLabel"));

        app.click("btnFlee");
        // Below 20 stamina no flee dialog opens. The overlay explains why instead.
        assertNull(app.dialog());
        assertEquals("Not enough Stamina to flee! (Costs 20)", app.text("txtNotificationOverlayBody"));

        app.click(counterHint(app));
        // A parry adds 20, taking the stamina from 10 to 30.
        assertEquals("Stamina: 30/100", app.text("txtPlayerResourceLabel"));
        app.click("btnAttack").click("btnAttack");
        // Two attacks at 15 each take it from 30 to exactly 0.
        assertEquals("Stamina: 0/100", app.text("txtPlayerResourceLabel"));

        app.click("btnUsePotion").chooseItem(0);
        // A stamina potion adds 50.
        assertEquals("Stamina: 50/100", app.text("txtPlayerResourceLabel"));
        app.click("btnUsePotion").chooseItem(0).click("btnUsePotion").chooseItem(0);
        // The second of these potions would reach 150 but stops at the maximum of 100.
        assertEquals("Stamina: 100/100", app.text("txtPlayerResourceLabel"));
    }

    @Test
    public void defeatAtZeroHpTakesAFifthOfEachRawStackRoundedUpAndLeaves10Hp() {
        AppDriver app = battleOnFoot(p -> {
            p.setCurrentHp(5);
            p.addItemToInventory(item("res_stone", ItemCategory.RAW_RESOURCE, 0, 0, 7));
            p.addItemToInventory(item("res_iron", ItemCategory.RAW_RESOURCE, 0, 0, 1));
            p.addItemToInventory(item("potion_health", ItemCategory.RAW_RESOURCE, 0, 0, 3));
        });
        Map<String, Integer> expected = new HashMap<>();
        for (Item it : db().loadPlayerProfile().getInventory()) {
            int q = it.getQuantity();
            // Raw stacks lose a fifth rounded up, since (q + 4) / 5 in integer maths is the
            // ceiling. 7 stone loses 2 and keeps 5, 1 iron loses 1 and keeps 0, and 3 potions lose
            // 1 and keep 2. The pike is not raw and keeps its 1.
            int left = it.getCategory() == ItemCategory.RAW_RESOURCE ? q - (q + 4) / 5 : q;
            // Emptied stacks are left out, because the defeat is expected to drop them from the
            // inventory entirely.
            if (left > 0) expected.put(it.getId(), left);
        }
        assertEquals(Integer.valueOf(5), expected.get("res_stone"));

        // A wrong counter lands the strike, at least 5 HP.
        app.click(counterHint(app).equals("btnBlock") ? "btnDodge" : "btnBlock");

        app.current(MainActivity.class);
        PlayerProfile saved = db().loadPlayerProfile();
        Map<String, Integer> left = new HashMap<>();
        for (Item it : saved.getInventory()) left.put(it.getId(), it.getQuantity());
        // Whole-map equality also checks that no other item changed and that the emptied iron
        // stack is gone.
        assertEquals(expected, left);
        assertEquals(10, saved.getCurrentHp());
    }
}
