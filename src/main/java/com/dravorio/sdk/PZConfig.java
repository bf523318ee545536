/*
 * Plain holder for the SDK's debug flag, game id, game secret and offline flag, with getters and
 * setters only.
 */
package com.dravorio.sdk;

/**
 * SDK settings taken from the channel config at init.
 */
public class PZConfig {
    /**
     * The flags start false and the strings null until their setters run; nothing here checks the
     * values.
     */
    private boolean debug;
    private String gameId;
    private String gameSecret;
    private boolean offlineEnable;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public void setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }
}
