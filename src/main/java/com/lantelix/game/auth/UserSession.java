/*
 * Keeps one process-wide session object, created on the first getInstance call. Screens read and
 * replace its active profile; clearSession drops the profile but keeps the object.
 */
package com.lantelix.game.auth;

import com.lantelix.game.model.PlayerProfile;

/**
 * Holds the signed-in player's profile in memory for every screen.
 */
public class UserSession {
    private static UserSession instance;
    private PlayerProfile activeProfile;

    private UserSession() {
    }

    /**
     * Synchronized so two threads asking at the same moment still get one instance.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public PlayerProfile getActiveProfile() { return activeProfile; }
    public void setActiveProfile(PlayerProfile activeProfile) { this.activeProfile = activeProfile; }

    public void clearSession() {
        activeProfile = null;
    }
}
