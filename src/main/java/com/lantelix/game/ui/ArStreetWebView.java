/*
 * Hosts a bundled 3D street page inside a WebView and exchanges game data with it in both
 * directions. Java pushes the player's pose and the four entity lists into the page through
 * evaluateJavascript, but only after the WebViewClient has marked the page as loaded. The page
 * reports taps back through a bridge object registered under the name AndroidBridge. Each bridge
 * call hops onto the UI thread and is forwarded to the optional interaction listener. The load
 * flag and the listener field are the only state shared between these paths.
 */
package com.lantelix.game.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantelix.game.model.MapMonster;
import com.lantelix.game.model.MapResourceNode;
import com.lantelix.game.model.PlacedTurret;
import com.lantelix.game.model.Powerup;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArStreetWebView extends WebView {

    /**
     * Set true when a page finishes loading and never set back to false. Until then,
     * updatePlayerPose and setEntities return without sending anything, so updates made during the
     * first load are dropped, not queued.
     */
    private boolean isPageLoaded = false;
    /**
     * Optional. It is read when each posted click task runs, so a listener set or cleared after a
     * click was queued still decides where that click goes.
     */
    private OnArEntityInteractionListener interactionListener;

    /**
     * Receives the id strings that page script passes to the bridge, always delivered on the UI
     * thread.
     */
    public interface OnArEntityInteractionListener {
        void onResourceNodeClicked(String nodeId);
        void onPowerupClicked(String powerupId);
        void onMonsterClicked(String monsterId);
        void onTurretClicked(String turretId);
    }

    public ArStreetWebView(Context context) {
        super(context);
        init();
    }

    public ArStreetWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArStreetWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. JavaScript must be on for both evaluateJavascript and the
     * bridge. The bridge is registered before loadUrl because an added interface only becomes
     * visible to pages loaded after it is added.
     */
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setLoadsImagesAutomatically(true);

        setWebChromeClient(new WebChromeClient());
        // Without this client the load flag would never be set, and every later update would be
        // ignored.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                isPageLoaded = true;
            }
        });

        addJavascriptInterface(new AndroidBridge(), "AndroidBridge");

        // Load AR street view 3D asset
        loadUrl("file:///android_asset/street_ar_3d/index.html");
    }

    public void setInteractionListener(OnArEntityInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * Safe to call from any thread: the script is built here and posted to the UI thread, where
     * WebView calls must run. Values use Java's default number text, so lat 51.5, lon -0.12,
     * heading 90 and speed 1.4 give window.updatePlayerPose(51.5, -0.12, 90.0, 1.4). The window
     * check turns the call into a no-op if the page lacks that function.
     */
    public void updatePlayerPose(final double lat, final double lon, final float heading, final float speedMs) {
        if (!isPageLoaded) return;
        post(() -> {
            evaluateJavascript("if (window.updatePlayerPose) window.updatePlayerPose(" + lat + ", " + lon + ", " + heading + ", " + speedMs + ");", null);
        });
    }

    /**
     * Builds the JSON on the calling thread, then posts one script that passes four strings to the
     * page in the order nodes, powerups, monsters, turrets. A null list is sent as an empty array,
     * and a null contained item or powerup type just leaves that key out. If any put fails, for
     * example when org.json rejects a NaN or infinite coordinate, the catch logs the error and
     * nothing is sent for this call.
     */
    public void setEntities(final List<MapResourceNode> nodes,
                            final List<Powerup> powerups,
                            final List<MapMonster> monsters,
                            final List<PlacedTurret> turrets) {
        if (!isPageLoaded) return;
        
        try {
            JSONArray nodesArr = new JSONArray();
            if (nodes != null) {
                for (MapResourceNode n : nodes) {
                    JSONObject obj = new JSONObject();
                    obj.put("nodeId", n.getNodeId());
                    obj.put("latitude", n.getLatitude());
                    obj.put("longitude", n.getLongitude());
                    obj.put("isHarvested", n.isHarvested());
                    if (n.getContainedItem() != null) {
                        JSONObject itemObj = new JSONObject();
                        itemObj.put("name", n.getContainedItem().getName());
                        itemObj.put("icon", n.getContainedItem().getIcon());
                        obj.put("containedItem", itemObj);
                    }
                    nodesArr.put(obj);
                }
            }

            JSONArray powerupsArr = new JSONArray();
            if (powerups != null) {
                for (Powerup p : powerups) {
                    JSONObject obj = new JSONObject();
                    obj.put("powerupId", p.getPowerupId());
                    obj.put("latitude", p.getLatitude());
                    obj.put("longitude", p.getLongitude());
                    obj.put("isCollected", p.isCollected());
                    if (p.getType() != null) {
                        JSONObject typeObj = new JSONObject();
                        typeObj.put("displayName", p.getType().getDisplayName());
                        typeObj.put("icon", p.getType().getIcon());
                        typeObj.put("colorHex", p.getType().getColorHex());
                        obj.put("type", typeObj);
                    }
                    powerupsArr.put(obj);
                }
            }

            JSONArray monstersArr = new JSONArray();
            if (monsters != null) {
                for (MapMonster m : monsters) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", m.getId());
                    obj.put("name", m.getName());
                    obj.put("type", m.getType());
                    obj.put("latitude", m.getLatitude());
                    obj.put("longitude", m.getLongitude());
                    // The page reads this value as currentHp, filled from getHp.
                    obj.put("currentHp", m.getHp());
                    obj.put("maxHp", m.getMaxHp());
                    obj.put("isAggroed", m.isAggroed());
                    monstersArr.put(obj);
                }
            }

            JSONArray turretsArr = new JSONArray();
            if (turrets != null) {
                for (PlacedTurret t : turrets) {
                    JSONObject obj = new JSONObject();
                    obj.put("turretId", t.getTurretId());
                    obj.put("latitude", t.getLatitude());
                    obj.put("longitude", t.getLongitude());
                    obj.put("ammoCount", t.getAmmoCount());
                    turretsArr.put(obj);
                }
            }

            // Each array becomes a single-quoted JS string literal. Backslashes are doubled so the
            // JSON's own escapes reach the page, and single quotes are backslash-escaped so a name
            // like O'Neil does not end the literal early.
            post(() -> {
                String js = "if (window.setEntities) window.setEntities('" +
                        nodesArr.toString().replace("\\", "\\\\").replace("'", "\\'") + "', '" +
                        powerupsArr.toString().replace("\\", "\\\\").replace("'", "\\'") + "', '" +
                        monstersArr.toString().replace("\\", "\\\\").replace("'", "\\'") + "', '" +
                        turretsArr.toString().replace("\\", "\\\\").replace("'", "\\'") + "');";
                evaluateJavascript(js, null);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page script invokes these methods on a WebView background thread, not the UI thread, so each
     * one posts to the UI thread before touching the listener. The page calls onResourceClicked,
     * which is forwarded as onResourceNodeClicked.
     */
    private class AndroidBridge {
        @JavascriptInterface
        public void onResourceClicked(final String nodeId) {
            post(() -> {
                if (interactionListener != null) {
                    interactionListener.onResourceNodeClicked(nodeId);
                }
            });
        }

        @JavascriptInterface
        public void onPowerupClicked(final String powerupId) {
            post(() -> {
                if (interactionListener != null) {
                    interactionListener.onPowerupClicked(powerupId);
                }
            });
        }

        @JavascriptInterface
        public void onMonsterClicked(final String monsterId) {
            post(() -> {
                if (interactionListener != null) {
                    interactionListener.onMonsterClicked(monsterId);
                }
            });
        }

        @JavascriptInterface
        public void onTurretClicked(final String turretId) {
            post(() -> {
                if (interactionListener != null) {
                    interactionListener.onTurretClicked(turretId);
                }
            });
        }
    }
}
