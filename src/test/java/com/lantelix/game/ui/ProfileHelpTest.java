/*
 * Drives the app from the map with a launched player to check the profile and help screens. It
 * checks what the profile screen shows for a profile edited through HomeMarketTest's profile(),
 * and how tapping the weapon slot unequips the weapon and recalculates. It also checks which
 * screen each link starts. Links are followed and undone with back(), which returns the driver for
 * chaining; the backpack and crafting links are only inspected through startedBy().
 */
package com.lantelix.game.ui;

import static com.lantelix.game.ui.HomeMarketTest.profile;
import static com.lantelix.game.ui.HomeMarketTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantelix.game.AppDriver;
import com.lantelix.game.R;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.PlayerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

/** The profile screen, opened from the map's online-players list, and the help screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileHelpTest {

    /**
     * Taps {@code id} and returns the screen it starts, without opening it: the backpack and
     * crafting layouts belong to another issue and are still empty on this branch.
     */
    private static String startedBy(AppDriver app, String id) {
        app.find(id).performClick();
        // If the tap started nothing, the lookup gives null and the test fails here with a
        // NullPointerException.
        Intent started = shadowOf(app.current()).getNextStartedActivityForResult().intent;
        // Takes the next start from the application's record as well, so that entry is not left
        // there for later checks.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started.getComponent().getClassName();
    }

    private static AppDriver back(AppDriver app) {
        // Uses the dispatcher, as a system back would, so any back callbacks the screen registered
        // run; the driver is settled before it is returned.
        app.current(AppCompatActivity.class).getOnBackPressedDispatcher().onBackPressed();
        return app.settle();
    }

    @Test
    public void profileShowsTheHeroAndLeadsOn() {
        AppDriver app = AppDriver.launchToMap("Aria");
        PlayerProfile p = profile();
        p.setLevel(3);
        p.setExperiencePoints(120);
        p.addItemToInventory(new Item("weapon_sword", "Iron Sword", "A blade.", ItemCategory.WEAPON, "Rare", 5, 0, 10, R.drawable.ic_resource_iron, 1));
        p.addItemToInventory(new Item("armor_mail", "Chain Mail", "Iron rings.", ItemCategory.ARMOR, "Rare", 0, 4, R.drawable.ic_resource_stone, 1));
        p.setEquippedWeaponId("weapon_sword");
        p.setEquippedArmorId("armor_mail");

        app.click("txtOnlinePlayers");
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        app.settle().current(ProfileActivity.class);
        assertEquals("Aria", app.text("txtProfileName"));
        assertEquals("Lvl 3 Knight", app.text("txtProfileLevel"));
        // At level 3 the screen shows 300 as the XP target for the 120 set above.
        assertEquals("XP: 120/300", app.text("txtProfileXp"));
        assertEquals(R.drawable.ic_avatar_knight, shadowOf(((ImageView) app.find("imgProfileAvatar")).getDrawable()).getCreatedFromResId());
        assertEquals("Iron Sword", app.text("txtWeaponSlotName"));
        assertEquals("Chain Mail", app.text("txtArmorSlotName"));
        // Worked from the screen: without the sword ATK reads 19, so 19 + 5 = 24. Likewise DEF 20
        // is 16 plus the mail's 4, and RAD 50.0 m is 40 plus the sword's 10.
        assertEquals("ATK: 24 (+5)", app.text("txtProfileAtk"));
        assertEquals("DEF: 20 (+4)", app.text("txtProfileDef"));
        assertEquals("RAD: 50.0m (+10m)", app.text("txtProfileRadius"));
        assertEquals("HP: 100/100", app.text("txtProfileHp"));
        assertEquals("Stamina: 100/100", app.text("txtProfileStamina"));
        // The mana line is hidden entirely for this profile, not left blank.
        assertEquals(View.GONE, app.find("txtProfileMana").getVisibility());

        // Tapping the equipped weapon slot unequips it, and the slot name, the attack line and the
        // saved profile change together.
        app.click("cardWeaponSlot");
        assertEquals("Empty", app.text("txtWeaponSlotName"));
        assertEquals("ATK: 19 (+0)", app.text("txtProfileAtk"));
        // The unequipped weapon is stored as an empty string, not null.
        assertEquals("", saved().getEquippedWeaponId());

        assertEquals(InventoryActivity.class.getName(), startedBy(app, "btnOpenBackpackFromProfile"));
        // Each back() must land on the profile again before the next link is tried.
        app.click("btnOpenNpcsList").current(NpcListActivity.class);
        back(app).current(ProfileActivity.class);
        app.click("btnChangeAvatarLink").current(AvatarSelectionActivity.class);
        back(app).current(ProfileActivity.class);
        app.click("btnHelpPageLink").current(HelpActivity.class);
    }

    @Test
    public void aProfileWithNoClassStillOpens() {
        AppDriver app = AppDriver.launchToMap("Aria");
        // Set after launch, so the profile screen must cope with a null avatar id.
        profile().setAvatarId(null);

        app.click("btnHelpLink").click("lnkOpenProfile").current(ProfileActivity.class);

        // With no class, the trailing space stays with nothing after it; the level is 1 because
        // this test never raises it.
        assertEquals("Lvl 1 ", app.text("txtProfileLevel"));
        assertEquals("Stamina: 100/100", app.text("txtProfileStamina"));
    }

    @Test
    public void helpShowsTheCardsAndLeadsOn() {
        AppDriver app = AppDriver.launchToMap("Aria").click("btnHelpLink");
        app.current(HelpActivity.class);
        // isShown() also needs every ancestor visible, so a card inside a hidden container fails
        // too.
        for (String card : new String[] {"cardHelpIntro", "cardHelpMovement", "cardHelpClass", "cardHelpBackpack", "cardHelpCrafting", "cardHelpCompanions"}) {
            assertTrue(card, app.find(card).isShown());
        }

        app.click("lnkChangeAvatar").current(AvatarSelectionActivity.class);
        back(app).click("lnkOpenProfile").current(ProfileActivity.class);
        back(app).current(HelpActivity.class);
        assertEquals(InventoryActivity.class.getName(), startedBy(app, "lnkOpenBackpack"));
        assertEquals(CraftingActivity.class.getName(), startedBy(app, "lnkOpenCrafting"));

        app.click("btnOpenModsManager").click("Apply Mods");
        assertEquals("⚙️ Game Mods & Addons settings saved!", app.latestToast());

        app.click("btnViewChangelog");
        // Taken from the last intent the driver collected.
        Intent browser = app.externalIntents.get(app.externalIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://game-site.example/changelog.html", browser.getDataString());

        app.click("btnHelpBack").current(MainActivity.class);
    }
}
