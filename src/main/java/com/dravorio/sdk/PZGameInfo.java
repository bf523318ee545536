/*
 * Plain holder for the game's version, resource version and language, each a string with a getter
 * and setter.
 */
package com.dravorio.sdk;

/**
 * 游戏信息
 */
public class PZGameInfo {
    /**
     * No setter checks its value, so null or empty strings are kept as given.
     */
    private String gameVersion;
    private String resVersion;
    private String gameLanguage;

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public String getGameLanguage() {
        return gameLanguage;
    }

    public void setGameLanguage(String gameLanguage) {
        this.gameLanguage = gameLanguage;
    }
}
