/*
 * Callbacks for account init, login, reset, switch, bind and unbind, each with a code and message;
 * all but init also carry the resulting PZUserInfo.
 */
package com.dravorio.sdk.account;

/**
 * Account results; code 0 is success.
 */
public interface PZAccountListener {

    void onAccountInitFinish(int code, String message);

    void onLoginFinish(int code, String message, PZUserInfo userInfo);

    void onResetFinish(int code, String message, PZUserInfo userInfo);

    void onSwitchAccountFinish(int code, String message, PZUserInfo userInfo);

    void onBindFinish(int code, String message, PZUserInfo userInfo);

    void onUnbindFinish(int code, String message, PZUserInfo userInfo);
}
