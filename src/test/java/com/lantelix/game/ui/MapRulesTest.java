/*
 * Checks the rules behind the map's automatic jobs by driving the real app through AppDriver and
 * the static helpers imported from MapScreenTest: the distance at which an encounter begins, the
 * area around a placed home where none begins, the admin clear of monster slots, and companion and
 * harvester ticks. Most tests first make the player invisible, so monsters gather without
 * fighting. They then walk to a chosen place and switch God Mode on, so an encounter shows up as a
 * rise in XP rather than as a battle screen. Every test starts from resetDevice, because the mode
 * flags are static and outlive a single test.
 */
package com.lantelix.game.ui;

import static com.lantelix.game.ui.MapScreenTest.LAT;
import static com.lantelix.game.ui.MapScreenTest.LON;
import static com.lantelix.game.ui.MapScreenTest.NORTH_40M;
import static com.lantelix.game.ui.MapScreenTest.admin;
import static com.lantelix.game.ui.MapScreenTest.grantLocation;
import static com.lantelix.game.ui.MapScreenTest.markers;
import static com.lantelix.game.ui.MapScreenTest.monsters;
import static com.lantelix.game.ui.MapScreenTest.onMap;
import static com.lantelix.game.ui.MapScreenTest.walk;
import static com.lantelix.game.ui.MapScreenTest.xp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lantelix.game.AppDriver;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.model.NpcState;
import com.lantelix.game.model.PlacedHarvester;
import com.lantelix.game.model.PlacedHome;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.utils.GeoMath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

