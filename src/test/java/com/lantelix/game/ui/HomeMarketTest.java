/*
 * Tests the home and market screens, each opened the way a player would: by tapping its marker on
 * the map. Tests place a home or market on the live profile, one tick draws its marker, and
 * tapMarker sends a tap through the marker's own handler. The assertions check both the live
 * profile and a fresh load from the database. The shared helpers are also used by CompanionsTest.
 */
package com.lantelix.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.game.AppDriver;
import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.PlacedHome;
import com.lantelix.game.model.PlacedMarket;
import com.lantelix.game.model.PlayerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The home and market screens, opened from their markers on the map. */
@RunWith(RobolectricTestRunner.class)
public class HomeMarketTest {
    /** One run of the map's tick, which draws placed structures and companions as markers. */
    static final Duration TICK = Duration.ofMillis(1500);

    /** Taps the map's marker whose title starts with {@code title}, as a finger on it would. */
    static void tapMarker(AppDriver app, String title) {
        MapView map = app.current(MainActivity.class).findViewById(R.id.mapView);
        // Drawing once to an off-screen bitmap gives each marker a drawn position for the tap's
        // hit test.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        for (Overlay overlay : map.getOverlays()) {
            // The first marker whose title starts with the prefix is the one tapped.
            if (overlay instanceof Marker && ((Marker) overlay).getTitle().startsWith(title)) {
                Marker marker = (Marker) overlay;
                Point at = map.getProjection().toPixels(marker.getPosition(), null);
                // The icon stands above its point (anchored at the bottom).
                assertTrue(marker.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 5, 0), map));
                // Lets the activity that the tap starts come up before the caller checks for it.
                app.settle();
                return;
            }
        }
        throw new AssertionError("No marker '" + title + "' on the map");
    }

    static Item stack(String id, String name, int qty) {
        // Every stack uses the wood icon, whatever its id.
        return new Item(id, name, name + ".", ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_resource_wood, qty);
    }

    static PlayerProfile profile() {
        return UserSession.getInstance().getActiveProfile();
    }

    static PlayerProfile saved() {
        // A fresh load each time, so the result shows what the screens have actually saved.
        return new DatabaseManager(RuntimeEnvironment.getApplication()).loadPlayerProfile();
    }

    private static void setCoins(PlayerProfile p, int coins) {
        // Removes the whole coin stack and then adds a new one, so the balance is exactly coins
        // whatever the profile held before.
        p.deductInventoryItem("res_coin", p.getInventoryItemQuantity("res_coin"));
        p.addItemToInventory(stack("res_coin", "Gold Coin", coins));
    }

    private static PlacedHome placeHome(PlayerProfile p, Item... vault) {
        // Placed 0.0003 degrees north of the player. Any items passed in go straight into the
        // chest.
        PlacedHome home = new PlacedHome("home_1", p.getCurrentLatitude() + 0.0003, p.getCurrentLongitude());
        for (Item item : vault) home.getChestInventory().add(item);
        p.setPlacedHome(home);
        return home;
    }

    private static AppDriver openMarket(int coins) {
        AppDriver app = AppDriver.launchToMap("Aria");
        PlayerProfile p = profile();
        p.getPlacedMarkets().add(new PlacedMarket("market_1", p.getCurrentLatitude() + 0.0003, p.getCurrentLongitude()));
        app.advance(TICK);
        // The coins are set after the tick that draws the stand but before the tap that opens the
        // market.
        setCoins(p, coins);
        tapMarker(app, "Trading Market Stand");
        app.current(MarketActivity.class);
        return app;
    }

    @Test
    public void homeDepositsWithdrawsAndIsDemolished() {
        AppDriver app = AppDriver.launchToMap("Aria");
        PlayerProfile p = profile();
        p.addItemToInventory(stack("res_wood", "Oak Wood", 10));
        PlacedHome home = placeHome(p, stack("res_iron", "Iron Ore", 3));
        app.advance(TICK);
        tapMarker(app, "Cozy Home Base");
        app.current(HomeActivity.class);

        app.click("Oak Wood (x10)").click("Deposit All");
        assertEquals(0, p.getInventoryItemQuantity("res_wood"));
        // Index 1, because the chest already held the iron at 0.
        assertEquals("Oak Wood", saved().getPlacedHome().getChestInventory().get(1).getName());

        app.click("Iron Ore (x3)").click("Withdraw All");
        assertEquals(3, saved().getInventoryItemQuantity("res_iron"));
        // Withdrawing the iron leaves only the deposited wood in the chest.
        assertEquals(1, home.getChestInventory().size());

        app.click("btnDemolishHome").click("Demolish Base");
        app.current(MainActivity.class);
        assertNull(saved().getPlacedHome());
        // Demolishing returns a home tool and empties the chest's 10 wood back into the backpack.
        assertEquals(1, saved().getInventoryItemQuantity("tool_home"));
        assertEquals(10, saved().getInventoryItemQuantity("res_wood"));
    }

    @Test
    public void depositAndWithdrawMergeWithStacksOfTheSameItem() {
        AppDriver app = AppDriver.launchToMap("Aria");
        PlayerProfile p = profile();
        p.addItemToInventory(stack("res_wood", "Oak Wood", 10));
        p.addItemToInventory(stack("res_iron", "Iron Ore", 2));
        // The chest already holds the same two items that the backpack has.
        PlacedHome home = placeHome(p, stack("res_wood", "Oak Wood", 5), stack("res_iron", "Iron Ore", 3));
        app.advance(TICK);
        tapMarker(app, "Cozy Home Base");

        app.click("Oak Wood (x10)").click("Deposit All");
        app.click("Iron Ore (x3)").click("Withdraw All");

        assertEquals(1, home.getChestInventory().size());
        // The deposit merges into the chest's wood stack: 5 + 10 = 15.
        assertEquals(15, home.getChestInventory().get(0).getQuantity());
        // The withdrawal merges into the backpack's iron stack: 2 + 3 = 5.
        assertEquals(5, p.getInventoryItemQuantity("res_iron"));
        assertEquals(5, saved().getInventoryItemQuantity("res_iron"));
        app.find("Oak Wood (x15)");
    }

    @Test
    public void marketSellsForCoinsAndIsRetrieved() {
        AppDriver app = openMarket(50);
        assertEquals("Your Balance: 50 Gold Coins 🪙", app.text("txtMarketCoinsBalance"));
        app.find("Health Potion — Cost: 15 🪙");

        ((RecyclerView) app.find("recyclerMarketStock")).scrollToPosition(4);
        // 5 iron ore for 40 coins takes the balance from 50 to 10.
        app.settle().click("Iron Ore (x5) — Cost: 40 🪙").click("Buy");
        assertEquals("Your Balance: 10 Gold Coins 🪙", app.text("txtMarketCoinsBalance"));
        assertEquals(10, saved().getInventoryItemQuantity("res_coin"));
        assertEquals(5, saved().getInventoryItemQuantity("res_iron"));

        app.click("btnRetrieveMarket").click("Retrieve");
        app.current(MainActivity.class);
        assertTrue(saved().getPlacedMarkets().isEmpty());
        // Retrieving the stand gives back a market tool.
        assertEquals(1, saved().getInventoryItemQuantity("tool_market"));
    }

    @Test
    public void theMarketSellsOnlyWhatTheCoinsCover() {
        AppDriver app = openMarket(10);

        app.click("Health Potion — Cost: 15 🪙");
        // An item the coins don't cover opens no dialog and spends nothing.
        assertNull(app.dialog());
        assertEquals("Insufficient coins! You need 15 coins.", app.latestToast());
        assertEquals(10, profile().getInventoryItemQuantity("res_coin"));

        // Exactly 10 coins covers a mana potion and leaves 0.
        app.click("Mana Potion — Cost: 10 🪙").click("Buy");
        assertEquals(0, saved().getInventoryItemQuantity("res_coin"));
        assertEquals(1, saved().getInventoryItemQuantity("potion_mana"));
    }

    @Test
    public void aHomeOrMarketThatIsGoneSaysSoAndCloses() {
        AppDriver app = AppDriver.launchToMap("Aria");
        // The intents the home and market markers start (MainActivity.renderPlacedHomeOnMap and
        // renderPlacedMarketsOnMap); the map draws no marker for a home or stand that isn't there.
        app.current().startActivity(new Intent(app.current(), HomeActivity.class));
        // settle lets the activity start up, show its error toast and finish back to the map.
        app.settle().current(MainActivity.class);
        assertEquals("Error: No home base established!", app.latestToast());

        // An id that no placed market has gives the market's own error.
        app.current().startActivity(new Intent(app.current(), MarketActivity.class).putExtra("market_id", "market_gone"));
        app.settle().current(MainActivity.class);
        assertEquals("Error: Placed market stand not found!", app.latestToast());
    }
}
