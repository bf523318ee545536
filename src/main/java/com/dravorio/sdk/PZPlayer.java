/*
 * Plain holder for a game character's details (id, name, server, level, VIP level and creation
 * time) with getters and setters only.
 */
package com.dravorio.sdk;

/**
 * 角色信息
 */
public class PZPlayer {
    /**
     * Every field is null until its setter runs.
     */
    private String playerId;
    private String playerName;
    private String serverId;
    /**
     * Level, VIP level and creation time are strings too, so numbers and timestamps travel as
     * text; no format is checked here.
     */
    private String level;
    private String vipLevel;
    private String createTime;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
