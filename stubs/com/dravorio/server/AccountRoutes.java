/*
 * Stand-in for the game's account server (a game's server, not rebuilt here): the eight account
 * requests, answered from their input with users, sessions and Facebook bindings kept in memory.
 */
package com.dravorio.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountRoutes {
    private static final Map<String, User> byClient = new HashMap<>();
    private static final Map<String, User> byFacebook = new HashMap<>();
    private static long nextFpid = 100001;

    private static class User {
        final String fpid = String.valueOf(nextFpid++);
        final long createTimeMs = System.currentTimeMillis();
        String clientUuid;
        String sessionKey;
        JSONObject facebook;
        boolean isNew = true;
    }

    static synchronized JSONObject handle(String path, JSONObject request) throws JSONException {
        String clientUuid = request.optString("clientUuid");
        JSONObject bindInfo = request.optJSONObject("bindInfo");
        String facebookId = bindInfo == null ? "" : bindInfo.optString("id");
        switch (path) {
            case "/account/acquire":
                return answer(0, "ok", new JSONObject().put("clientUuid", UUID.randomUUID().toString()));
            case "/account/login":
            case "/account/new":
                return login(byClient.containsKey(clientUuid) ? byClient.get(clientUuid) : newUser(clientUuid));
            case "/account/social-login":
            case "/account/switch":
                User bound = byFacebook.get(facebookId);
                if (bound == null) {
                    bound = newUser(clientUuid);
                    bind(bound, bindInfo);
                }
                return login(bound);
        }
        User user = byClient.get(clientUuid);
        if (user == null || !user.sessionKey.equals(request.optString("sessionKey"))) {
            return answer(20001, "Invalid session", null);
        }
        User other = byFacebook.get(facebookId);
        switch (path) {
            case "/account/bind":
                if (other != null && other != user) {
                    return answer(20018, "Facebook account bound to another user",
                            new JSONObject().put("fpid", other.fpid).put("clientUuid", other.clientUuid));
                }
                bind(user, bindInfo);
                return answer(0, "ok", data(user));
            case "/account/update-bind":
                if (other != null) {
                    other.facebook = null;
                }
                bind(user, bindInfo);
                return answer(0, "ok", data(user));
            case "/account/unbind":
                if (user.facebook == null || !user.facebook.optString("id").equals(facebookId)) {
                    return answer(20019, "Facebook account is not the one bound to this user", null);
                }
                byFacebook.remove(facebookId);
                user.facebook = null;
                return answer(0, "ok", data(user));
        }
        return null;
    }

    /** A new user with this client id, or a fresh one when the id is taken or missing. */
    private static User newUser(String clientUuid) {
        User user = new User();
        user.clientUuid = clientUuid.isEmpty() || byClient.containsKey(clientUuid) ? UUID.randomUUID().toString() : clientUuid;
        byClient.put(user.clientUuid, user);
        return user;
    }

    private static void bind(User user, JSONObject bindInfo) {
        if (user.facebook != null) {
            byFacebook.remove(user.facebook.optString("id"));
        }
        user.facebook = bindInfo;
        byFacebook.put(bindInfo.optString("id"), user);
    }

    private static JSONObject login(User user) throws JSONException {
        user.sessionKey = UUID.randomUUID().toString();
        return answer(0, "ok", data(user));
    }

    private static JSONObject data(User user) throws JSONException {
        JSONArray bindInfos = new JSONArray();
        if (user.facebook != null) {
            bindInfos.put(new JSONObject().put("bindType", "10").put("bindInfo", user.facebook));
        }
        JSONObject data = new JSONObject().put("fpid", user.fpid).put("sessionKey", user.sessionKey)
                .put("createTimeMs", user.createTimeMs).put("clientUuid", user.clientUuid).put("isNew", user.isNew)
                .put("bindInfos", bindInfos);
        user.isNew = false;
        return data;
    }

    private static JSONObject answer(int code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }
}
