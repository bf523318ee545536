/*
 * Builds the account server's endpoint addresses by appending fixed paths to the channel config's
 * server address.
 */
package com.dravorio.sdk.account;

import com.dravorio.sdk.utils.PZChannelConfig;

/**
 * Account server addresses, on the server address of the channel config.
 */
public class Constants {
    /**
     * Read once when this class is first used, so the channel config must hold its address by
     * then; a null address gives "null/account/login" and so on.
     */
    private static final String SERVER = PZChannelConfig.getInstance().getServerUrl();

    public static final String accountAcquireUrl = SERVER + "/account/acquire";
    public static final String accountLoginUrl = SERVER + "/account/login";
    public static final String accountSocialLoginUrl = SERVER + "/account/social-login";
    public static final String accountNewAccountUrl = SERVER + "/account/new";
    public static final String accountSwitchAccountUrl = SERVER + "/account/switch";
    public static final String accountBindUrl = SERVER + "/account/bind";
    public static final String accountUpdateBindUrl = SERVER + "/account/update-bind";
    public static final String accountUnbindUrl = SERVER + "/account/unbind";
}
