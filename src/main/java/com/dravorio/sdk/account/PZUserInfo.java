/*
 * Holds the signed-in user, their game server parameters and Facebook data as plain fields, and
 * turns the whole tree into a JSONObject by serializing it with Gson and parsing the result. The
 * nested PZGameParams and PZUserSocialData land in that JSON as nested objects under their field
 * names.
 */
package com.dravorio.sdk.account;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user. Gson stores it locally, so it keeps plain fields.
 */
public class PZUserInfo {
    private String userId;
    private String sessionKey;
    private long userIdCreateTs;
    private String clientId;
    /**
     * Gson names the key after the field, so the stored JSON says "isNew" even though the setter
     * is setNew.
     */
    private boolean isNew;
    private PZGameParams gameParams;
    private PZUserSocialData facebookSocialData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public long getUserIdCreateTs() {
        return userIdCreateTs;
    }

    public void setUserIdCreateTs(long userIdCreateTs) {
        this.userIdCreateTs = userIdCreateTs;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public PZGameParams getGameParams() {
        return gameParams;
    }

    public void setGameParams(PZGameParams gameParams) {
        this.gameParams = gameParams;
    }

    public PZUserSocialData getFacebookSocialData() {
        return facebookSocialData;
    }

    public void setFacebookSocialData(PZUserSocialData facebookSocialData) {
        this.facebookSocialData = facebookSocialData;
    }

    /**
     * The stored form (Gson's field names) as JSON.
     */
    public JSONObject toJSON() {
        // Gson leaves out null fields by default, so keys appear only for set objects and strings
        // while primitives are always present: a user with only userId "u1" gives
        // {"userId":"u1","userIdCreateTs":0,"isNew":false}.
        try {
            return new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            // A parse failure prints the trace and yields an empty object, so callers always get a
            // non-null JSONObject.
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Game server address: host and port are both text, and status is an int that stays 0 until
     * set.
     */
    public static class PZGameParams {
        private String host;
        private String port;
        private int status;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * One linked social account; type is an int code not defined here, and avatar is text.
     */
    public static class PZUserSocialData {
        private int type;
        private String id;
        private String name;
        private String email;
        private String avatar;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
