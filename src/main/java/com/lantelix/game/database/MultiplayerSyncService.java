package com.lantelix.game.database;

import com.lantelix.game.model.PlayerProfile;
import com.lantelix.game.utils.GeoMath;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of tracked player profiles and moves each one by a small random offset every time
 * the local state is broadcast.
 */
public class MultiplayerSyncService {

    public interface MultiplayerUpdateListener {
        void onMultiplayerPlayersUpdated(List<PlayerProfile> nearbyPlayers);
    }

    private MultiplayerUpdateListener updateListener;
    private List<PlayerProfile> activeOnlinePlayers = new ArrayList<>();

    public void setUpdateListener(MultiplayerUpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * Moves the simulated other players, then sends the listener a copy of the active player list.
     */
    public void broadcastLocalPlayerState(PlayerProfile localPlayer) {
        // With no local player, nobody moves and the listener is not called.
        if (localPlayer == null) return;

        // Every active player is simulated moving slowly
        syncNearbySimulatedPlayers(localPlayer.getCurrentLatitude(), localPlayer.getCurrentLongitude());

        if (updateListener != null) {
            // The listener gets a new list, so it cannot add or remove tracked players. The
            // profile objects are shared, so it sees their updated positions.
            updateListener.onMultiplayerPlayersUpdated(new ArrayList<>(activeOnlinePlayers));
        }
    }

    /**
     * Shifts every active player by a random offset and updates its last location time.
     */
    private void syncNearbySimulatedPlayers(double originLat, double originLon) {
        // An empty list returns here, but the caller still sends the listener an empty list.
        if (activeOnlinePlayers.isEmpty()) return;

        // Profiles are changed in place. Adding to or removing from the list while this loop runs
        // would throw ConcurrentModificationException.
        for (PlayerProfile tracked : activeOnlinePlayers) {
            // Random location offset (the simulated movement of other players)
            double[] movedCoords = GeoMath.getRandomOffsetLocation(
                    tracked.getCurrentLatitude(),
                    tracked.getCurrentLongitude(),
                    8.0 // Offset per simulation tick, so other characters move gently
            );

            // Index 0 is the latitude and index 1 is the longitude.
            tracked.setCurrentLatitude(movedCoords[0]);
            tracked.setCurrentLongitude(movedCoords[1]);
            tracked.setLastLocationTimestampMs(System.currentTimeMillis());
        }
    }

    public List<PlayerProfile> getActiveOnlinePlayers() {
        // Returns the live list, not a copy. Changes made by a caller affect which players the
        // next broadcast moves.
        return activeOnlinePlayers;
    }
}
