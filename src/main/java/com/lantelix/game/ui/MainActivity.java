/*
 * Runs the game's main map screen. An osmdroid map shows overlays for the player, other online
 * players, resource nodes, monsters, turrets, harvesters, the home base, markets and recruited
 * NPCs, and a toggle swaps the map for a street view. GPS callbacks move the player, respawn
 * nearby nodes, broadcast the player's state and save the profile. A 1.5 s main-looper loop,
 * started in onResume and stopped in onPause, runs the turret, harvester and NPC simulations,
 * updates monsters, redraws every overlay, and checks for collisions that either grant instant
 * rewards or launch BattleActivity with request code 2002, whose result comes back through
 * onActivityResult. Each render method first removes the overlays it recorded in its own list and
 * then adds fresh ones, so those lists must stay in step with the map's overlay list.
 */
package com.lantelix.game.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.lantelix.game.R;
import com.lantelix.game.auth.UserSession;
import com.lantelix.game.database.DatabaseManager;
import com.lantelix.game.database.MultiplayerSyncService;
import com.lantelix.game.location.GpsLocationManager;
import com.lantelix.game.location.ItemSpawnerService;
import com.lantelix.game.location.MonsterService;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;
import com.lantelix.game.model.MapMonster;
import com.lantelix.game.model.MapResourceNode;
import com.lantelix.game.model.NpcState;
import com.lantelix.game.model.PlacedHarvester;
import com.lantelix.game.model.PlacedHome;
import com.lantelix.game.model.PlacedMarket;
import com.lantelix.game.model.PlacedTurret;
import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.model.Powerup;
import com.lantelix.game.utils.AutoUpdateManager;
import com.lantelix.game.utils.CloudSyncManager;
import com.lantelix.game.utils.Constants;
import com.lantelix.game.utils.DragManager;
import com.lantelix.game.utils.GeoMath;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;

/**
 * Implements three listener interfaces: location fixes and motion changes arrive through
 * onLocationChanged, onLocationChangedDetailed and onMotionStateChanged, and taps inside the
 * street views arrive through the node, powerup, monster and turret callbacks near the end, each
 * offered in an object form and an id form that looks the entity up and delegates to the object
 * form.
 */
