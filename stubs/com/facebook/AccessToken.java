/*
 * Stand-in for the Facebook SDK's AccessToken (a sign-in service, not rebuilt here): a token the
 * device's Facebook account gave at sign-in, and the app's current one.
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, Collection<String> permissions, Date expires) {
        this.token = token;
        this.permissions = new HashSet<>(permissions);
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getToken() {
        return token;
    }


    public boolean isExpired() {
        return new Date().after(expires);
    }
}
