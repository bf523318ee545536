/*
 * Routes account operations from the public entry class to AccountRequest, which performs the
 * server work. A process-wide singleton holds the request object and the sandbox flag, so
 * initialize must run before any method that reaches mAccountRequest. Switch, bind, update bind
 * and unbind first get Facebook user info through PZFacebookHelper, either from the current
 * session or after a logout and fresh login. That info is passed to AccountRequest only when the
 * Facebook step reports code 0 with non-null info; otherwise the step's code and message go
 * straight to the matching listener callback with null data. Non-Facebook social types are only
 * logged.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZUtils;

public class AccountProcess {

    /**
     * Created lazily in getInstance under a class lock that is taken only while the field is still
     * null, so every caller in the process shares one instance.
     */
    private static AccountProcess _instance;

    /**
     * Copied from AccountConfig.isDebug() on each initialize call and only read back through
     * isSandbox().
     */
    private boolean isSandbox;

    /**
     * Null until initialize, so any call that reaches it earlier throws NullPointerException; a
     * second initialize replaces it with a request built from the new config.
     */
    private AccountRequest mAccountRequest;

    public static AccountProcess getInstance() {
        if (_instance == null) {
            synchronized (AccountProcess.class) {
                if (_instance == null) {
                    _instance = new AccountProcess();
                }
            }
        }
        return _instance;
    }

    // 初始化
    synchronized void initialize(AccountConfig config) {
        isSandbox = config.isDebug();
        mAccountRequest = new AccountRequest(config);
    }

    // 是否是sandbox环境
    boolean isSandbox() {
        return isSandbox;
    }

    // 注册 / 登录
    void checkAccount(final Context context, final PZAccountListener listener) {
        // An empty or null UUID hands the listener to the server request, which then owns the
        // callback; any stored UUID reports code 0 at once with no request made.
        String uuid = PZUtils.loadDeviceUUIDCompat(context);
        if (TextUtils.isEmpty(uuid)) {
            Logger.d("Acquire client id form server.");
            mAccountRequest.acquireClientId(context, listener);
        } else {
            if (listener != null) {
                listener.onAccountInitFinish(0, "PZAccount init successful !");
            }
        }
    }

    // 登录、自动登录
    void handleLogin(Activity activity, @PZType.PZLoginType int type, PZAccountListener listener) {
        // A type other than these three matches no case, so nothing runs and the listener is never
        // called.
        switch (type) {
            case PZType.TYPE_AUTO:
                autoLogin(activity, listener);
                break;

            case PZType.TYPE_GUEST:
                guestLogin(activity, listener);
                break;

            case PZType.TYPE_FACEBOOK:
                socialLogin(activity, type, listener);
                break;
        }
    }

    private void guestLogin(Activity activity, PZAccountListener listener) {
        mAccountRequest.doLogin(activity, listener);
    }

    private void autoLogin(Activity activity, PZAccountListener listener) {
        // Auto login reads the login type saved under "type" in this private prefs file, falling
        // back to guest when nothing is stored, and dispatches that value through handleLogin
        // again.
        SharedPreferences sp = activity.getSharedPreferences("com.dravorio.sdk.account", Context.MODE_PRIVATE);
        int type = sp.getInt("type", PZType.TYPE_GUEST);
        handleLogin(activity, type, listener);
    }

    private void socialLogin(final Activity activity, @PZType.PZSocialType final int type, final PZAccountListener listener) {

        PZFacebookHelper.FBLoginListener facebookListener = new PZFacebookHelper.FBLoginListener() {

            @Override
            public void onLoginFinish(int code, String message, PZFacebookHelper.FBUserInfo fbUserInfo) {
                // A non-zero Facebook code or missing user info ends the login here with that code
                // and message and null data; only success sends the Facebook user info to the
                // server login.
                if (code != 0 || fbUserInfo == null) {
                    if (listener != null) {
                        listener.onLoginFinish(code, message, null);
                    }
                } else {
                    mAccountRequest.socialLoginExecute(activity, type, fbUserInfo, listener);
                }
            }
        };

        // The Facebook listener only runs on this branch; any other type logs a warning and no
        // listener callback is made.
        if (type == PZType.TYPE_FACEBOOK) {
            PZFacebookHelper.getInstance().acquireUserInfo(activity, facebookListener);
        } else {
            Logger.w("Only support facebook social login !");
        }
    }

    // 重置
    void reset(Activity activity, PZAccountListener listener) {
        // Reset without a client id sends an empty string in its place.
        mAccountRequest.resetAccountExecute(activity, "", listener);
    }

    // 切换账号
    void switchAccount(final Activity activity, @PZType.PZLoginType final int loginType, boolean currentAccount, final PZAccountListener listener) {

        PZFacebookHelper.FBLoginListener facebookListener = new PZFacebookHelper.FBLoginListener() {

            @Override
            public void onLoginFinish(int code, String message, PZFacebookHelper.FBUserInfo fbUserInfo) {
                // Failures report through onSwitchAccountFinish rather than onLoginFinish, so
                // switch callers get one callback path for both Facebook and server errors.
                if (code != 0 || fbUserInfo == null) {
                    if (listener != null) {
                        listener.onSwitchAccountFinish(code, message, null);
                    }
                } else {
                    mAccountRequest.switchAccountExecute(activity, loginType, fbUserInfo, listener);
                }
            }
        };

        if (loginType == PZType.TYPE_FACEBOOK) {

            // With currentAccount the signed-in Facebook session is reused as is; otherwise the
            // session is logged out first so login starts without one and may return a different
            // Facebook user.
            if (currentAccount) {
                PZFacebookHelper.getInstance().acquireUserInfo(activity, facebookListener);
            } else {
                PZFacebookHelper.getInstance().logout();
                PZFacebookHelper.getInstance().login(activity, facebookListener);
            }

        } else {
            Logger.w("Only support switch facebook account !");
        }
    }

    // 绑定
    void bindAccount(final Activity activity, final int socialType, boolean currentAccount, final PZAccountListener listener) {
        // Binding needs a logged-in SDK user; without one, code 21001 is reported and Facebook is
        // never contacted.
        if (!PZAccount.getInstance().isLogin()) {
            if (listener != null) {
                listener.onBindFinish(21001, "User not logged in !", null);
            }
            return;
        }

        PZFacebookHelper.FBLoginListener facebookListener = new PZFacebookHelper.FBLoginListener() {

            @Override
            public void onLoginFinish(int code, String message, PZFacebookHelper.FBUserInfo fbUserInfo) {
                if (code != 0 || fbUserInfo == null) {
                    if (listener != null) {
                        listener.onBindFinish(code, message, null);
                    }
                } else {
                    mAccountRequest.bindAccountExecute(activity, socialType, fbUserInfo, listener);
                }
            }
        };

        // Same session choice as switchAccount, but results go to onBindFinish and success calls
        // bindAccountExecute.
        if (socialType == PZType.TYPE_FACEBOOK) {

            if (currentAccount) {
                PZFacebookHelper.getInstance().acquireUserInfo(activity, facebookListener);
            } else {
                PZFacebookHelper.getInstance().logout();
                PZFacebookHelper.getInstance().login(activity, facebookListener);
            }

        } else {
            Logger.w("Only support bind facebook account !");
        }
    }

    // 更新绑定
    void updateBind(final Activity activity, final int socialType, final PZAccountListener listener) {
        // Update bind shares the login check, the 21001 code and the onBindFinish callback with
        // bindAccount.
        if (!PZAccount.getInstance().isLogin()) {
            if (listener != null) {
                listener.onBindFinish(21001, "User not logged in !", null);
            }
            return;
        }

        // Here the type is checked before any Facebook call, and the current Facebook session is
        // always reused rather than logging in again.
        if (socialType != PZType.TYPE_FACEBOOK) {
            Logger.w("Only support bind facebook account !");
            return;
        }

        PZFacebookHelper.getInstance().acquireUserInfo(activity, new PZFacebookHelper.FBLoginListener() {

            @Override
            public void onLoginFinish(int code, String message, PZFacebookHelper.FBUserInfo fbUserInfo) {
                if (code != 0 || fbUserInfo == null) {
                    if (listener != null) {
                        listener.onBindFinish(code, message, null);
                    }
                } else {
                    mAccountRequest.executeUpdateBind(activity, socialType, fbUserInfo, listener);
                }
            }
        });
    }

    // 重置
    void resetAccount(Activity activity, String clientId, PZAccountListener listener) {
        // Unlike reset, the caller's client id is passed through unchanged.
        mAccountRequest.resetAccountExecute(activity, clientId, listener);
    }

    // 解绑
    void unbindAccount(final Activity activity, final int socialType, final PZAccountListener listener) {
        // Non-Facebook types return after a warning without any listener callback.
        if (socialType != PZType.TYPE_FACEBOOK) {
            Logger.w("Only support unbind facebook account !");
            return;
        }

        // 重新登录facebook，判断其账号是否与当前绑定的一致
        PZFacebookHelper.getInstance().logout();
        PZFacebookHelper.getInstance().login(activity, new PZFacebookHelper.FBLoginListener() {
            @Override
            public void onLoginFinish(int code, String message, PZFacebookHelper.FBUserInfo fbUserInfo) {
                if (code != 0 || fbUserInfo == null) {
                    if (listener != null) {
                        listener.onUnbindFinish(code, message, null);
                    }

                } else {
                    // Only when the current user has Facebook data and its id exactly equals the
                    // freshly logged-in id is the unbind request sent; a mismatch and absent
                    // Facebook data both report 40001 with different messages.
                    if (null != AccountRequest.getCurrentUserInfo().getFacebookSocialData()) {
                        if (!AccountRequest.getCurrentUserInfo().getFacebookSocialData().getId().equals(fbUserInfo.getId())) {
                            if (listener != null) {
                                listener.onUnbindFinish(40001, "unbind social account do not match with current social account", null);
                            }

                        } else {
                            mAccountRequest.unbindAccountExecute(activity, socialType, fbUserInfo, listener);

                        }

                    } else {
                        Logger.d("facebook unbind userInfo message not found!");
                        if (listener != null) {
                            listener.onUnbindFinish(40001, "Current user not bind facebook !", null);
                        }
                    }
                }
            }
        });
    }
}