public class MainActivity extends AppCompatActivity implements
        GpsLocationManager.OnGpsLocationUpdateListener,
        FirstPersonStreetView.OnEntityInteractionListener,
        ArStreetWebView.OnArEntityInteractionListener {

    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
     * any result that does not carry this value.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 1001;
    /**
     * Step length in degrees that an NPC moves per simulation tick. 0.00003 degrees of latitude is
     * about 3.3 m, and the loop repeats every 1.5 s.
     */
    private static final double NPC_MOVE_SPEED_DEG = 0.00003;

    /**
     * Set to true just before BattleActivity is started and cleared in onActivityResult and
     * onResume; checkBattleTrigger returns at once while it is true, so overlapping monsters
     * cannot open a second battle. The field is public static, so it can be read without an
     * instance.
     */
    public static boolean isBattleActive = false;
    /**
     * Starts out true, so checkBattleTrigger grants an instant win with XP and coins instead of
     * opening a battle until the admin panel switch turns it off.
     */
    public static boolean isInvincibleMode = true;
    /**
     * When true, checkBattleTrigger skips encounters entirely; the admin panel listeners turn this
     * off whenever invincible mode is switched on, and the reverse.
     */
    public static boolean isInvisibleMode = false;

    private MapView mapView;
    private FirstPersonStreetView firstPersonStreetView;
    private ArStreetWebView arStreetWebView;
    private TextView txtViewModeBadge;
    private TextView txtSpeedometer;
    private TextView txtCompassHeading;
    private LinearLayout layoutActivePowerups;
    private TextView txtActivePowerupBanner;
    private FloatingActionButton fabToggleViewMode;
    private FloatingActionButton fabDeployTurret;
    /**
     * False on creation, so the overhead map shows first; the tick and onResume pass entities to
     * the street views only while this is true.
     */
    private boolean isFirstPersonMode = false;
    /**
     * Maps each active powerup type to its expiry time in epoch ms. put() replaces an existing
     * entry, so collecting the same type again restarts its timer rather than adding to it.
     */
    private Map<Powerup.Type, Long> activePowerupBuffs = new HashMap<>();
    private TextView txtPlayerName;
    private TextView txtPlayerLevel;
    private TextView txtPlayerXp;
    private TextView txtOnlinePlayers;
    private ImageView imgHudAvatar;
    private FloatingActionButton fabRecenterGps;
    private MaterialButton btnOpenInventory;
    private MaterialButton btnOpenCrafting;
    private TextView txtDebugMonsterInfo;

    // Active Services
    private DatabaseManager dbManager;
    private GpsLocationManager gpsManager;
    private ItemSpawnerService spawnerService;
    private MultiplayerSyncService multiplayerService;
    private MonsterService monsterService;

    // Rendering map markers
    private List<Marker> resourceNodeMarkers;
    /**
     * Remote-player markers and their range circles, rebuilt together on each multiplayer update.
     */
    private List<Marker> multiplayerMarkers;
    private List<Polygon> multiplayerRangeCircles;
    /**
     * The player marker is created once and then moved; the range circle is replaced with a new
     * Polygon on every position update.
     */
    private Marker playerMarker;
    private Polygon playerRangeCircle;

    /**
     * Counts taps on the level label; the fifth tap opens the admin panel and resets the count to
     * 0.
     */
    private int devClickCount = 0;
    /**
     * When true, a long press on the map moves the player to the pressed point.
     */
    private boolean isTeleportMode = false;
    private boolean isFirstGpsLockReceived = false;
    private TextView btnToggleActionLog;

    // NPC combat state and placed structure markers
    private Map<String, String> npcCombatTarget = new HashMap<>(); // NPC ID -> monster ID, plus HP and flee decision entries
    /**
     * Overlay lists for harvesters, markets, NPCs and NPC circles; each render method empties the
     * map of its list's entries before refilling it.
     */
    private List<Marker> harvesterMarkers = new ArrayList<>();
    private List<Marker> marketMarkers = new ArrayList<>();
    private List<Marker> npcMarkers = new ArrayList<>();
    private List<Polygon> npcRangeCircles = new ArrayList<>();

    // Automated Battle Check Variables
    private Marker homeMarker;
    /**
     * Built on the main looper, so every tick runs on the UI thread and may touch views and
     * overlays directly.
     */
    private Handler monsterTickHandler;
    private Runnable monsterTickRunnable;
    private ScrollView scrollActionLog;
    private List<Marker> monsterMarkers;
    private List<Polygon> monsterRangeCircles;
    private List<Polygon> turretRangeCircles;
    private List<Marker> turretMarkers;
    private CardView cardNotificationOverlay;
    /**
     * Kept as a field so showSystemAlert can cancel the exact pending hide with removeCallbacks
     * before it posts a new one.
     */
    private final Runnable hideNotificationOverlay = () -> cardNotificationOverlay.setVisibility(View.GONE);
    private TextView txtNotificationOverlayBody;
    private TextView txtActionLog;

    // Map Navigation variables
    public static double pendingPanLatitude = 0;
    public static double pendingPanLongitude = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Standard OSM configuration setup
        Configuration.getInstance().load(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

        setContentView(R.layout.activity_main);

        // Run automated application update checks on startup
        AutoUpdateManager.checkForUpdates(this, true);

        // Initialize core services
        dbManager = new DatabaseManager(this);
        spawnerService = new ItemSpawnerService();
        multiplayerService = new MultiplayerSyncService();
        monsterService = new MonsterService();
        resourceNodeMarkers = new ArrayList<>();
        multiplayerMarkers = new ArrayList<>();
        multiplayerRangeCircles = new ArrayList<>();

        // Initialize combat components
        monsterMarkers = new ArrayList<>();
        monsterRangeCircles = new ArrayList<>();
        turretRangeCircles = new ArrayList<>();
        turretMarkers = new ArrayList<>();

        // Map and Street Views Setup
        mapView = findViewById(R.id.mapView);
        firstPersonStreetView = findViewById(R.id.firstPersonStreetView);
        if (firstPersonStreetView != null) {
            firstPersonStreetView.setInteractionListener(this);
        }
        arStreetWebView = findViewById(R.id.arStreetWebView);
        if (arStreetWebView != null) {
            arStreetWebView.setInteractionListener(this);
        }
        // HUD views: mode badge, speedometer, compass and powerup banner, each null-checked before
        // use.
        txtViewModeBadge = findViewById(R.id.txtViewModeBadge);
        txtSpeedometer = findViewById(R.id.txtSpeedometer);
        txtCompassHeading = findViewById(R.id.txtCompassHeading);
        layoutActivePowerups = findViewById(R.id.layoutActivePowerups);
        txtActivePowerupBanner = findViewById(R.id.txtActivePowerupBanner);
        fabToggleViewMode = findViewById(R.id.fabToggleViewMode);
        if (fabToggleViewMode != null) {
            fabToggleViewMode.setOnClickListener(v -> {
                toggleViewMode();
            });
        }
        fabDeployTurret = findViewById(R.id.fabDeployTurret);
        if (fabDeployTurret != null) {
            fabDeployTurret.setOnClickListener(v -> {
                deployPlayerSentryTurret();
            });
        }
        // Default view mode is Overhead Map (2D), so we disable 3D AR WebView and Street View by default
        if (!isFirstPersonMode) {
            if (arStreetWebView != null) {
                arStreetWebView.setVisibility(View.GONE);
            }
            if (firstPersonStreetView != null) {
                firstPersonStreetView.setVisibility(View.GONE);
            }
            if (mapView != null) {
                mapView.setVisibility(View.VISIBLE);
            }
            if (txtViewModeBadge != null) {
                txtViewModeBadge.setText("🗺️ OVERHEAD MAP");
            }
        }
        txtPlayerName = findViewById(R.id.txtPlayerName);
        txtPlayerLevel = findViewById(R.id.txtPlayerLevel);
        txtPlayerXp = findViewById(R.id.txtPlayerXp);
        txtOnlinePlayers = findViewById(R.id.txtOnlinePlayers);

        // Dynamically load and bind version text label
        TextView txtGameVersion = findViewById(R.id.txtGameVersion);
        if (txtGameVersion != null) {
            // Used as the label only when the package lookup below throws.
            String verName = "v1.1.7";
            try {
                verName = "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                // Ignore lookup failures and fall back to default
            }
            txtGameVersion.setText(verName);
            // Tapping the version label starts an update check with false, where startup and
            // onResume pass true.
            txtGameVersion.setOnClickListener(v -> {
                AutoUpdateManager.checkForUpdates(this, false);
            });
        }
        imgHudAvatar = findViewById(R.id.imgHudAvatar);
        fabRecenterGps = findViewById(R.id.fabRecenterGps);
        btnOpenInventory = findViewById(R.id.btnOpenInventory);
        btnOpenCrafting = findViewById(R.id.btnOpenCrafting);
        txtDebugMonsterInfo = findViewById(R.id.txtDebugMonsterInfo);
        // Toggles range circles. isRadiusVisible is also read by renderNpcsOnMap, so NPC circles
        // follow on the next tick instead of at once.
        SwitchMaterial btnToggleRadius = findViewById(R.id.btnToggleRadius);
        if (btnToggleRadius != null) {
            // Redraws the monsters and the player marker right away so their circles appear or
            // vanish without waiting for the next tick.
            btnToggleRadius.setOnCheckedChangeListener((buttonView, isChecked) -> {
                isRadiusVisible = isChecked;
                PlayerProfile profile = UserSession.getInstance().getActiveProfile();
                // Update map visually with or without circles
                renderMonstersOnMap(monsterService.getActiveMonsters());
                // Refresh player marker circle
                updatePlayerMarkerPosition(new GeoPoint(profile.getCurrentLatitude(), profile.getCurrentLongitude()), profile.getAvatarId());
            });
        }
        monsterTickHandler = new Handler(Looper.getMainLooper());
        // The simulation loop. Its order matters: turrets, harvesters and NPCs act first so that
        // damage and removals are in place before monsters update, every overlay is redrawn, and
        // the collision check sees the freshly moved monsters.
        monsterTickRunnable = new Runnable() {
            @Override
            public void run() {
                PlayerProfile profile = UserSession.getInstance().getActiveProfile();
                // Returning here also skips the postDelayed at the end, so the loop stays stopped
                // until onResume posts it again.
                if (profile == null) return;

                // 0. Process Active Sentry Turrets combat automatic defense tick
                tickActiveTurrets(profile);
                tickActiveHarvesters(profile);
                tickActiveNpcs(profile);
                
                // Stays empty while spawning is paused, so during that window both the redraw and
                // checkBattleTrigger see no monsters.
                List<MapMonster> updatedMonsters = new ArrayList<>();

                // lastClearMonstersTimeMs starts at 0, so this is true from launch. After a clear
                // at time t, every tick until t+30000 ms empties the active list, and updates
                // resume on the first tick at or after t+30000.
                if (System.currentTimeMillis() - lastClearMonstersTimeMs >= 30000) {
                    // Update monster spawns & wandering procedural AI
                    updatedMonsters = monsterService.updateMonsters(
                            profile.getCurrentLatitude(),
                            profile.getCurrentLongitude()
                    );
                } else {
                    // Spawning is paused after an admin clear
                    monsterService.getActiveMonsters().clear();
                }

                // Render defense markers
                renderMonstersOnMap(updatedMonsters);

                // Render player-placed turrets
                renderPlacedTurretsOnMap(profile);
                renderPlacedHarvestersOnMap(profile);
                renderPlacedHomeOnMap(profile);
                renderPlacedMarketsOnMap(profile);
                renderNpcsOnMap(profile);
                // Street views receive entity snapshots only while first-person mode is on.
                if (arStreetWebView != null && isFirstPersonMode) {
                    arStreetWebView.setEntities(spawnerService.getActiveMapNodes(), spawnerService.getActivePowerups(), monsterService.getActiveMonsters(), profile.getPlacedTurrets());
                }
                if (firstPersonStreetView != null && isFirstPersonMode) {
                    firstPersonStreetView.setEntities(spawnerService.getActiveMapNodes(), spawnerService.getActivePowerups(), monsterService.getActiveMonsters(), profile.getPlacedTurrets());
                }

                // Update auto gather pickups for Level 10+ scanning
                List<Item> autoLooted = spawnerService.checkAutoCollectForLevel10(profile, profile.getCurrentLatitude(), profile.getCurrentLongitude(), profile.getInteractionRadiusMeters());
                for (Item it : autoLooted) {
                    profile.addItemToInventory(it);
                    dbManager.savePlayerProfile(profile);
                    appendActionLog("✨ Auto-Gathered: " + it.getName() + " (x" + it.getQuantity() + ") [Lvl 10 Perk]");
                }

                // Tick powerups countdown
                tickActivePowerupBuffs(profile);

                // Also update map nodes during tick
                List<MapResourceNode> activeMapNodes = spawnerService.updateAndSpawnMapNodes(
                        profile.getCurrentLatitude(),
                        profile.getCurrentLongitude()
                );
                renderResourceNodesOnMap(activeMapNodes);

                // Run collision detection combat automatic entry trigger
                checkBattleTrigger(profile.getCurrentLatitude(), profile.getCurrentLongitude(), updatedMonsters);

                // Debug output for active monsters mapping
                if (txtDebugMonsterInfo != null) {
                    // Builds the debug text for three monster slots, numbered 1 to 3 on screen and
                    // 0 to 2 in the service.
                    StringBuilder dbg = new StringBuilder();
                    List<MapMonster> active = monsterService.getActiveMonsters();
                    dbg.append("Active Mobs (Count: ").append(active.size()).append("/3):\n");
                    for (int i = 0; i < 3; i++) {
                        MapMonster m = monsterService.getMonsterInSlot(i);
                        if (m != null) {
                            dbg.append(" - Slot ").append(i + 1).append(": ").append(m.getName())
                                    .append(" (HP: ").append(m.getHp()).append("/").append(m.getMaxHp()).append(")\n");
                        } else {
                            // Regeneration countdown is 30 s minus the seconds since the slot's
                            // last defeat. A defeat 12 s ago shows 18s, a slot with no defeat (0)
                            // shows 30s, and any elapsed time past 30 s is clamped to 0.
                            long lastDefeat = monsterService.getSlotCooldown(i);
                            long secondsLeft = 30;
                            if (lastDefeat != 0) {
                                secondsLeft = 30 - ((System.currentTimeMillis() - lastDefeat) / 1000);
                            }
                            if (secondsLeft < 0) secondsLeft = 0;
                            dbg.append(" - Slot ").append(i + 1).append(": [REGENERATING: ").append(secondsLeft).append("s remaining]\n");
                        }
                    }
                    // Mirrors the 10 s guard in checkBattleTrigger: a battle that ended 4 s ago
                    // shows "6s remaining", and 10 s or more shows "Inactive".
                    long graceRemaining = 10 - ((System.currentTimeMillis() - lastBattleEndTimeMs) / 1000);
                    if (graceRemaining < 0) graceRemaining = 0;
                    dbg.append("Immunity Grace Period: ").append(graceRemaining > 0 ? graceRemaining + "s remaining" : "Inactive");
                    txtDebugMonsterInfo.setText(dbg.toString());
                }

                // Re-schedule tick every 1.5 seconds
                monsterTickHandler.postDelayed(this, 1500);
            }
        };

        // Map configuration
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setMultiTouchControls(true);
        // Zoom 18.5 is fixed here; recentering only animates the position and leaves the zoom
        // unchanged.
        mapView.getController().setZoom(18.5); // High street-level zoom

        // Bind HUD values
        updatePlayerHudUi();

        // Listeners binding
        fabRecenterGps.setOnClickListener(v -> recenterMapOnPlayer());
        btnOpenInventory.setOnClickListener(v -> startActivity(new Intent(this, InventoryActivity.class)));
        btnOpenCrafting.setOnClickListener(v -> startActivity(new Intent(this, CraftingActivity.class)));

        TextView btnHelpLink = findViewById(R.id.btnHelpLink);
        if (btnHelpLink != null) {
            btnHelpLink.setOnClickListener(v -> {
                startActivity(new Intent(this, HelpActivity.class));
            });
        }

        TextView btnDevPanelLink = findViewById(R.id.btnDevPanelLink);
        if (btnDevPanelLink != null) {
            btnDevPanelLink.setOnClickListener(v -> {
                showAdminPanelDialog();
            });
        }

        // Action log mapping
        txtActionLog = findViewById(R.id.txtActionLog);
        scrollActionLog = findViewById(R.id.scrollActionLog);

        // Both views must be present before the toggle is wired; the button text always shows the
        // opposite action.
        btnToggleActionLog = findViewById(R.id.btnToggleActionLog);
        if (btnToggleActionLog != null && scrollActionLog != null) {
            btnToggleActionLog.setOnClickListener(v -> {
                if (scrollActionLog.getVisibility() == View.VISIBLE) {
                    scrollActionLog.setVisibility(View.GONE);
                    btnToggleActionLog.setText("[SHOW]");
                } else {
                    scrollActionLog.setVisibility(View.VISIBLE);
                    btnToggleActionLog.setText("[HIDE]");
                }
            });
        }

        MaterialButton btnExitGame = findViewById(R.id.btnExitGame);
        if (btnExitGame != null) {
            // finishAffinity closes this activity together with every activity below it in the
            // task.
            btnExitGame.setOnClickListener(v -> finishAffinity());
        }

        // Start location tracking
        gpsManager = new GpsLocationManager(this, this);
        // Tracking starts here only if permission is already held; otherwise it starts from
        // onRequestPermissionsResult.
        checkAndRequestLocationPermissions();

        // Subscribe to multiplayer updates
        multiplayerService.setUpdateListener(onlinePlayers -> {
            updateMultiplayerMarkersOnMap(onlinePlayers);
            updateOnlinePlayersCount(onlinePlayers);
        });

        // Multi-player HUD dropdown listener
        txtOnlinePlayers.setOnClickListener(v -> {
            showOnlinePlayersDropdown();
        });

        // Toast overlay permanent layout bind and dragging state restore
        cardNotificationOverlay = findViewById(R.id.cardNotificationOverlay);
        txtNotificationOverlayBody = findViewById(R.id.txtNotificationOverlayBody);
        // Makes the alert card draggable under the key "main_alert"; the comment above states that
        // its dragged position is restored.
        DragManager.makeViewDraggableAndPersistent(cardNotificationOverlay, "main_alert");

        // Administrator developer mode secret access trigger (tap player level counter 5 times)
        if (txtPlayerLevel != null) {
            // Secret admin access: five taps on the level label open the same panel as the dev
            // link.
            txtPlayerLevel.setOnClickListener(v -> {
                devClickCount++;
                if (devClickCount >= 5) {
                    devClickCount = 0;
                    showAdminPanelDialog();
                }
            });
        }

        // Initialize & add Map Event Overlay for teleport tracking
        MapEventsOverlay mapEventsOverlay = new MapEventsOverlay(new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                // Returning false lets taps fall through to markers and polygons.
                return false; // Let regular markers & clicks process normally
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                // A teleport goes through onLocationChanged like a real fix, with accuracy 0, so
                // node respawn, broadcast and save all happen exactly as they do for GPS.
                if (isTeleportMode) {
                    // Trigger teleport to clicked location
                    onLocationChanged(p.getLatitude(), p.getLongitude(), 0f);
                    showSystemAlert("Teleported to: " + String.format("%.5f", p.getLatitude()) + ", " + String.format("%.5f", p.getLongitude()));
                    return true;
                }
                return false;
            }
        });
        // Inserted at index 0 so it is drawn first and handles touch last, leaving every marker
        // added later to claim taps first.
        mapView.getOverlays().add(0, mapEventsOverlay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2002 is the request code used by both checkBattleTrigger and onMonsterClicked to start
        // BattleActivity.
        if (requestCode == 2002) {
            // Cleared and timestamped whatever the result code is, so even a cancelled battle
            // starts the 10 s grace period in checkBattleTrigger.
            isBattleActive = false;
            lastBattleEndTimeMs = System.currentTimeMillis();
            if (resultCode == RESULT_OK && data != null) {
                String mId = data.getStringExtra("monster_id");
                boolean victory = data.getBooleanExtra("victory", false);
                boolean defeat = data.getBooleanExtra("defeat", false);

                // The list of cleared ids is preferred, because a queued battle can defeat several
                // monsters; the single id is used only when no list was returned.
                if (victory || defeat) {
                    // Remove residual defeated monsters (unique IDs in group)
                    ArrayList<String> clearedIds = data.getStringArrayListExtra("cleared_monster_ids");
                    if (clearedIds != null) {
                        for (String cid : clearedIds) {
                            monsterService.removeMonster(cid);
                        }
                    } else if (mId != null) {
                        monsterService.removeMonster(mId);
                    }
                } else {
                    // A flee moves the matching monster to a random point 100 m from the player,
                    // restores full HP and drops its aggro, so it does not trigger again at once;
                    // the loop stops at the first id match.
                    boolean fled = data.getBooleanExtra("fled", false);
                    if (fled && mId != null) {
                        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
                        // On fled: displace monster to a random nearby location (100m away) and set aggro false
                        for (MapMonster monster : monsterService.getActiveMonsters()) {
                            if (monster.getId().equals(mId)) {
                                double[] newLoc = GeoMath.getRandomOffsetLocation(
                                        profile.getCurrentLatitude(),
                                        profile.getCurrentLongitude(),
                                        100.0
                                );
                                monster.setLatitude(newLoc[0]);
                                monster.setLongitude(newLoc[1]);
                                monster.setHp(monster.getMaxHp());
                                monster.setAggroed(false);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tracking starts immediately only when both fine and coarse location are granted; otherwise
     * both are requested and the answer arrives in onRequestPermissionsResult.
     */
    private void checkAndRequestLocationPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gpsManager.startLocationTracking();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    PERMISSION_REQUEST_LOCATION
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            boolean granted = false;
            for (int res : grantResults) {
                if (res == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }
            }
            if (granted) {
                gpsManager.startLocationTracking();
            } else {
                Toast.makeText(this, "GPS permission required for location map tracking.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLocationChanged(double latitude, double longitude, float accuracy) {
        // Set before the profile check, so it becomes true even when no profile is active.
        isFirstGpsLockReceived = true;
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        if (profile == null) return;

        // Update coordinates in profile
        profile.setCurrentLatitude(latitude);
        profile.setCurrentLongitude(longitude);
        profile.setLastLocationTimestampMs(System.currentTimeMillis());

        GeoPoint playerPoint = new GeoPoint(latitude, longitude);

        // Center Map view & update player marker
        updatePlayerMarkerPosition(playerPoint, profile.getAvatarId());

        // Refresh procedural items near GPS location
        List<MapResourceNode> activeNodes = spawnerService.updateAndSpawnMapNodes(latitude, longitude);
        renderResourceNodesOnMap(activeNodes);

        // Broadcast current state to other players
        multiplayerService.broadcastLocalPlayerState(profile);

        // Local save database
        dbManager.savePlayerProfile(profile);
    }

    /**
     * Redraws the player: the old circle is removed every time, a new circle is added only while
     * radii are visible, the marker is created once and then moved, and the camera follows the
     * point.
     */
    private void updatePlayerMarkerPosition(GeoPoint point, String avatarId) {
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();

        // Update/Draw player range circle
        if (playerRangeCircle != null) {
            // The removal runs even when no new circle will be drawn, which is how turning radii
            // off makes the player circle disappear.
            mapView.getOverlays().remove(playerRangeCircle);
        }
        if (isRadiusVisible) {
            playerRangeCircle = new Polygon(mapView);
            playerRangeCircle.setPoints(Polygon.pointsAsCircle(point, profile.getInteractionRadiusMeters()));
            playerRangeCircle.setFillColor(0x150000FF); // Very light translucent blue
            playerRangeCircle.setStrokeColor(0x600000FF); // Faded blue closed perimeter
            playerRangeCircle.setStrokeWidth(2f);
            // No info window, so a tap reaches the click listener below, which opens the same
            // character dialog as the marker.
            playerRangeCircle.setInfoWindow(null);
            playerRangeCircle.setOnClickListener((polygon, mv, eventPos) -> {
                new AlertDialog.Builder(this)
                        .setTitle("Your Adventurer")
                        .setMessage("Name: " + profile.getDisplayName() + "\nClass: " + profile.getAvatarId().toUpperCase() + "\n\nWould you like to select a new avatar class or change your adventurer name?")
                        .setNegativeButton("Close", (dialog, which) -> dialog.dismiss())
                        .setPositiveButton("Edit Character", (dialog, which) -> {
                            startActivity(new Intent(this, AvatarSelectionActivity.class));
                        })
                        .show();
                // Returning true consumes the tap so the map does not also process it.
                return true; // consume event
            });
            mapView.getOverlays().add(playerRangeCircle);
        }

        // Created lazily on the first call and added to the overlays only once; later calls just
        // update it.
        if (playerMarker == null) {
            playerMarker = new Marker(mapView);
            playerMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            playerMarker.setInfoWindow(null);
            mapView.getOverlays().add(playerMarker);
        }
        String label = "YOU (" + profile.getDisplayName() + ")";
        // The label compares against a fixed 100, not getMaxHp, and adds HP only when below it,
        // for example "YOU (Ana) [HP: 73/100]".
        if (profile.getCurrentHp() < 100) {
            label += " [HP: " + profile.getCurrentHp() + "/100]";
        }
        playerMarker.setTitle(label);
        playerMarker.setPosition(point);

        // Unknown or null avatar ids fall back to the knight drawable via
        // getAvatarDrawableResource.
        int avatarDrawable = getAvatarDrawableResource(avatarId);
        Drawable icon = ContextCompat.getDrawable(this, avatarDrawable);
        if (icon != null) {
            playerMarker.setIcon(icon);
        }

        // Replaced on every call so the dialog reads the profile of the latest update.
        playerMarker.setOnMarkerClickListener((marker, mv) -> {
            new AlertDialog.Builder(this)
                    .setTitle("Your Adventurer")
                    .setMessage("Name: " + profile.getDisplayName() + "\nClass: " + profile.getAvatarId().toUpperCase() + "\n\nWould you like to select a new avatar class or change your adventurer name?")
                    .setNegativeButton("Close", (dialog, which) -> dialog.dismiss())
                    .setPositiveButton("Edit Character", (dialog, which) -> {
                        startActivity(new Intent(this, AvatarSelectionActivity.class));
                    })
                    .show();
            return true;
        });

        // Center camera on the player's updated point coordinate
        mapView.getController().animateTo(point);
        mapView.invalidate();
    }

    /**
     * Rebuilds every resource node marker: old markers are removed, harvested nodes are skipped,
     * and each remaining node gets a marker whose tap tries to gather it from the player's current
     * position.
     */
    private void renderResourceNodesOnMap(List<MapResourceNode> nodes) {
        // Clear existing node markers
        for (Marker oldMarker : resourceNodeMarkers) {
            mapView.getOverlays().remove(oldMarker);
        }
        resourceNodeMarkers.clear();

        // The profile read here is captured by every click lambda, so taps act on this object even
        // if the session later swaps profiles.
        PlayerProfile player = UserSession.getInstance().getActiveProfile();

        // Re-render pickups
        for (MapResourceNode node : nodes) {
            // Harvested nodes get no marker, so depleted nodes drop off the map at the next
            // rebuild.
            if (node.isHarvested()) continue;

            Marker resMarker = new Marker(mapView);
            resMarker.setPosition(new GeoPoint(node.getLatitude(), node.getLongitude()));
            resMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
            resMarker.setTitle(node.getContainedItem().getName() + " (Qty: " + node.getContainedItem().getQuantity() + ") [" + node.getContainedItem().getRarity() + "]");
            resMarker.setSnippet("Tap to gather resource when inside your blue circle!");

            Drawable itemIcon = ContextCompat.getDrawable(this, node.getContainedItem().getIconDrawableResId());
            if (itemIcon != null) {
                resMarker.setIcon(itemIcon);
            }

            // Gathering click interaction
            resMarker.setOnMarkerClickListener((marker, mv) -> {
                double radius = player.getInteractionRadiusMeters();
                Item harvested = spawnerService.attemptGatherResource(
                        node.getNodeId(),
                        player.getCurrentLatitude(),
                        player.getCurrentLongitude(),
                        radius
                );

                // On success the item is added and the profile is saved before the marker changes.
                if (harvested != null) {
                    // Success! Add item to inventory
                    player.addItemToInventory(harvested);
                    dbManager.savePlayerProfile(player); // Save changes locally

                    Toast.makeText(this, "Gathered: " + harvested.getName() + " (x" + harvested.getQuantity() + ")!", Toast.LENGTH_SHORT).show();

                    // If fully depleted, hide marker immediately
                    if (node.isHarvested()) {
                        mv.getOverlays().remove(marker);
                    } else {
                        // Just update quantity label
                        marker.setTitle(node.getContainedItem().getName() + " (Qty: " + node.getContainedItem().getQuantity() + ") [" + node.getContainedItem().getRarity() + "]");
                    }
                    mv.invalidate();
                } else {
                    // The radius is cast to int for display, so 25.7 m shows as 25m.
                    Toast.makeText(this, "Too far away from " + node.getContainedItem().getName() + "! Walk closer (within " + (int) radius + "m blue circle) to gather.", Toast.LENGTH_SHORT).show();
                }
                return true;
            });

            mapView.getOverlays().add(resMarker);
            resourceNodeMarkers.add(resMarker);
        }
        mapView.invalidate();
    }

    /**
     * Rebuilds remote players: old markers and circles are removed, then each player gets an
     * orange range circle and an avatar marker.
     */
    private void updateMultiplayerMarkersOnMap(List<PlayerProfile> onlinePlayers) {
        // Clear prior markers/circles
        for (Marker m : multiplayerMarkers) {
            mapView.getOverlays().remove(m);
        }
        multiplayerMarkers.clear();

        for (Polygon c : multiplayerRangeCircles) {
            mapView.getOverlays().remove(c);
        }
        multiplayerRangeCircles.clear();

        // Populate remote avatars
        for (PlayerProfile otherPlayer : onlinePlayers) {
            GeoPoint pt = new GeoPoint(otherPlayer.getCurrentLatitude(), otherPlayer.getCurrentLongitude());

            // Add circular boundary projection
            Polygon circle = new Polygon(mapView);
            circle.setPoints(Polygon.pointsAsCircle(pt, otherPlayer.getInteractionRadiusMeters()));
            circle.setFillColor(0x15FF9800); // Very light translucent orange
            circle.setStrokeColor(0x60FF9800); // Faded orange ring
            circle.setStrokeWidth(2f);
            mapView.getOverlays().add(circle);
            multiplayerRangeCircles.add(circle);

            // Add avatar marker
            Marker mpMarker = new Marker(mapView);
            mpMarker.setPosition(pt);
            mpMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            mpMarker.setTitle("Player: " + otherPlayer.getDisplayName());
            mpMarker.setSnippet("Lvl " + otherPlayer.getLevel() + " " + otherPlayer.getAvatarId().toUpperCase());

            Drawable avatarIcon = ContextCompat.getDrawable(this, getAvatarDrawableResource(otherPlayer.getAvatarId()));
            if (avatarIcon != null) {
                mpMarker.setIcon(avatarIcon);
            }

            mapView.getOverlays().add(mpMarker);
            multiplayerMarkers.add(mpMarker);
        }

        // Update counters HUD displays
        txtOnlinePlayers.setText("Online: " + (onlinePlayers.size() + 1) + " Players");
        mapView.invalidate();
    }

    /**
     * Animates to the stored profile coordinates without changing the zoom.
     */
    private void recenterMapOnPlayer() {
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        GeoPoint point = new GeoPoint(profile.getCurrentLatitude(), profile.getCurrentLongitude());
        mapView.getController().animateTo(point);
    }

    /**
     * Refreshes the name, level, XP and avatar from the session profile; the name gets an HP
     * suffix below 100, for example "Ana (HP: 73%)".
     */
    private void updatePlayerHudUi() {
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        String nameLabel = profile.getDisplayName();
        if (profile.getCurrentHp() < 100) {
            nameLabel += " (HP: " + profile.getCurrentHp() + "%)";
        }
        txtPlayerName.setText(nameLabel);
        txtPlayerLevel.setText("Lvl " + profile.getLevel() + " Adventurer");
        if (txtPlayerXp != null) {
            txtPlayerXp.setText("XP: " + profile.getExperiencePoints() + " / " + profile.getXpNeededForNextLevel());
        }
        imgHudAvatar.setImageResource(getAvatarDrawableResource(profile.getAvatarId()));
    }

    /**
     * Matches case-insensitively, so "MAGE" and "mage" both map to the mage drawable; null and
     * unknown ids map to the knight.
     */
    private int getAvatarDrawableResource(String avatarId) {
        if (avatarId == null) return R.drawable.ic_avatar_knight;
        switch (avatarId.toLowerCase()) {
            case "mage": return R.drawable.ic_avatar_mage;
            case "ranger": return R.drawable.ic_avatar_ranger;
            case "rogue": return R.drawable.ic_avatar_rogue;
            case "paladin": return R.drawable.ic_avatar_paladin;
            case "cyber": return R.drawable.ic_avatar_cyber;
            case "knight":
            default:
                return R.drawable.ic_avatar_knight;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Cleared unconditionally, so returning from any screen reopens the battle check.
        isBattleActive = false;
        if (gpsManager != null) {
            gpsManager.startLocationTracking();
        }
        enableImmersiveMode();
        AutoUpdateManager.checkForUpdates(this, true);

        // Reload local SQL profile database records
        PlayerProfile savedProfile = dbManager.loadPlayerProfile();
        if (savedProfile != null) {
            UserSession.getInstance().setActiveProfile(savedProfile);
            // An empty or null user id falls back to "default_player" as the sync key.
            String pId = (savedProfile.getUserId() != null && !savedProfile.getUserId().isEmpty()) ? savedProfile.getUserId() : "default_player";
            // The callback repeats the same render, auto-loot, buff and node steps with the
            // profile returned by the sync, so the map reflects it whenever the callback fires.
            CloudSyncManager.checkAndSyncProfile(this, pId, loadedProfile -> {
                updatePlayerHudUi();
                renderPlacedTurretsOnMap(loadedProfile);
                renderPlacedHarvestersOnMap(loadedProfile);
                renderPlacedHomeOnMap(loadedProfile);
                renderPlacedMarketsOnMap(loadedProfile);
                renderNpcsOnMap(loadedProfile);
                if (arStreetWebView != null && isFirstPersonMode) {
                    arStreetWebView.setEntities(spawnerService.getActiveMapNodes(), spawnerService.getActivePowerups(), monsterService.getActiveMonsters(), loadedProfile.getPlacedTurrets());
                }
                if (firstPersonStreetView != null && isFirstPersonMode) {
                    firstPersonStreetView.setEntities(spawnerService.getActiveMapNodes(), spawnerService.getActivePowerups(), monsterService.getActiveMonsters(), loadedProfile.getPlacedTurrets());
                }
                List<Item> autoLootedItems = spawnerService.checkAutoCollectForLevel10(loadedProfile, loadedProfile.getCurrentLatitude(), loadedProfile.getCurrentLongitude(), loadedProfile.getInteractionRadiusMeters());
                for (Item lootedItem : autoLootedItems) {
                    loadedProfile.addItemToInventory(lootedItem);
                    dbManager.savePlayerProfile(loadedProfile);
                    appendActionLog("✨ Auto-Gathered: " + lootedItem.getName() + " (x" + lootedItem.getQuantity() + ") [Lvl 10 Perk]");
                }
                tickActivePowerupBuffs(loadedProfile);
                renderResourceNodesOnMap(spawnerService.updateAndSpawnMapNodes(loadedProfile.getCurrentLatitude(), loadedProfile.getCurrentLongitude()));
            });
        }

        updatePlayerHudUi();

        // Re-render placed structures
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        if (profile != null) {
            renderPlacedTurretsOnMap(profile);
            renderPlacedHarvestersOnMap(profile);
            renderPlacedHomeOnMap(profile);
            renderPlacedMarketsOnMap(profile);
            renderNpcsOnMap(profile);
            if (arStreetWebView != null && isFirstPersonMode) {
                arStreetWebView.setEntities(spawnerService.getActiveMapNodes(), spawnerService.getActivePowerups(), monsterService.getActiveMonsters(), profile.getPlacedTurrets());
            }
            if (firstPersonStreetView != null && isFirstPersonMode) {
                firstPersonStreetView.setEntities(spawnerService.getActiveMapNodes(), spawnerService.getActivePowerups(), monsterService.getActiveMonsters(), profile.getPlacedTurrets());
            }
            List<Item> autoLooted = spawnerService.checkAutoCollectForLevel10(profile, profile.getCurrentLatitude(), profile.getCurrentLongitude(), profile.getInteractionRadiusMeters());
            for (Item it : autoLooted) {
                profile.addItemToInventory(it);
                dbManager.savePlayerProfile(profile);
                appendActionLog("✨ Auto-Gathered: " + it.getName() + " (x" + it.getQuantity() + ") [Lvl 10 Perk]");
            }
            tickActivePowerupBuffs(profile);
            renderResourceNodesOnMap(spawnerService.updateAndSpawnMapNodes(profile.getCurrentLatitude(), profile.getCurrentLongitude()));

        }

        // Check if we have a pending pan location requested by another screen
        if (pendingPanLatitude != 0 && pendingPanLongitude != 0) {
            mapView.getController().animateTo(new GeoPoint(pendingPanLatitude, pendingPanLongitude));
            pendingPanLatitude = 0;
            pendingPanLongitude = 0;
        }

        // Resume combat simulation tick loop
        if (monsterTickHandler != null && monsterTickRunnable != null) {
            monsterTickHandler.removeCallbacks(monsterTickRunnable);
            monsterTickHandler.post(monsterTickRunnable);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (gpsManager != null) {
            gpsManager.stopLocationTracking();
        }
        if (monsterTickHandler != null && monsterTickRunnable != null) {
            monsterTickHandler.removeCallbacks(monsterTickRunnable);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            enableImmersiveMode();
        }
    }

    /**
     * Starts true; read by the monster, player and NPC render methods to decide whether range
     * circles are drawn.
     */
    private boolean isRadiusVisible = true;

    /**
     * Rebuilds monster overlays: optional red aggro circles sized to each monster's aggro range,
     * and markers labelled with an HP bar and a chase tag when aggroed.
     */
    private void renderMonstersOnMap(List<MapMonster> monsters) {
        // Remove old monster markers
        for (Marker oldMarker : monsterMarkers) {
            mapView.getOverlays().remove(oldMarker);
        }
        monsterMarkers.clear();

        // Remove old monster range circles
        for (Polygon oldCircle : monsterRangeCircles) {
            mapView.getOverlays().remove(oldCircle);
        }
        monsterRangeCircles.clear();

        for (MapMonster monster : monsters) {
            // Create Monster Aggro/Radius Range Projection Circle if visibility is enabled
            if (isRadiusVisible) {
                Polygon circle = new Polygon(mapView);
                circle.setPoints(Polygon.pointsAsCircle(
                        new GeoPoint(monster.getLatitude(), monster.getLongitude()),
                        monster.getAggroRangeMeters()
                ));
                circle.setFillColor(0x15FF0000);   // Very light translucent red
                circle.setStrokeColor(0x60FF0000); // Subtle red circle border
                circle.setStrokeWidth(2f);
                mapView.getOverlays().add(circle);
                monsterRangeCircles.add(circle);
            }

            // Create Monster avatar marker
            Marker marker = new Marker(mapView);
            marker.setPosition(new GeoPoint(monster.getLatitude(), monster.getLongitude()));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            
            // For example "Wolf (HP: 40/80 [█████░░░░░]) [AGGRO CHASE!]".
            String label = monster.getName() + " (" + getHpBarString(monster.getHp(), monster.getMaxHp()) + ")";
            if (monster.isAggroed()) {
                label += " [AGGRO CHASE!]";
            }
            marker.setTitle(label);

            
            // Types are matched after lowercasing: wolf, orc and golem reuse avatar drawables, and
            // any other type keeps the artifact icon.
            int drawableId = R.drawable.ic_ai_artifact;
            switch (monster.getType().toLowerCase()) {
                case "wolf":
                    drawableId = R.drawable.ic_avatar_ranger;
                    break;
                case "orc":
                    drawableId = R.drawable.ic_avatar_rogue;
                    break;
                case "golem":
                    drawableId = R.drawable.ic_avatar_paladin;
                    break;
            }
            Drawable icon = ContextCompat.getDrawable(this, drawableId);
            if (icon != null) {
                marker.setIcon(icon);
            }

            mapView.getOverlays().add(marker);
            monsterMarkers.add(marker);
        }
        mapView.invalidate();
    }

    /**
     * 0 means never cleared and no battle yet, so spawning runs and no grace period applies at
     * launch.
     */
    private long lastClearMonstersTimeMs = 0;
    private long lastBattleEndTimeMs = 0;

    /**
     * Guards run in order: a battle already open, less than 10 s since the last battle, invisible
     * mode, then the 30 m home safe zone. Only then are monsters collected whose circle touches
     * the player's.
     */
    private void checkBattleTrigger(double playerLat, double playerLon, List<MapMonster> monsters) {
        if (isBattleActive) return;
        if (System.currentTimeMillis() - lastBattleEndTimeMs < 10000) return; // 10 seconds safe pass cooldown
        if (isInvisibleMode) return;         // Admin tool can skip monster encounters
        
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        if (isPlayerNearHome(profile)) return;

        // A monster counts as touching when the distance is at most the sum of both radii; for
        // example, a 30 m player radius and a 20 m aggro range trigger at 45 m but not at 51 m.
        double playerRadius = profile.getInteractionRadiusMeters();

        // Collect data for ALL intersecting monsters
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        ArrayList<Integer> hps = new ArrayList<>();
        ArrayList<Integer> atks = new ArrayList<>();

        for (MapMonster monster : monsters) {
            double distance = GeoMath.calculateDistanceMeters(
                    playerLat, playerLon,
                    monster.getLatitude(), monster.getLongitude()
            );
            double monsterRadius = monster.getAggroRangeMeters();

            if (distance <= playerRadius + monsterRadius) {
                ids.add(monster.getId());
                names.add(monster.getName());
                types.add(monster.getType());
                hps.add(monster.getMaxHp());
                atks.add(monster.getAttack());
            }
        }

        if (!ids.isEmpty()) {
            // God Mode Instant Victory check
            if (isInvincibleMode) {
                lastBattleEndTimeMs = System.currentTimeMillis();
                int totalXp = profile.getLevel() * 25 * ids.size();
                profile.setExperiencePoints(profile.getExperiencePoints() + totalXp);

                int coinsGained = (new Random().nextInt(11) + 5) * ids.size();
                profile.addItemToInventory(new Item(
                        "res_coin",
                        "Gold Coin",
                        "Shiny gold coins.",
                        ItemCategory.RAW_RESOURCE,
                        "Common",
                        0, 0,
                        R.drawable.ic_resource_gold,
                        coinsGained
                ));

                // The threshold is level × 100 against total XP and at most one level is added per
                // call: level 2 with 450 XP becomes level 3.
                if (profile.getExperiencePoints() >= profile.getLevel() * 100) {
                    profile.setLevel(profile.getLevel() + 1);
                }

                // The monsters are removed from the service; the next tick's redraw drops their
                // markers.
                for (String cid : ids) {
                    monsterService.removeMonster(cid);
                }

                dbManager.savePlayerProfile(profile);
                showSystemAlert("God Mode: Instantly defeated " + ids.size() + " monsters! +" + totalXp + " XP, +" + coinsGained + " Coins.");
                updatePlayerHudUi();
                return;
            }

            // Open BattleActivity normally with queue if multiple intersecting monsters!
            isBattleActive = true;
            Intent battleIntent = new Intent(this, BattleActivity.class);
            // The first monster goes in the single-monster extras; HP sent here is the maximum HP,
            // not the current HP.
            battleIntent.putExtra("monster_id", ids.get(0));
            battleIntent.putExtra("monster_name", names.get(0));
            battleIntent.putExtra("monster_type", types.get(0));
            battleIntent.putExtra("monster_hp", hps.get(0));
            battleIntent.putExtra("monster_atk", atks.get(0));

            // Put rest of the monsters in queue
            if (ids.size() > 1) {
                battleIntent.putStringArrayListExtra("queue_ids", new ArrayList<>(ids.subList(1, ids.size())));
                battleIntent.putStringArrayListExtra("queue_names", new ArrayList<>(names.subList(1, names.size())));
                battleIntent.putStringArrayListExtra("queue_types", new ArrayList<>(types.subList(1, types.size())));
                
                ArrayList<Integer> hpsSub = new ArrayList<>();
                ArrayList<Integer> atksSub = new ArrayList<>();
                for (int i = 1; i < ids.size(); i++) {
                    hpsSub.add(hps.get(i));
                    atksSub.add(atks.get(i));
                }
                battleIntent.putIntegerArrayListExtra("queue_hps", hpsSub);
                battleIntent.putIntegerArrayListExtra("queue_atks", atksSub);
            }

            startActivityForResult(battleIntent, 2002);
        }
    }

    /**
     * +1 counts the local player: two remote players show "Online: 3 ▾".
     */
    private void updateOnlinePlayersCount(List<PlayerProfile> onlinePlayers) {
        int totalPlayers = onlinePlayers.size() + 1;
        txtOnlinePlayers.setText("Online: " + totalPlayers + " ▾");
    }

    /**
     * Row 0 is always the local player, and tapping it opens ProfileActivity; every other row only
     * closes the popup. Remote rows show the distance in whole meters.
     */
    private void showOnlinePlayersDropdown() {
        ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAnchorView(txtOnlinePlayers);

        List<String> listItems = new ArrayList<>();
        PlayerProfile local = UserSession.getInstance().getActiveProfile();
        listItems.add(local.getDisplayName() + " (You) - Lvl " + local.getLevel() + " " + local.getAvatarId());
        
        for (PlayerProfile player : multiplayerService.getActiveOnlinePlayers()) {
            double dist = GeoMath.calculateDistanceMeters(
                    local.getCurrentLatitude(), local.getCurrentLongitude(),
                    player.getCurrentLatitude(), player.getCurrentLongitude()
            );
            listItems.add(player.getDisplayName() + " - Lvl " + player.getLevel() + " " + player.getAvatarId() + " (" + (int) dist + "m)");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listItems);
        popup.setAdapter(adapter);
        // Width fits the widest row, 450px minimum
        popup.setWidth(Math.max(450, measureContentWidth(adapter) + 60));

        popup.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                startActivity(new Intent(this, ProfileActivity.class));
            }
            popup.dismiss();
        });

        popup.show();
    }

    /**
     * Measures each adapter row with unspecified specs to get its natural width, reusing one
     * convert view per view type and getting a fresh view whenever the type changes. A FrameLayout
     * serves as the parent so rows can build their layout params.
     */
    private int measureContentWidth(ListAdapter listAdapter) {
        ViewGroup mMeasureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        final int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = listAdapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(this);
            }

            itemView = listAdapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }

    /**
     * Each turret fires at the first monster within 25 m: ammo −1, monster HP −15, durability −10.
     * At 10 durability per shot, a turret at 100 durability withstands 10 shots, provided
     * isExpired is driven by durability or ammo.
     */
    private void tickActiveTurrets(PlayerProfile profile) {
        if (profile.getPlacedTurrets() == null || profile.getPlacedTurrets().isEmpty()) return;

        List<PlacedTurret> active = profile.getPlacedTurrets();
        Iterator<PlacedTurret> it = active.iterator();

        while (it.hasNext()) {
            // The monster loop always breaks after a hit, so it is never advanced after
            // removeMonster has changed the list it is iterating.
            PlacedTurret turret = it.next();
            // Check monster in range (25 meters firing radius)
            for (MapMonster monster : monsterService.getActiveMonsters()) {
                double dist = GeoMath.calculateDistanceMeters(
                        turret.getLatitude(), turret.getLongitude(),
                        monster.getLatitude(), monster.getLongitude()
                );

                if (dist <= 25.0) {
                    // Fire at the monster
                    turret.setAmmoCount(turret.getAmmoCount() - 1);
                    monster.setHp(monster.getHp() - 15); // Turret cannon damage is 15 per tick
                    turret.setDurability(turret.getDurability() - 10);
                    
                    // Monster died?
                    if (monster.getHp() <= 0) {
                        monsterService.removeMonster(monster.getId());
                        profile.setExperiencePoints(profile.getExperiencePoints() + 15);
                        rollMonsterLootDrops(monster, profile);
                        // Level up check
                        if (profile.getExperiencePoints() >= (profile.getLevel() * 100)) {
                            profile.setLevel(profile.getLevel() + 1);
                            Toast.makeText(this, "SENTRY KILL! LEVEL UP! Reached level " + profile.getLevel(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, "Your Sentry Turret destroyed a " + monster.getName() + "! +15 XP", Toast.LENGTH_SHORT).show();
                        }
                        updatePlayerHudUi();
                    }
                    break; // Turret engages one monster per tick
                }
            }

            if (turret.isExpired()) {
                // Removing through the iterator is what lets expired turrets be dropped from the
                // profile list while it is being walked.
                it.remove();
                Toast.makeText(this, "A sentry turret collapsed or ran out of ammo!", Toast.LENGTH_SHORT).show();
            }
        }

        // Saved and redrawn on every call in which turrets exist, whether or not one fired.
        dbManager.savePlayerProfile(profile);
        renderPlacedTurretsOnMap(profile);
        renderMonstersOnMap(monsterService.getActiveMonsters());
    }

    /**
     * Redraws turrets: the green 25 m circle matches the firing range in tickActiveTurrets, and
     * unlike other circles it is drawn whatever isRadiusVisible says. The ammo bar is measured
     * against 50.
     */
    private void renderPlacedTurretsOnMap(PlayerProfile profile) {
        // Clear old turret circles/markers
        for (Polygon oldCircle : turretRangeCircles) {
            mapView.getOverlays().remove(oldCircle);
        }
        turretRangeCircles.clear();

        for (Marker oldMarker : turretMarkers) {
            mapView.getOverlays().remove(oldMarker);
        }
        turretMarkers.clear();

        for (PlacedTurret turret : profile.getPlacedTurrets()) {
            GeoPoint point = new GeoPoint(turret.getLatitude(), turret.getLongitude());

            // Draw sentry range circle (Translucent green circle with 25m radius)
            Polygon circle = new Polygon(mapView);
            circle.setPoints(Polygon.pointsAsCircle(point, 25.0));
            circle.setFillColor(0x154CAF50);   // Translucent green
            circle.setStrokeColor(0x604CAF50); // Faded green stroke
            circle.setStrokeWidth(2f);
            mapView.getOverlays().add(circle);
            turretRangeCircles.add(circle);

            // Add Turret tower marker
            Marker marker = new Marker(mapView);
            marker.setPosition(point);
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker.setTitle("Sentry Turret (" + getTurretAmmoBarString(turret.getAmmoCount(), 50) + ")");
            marker.setSnippet("Durability: " + turret.getDurability() + "%");

            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_ai_artifact);
            if (icon != null) {
                marker.setIcon(icon);
            }
            mapView.getOverlays().add(marker);
            turretMarkers.add(marker);
        }
    }

    /**
     * Ten-cell bar: filled cells are round(current / max × 10), clamped to 0–10, so 37/100 fills 4
     * cells. A max of 0 or less is replaced by 100 to avoid dividing by zero, and negative HP
     * shows 0 cells while the number stays negative.
     */
    private String getHpBarString(int currentHp, int maxHp) {
        if (maxHp <= 0) maxHp = 100;
        int filled = (int) Math.round((double) currentHp / maxHp * 10);
        if (filled < 0) filled = 0;
        if (filled > 10) filled = 10;
        StringBuilder sb = new StringBuilder();
        sb.append("HP: ").append(currentHp).append("/").append(maxHp).append(" [");
        for (int i = 0; i < 10; i++) {
            if (i < filled) {
                sb.append("█");
            } else {
                sb.append("░");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Same scheme against ammo: 23/50 rounds 4.6 up to 5 filled cells, and a max of 0 or less
     * becomes 50.
     */
    private String getTurretAmmoBarString(int currentAmmo, int maxAmmo) {
        if (maxAmmo <= 0) maxAmmo = 50;
        int filled = (int) Math.round((double) currentAmmo / maxAmmo * 10);
        if (filled < 0) filled = 0;
        if (filled > 10) filled = 10;
        StringBuilder sb = new StringBuilder();
        sb.append("Ammo: ").append(currentAmmo).append("/").append(maxAmmo).append(" [");
        for (int i = 0; i < 10; i++) {
            if (i < filled) {
                sb.append("█");
            } else {
                sb.append("░");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Loot weights: roll < 0.50 gives a resource, < 0.85 gear, otherwise a blueprint. Resource
     * sub-rolls: health 20%, mana 15%, stamina 15%, wood 20%, stone 15%, iron 15%.
     */
    private void rollMonsterLootDrops(MapMonster monster, PlayerProfile profile) {
        double roll = Math.random();
        Item reward = null;
        String msg = "";

        // RNG weighting: 50% Resources, 35% Equipment, 15% Blueprints
        if (roll < 0.50) {
            // Resource Drops
            double resRoll = Math.random();
            if (resRoll < 0.20) {
                reward = new Item(
                        "potion_health", "Health Potion", "Restores +50 HP when consumed.",
                        ItemCategory.RAW_RESOURCE, "Common", 0, 0,
                        R.drawable.ic_ai_artifact, 1
                );
            } else if (resRoll < 0.35) {
                reward = new Item(
                        "potion_mana", "Mana Potion", "Restores +30 HP when consumed.",
                        ItemCategory.RAW_RESOURCE, "Common", 0, 0,
                        R.drawable.ic_ai_artifact, 1
                );
            } else if (resRoll < 0.50) {
                reward = new Item(
                        "potion_stamina", "Stamina Potion", "Restores +30 HP when consumed.",
                        ItemCategory.RAW_RESOURCE, "Common", 0, 0,
                        R.drawable.ic_ai_artifact, 1
                );
            } else if (resRoll < 0.70) {
                reward = new Item(
                        "res_wood", "Wood", "Timber dropped by " + monster.getName(),
                        ItemCategory.RAW_RESOURCE, "Common", 0, 0,
                        R.drawable.ic_resource_wood, 3
                );
            } else if (resRoll < 0.85) {
                reward = new Item(
                        "res_stone", "Stone", "Stone dropped by " + monster.getName(),
                        ItemCategory.RAW_RESOURCE, "Common", 0, 0,
                        R.drawable.ic_resource_stone, 3
                );
            } else {
                reward = new Item(
                        "res_iron", "Iron Ore", "Heavy iron chunk dropped by " + monster.getName(),
                        ItemCategory.RAW_RESOURCE, "Uncommon", 0, 0,
                        R.drawable.ic_resource_iron, 2
                );
            }
            msg = "Dropped items: " + reward.getName() + " x" + reward.getQuantity();
        } else if (roll < 0.85) {
            // Equipment Drops
            double gearRoll = Math.random();
            if (gearRoll < 0.50) {
                // Weapon
                reward = new Item(
                        "weapon_monster_sword", "Spiked Cleaver",
                        "A jagged weapon salvaged from " + monster.getName(),
                        ItemCategory.WEAPON, "Rare",
                        profile.getLevel() * 3 + 25, 0,
                        R.drawable.ic_resource_iron, 1
                );
            } else {
                // Armor
                reward = new Item(
                        "armor_monster_plate", "Rusted Breastplate",
                        "Salvaged armor from " + monster.getName(),
                        ItemCategory.ARMOR, "Rare",
                        0, profile.getLevel() * 2 + 15,
                        R.drawable.ic_resource_stone, 1
                );
            }
            msg = "Salvaged gear: " + reward.getName();
        } else {
            // Blueprint drops, only when the blueprint is not owned yet
            double recRoll = Math.random();
            if (recRoll < 0.50 && !profile.hasRequiredItem("recipe_turret", 1)) {
                reward = new Item(
                        "recipe_turret", "Recipe: Turret", "Blueprint to craft an auto-defense Turret.",
                        ItemCategory.RAW_RESOURCE, "Rare", 0, 0, 0,
                        R.drawable.ic_ai_artifact, 1
                );
                msg = "Found blueprint: Recipe: Turret!";
            } else if (!profile.hasRequiredItem("recipe_ammo", 1)) {
                reward = new Item(
                        "recipe_ammo", "Recipe: Turret Ammo", "Blueprint to craft 50 rounds of Turret Ammo.",
                        ItemCategory.RAW_RESOURCE, "Common", 0, 0, 0,
                        R.drawable.ic_ai_artifact, 1
                );
                msg = "Found blueprint: Recipe: Turret Ammo!";
            }
        }

        // A null reward skips both the inventory change and the alert.
        if (reward != null) {
            profile.addItemToInventory(reward);
            showSystemAlert(msg);
        }
    }
    /**
     * Every alert goes to the action log first, then to the overlay card for 4 s, or to a Toast
     * when the card views are missing.
     */
    private void showSystemAlert(String message) {
        logAction(message);
        if (cardNotificationOverlay != null && txtNotificationOverlayBody != null) {
            txtNotificationOverlayBody.setText(message);
            cardNotificationOverlay.setVisibility(View.VISIBLE);
            // A newer alert restarts the 4 s, so an earlier one's hide does not cut it short
            cardNotificationOverlay.removeCallbacks(hideNotificationOverlay);
            cardNotificationOverlay.postDelayed(hideNotificationOverlay, 4000);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    // Logs a message to the scrollable Action Log box
    public void appendActionLog(String message) {
        logAction(message);
    }

    /**
     * Rebuilds the whole log text each time as the old text plus one "[HH:mm:ss] message" line.
     * The scroll is posted so it runs after the new text has been laid out.
     */
    public void logAction(String message) {
        if (txtActionLog != null) {
            String current = txtActionLog.getText().toString();
            String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            String logLine = "[" + time + "] " + message + "\n";
            txtActionLog.setText(current + logLine);
            // Auto-scroll to bottom
            if (scrollActionLog != null) {
                scrollActionLog.post(() -> scrollActionLog.fullScroll(View.FOCUS_DOWN));
            }
        }
    }

    /**
     * Builds the admin dialog in code: teleport, god mode and invisible switches, a clear-monsters
     * button, and one +100 button for each entry in the resource table.
     */
    private void showAdminPanelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("👑 Admin Developer Tools");

        // Build inner container layout
        ScrollView rootScrollView = new ScrollView(this);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(48, 24, 48, 24);

        // 1. Teleport toggle switch
        Switch swTeleport = new Switch(this);
        swTeleport.setText("Enable Map Long-Click Teleport  ");
        swTeleport.setChecked(isTeleportMode);
        // Only changes the flag; the long-press handler in onCreate reads it on each press.
        swTeleport.setOnCheckedChangeListener((btn, checked) -> {
            isTeleportMode = checked;
            showSystemAlert("Teleport mode: " + (checked ? "ON" : "OFF"));
        });
        container.addView(swTeleport);

        // 2. Invincibility toggle switch
        Switch swInvincible = new Switch(this);
        // Created before the god mode listener so that listener can reference it.
        Switch swInvisible = new Switch(this);

        swInvincible.setText("God Mode (Instant Victory)  ");
        swInvincible.setChecked(isInvincibleMode);
        swInvincible.setOnCheckedChangeListener((btn, checked) -> {
            // Turning god mode on unchecks the invisible switch, which fires that switch's own
            // listener and its "OFF" alert; turning it off leaves the other switch alone.
            isInvincibleMode = checked;
            if (checked) {
                swInvisible.setChecked(false);
                isInvisibleMode = false;
            }
            showSystemAlert("Invincibility mode: " + (checked ? "ON" : "OFF"));
        });
        container.addView(swInvincible);

        // 2b. Invisibility toggle switch
        swInvisible.setText("Invisible Mode (Avoid Battle)  ");
        swInvisible.setChecked(isInvisibleMode);
        // The mirror of the god mode rule, so the two modes are never on together through these
        // switches.
        swInvisible.setOnCheckedChangeListener((btn, checked) -> {
            isInvisibleMode = checked;
            if (checked) {
                swInvincible.setChecked(false);
                isInvincibleMode = false;
            }
            showSystemAlert("Invisible mode: " + (checked ? "ON" : "OFF"));
        });
        container.addView(swInvisible);

        View spacer1 = new View(this);
        spacer1.setMinimumHeight(24);
        container.addView(spacer1);

        // 3. One-Click Monster Kill Button
        MaterialButton btnKillMonsters = new MaterialButton(this);
        btnKillMonsters.setText("Clear Nearby Monsters");
        // The timestamp is set first, so the next tick enters the 30 s pause and keeps emptying
        // the monster list; the map is cleared at once with an empty render.
        btnKillMonsters.setOnClickListener(v -> {
            // Set 30s suppressed spawn period
            lastClearMonstersTimeMs = System.currentTimeMillis();
            monsterService.clearAllMonsters();
            renderMonstersOnMap(new ArrayList<>());
            showSystemAlert("All nearby monsters cleared! Spawn paused for 30s.");
        });
        container.addView(btnKillMonsters);

        View spacer2 = new View(this);
        spacer2.setMinimumHeight(24);
        container.addView(spacer2);

        // 4. Spawn resources buttons (+100 quantity)
        TextView lblRes = new TextView(this);
        lblRes.setText("SPAWN RESOURCES (+100)");
        lblRes.setTextSize(12);
        lblRes.setTypeface(null, Typeface.BOLD);
        container.addView(lblRes);

        // Each row is {item id, label}; the id decides the icon, the description and the rarity of
        // the granted stack.
        String[][] resourceIds = {
                {"res_wood", "Oak Wood"},
                {"res_stone", "Solid Stone"},
                {"res_iron", "Iron Ore"},
                {"res_gold", "Precious Gold"},
                {"res_crystal", "Mana Crystal"},
                {"recipe_turret", "Recipe Blueprint: Turret Sentry"},
                {"potion_health", "Elixir: Health Potion"},
                {"potion_mana", "Elixir: Mana Potion"},
                {"potion_stamina", "Elixir: Stamina Potion"}
        };

        // The profile read here is captured by every +100 button for as long as the dialog is
        // open.
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        for (String[] res : resourceIds) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, 8, 0, 8);

            TextView txtName = new TextView(this);
            txtName.setText(res[1]);
            txtName.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            row.addView(txtName);

            MaterialButton btnAdd = new MaterialButton(this);
            btnAdd.setBackgroundColor(Color.TRANSPARENT);
            btnAdd.setTextColor(0xFFE2B842); // Gold button text
            btnAdd.setText("+100");
            // Every grant is a RAW_RESOURCE stack of 100. Potions get the artifact icon, wood the
            // wood icon, every other id the iron icon, and ids starting with "recipe" are Rare.
            btnAdd.setOnClickListener(v -> {
                // Assign proper categories
                ItemCategory cat = ItemCategory.RAW_RESOURCE;
                int iconId = R.drawable.ic_resource_iron;
                if (res[0].startsWith("potion")) {
                    cat = ItemCategory.RAW_RESOURCE; // Potions grouped in raw materials
                    iconId = R.drawable.ic_ai_artifact;
                } else if (res[0].equals("res_wood")) {
                    iconId = R.drawable.ic_resource_wood;
                }

                Item itemToAdd = new Item(
                        res[0],
                        res[1],
                        res[0].startsWith("potion") ? "Drink to restore HP/stamina/mana." : "Admin generated resource",
                        cat,
                        res[0].startsWith("recipe") ? "Rare" : "Common",
                        0, 0,
                        iconId,
                        100 // Quantity 100 units
                );
                profile.addItemToInventory(itemToAdd);
                dbManager.savePlayerProfile(profile);
                showSystemAlert("Added 100 " + res[1] + " to your backpack!");
            });
            row.addView(btnAdd);
            container.addView(row);
        }

        rootScrollView.addView(container);
        builder.setView(rootScrollView);
        builder.setPositiveButton("Close Tools", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Hides the status and navigation bars; a swipe shows them briefly, and onWindowFocusChanged
     * reapplies this when focus returns.
     */
    private void enableImmersiveMode() {
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());

        // Hide both the status bar and the navigation bar
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());

        // Configure transient bar behavior (swipe to reveal temporarily)
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * True within 30 m of the placed home; a null profile or no home gives false, so battles can
     * trigger anywhere.
     */
    private boolean isPlayerNearHome(PlayerProfile profile) {
        if (profile == null || profile.getPlacedHome() == null) return false;
        // Safe zone of 30 meters around the home base
        return GeoMath.calculateDistanceMeters(
                profile.getCurrentLatitude(), profile.getCurrentLongitude(),
                profile.getPlacedHome().getLatitude(), profile.getPlacedHome().getLongitude()
        ) <= 30.0;
    }

    /**
     * The marker is removed and set to null before the home check, so a deleted home leaves no
     * marker behind.
     */
    private void renderPlacedHomeOnMap(PlayerProfile profile) {
        if (homeMarker != null) {
            mapView.getOverlays().remove(homeMarker);
            homeMarker = null;
        }
        if (profile.getPlacedHome() == null) return;

        PlacedHome home = profile.getPlacedHome();
        homeMarker = new Marker(mapView);
        homeMarker.setPosition(new GeoPoint(home.getLatitude(), home.getLongitude()));
        homeMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        homeMarker.setTitle("Cozy Home Base (Safe House)");
        homeMarker.setSnippet("Tap to enter safe-zone chest vaults storage.");

        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_avatar_knight); // placeholder home icon
        if (icon != null) {
            // mutate() gives this marker its own drawable state, so the gold tint does not spread
            // to other users of the knight drawable.
            Drawable wrap = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(wrap, 0xFFE2B842); // Gold Tint
            homeMarker.setIcon(wrap);
        }

        homeMarker.setOnMarkerClickListener((m, mv) -> {
            startActivity(new Intent(this, HomeActivity.class));
            return true;
        });

        mapView.getOverlays().add(homeMarker);
    }

    /**
     * Rebuilds market markers; each tap passes the market's id to MarketActivity.
     */
    private void renderPlacedMarketsOnMap(PlayerProfile profile) {
        for (Marker m : marketMarkers) {
            mapView.getOverlays().remove(m);
        }
        marketMarkers.clear();

        for (PlacedMarket market : profile.getPlacedMarkets()) {
            Marker marker = new Marker(mapView);
            marker.setPosition(new GeoPoint(market.getLatitude(), market.getLongitude()));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker.setTitle("Trading Market Stand");
            marker.setSnippet("Tap to buy potions or sell raw resources.");

            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_resource_gold);
            if (icon != null) {
                Drawable wrap = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(wrap, 0xFF38BDF8); // Market blue
                marker.setIcon(wrap);
            }

            marker.setOnMarkerClickListener((clickedMarker, mv) -> {
                Intent intent = new Intent(this, MarketActivity.class);
                intent.putExtra("market_id", market.getId());
                startActivity(intent);
                return true;
            });

            mapView.getOverlays().add(marker);
            marketMarkers.add(marker);
        }
    }

    // --- Harvesters and NPC wandering AI & combat simulation ---

    private void tickActiveHarvesters(PlayerProfile profile) {
        if (profile == null || profile.getPlacedHarvesters() == null || profile.getPlacedHarvesters().isEmpty()) return;

        for (PlacedHarvester ph : profile.getPlacedHarvesters()) {
            if (ph.isExhausted()) continue;

            // Check surrounding Map Resource Nodes (within 25 meters capture radius)
            for (MapResourceNode node : spawnerService.getActiveMapNodes()) {
                if (!node.isHarvested()) {
                    boolean typeMatch;
                    if (ph.getType().equals("wood")) {
                        typeMatch = node.getContainedItem().getId().equals("res_wood");
                    } else {
                        typeMatch = !node.getContainedItem().getId().equals("res_wood");
                    }

                    if (typeMatch) {
                        double dist = GeoMath.calculateDistanceMeters(
                                ph.getLatitude(), ph.getLongitude(),
                                node.getLatitude(), node.getLongitude()
                        );
                        if (dist <= 25.0) {
                            // Harvest node
                            int addedQty = Math.min(2, node.getContainedItem().getQuantity());
                            node.getContainedItem().setQuantity(node.getContainedItem().getQuantity() - addedQty);
                            if (node.getContainedItem().getQuantity() <= 0) {
                                node.setHarvested(true);
                            }

                            ph.setCollectedCount(ph.getCollectedCount() + addedQty);
                            break;
                        }
                    }
                }
            }
        }
        // Saved on every call that reaches the loop, whether or not anything was collected.
        dbManager.savePlayerProfile(profile);
    }

    private void renderPlacedHarvestersOnMap(PlayerProfile profile) {
        for (Marker m : harvesterMarkers) {
            mapView.getOverlays().remove(m);
        }
        harvesterMarkers.clear();

        for (PlacedHarvester ph : profile.getPlacedHarvesters()) {
            Marker marker = new Marker(mapView);
            marker.setPosition(new GeoPoint(ph.getLatitude(), ph.getLongitude()));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

            // Integer percent of capacity: 17 × 100 / 50 = 34. The title text itself always uses
            // 50 as the cargo limit.
            int progress = ph.getCollectedCount() * 100 / ph.getMaxCapacity();
            String title = (ph.getType().equals("wood") ? "Wood Harvester" : "Ore Harvester") + 
                           " (" + ph.getCollectedCount() + "/50 cargo) [" + progress + "%]";
            if (ph.isExhausted()) {
                title += " [FULL - TAP TO RETRIEVE]";
            }
            marker.setTitle(title);

            Drawable icon = ContextCompat.getDrawable(this, 
                    ph.getType().equals("wood") ? R.drawable.ic_resource_wood : R.drawable.ic_resource_iron);
            if (icon != null) {
                Drawable wrap = DrawableCompat.wrap(icon.mutate());
                // Exhausted harvesters are tinted red and the rest green; mutate() keeps the tint
                // off the shared drawable.
                if (ph.isExhausted()) {
                    // Draw in alarm red color if exhausted
                    DrawableCompat.setTint(wrap, 0xFFFF0000);
                } else {
                    // Draw in high-vis green color
                    DrawableCompat.setTint(wrap, 0xFF00FF00);
                }
                marker.setIcon(wrap);
            }

            // Retrieving returns the harvester tool plus, when cargo is above 0, one res_wood or
            // res_iron stack of the collected amount, then removes the harvester and its marker.
            // harvesterMarkers keeps the marker until the next render.
            marker.setOnMarkerClickListener((clickedMarker, mv) -> {
                new AlertDialog.Builder(this)
                        .setTitle((ph.getType().equals("wood") ? "Wood" : "Ore") + " Harvester")
                        .setMessage("Cargo collected: " + ph.getCollectedCount() + "/50 units.\n\nRetrieve this harvester tool and add cargo back to your backpack?")
                        .setNegativeButton("Leave It", (dialog, which) -> dialog.dismiss())
                        .setPositiveButton("Retrieve Cargo", (dialog, which) -> {
                            // Retrieve Tool and cargo
                            profile.addItemToInventory(new Item(
                                    ph.getType().equals("wood") ? "tool_harvester_wood" : "tool_harvester_ore",
                                    ph.getType().equals("wood") ? "Harvester - Wood" : "Harvester - Ore",
                                    "Harvesting tool",
                                    ItemCategory.TOOL,
                                    "Rare", 0, 0,
                                    ph.getType().equals("wood") ? R.drawable.ic_resource_wood : R.drawable.ic_resource_iron,
                                    1
                            ));

                            if (ph.getCollectedCount() > 0) {
                                profile.addItemToInventory(new Item(
                                        ph.getType().equals("wood") ? "res_wood" : "res_iron",
                                        ph.getType().equals("wood") ? "Oak Wood" : "Iron Ore",
                                        "Harvested resource",
                                        ItemCategory.RAW_RESOURCE,
                                        "Common", 0, 0,
                                        ph.getType().equals("wood") ? R.drawable.ic_resource_wood : R.drawable.ic_resource_iron,
                                        ph.getCollectedCount()
                                ));
                            }

                            profile.getPlacedHarvesters().remove(ph);
                            dbManager.savePlayerProfile(profile);

                            Toast.makeText(this, "Retrieved harvester and cargo!", Toast.LENGTH_SHORT).show();
                            mv.getOverlays().remove(clickedMarker);
                            mv.invalidate();
                        })
                        .show();
                return true;
            });

            mapView.getOverlays().add(marker);
            harvesterMarkers.add(marker);
        }
    }

    /**
     * Per NPC and tick: move it if it is not in combat, then either run the harvester flee-or-push
     * and cargo logic or the fight logic. The profile is saved once at the end.
     */
    private void tickActiveNpcs(PlayerProfile profile) {
        if (profile == null || profile.getRecruitedNpcs() == null || profile.getRecruitedNpcs().isEmpty()) return;

        Iterator<NpcState> iterator = profile.getRecruitedNpcs().iterator();
        while (iterator.hasNext()) {
            NpcState npc = iterator.next();
            // Combat is signalled by the NPC's own id being a key in npcCombatTarget.
            boolean isNpcInCombat = npcCombatTarget.containsKey(npc.getId());

            // 1. Movement Logic
            if (!isNpcInCombat) {
                // A. Following Status (Equipped & Return Orders)
                if (npc.getStatus().equalsIgnoreCase("Following") || npc.getStatus().equalsIgnoreCase("Idle")) {
                    // An NPC still at the default latitude or at 0 is treated as never placed and
                    // jumps to the player first.
                    if (npc.getLatitude() == Constants.DEFAULT_LATITUDE || npc.getLatitude() == 0) {
                        npc.setLatitude(profile.getCurrentLatitude());
                        npc.setLongitude(profile.getCurrentLongitude());
                    }

                    // Calculate an offset circle around player (radius ~6m)
                    double angle = (npc.getName().hashCode() % 360) * Math.PI / 180.0;
                    double targetLat = profile.getCurrentLatitude() + Math.sin(angle) * 0.00006;
                    double targetLon = profile.getCurrentLongitude() + Math.cos(angle) * 0.00006;

                    double dLat = targetLat - npc.getLatitude();
                    double dLon = targetLon - npc.getLongitude();
                    double dist = Math.sqrt(dLat * dLat + dLon * dLon);

                    // Outside its slot the NPC steps 0.00003° toward it: from 0.0003° away it
                    // needs 8 ticks to come within 0.00006°, then it snaps into the slot and
                    // becomes Idle.
                    if (dist > 0.00006) {
                        npc.setStatus("Following");
                        npc.setLatitude(npc.getLatitude() + (dLat / dist) * NPC_MOVE_SPEED_DEG);
                        npc.setLongitude(npc.getLongitude() + (dLon / dist) * NPC_MOVE_SPEED_DEG);
                    } else {
                        npc.setStatus("Idle");
                        npc.setLatitude(targetLat);
                        npc.setLongitude(targetLon);
                    }
                }
                // B. Wandering logic
                else if (npc.getStatus().equalsIgnoreCase("Wandering")) {
                    if (npc.getLatitude() == Constants.DEFAULT_LATITUDE || npc.getLatitude() == 0) {
                        double[] start = GeoMath.getRandomOffsetLocation(
                                profile.getCurrentLatitude(), profile.getCurrentLongitude(), 40.0
                        );
                        npc.setLatitude(start[0]);
                        npc.setLongitude(start[1]);
                    }

                    // Pick a small random wandering target within 15 meters
                    double[] wanderTarget = GeoMath.getRandomOffsetLocation(
                            npc.getLatitude(), npc.getLongitude(), 15.0
                    );

                    double dLat = wanderTarget[0] - npc.getLatitude();
                    double dLon = wanderTarget[1] - npc.getLongitude();
                    double dist = Math.sqrt(dLat * dLat + dLon * dLon);

                    if (dist > NPC_MOVE_SPEED_DEG) {
                        npc.setLatitude(npc.getLatitude() + (dLat / dist) * NPC_MOVE_SPEED_DEG);
                        npc.setLongitude(npc.getLongitude() + (dLon / dist) * NPC_MOVE_SPEED_DEG);
                    } else {
                        npc.setLatitude(wanderTarget[0]);
                        npc.setLongitude(wanderTarget[1]);
                    }
                }
            }

            // 2. Combat simulation logic (for NPCs Wandering, Following, Dropping off load, or currently in combat)
            boolean canEngage = npc.getStatus().equalsIgnoreCase("Wandering") ||
                                npc.getStatus().equalsIgnoreCase("Following") ||
                                npc.getStatus().equalsIgnoreCase("Dropping off load");

            if (canEngage || isNpcInCombat) {
                List<MapMonster> nearbyMonsters = monsterService.getActiveMonsters();

                // Harvester Cargo auto-collecting & Defense decision-making (harvester NPCs flee or push through)
                if (npc.getType().equalsIgnoreCase("harvester") && !isNpcInCombat) {
                    MapMonster threateningMob = null;
                    for (MapMonster m : nearbyMonsters) {
                        double d = GeoMath.calculateDistanceMeters(npc.getLatitude(), npc.getLongitude(), m.getLatitude(), m.getLongitude());
                        if (d <= 40.0) {
                            threateningMob = m;
                            break;
                        }
                    }
                    if (threateningMob != null) {
                        // Decide once per threat whether to run or push through
                        final String decisionKey = npc.getId() + "_dec_" + threateningMob.getId();
                        String currentDecision = npcCombatTarget.get(decisionKey);
                        
                        if (currentDecision == null) {
                            // 50/50 decision up front
                            currentDecision = Math.random() < 0.5 ? "push_through" : "run_away";
                            npcCombatTarget.put(decisionKey, currentDecision);
                            
                            if (currentDecision.equals("run_away")) {
                                showSystemAlert("🏃 Harvester " + npc.getName() + " spotted " + threateningMob.getName() + " and ran away to safety!");
                            } else {
                                showSystemAlert("💪 Harvester " + npc.getName() + " decided to push through past " + threateningMob.getName() + "!");
                            }
                        }
                        
                        if (currentDecision.equals("run_away")) {
                            // Fleeing behavior: Move away from threatening mob
                            double awayLat = npc.getLatitude() - threateningMob.getLatitude();
                            double awayLon = npc.getLongitude() - threateningMob.getLongitude();
                            // The extra 0.0001 keeps the division defined when the NPC stands on
                            // the monster; the flee step is then slightly under 0.0006°, about 20
                            // times the normal walking step.
                            double d = Math.sqrt(awayLat * awayLat + awayLon * awayLon) + 0.0001;
                            npc.setLatitude(npc.getLatitude() + (awayLat / d) * 0.0006);
                            npc.setLongitude(npc.getLongitude() + (awayLon / d) * 0.0006);
                            // continue skips cargo for this NPC only; the remaining NPCs and the
                            // final save still run.
                            continue; // Skip other logic, keep fleeing
                        } else {
                            // Push through: lock the mob as combat target once close
                            double dDist = GeoMath.calculateDistanceMeters(npc.getLatitude(), npc.getLongitude(), threateningMob.getLatitude(), threateningMob.getLongitude());
                            // Pushing through locks the monster once it is within 20 m, so from
                            // the next tick this harvester takes the fight branch below.
                            if (dDist <= 20.0) {
                                npcCombatTarget.put(npc.getId(), threateningMob.getId());
                            }
                        }
                    }

                    // Collect resources steadily (up to 50 units max). If below 50, add a small bit each tick
                    List<Item> cargo = npc.getCollectedCargo();
                    int currentCargoCount = 0;
                    for (Item item : cargo) {
                        currentCargoCount += item.getQuantity();
                    }
                    if (currentCargoCount < 50) {
                        String itemId = Math.random() < 0.5 ? "res_wood" : "res_iron";
                        String itemName = itemId.equals("res_wood") ? "Oak Wood" : "Iron Ore";
                        int iconId = itemId.equals("res_wood") ? R.drawable.ic_resource_wood : R.drawable.ic_resource_iron;
                        Item foundCargo = null;
                        for (Item existing : cargo) {
                            if (existing.getId().equals(itemId)) {
                                foundCargo = existing;
                                break;
                            }
                        }
                        if (foundCargo != null) {
                            foundCargo.setQuantity(foundCargo.getQuantity() + 2);
                        } else {
                            cargo.add(new Item(itemId, itemName, "Cargo gathered by NPC.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, iconId, 2));
                        }
                    } else {
                        // Full cargo: deposit into the home chest if the player has a home
                        npc.setStatus("Dropping off load");
                        if (profile.getPlacedHome() != null) {
                            for (Item cargoItem : cargo) {
                                Item chestItem = null;
                                for (Item existingChest : profile.getPlacedHome().getChestInventory()) {
                                    if (existingChest.getId().equals(cargoItem.getId())) {
                                        chestItem = existingChest;
                                        break;
                                    }
                                }
                                if (chestItem != null) {
                                    chestItem.setQuantity(chestItem.getQuantity() + cargoItem.getQuantity());
                                } else {
                                    Item copy = new Item(cargoItem.getId(), cargoItem.getName(), cargoItem.getDescription(), cargoItem.getCategory(), cargoItem.getRarity(), 0, 0, cargoItem.getIconDrawableResId(), cargoItem.getQuantity());
                                    profile.getPlacedHome().getChestInventory().add(copy);
                                }
                            }
                            cargo.clear();
                            npc.setStatus("Wandering");
                            showSystemAlert("NPC Gatherer " + npc.getName() + " deposited 50 cargo at Home Vault!");
                        }
                    }
                } else {
                    // --- INTERACTIVE MONSTER COMBAT ENGAGEMENT ---
                    MapMonster target = null;

                    // Check if we already have a combat target
                    String lockedTargetId = npcCombatTarget.get(npc.getId());
                    if (lockedTargetId != null) {
                        for (MapMonster m : nearbyMonsters) {
                            if (m.getId().equals(lockedTargetId)) {
                                target = m;
                                break;
                            }
                        }
                        if (target == null) {
                            // Locked target is no longer active
                            npcCombatTarget.remove(npc.getId());
                            showSystemAlert(npc.getName() + " is victorious! No more opponents.");
                        }
                    }

                    // If no target locked, check for enemies to attack (if Fighter)
                    if (target == null && !nearbyMonsters.isEmpty() && npc.getType().equalsIgnoreCase("fighter")) {
                        for (MapMonster m : nearbyMonsters) {
                            double dist = GeoMath.calculateDistanceMeters(npc.getLatitude(), npc.getLongitude(), m.getLatitude(), m.getLongitude());
                            if (dist <= 40.0) {
                                target = m;
                                npcCombatTarget.put(npc.getId(), m.getId());
                                showSystemAlert("⚔️ " + npc.getName() + " engages " + m.getName() + "! [NPC HP: 100 | Mob HP: " + m.getHp() + "/" + m.getMaxHp() + "]");
                                break;
                            }
                        }
                    }

                    // Fight the target
                    if (target != null) {
                        // Pull the target to the NPC's position
                        target.setLatitude(npc.getLatitude());
                        target.setLongitude(npc.getLongitude());
                        target.setAggroed(false);

                        // Companion Weapon & Ammo Logic
                        boolean isBow = false;
                        Item companionWeapon = npc.getEquippedWeapon();
                        if (companionWeapon != null) {
                            // A bow is recognised by the id weapon_bow or by "bow" anywhere in the
                            // weapon's lowercased name.
                            if (companionWeapon.getId().equals("weapon_bow") ||
                                companionWeapon.getName().toLowerCase().contains("bow")) {
                                isBow = true;
                            }
                        }

                        // Companion base stats attack & defense
                        int npcAtk = 15;
                        int npcDef = 10;
                        if (npc.getEquippedWeapon() != null) npcAtk += npc.getEquippedWeapon().getAttackBonus();
                        if (npc.getEquippedArmor() != null) npcDef += npc.getEquippedArmor().getDefenseBonus();

                        int npcDamage;
                        int mobDamage;

                        if (isBow) {
                            // Check ammo in player inventory
                            Item arrowItem = null;
                            // Arrows come from the player's inventory: the first item whose id is
                            // ammo_arrow or contains "arrow" and whose quantity is above 0.
                            for (Item item : profile.getInventory()) {
                                if (item.getId().equals("ammo_arrow") || item.getId().contains("arrow")) {
                                    if (item.getQuantity() > 0) {
                                        arrowItem = item;
                                        break;
                                    }
                                }
                            }

                            if (arrowItem != null) {
                                // Consume arrow! Subtract 1
                                arrowItem.setQuantity(arrowItem.getQuantity() - 1);
                                if (arrowItem.getQuantity() <= 0) {
                                    profile.getInventory().remove(arrowItem);
                                }
                                // BIG DAMAGE from ranged arrows
                                npcDamage = Math.max(25, npcAtk + 15 + new Random().nextInt(10));
                                mobDamage = Math.max(1, target.getAttack() - (npcDef / 2) + new Random().nextInt(5));
                                showSystemAlert("🏹 " + npc.getName() + " shot an arrow at " + target.getName() + " for " + npcDamage + " DMG! (Arrows left: " + arrowItem.getQuantity() + ")");
                            } else {
                                // Fall back to barehanded / minor melee damage if out of ammo!
                                showSystemAlert("⚠️ " + npc.getName() + " is wielding a Bow but is OUT OF ARROWS! Punching for minor DMG.");
                                // Out of arrows, the NPC deals 8–12 whatever its attack.
                                npcDamage = Math.max(1, new Random().nextInt(5) + 8); // Only 8-12 DMG
                                mobDamage = Math.max(1, target.getAttack() - (npcDef / 2) + new Random().nextInt(5));
                            }
                        } else {
                            // Standard melee or no weapon damage
                            npcDamage = Math.max(1, npcAtk - 5 + new Random().nextInt(10));
                            mobDamage = Math.max(1, target.getAttack() - (npcDef / 2) + new Random().nextInt(5));
                        }

                        // Inflict damage
                        target.setHp(target.getHp() - npcDamage);
                        
                        // Update companion HP in combat map
                        String npcHpKey = npc.getId() + "_hp";
                        int npcHp = 100;
                        if (npcCombatTarget.containsKey(npcHpKey)) {
                            npcHp = Integer.parseInt(npcCombatTarget.get(npcHpKey));
                        }
                        int npcHpLeft = Math.max(0, npcHp - mobDamage);
                        npcCombatTarget.put(npcHpKey, String.valueOf(npcHpLeft));
                        
                        showSystemAlert("⚔️ " + npc.getName() + " vs " + target.getName() + "\n" + 
                                        npc.getName() + " HP: " + npcHpLeft + "/100  |  " + 
                                        target.getName() + " HP: " + target.getHp() + "/" + target.getMaxHp());

                        // Check defeat states
                        if (target.getHp() <= 0) {
                            monsterService.removeMonster(target.getId());
                            npcCombatTarget.remove(npc.getId()); // detach
                            npcCombatTarget.remove(npc.getId() + "_hp");
                            
                            // Give loot reward
                            List<Item> cargo = npc.getCollectedCargo();
                            Item coinsCargo = null;
                            for (Item c : cargo) {
                                if (c.getId().equals("res_coin")) {
                                    coinsCargo = c;
                                    break;
                                }
                            }
                            if (coinsCargo != null) {
                                coinsCargo.setQuantity(coinsCargo.getQuantity() + 10);
                            } else {
                                cargo.add(new Item("res_coin", "Gold Coin", "NPC looted coins.", ItemCategory.RAW_RESOURCE, "Common", 0, 0, R.drawable.ic_resource_gold, 10));
                            }
                            showSystemAlert("✔️ " + npc.getName() + " defeated " + target.getName() + " and looted 10 Gold Coins!");
                        } else if (npcHpLeft <= 0) {
                            npcCombatTarget.remove(npc.getId());
                            npcCombatTarget.remove(npc.getId() + "_hp");
                            showSystemAlert("⚠️ ALERT: Your companion " + npc.getName() + " has fallen in battle against " + target.getName() + "!");
                            // Removed through the iterator, so the fallen NPC can leave the
                            // recruited list during the loop.
                            iterator.remove(); // Remove fallen companion
                        }
                    }
                }
            }
        }
        dbManager.savePlayerProfile(profile);
    }

    /**
     * Old NPC overlays are cleared before the null check, so they vanish even when no profile or
     * NPC list exists. NPCs with status "Put Away" are not drawn.
     */
    private void renderNpcsOnMap(PlayerProfile profile) {
        for (Marker m : npcMarkers) {
            mapView.getOverlays().remove(m);
        }
        npcMarkers.clear();

        for (Polygon c : npcRangeCircles) {
            mapView.getOverlays().remove(c);
        }
        npcRangeCircles.clear();

        if (profile == null || profile.getRecruitedNpcs() == null) return;

        for (NpcState npc : profile.getRecruitedNpcs()) {
            if (npc.getStatus().equalsIgnoreCase("Put Away")) continue;

            GeoPoint npcPoint = new GeoPoint(npc.getLatitude(), npc.getLongitude());

            // Add 20 meter NPC range circle
            if (isRadiusVisible) {
                Polygon circle = new Polygon(mapView);
                circle.setPoints(Polygon.pointsAsCircle(npcPoint, 20.0));
                circle.setFillColor(0x1510B981); // Light green translucent
                circle.setStrokeColor(0x6010B981); // Faded green stroke
                circle.setStrokeWidth(2f);
                circle.setInfoWindow(null);
                mapView.getOverlays().add(circle);
                npcRangeCircles.add(circle);
            }
            Marker marker = new Marker(mapView);
            marker.setPosition(npcPoint);
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            
            int npcHp = 100;
            String npcHpKey = npc.getId() + "_hp";
            // HP comes from the combat map and defaults to 100 when the NPC has no "_hp" entry.
            if (npcCombatTarget.containsKey(npcHpKey)) {
                npcHp = Integer.parseInt(npcCombatTarget.get(npcHpKey));
            }
            marker.setTitle(npc.getName() + " (" + npc.getType().toUpperCase() + ") (" + getHpBarString(npcHp, 100) + ")");
            // Cargo is shown as a number of stacks, not units: 30 wood and 20 iron read "2 items".
            marker.setSnippet("Status: " + npc.getStatus() + "  |  Cargo: " + npc.getCollectedCargo().size() + " items\nTap to manage companion");

            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_avatar_knight);
            if (icon != null) {
                Drawable wrap = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(wrap, 0xFF10B981);
                marker.setIcon(wrap);
            }

            // HP and equipment are read again at tap time, so the dialog shows current values
            // rather than those from the last render.
            marker.setOnMarkerClickListener((clickedMarker, mv) -> {
                int hpVal = 100;
                if (npcCombatTarget.containsKey(npcHpKey)) {
                    hpVal = Integer.parseInt(npcCombatTarget.get(npcHpKey));
                }
                String weapon = npc.getEquippedWeapon() != null ? npc.getEquippedWeapon().getName() : "None";
                String armor = npc.getEquippedArmor() != null ? npc.getEquippedArmor().getName() : "None";
                int cargoCount = npc.getCollectedCargo().size();
                
                String details = "Type: " + npc.getType().toUpperCase() + "\n" +
                                 "Status: " + npc.getStatus() + "\n" +
                                 "Health: " + hpVal + "/100\n" +
                                 "Weapon: " + weapon + "\n" +
                                 "Armor: " + armor + "\n" +
                                 "Cargo: " + cargoCount + " item(s)";

                new AlertDialog.Builder(this)
                        .setTitle(npc.getName())
                        .setMessage(details)
                        .setNegativeButton("Close", (dialog, which) -> dialog.dismiss())
                        .setNeutralButton("Locate NPC", (dialog, which) -> {
                            // Pan map to NPC!
                            mapView.getController().animateTo(clickedMarker.getPosition());
                        })
                        .setPositiveButton("Manage Companion", (dialog, which) -> {
                            startActivity(new Intent(this, NpcListActivity.class));
                        })
                        .show();
                return true;
            });

            mapView.getOverlays().add(marker);
            npcMarkers.add(marker);
        }
    }

    // --- Street view and movements triggers ---

    @Override
    public void onLocationChangedDetailed(double latitude, double longitude, float accuracy, float bearing, float speedMps, boolean isMoving) {
        if (arStreetWebView != null) {
            arStreetWebView.updatePlayerPose(latitude, longitude, bearing, speedMps);
        }
        if (firstPersonStreetView != null) {
            firstPersonStreetView.updateCamera(latitude, longitude, bearing, speedMps, isMoving);
        }

        if (txtSpeedometer != null) {
            int mph = (int) Math.round(speedMps * 2.23694);
            txtSpeedometer.setText("⚡ " + mph + " mph");
        }

        if (txtCompassHeading != null) {
            int deg = Math.round(bearing);
            String dir = getCompassDirection(bearing);
            txtCompassHeading.setText("🧭 " + deg + "° " + dir);
        }

        // Execute Lvl 10 Passive auto-pickup perks near the new coordinates
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        // Here auto-collect runs only at level 10 or above, while the tick and onResume call the
        // same check with no level guard.
        if (profile != null && profile.getLevel() >= 10) {
            List<Item> autoLooted = spawnerService.checkAutoCollectForLevel10(profile, latitude, longitude, profile.getInteractionRadiusMeters());
            for (Item it : autoLooted) {
                profile.addItemToInventory(it);
                dbManager.savePlayerProfile(profile);
                appendActionLog("✨ Auto-Gathered: " + it.getName() + " (x" + it.getQuantity() + ") [Lvl 10 Perk]");
            }
        }

    }

    @Override
    public void onMotionStateChanged(boolean isMoving, long stationaryDurationMs) {
        // After at least 60000 ms without moving, first-person mode drops to the map. Any reported
        // movement while on the map switches back to first-person, even when the map was chosen
        // with the toggle button.
        if (!isMoving && stationaryDurationMs >= 60000) {
            // Stationary for at least 1 minute, and in First-Person mode -> Switch to overhead map mode
            if (isFirstPersonMode) {
                switchToOverheadMapMode();
                showSystemAlert("⏱️ Stationary for 60s: Switched to Overhead Map View! Walk/drive to return to 3D Street.");
                appendActionLog("🗺️ Auto-switched to Overhead Map view (idle > 60s).");
            }
        } else if (isMoving && !isFirstPersonMode) {
            // Player moved while in overhead map mode -> Switch back to 3D Street View
            switchToFirstPersonMode();
            showSystemAlert("🚶 Motion Detected: Switched back to First-Person 3D Street View!");
            appendActionLog("👁️ Auto-switched back to First-Person 3D Street view (motion detected).");
        }
    }

    /**
     * Used by the view-mode button; flips between the two modes based on isFirstPersonMode.
     */
    public void toggleViewMode() {
        if (isFirstPersonMode) {
            switchToOverheadMapMode();
        } else {
            switchToFirstPersonMode();
        }
    }

    /**
     * First-person mode shows only the AR web view and keeps the other street view hidden. The AR
     * view is given the current pose and entities at once, so it does not wait for the next tick
     * or fix.
     */
    private void switchToFirstPersonMode() {
        isFirstPersonMode = true;
        if (arStreetWebView != null) {
            arStreetWebView.setVisibility(View.VISIBLE);
            PlayerProfile profile = UserSession.getInstance().getActiveProfile();
            if (profile != null) {
                arStreetWebView.updatePlayerPose(profile.getCurrentLatitude(), profile.getCurrentLongitude(), gpsManager.getCurrentBearing(), gpsManager.getCurrentSpeedMps());
                arStreetWebView.setEntities(spawnerService.getActiveMapNodes(), spawnerService.getActivePowerups(), monsterService.getActiveMonsters(), profile.getPlacedTurrets());
            }
        }
        if (firstPersonStreetView != null) {
            firstPersonStreetView.setVisibility(View.GONE);
        }
        if (mapView != null) {
            mapView.setVisibility(View.GONE); // Hide 2D Map overview
        }
        if (txtViewModeBadge != null) {
            txtViewModeBadge.setText("👁️ 3D AR STREET");
        }
        Toast.makeText(this, "3D Procedural OSM AR Street View Enabled", Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides both street views, shows the map and recenters it on the player's stored position.
     */
    private void switchToOverheadMapMode() {
        isFirstPersonMode = false;
        if (arStreetWebView != null) {
            arStreetWebView.setVisibility(View.GONE);
        }
        if (firstPersonStreetView != null) {
            firstPersonStreetView.setVisibility(View.GONE);
        }
        if (mapView != null) {
            mapView.setVisibility(View.VISIBLE); // Show 2D OSM map overview
        }
        if (txtViewModeBadge != null) {
            txtViewModeBadge.setText("🗺️ OVERHEAD MAP");
        }
        recenterMapOnPlayer(); // Ensure center HUD tracking works
        Toast.makeText(this, "Overhead Overview Map Enabled", Toast.LENGTH_SHORT).show();
    }

    /**
     * Eight 45° sectors centred on each direction: 100° gives E, 350° gives N.
     */
    private String getCompassDirection(float bearing) {
        if (bearing >= 337.5 || bearing < 22.5) return "N";
        if (bearing >= 22.5 && bearing < 67.5) return "NE";
        if (bearing >= 67.5 && bearing < 112.5) return "E";
        if (bearing >= 112.5 && bearing < 157.5) return "SE";
        if (bearing >= 157.5 && bearing < 202.5) return "S";
        if (bearing >= 202.5 && bearing < 247.5) return "SW";
        if (bearing >= 247.5 && bearing < 292.5) return "W";
        return "NW";
    }

    // Interface implementations
    @Override
    public void onResourceNodeClicked(MapResourceNode node) {
        if (node == null || node.isHarvested()) return;
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        double radius = profile.getInteractionRadiusMeters();
        Item harvested = spawnerService.attemptGatherResource(
                node.getNodeId(),
                profile.getCurrentLatitude(),
                profile.getCurrentLongitude(),
                radius
        );

        if (harvested != null) {
            profile.addItemToInventory(harvested);
            dbManager.savePlayerProfile(profile);
            Toast.makeText(this, "✨ Picked up: " + harvested.getName() + " (x" + harvested.getQuantity() + ")!", Toast.LENGTH_SHORT).show();
            appendActionLog("✨ Gathered: " + harvested.getName() + " (x" + harvested.getQuantity() + ")");
            updatePlayerHudUi();
        } else {
            Toast.makeText(this, "Walk closer to reach " + node.getContainedItem().getName() + "!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPowerupClicked(Powerup powerup) {
        if (powerup == null || powerup.isCollected()) return;
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        Powerup collected = spawnerService.attemptCollectPowerup(powerup.getPowerupId(), profile.getCurrentLatitude(), profile.getCurrentLongitude(), profile.getInteractionRadiusMeters() * 1.5);
        if (collected != null) {
            long expireAt = System.currentTimeMillis() + collected.getType().getDurationSeconds() * 1000L;
            activePowerupBuffs.put(collected.getType(), expireAt);
            Toast.makeText(this, collected.getType().getIcon() + " Activated: " + collected.getType().getDisplayName() + " (" + collected.getType().getDescription() + ")!", Toast.LENGTH_LONG).show();
            appendActionLog(collected.getType().getIcon() + " Powerup Activated: " + collected.getType().getDisplayName());
            updatePlayerHudUi();
        }
    }

    @Override
    public void onMonsterClicked(MapMonster monster) {
        if (monster == null || monster.getCurrentHp() <= 0) return;
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        List<MapMonster> queued = monsterService.getNearbyHostileMonstersForBattleQueue(profile.getCurrentLatitude(), profile.getCurrentLongitude(), 30.0);
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> types = new ArrayList<>();
        List<Integer> hps = new ArrayList<>();
        List<Integer> atks = new ArrayList<>();
        ids.add(monster.getId());
        names.add(monster.getName());
        types.add(monster.getType());
        hps.add(monster.getCurrentHp());
        atks.add(monster.getAttack());
        for (MapMonster m : queued) {
            if (!m.getId().equals(monster.getId())) {
                ids.add(m.getId());
                names.add(m.getName());
                types.add(m.getType());
                hps.add(m.getCurrentHp());
                atks.add(m.getAttack());
            }
        }
        isBattleActive = true;
        Intent battleIntent = new Intent(this, BattleActivity.class);
        battleIntent.putExtra("monster_id", ids.get(0));
        battleIntent.putExtra("monster_name", names.get(0));
        battleIntent.putExtra("monster_type", types.get(0));
        battleIntent.putExtra("monster_hp", hps.get(0));
        battleIntent.putExtra("monster_atk", atks.get(0));
        if (ids.size() > 1) {
            battleIntent.putStringArrayListExtra("queue_ids", new ArrayList<>(ids.subList(1, ids.size())));
            battleIntent.putStringArrayListExtra("queue_names", new ArrayList<>(names.subList(1, names.size())));
            battleIntent.putStringArrayListExtra("queue_types", new ArrayList<>(types.subList(1, types.size())));
            // The sublists are copied into new ArrayLists because the intent extras need ArrayList
            // instances.
            ArrayList<Integer> hpsSub = new ArrayList<>(hps.subList(1, ids.size()));
            ArrayList<Integer> atksSub = new ArrayList<>(atks.subList(1, ids.size()));
            battleIntent.putIntegerArrayListExtra("queue_hps", hpsSub);
            battleIntent.putIntegerArrayListExtra("queue_atks", atksSub);
        }
        startActivityForResult(battleIntent, 2002);
    }

    @Override
    public void onTurretClicked(PlacedTurret turret) {
        if (turret == null) return;
        new AlertDialog.Builder(this)
                .setTitle("🤖 Sentry Defense Turret")
                .setMessage("Turret ID: " + turret.getTurretId() +
                        "\nAmmo: " + turret.getAmmoCount() + "/50" +
                        "\nDurability: " + turret.getDurability() + "/100" +
                        "\n\nAutoshoots hostile monsters along the street.")
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Places a turret at the player's stored position with an id built from the current
     * millisecond; it starts firing on the next tick.
     */
    private void deployPlayerSentryTurret() {
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        if (profile == null) return;
        String turretId = "turret_" + System.currentTimeMillis();
        PlacedTurret newTurret = new PlacedTurret(turretId, profile.getCurrentLatitude(), profile.getCurrentLongitude());
        profile.getPlacedTurrets().add(newTurret);
        dbManager.savePlayerProfile(profile);
        Toast.makeText(this, "🤖 Sentry Turret deployed on sidewalk!", Toast.LENGTH_LONG).show();
        appendActionLog("🤖 Deployed Sentry Turret at street coordinates.");
        updatePlayerHudUi();
    }

    /**
     * Builds the banner and drops expired buffs. Seconds left are truncated, so a buff with 900 ms
     * remaining shows 0 and is removed at once.
     */
    private void tickActivePowerupBuffs(PlayerProfile profile) {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Powerup.Type, Long>> it = activePowerupBuffs.entrySet().iterator();
        StringBuilder bannerText = new StringBuilder();
        while (it.hasNext()) {
            Map.Entry<Powerup.Type, Long> entry = it.next();
            long timeLeft = (entry.getValue() - now) / 1000L;
            if (timeLeft <= 0) {
                it.remove();
            } else {
                if (bannerText.length() > 0) bannerText.append(" | ");
                bannerText.append(entry.getKey().getIcon()).append(" ").append(entry.getKey().getDisplayName()).append(" (").append(timeLeft).append("s)");
                // Regeneration heals while the buff is active
                if (entry.getKey() == Powerup.Type.REGENERATION && profile.getCurrentHp() < profile.getMaxHp()) {
                    profile.setCurrentHp(Math.min(profile.getMaxHp(), profile.getCurrentHp() + 10)); // Heal 10 hp per tick
                }
            }
        }
        if (layoutActivePowerups != null && txtActivePowerupBanner != null) {
            if (bannerText.length() > 0) {
                layoutActivePowerups.setVisibility(View.VISIBLE);
                txtActivePowerupBanner.setText(bannerText.toString());
            } else {
                layoutActivePowerups.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResourceNodeClicked(String nodeId) {
        if (nodeId == null) return;
        for (MapResourceNode node : spawnerService.getActiveMapNodes()) {
            if (node.getNodeId().equalsIgnoreCase(nodeId)) {
                onResourceNodeClicked(node);
                break;
            }
        }
    }

    @Override
    public void onPowerupClicked(String powerupId) {
        if (powerupId == null) return;
        for (Powerup pup : spawnerService.getActivePowerups()) {
            if (pup.getPowerupId().equalsIgnoreCase(powerupId)) {
                onPowerupClicked(pup);
                break;
            }
        }
    }

    @Override
    public void onMonsterClicked(String monsterId) {
        if (monsterId == null) return;
        for (MapMonster m : monsterService.getActiveMonsters()) {
            if (m.getId().equalsIgnoreCase(monsterId)) {
                onMonsterClicked(m);
                break;
            }
        }
    }

    @Override
    public void onTurretClicked(String turretId) {
        if (turretId == null) return;
        PlayerProfile profile = UserSession.getInstance().getActiveProfile();
        if (profile != null) {
            for (PlacedTurret t : profile.getPlacedTurrets()) {
                if (t.getTurretId().equalsIgnoreCase(turretId)) {
                    onTurretClicked(t);
                    break;
                }
            }
        }
    }
}