/** The rules the map's jobs rest on: encounter reach, home safety, the admin clear, companions and harvesters. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.lantelix.game.ui", "com.lantelix.game.location", "com.lantelix.game.utils"})
public class MapRulesTest {
    // Aggro radius in meters for each monster kind, keyed by the marker title with its " (HP"
    // suffix cut off. A monster of a kind not listed here makes get return null, and the unboxing
    // then throws.
    private static final Map<String, Double> AGGRO_METERS = Map.of("Orc Raider", 22.0, "Shadow Wolf", 26.0, "Stone Golem", 18.0);
    // The player's reach in meters, the same 40 m that MapScreenTest measures on the blue circle
    // around the player.
    private static final double PLAYER_REACH = 40;

    @Before
    public void freshDevice() {
        // MapScreenTest's @Before does not run for this class, so the same reset is called here.
        MapScreenTest.resetDevice();
    }

    /** Monsters gathered around the player, who is invisible to them (god mode is off with it). */
    private static AppDriver withMonstersAround() {
        // The trailing spaces belong to the switch text that admin looks up. Twenty-five seconds
        // gives monsters time to gather around the invisible player.
        return admin(onMap(), "Invisible Mode (Avoid Battle)  ").advance(Duration.ofSeconds(25));
    }

    /** How far a place lies outside the reach of the nearest monster (negative: inside). */
    private static double reachGap(AppDriver app, GeoPoint at) {
        // Starting at MAX_VALUE means that with no monsters the place counts as far outside, and
        // any real monster lowers the gap.
        double gap = Double.MAX_VALUE;
        for (Marker monster : monsters(app)) {
            double distance = GeoMath.calculateDistanceMeters(at.getLatitude(), at.getLongitude(),
                    monster.getPosition().getLatitude(), monster.getPosition().getLongitude());
            // The gap is the distance minus both radii, so 0 means the two circles just touch.
            // Example: a Shadow Wolf 70 m away gives 70 - 40 - 26 = 4 m outside, and at 60 m it
            // gives -6, inside.
            gap = Math.min(gap, distance - PLAYER_REACH - AGGRO_METERS.get(monster.getTitle().replaceAll(" \\(HP.*", "")));
        }
        return gap;
    }

    @Test
    public void anEncounterStartsOnlyWhenThePlayersReachTouchesAMonstersAggroRange() {
        AppDriver app = withMonstersAround();
        GeoPoint outside = null;
        GeoPoint inside = null;
        // Just outside one monster's reach, on a side away from the others.
        for (Marker monster : monsters(app)) {
            double reach = PLAYER_REACH + AGGRO_METERS.get(monster.getTitle().replaceAll(" \\(HP.*", ""));
            // Tries bearings in 15-degree steps. The outside == null guard stops this loop, and
            // makes every later monster skip its bearings, once a place is found.
            for (int bearing = 0; bearing < 360 && outside == null; bearing += 15) {
                // The candidate lies 12 m past this monster's reach. For example, a Stone Golem's
                // reach is 40 + 18 = 58 m, so the candidate is 70 m away.
                GeoPoint candidate = monster.getPosition().destinationPoint(reach + 12, bearing);
                // The candidate is kept only if every monster, this one included, is at least 10 m
                // clear of it, so an overlapping neighbour's circle rules it out.
                if (reachGap(app, candidate) >= 10) {
                    outside = candidate;
                    // Same bearing, 10 m inside that monster's reach, so the later walk crosses
                    // this monster's edge.
                    inside = monster.getPosition().destinationPoint(reach - 10, bearing);
                }
            }
        }
        assertNotNull("no place out of every monster's reach", outside);
        walk(app, outside);
        // XP marks an encounter: in God Mode an encounter is won at once and adds XP.
        int xp = xp(app);

        // God Mode also turns invisibility off, so from here on only distance keeps an encounter
        // from starting.
        admin(app, "God Mode (Instant Victory)  ").advance(Duration.ofSeconds(3));
        assertEquals(xp, xp(app));

        // The 1500 ms wait is the same wait the other tests give the map's tick after a move.
        walk(app, inside).advance(Duration.ofMillis(1500));
        assertTrue(xp(app) > xp);
        assertTrue(app.text("txtNotificationOverlayBody").startsWith("God Mode: Instantly defeated"));
    }

    @Test
    public void noEncounterStartsWithin30MetersOfHome() {
        AppDriver app = withMonstersAround();
        // The player starts right on a monster, well inside its reach, so only the home can keep
        // an encounter away.
        walk(app, monsters(app).get(0).getPosition());
        int count = monsters(app).size();
        int xp = xp(app);
        // A home built where the player stands (the home screen's job).
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        // The home is set straight on the live profile that the map reads.
        profile.setPlacedHome(new PlacedHome("home_1", profile.getCurrentLatitude(), profile.getCurrentLongitude()));

        admin(app, "God Mode (Instant Victory)  ").advance(Duration.ofSeconds(3));
        // While the player stands at home, neither XP nor the monster count may change.
        assertEquals(xp, xp(app));
        assertEquals(count, monsters(app).size());

        // 0.00036 degrees of latitude is the NORTH_40M step, about 40 m, which takes the player
        // past the 30 m home radius, so an encounter may start again.
        walk(app, profile.getCurrentLatitude() + 0.00036, profile.getCurrentLongitude()).advance(Duration.ofMillis(1500));
        assertTrue(xp(app) > xp);
    }

    @Test
    public void clearNearbyMonstersEmptiesEverySlotUntilTheyRespawn() {
        AppDriver app = withMonstersAround();
        // A turret is placed beside the monsters so that the ammo check below can show the clear
        // left it nothing to fire at.
        walk(app, monsters(app).get(0).getPosition()).click("fabDeployTurret");

        app.click("btnDevPanelLink").click("Clear Nearby Monsters").click("Close Tools").advance(Duration.ofSeconds(3));

        assertTrue(monsters(app).isEmpty());
        // The debug line must read zero of three slots, and three is also the count the respawn
        // check below expects.
        assertTrue(app.text("txtDebugMonsterInfo").startsWith("Active Mobs (Count: 0/3)"));
        // Ammo still at 50/50 shows the turret never fired.
        assertEquals("nothing left to shoot", 1, markers(app, "Sentry Turret \\(Ammo: 50/50 .*").size());
        // After 30 s every emptied slot holds a monster again.
        app.advance(Duration.ofSeconds(30));
        assertEquals(3, monsters(app).size());
    }

    @Test
    public void companionsFollowThePlayerAndHarvestersTakeFromNodesWithin25Meters() {
        // The profile, with one recruited companion, is saved before launch, so the app starts on
        // it instead of on a new guest.
        PlayerProfile saved = new PlayerProfile("guest_1", "Aria", "guest@realm.local", "knight");
        saved.setCurrentLatitude(LAT);
        saved.setCurrentLongitude(LON);
        saved.getRecruitedNpcs().add(new NpcState("npc_1", "Bram", "fighter"));
        new DatabaseManager(RuntimeEnvironment.getApplication()).savePlayerProfile(saved);
        AppDriver app = AppDriver.launch();
        grantLocation(app);
        // Monsters at the start point are cleared so that no encounter breaks into the walk.
        walk(app, LAT, LON).click("btnDevPanelLink").click("Clear Nearby Monsters").click("Close Tools");
        // Any resource node will do. Its title tells the harvester type: a title starting with
        // "Oak Wood" means wood, anything else means ore.
        Marker node = markers(app, ".*\\(Qty: \\d+\\).*").get(0);
        // Set down where the node lies (the backpack screen's job).
        UserSession.getInstance().getActiveProfile().getPlacedHarvesters().add(new PlacedHarvester("harv_1",
                node.getTitle().startsWith("Oak Wood") ? "wood" : "ore", node.getPosition().getLatitude(), node.getPosition().getLongitude()));

        // The player moves about 40 m north, then 20 s pass so the companion can follow and the
        // harvester can fill.
        walk(app, LAT + NORTH_40M, LON).advance(Duration.ofSeconds(20));

        GeoPoint bram = markers(app, "Bram .*").get(0).getPosition();
        // The companion must end within 12 m of the player's new spot.
        assertTrue(GeoMath.calculateDistanceMeters(LAT + NORTH_40M, LON, bram.getLatitude(), bram.getLongitude()) < 12);
        // A cargo count of 1 or more out of 50 shows that the harvester placed on the node took
        // from it.
        assertEquals(1, markers(app, "(Wood|Ore) Harvester \\([1-9]\\d*/50 cargo\\).*").size());
    }
}
