/*
 * Public entry point of the account module: a lazily held singleton that keeps the one listener
 * every result is delivered to. init stores the listener and, while the initialized flag is false,
 * builds a PZAccountWrapper that sets up the processing layer, the Facebook helper and the network
 * receiver. The wrapper clears the flag in its onDestroy callback, so the next init repeats that
 * setup. Operations forward to AccountProcess with the stored listener, and state queries read
 * user info held statically by AccountRequest.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dravorio.sdk.utils.Logger;

/**
 * 对外暴露接口类
 */
public class PZAccount {

    /**
     * Replaced on every init call; while it is still null the not-initialized branches below
     * report nothing.
     */
    private PZAccountListener mAccountListener = null;

    /**
     * Package-private so PZAccountWrapper.onDestroy can set it back to false.
     */
    boolean initialized = false;

    private PZAccount() {

    }

    public static PZAccount getInstance() {
        return PZAccountHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder only on first access from getInstance, so the instance is
     * created lazily and once without explicit locking.
     */
    private static final class PZAccountHolder {
        private static PZAccount INSTANCE = new PZAccount();
    }

    /**
     * 初始化sdk
     *
     * @param accountListener 回调
     */
    public void init(Context context, AccountConfig config, PZAccountListener accountListener) {
        mAccountListener = accountListener;
        // The wrapper is set up on the first call and on the first after the game activity's
        // destroy. Other init calls just swap the listener and ignore the new config.
        if (!initialized) {
            PZAccountWrapper wrapper = new PZAccountWrapper();
            wrapper.init(context,config);
        }
        initialized = true;
    }


    /**
     * 初始化账号：本地已有UUID时直接回调成功，否则向服务器获取client id
     */
    public void initAccount(Context context){
        // No initialized check here, so it relies on an earlier init having set up AccountProcess
        // and supplied the listener.
        AccountProcess.getInstance().checkAccount(context,mAccountListener);
    }
    /**
     * 登录
     * TYPE_AUTO：自动判断登录方式
     * TYPE_GUEST：游客登录
     * TYPE_FACEBOOK：Facebook登录
     */
    public void login(Activity activity, @PZType.PZLoginType int platform) {
        // Login, reset and switch report 10003 before init. Bind, updateBind, resetAccount with a
        // client id, and unbind do not check this flag.
        if (initialized) {
            AccountProcess.getInstance().handleLogin(activity, platform, mAccountListener);

        } else {
            if (mAccountListener != null) {
                mAccountListener.onLoginFinish(10003, "PZAccount not initialize !", null);
            }
        }
    }

    /**
     * 重置账号
     */
    public void resetAccount(Activity activity){
        if (initialized) {
            AccountProcess.getInstance().reset(activity, mAccountListener);

        } else {
            if (mAccountListener != null) {
                mAccountListener.onResetFinish(10003, "PZAccount not initialize !", null);
            }
        }
    }

    /**
     * 切换账号
     * 仅支持 TYPE_FACEBOOK：Facebook登录
     */
    public void switchAccount(Activity activity, @PZType.PZLoginType int type, boolean currentAccount) {
        if (initialized) {
            AccountProcess.getInstance().switchAccount(activity, type, currentAccount, mAccountListener);

        } else {
            if (mAccountListener != null) {
                mAccountListener.onSwitchAccountFinish(10003, "PZAccount not initialize !", null);
            }
        }
    }

    /**
     * 绑定账号，游客绑定Facebook账号
     * TYPE_FACEBOOK：Facebook登录
     */
    public void bindAccount(Activity activity, @PZType.PZSocialType int type, boolean currentAccount) {
        AccountProcess.getInstance().bindAccount(activity, type, currentAccount, mAccountListener);
    }

    /**
     * 更新绑定，游客绑定Facebook账号
     */
    public void updateBind(Activity activity,@PZType.PZSocialType int type) {
        AccountProcess.getInstance().updateBind(activity, type, mAccountListener);
    }

    /**
     * 重置账号
     *
     * @param activity 当前activity
     * @param clientId 账号的client id
     */
    public void resetAccount(Activity activity, String clientId) {
        AccountProcess.getInstance().resetAccount(activity, clientId, mAccountListener);
    }

    /**
     * 解绑账号
     * TYPE_FACEBOOK：Facebook登录
     */
    @Deprecated
    public void unbindAccount(Activity activity, @PZType.PZSocialType int type) {
        // Bound state is checked locally first, so 20016 is reported without logging out of or
        // into Facebook when no Facebook id is stored.
        if (!isBound()) {
            Logger.w("Current User not bound !");
            if (mAccountListener != null) {
                mAccountListener.onUnbindFinish(20016, "Current User not bound !", null);
            }

        } else {
            AccountProcess.getInstance().unbindAccount(activity, type, mAccountListener);
        }
    }

    /**
     * 是否绑定
     */
    public boolean isBound() {
        // Bound means a current user exists whose Facebook social data has a non-empty id; the
        // user info is fetched afresh for each test in the chain.
        return AccountRequest.getCurrentUserInfo() != null
                && AccountRequest.getCurrentUserInfo().getFacebookSocialData() != null
                && !TextUtils.isEmpty(AccountRequest.getCurrentUserInfo().getFacebookSocialData().getId());
    }

    /**
     * 获取用户信息，可能为空
     */
    public PZUserInfo getCurrentUserInfo() {
       return AccountRequest.getCurrentUserInfo();
    }

    /**
     * 获取离线用户信息
     */
    public PZUserInfo getOfflineUser(Context context) {
        return AccountRequest.getOfflineUser(context);
    }

    /**
     * 检测是否登录
     */
    public boolean isLogin() {
        return AccountRequest.isLogin();
    }
}
