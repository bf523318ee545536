/*
 * Runs the account operations of the SDK against an HTTP backend: client-id setup, guest login,
 * Facebook social login, reset, switch, bind, update bind and unbind. Each operation builds a JSON
 * request from the shared app data, posts it on SINGLE_EXECUTOR, and reads an integer code from
 * the reply. On code 0, parseResponse builds the user, stores it locally and moves state from
 * offline to online. Failures go to the listener directly, or through handleRelateFBOperateFailed
 * for the Facebook-related calls. The user, login flag and offline-mode references are static and
 * shared with the network listener, which retries login when the connection returns. The instance
 * field login_type carries the request payload into the local save, so it must be set before
 * parseResponse runs.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZAppData;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only the config and the pending save slot; user and login state are static, so
 * every instance and the network listener see the same values.
 */
public class AccountRequest {

    /**
     * Operation codes passed to handleRelateFBOperateFailed to choose which listener callback
     * reports a failure; only their distinctness matters.
     */
    private static final int SOCIAL_LOGIN = 2;
    private static final int SWITCH_ACCOUNT = 1;
    private static final int BIND = 3;
    private static final int UNBIND = 4;

    /**
     * Has source retention and no members, so it marks the operateMode parameter for readers and
     * tools only and does not limit which ints can be passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PZOperate {
    }

    /**
     * The user from the last successful operation or offline login, replaced as a whole each time.
     * It stays null until then. switchAccountExecute and buildFBDataForRequest without params read
     * its client id and session key, so those calls need it set first.
     */
    private static PZUserInfo currentUserInfo;

    /**
     * Set to true only by parseResponse; nothing in this class sets it back to false, and offline
     * login leaves it unchanged.
     */
    private static boolean isLogin;
    /**
     * True while an offline login or reset stands in for a server session. handleOfflineLogin
     * enters offline mode only while it is false, and parseResponse clears it along with the two
     * saved references below.
     */
    private static boolean isOfflineLogin;
    /**
     * Kept so the network listener can retry login when the connection returns; cleared by the
     * next successful server response.
     */
    private static Activity offlineActivity;
    private static PZAccountListener offlineAccountListener;

    /**
     * Public so a network-change receiver can be given it. A disconnect is only logged. On
     * reconnect it retries login only while offline mode is active, using the activity and
     * listener saved when offline mode began.
     */
    public static PZNetUtils.NetWorkChangeReceiver.OnNetStateChangeListener mOnNetStateChangeListener = new PZNetUtils.NetWorkChangeReceiver.OnNetStateChangeListener() {

        @Override
        public void onNetDisconnected() {
            Logger.d("Network disconnected !");
        }

        @Override
        public void onNetConnected(NetworkInfo networkInfo) {
            Logger.d("Network connected !");
            if (isOfflineLogin) {
                // The retry goes through AccountProcess with TYPE_AUTO rather than through doLogin
                // here; a successful server response then clears the offline flag, so later
                // reconnects do nothing.
                AccountProcess.getInstance().handleLogin(offlineActivity, PZType.TYPE_AUTO,
                        offlineAccountListener);
            }
        }
    };

    /**
     * The pending save slot: the request payload of the running operation, copied here before
     * parseResponse and consumed by saveLocalUserInfo, which resets it. -1 means there is nothing
     * to save.
     */
    private int login_type = -1;

    /**
     * Supplies the game id for every request and the offline switch checked by handleOfflineLogin
     * and handleOfflineReset.
     */
    private AccountConfig mAccountConfig;

    public AccountRequest(AccountConfig config) {
        mAccountConfig = config;
    }

    /**
     * Function: Acquire clientId
     */
    protected void acquireClientId(final Context context, final PZAccountListener accountListener) {
        // Without a network it reports 10000 at once on the calling thread; no request is queued,
        // and init has no offline fallback.
        if (!PZNetUtils.isNetworkAvailable(context)) {
            Logger.i("Network not available.");
            if (accountListener != null) {
                accountListener.onAccountInitFinish(10000, "PZAccount init failed" +
                        " ! Network not available.");
            }
            return;
        }
        // The work runs on SINGLE_EXECUTOR, so the listener is called from that executor's thread
        // and not the caller's; listeners that touch UI must switch threads themselves.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Each request starts from the shared app-data JSON and adds operation fields; a
                // JSONException while adding is only printed, and the request goes out with
                // whatever was added.
                JSONObject requestObject = PZAppData.getInstance().toJSON();
                try {
                    requestObject.put("gameId", mAccountConfig.getGameId());
                    requestObject.put("deviceId", PZDevice.getDeviceInstallId(context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.d("PZAccount acquire requestJsonString=" + requestObject.toString());
                // syncPostRequest blocks this executor thread until the post ends; an empty result
                // is handled below as a failed request.
                String responseString = OkHttpUtils.syncPostRequest(Constants.accountAcquireUrl,
                        requestObject);
                Logger.d("PZAccount acquire response=" + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject responseObject = new JSONObject(responseString);
                        // optInt gives 0 when code is missing or not a number, so a reply without
                        // a code counts as success.
                        int code = responseObject.optInt("code");
                        if (code == 0) {
                            // data is parsed as its own JSON string. When the field is missing,
                            // optString gives an empty string, the parse throws, and the
                            // parse-failure callback runs.
                            JSONObject data = new JSONObject(responseObject.optString("data"));
                            String clientId = data.optString("clientUuid");
                            // The stored device uuid is replaced only when the server sends one;
                            // success is reported either way.
                            if (!TextUtils.isEmpty(clientId)) {
                                PZUtils.setDeviceUuid(context, clientId);
                            }
                            if (accountListener != null) {
                                accountListener.onAccountInitFinish(0,
                                        "PZAccount init successful !");
                            }
                        } else if (accountListener != null) {
                            // Server errors keep the fixed 10000 code and pass on only the
                            // server's msg text.
                            accountListener.onAccountInitFinish(10000,
                                    responseObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (accountListener != null) {
                            accountListener.onAccountInitFinish(10000, "PZAccount " +
                                    "init failed ! Parse data exception.");
                        }
                    }
                } else {
                    Logger.w("Acquire clientId failed !");
                    if (accountListener != null) {
                        accountListener.onAccountInitFinish(10000, "PZAccount init " +
                                "failed ! Request Server Exception.");
                    }
                }
            }
        });
    }

    /**
     * Function: Account login
     */
    public void doLogin(final Activity activity, final PZAccountListener accountListener) {
        // With no network the login goes straight to the offline path, so the listener may be
        // called synchronously on the caller's thread.
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            handleOfflineLogin(activity, accountListener);
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestObject = PZAppData.getInstance().toJSON();
                try {
                    requestObject.put("gameId", mAccountConfig.getGameId());
                    requestObject.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    // The client uuid is the stored device uuid, which acquireClientId and earlier
                    // parseResponse calls write through setDeviceUuid.
                    requestObject.put("clientUuid", PZUtils.getDeviceUUID(activity));
                    // The guest type is sent as payload and read back below as login_type, so a
                    // successful guest login is saved in the guest slot.
                    requestObject.put("payload", String.valueOf(PZType.TYPE_GUEST));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.d("PZAccount login requestJsonString=" + requestObject.toString());
                String responseString = OkHttpUtils.syncPostRequest(Constants.accountLoginUrl,
                        requestObject);
                Logger.d("PZAccount login response=" + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject responseObject = new JSONObject(responseString);
                        int code = responseObject.optInt("code");
                        // Payload is read from the request, not the reply. It must reach
                        // login_type before parseResponse, because parseResponse saves the user
                        // through saveLocalUserInfo, which writes only when login_type is set.
                        String payload = requestObject.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.valueOf(payload);
                        }
                        if (code == 0) {
                            // parseResponse also saves the user, sets isLogin and ends offline
                            // mode before the listener hears of the success.
                            currentUserInfo = parseResponse(activity,
                                    responseObject.optString("data"));
                            if (accountListener != null) {
                                accountListener.onLoginFinish(0, "Login successful !",
                                        currentUserInfo);
                            }
                            // Analytics are traced after the listener returns; the new-user event
                            // is added only when the server marked the account new.
                            Analyze.traceLogin();
                            if (currentUserInfo.isNew()) {
                                Analyze.traceNewUser();
                            }
                        } else if (accountListener != null) {
                            // The server's own code and msg are passed through, with no user.
                            accountListener.onLoginFinish(code,
                                    responseObject.optString("msg"), null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (accountListener != null) {
                            // 20011 reports a reply that arrived but could not be parsed.
                            accountListener.onLoginFinish(20011,
                                    "parse data exception !", null);
                        }
                    }
                } else {
                    // An empty reply falls back to offline login, the same as having no network at
                    // all.
                    handleOfflineLogin(activity, accountListener);
                }
            }
        });
    }

    /**
     * Function: Facebook login
     */
    protected void socialLoginExecute(final Activity activity,
                                      final int type, final PZFacebookHelper.FBUserInfo userInfo,
                                      final PZAccountListener accountListener) {
        // There is no network pre-check here. A failed request reaches handleRelateFBOperateFailed
        // with 10000, which turns it into an offline login attempt.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("gameId", mAccountConfig.getGameId());
                params.put("deviceId", PZDevice.getDeviceInstallId(activity));
                // Social login sends getNewDeviceUUID() rather than the stored getDeviceUUID
                // value; parseResponse then stores whatever uuid the server returns.
                params.put("clientUuid", PZUtils.getNewDeviceUUID());

                // Passing params makes buildFBDataForRequest use these three values instead of the
                // current user's clientUuid and sessionKey.
                JSONObject requestObject = buildFBDataForRequest(type, userInfo, params);
                Logger.d("PZAccount socialLogin requestJsonString=" + requestObject.toString());
                String responseString = OkHttpUtils.syncPostRequest(Constants.accountSocialLoginUrl,
                        requestObject);
                Logger.d("PZAccount socialLogin response=" + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject responseObject = new JSONObject(responseString);
                        int code = responseObject.optInt("code");
                        String payload = requestObject.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.valueOf(payload);
                        }
                        if (code == 0) {
                            currentUserInfo = parseResponse(activity,
                                    responseObject.optString("data"));
                            if (accountListener != null) {
                                accountListener.onLoginFinish(0,
                                        "Social login successful !", currentUserInfo);
                            }
                            Analyze.traceLogin();
                            if (currentUserInfo.isNew()) {
                                Analyze.traceNewUser();
                            }
                        } else {
                            // Any non-zero code logs out of Facebook and reports through
                            // onLoginFinish with a user holding only the Facebook profile data.
                            handleRelateFBOperateFailed(activity, SOCIAL_LOGIN, code,
                                    responseObject.optString("msg"), userInfo, true,
                                    accountListener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(activity, SOCIAL_LOGIN, 20011,
                                "Parse data exception !", userInfo, true, accountListener);
                    }
                } else {
                    handleRelateFBOperateFailed(activity, SOCIAL_LOGIN, 10000,
                            "Social login request, http connect error !", userInfo, true,
                            accountListener);
                }
            }
        });
    }

    /**
     * Function: Reset account
     */
    protected void resetAccountExecute(final Activity activity, final String clientId,
                                       final PZAccountListener accountListener) {
        // With no network, handleOfflineReset makes a local user, provided offline mode is enabled
        // in the config.
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            handleOfflineReset(activity, accountListener);
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestObject = PZAppData.getInstance().toJSON();
                try {
                    requestObject.put("gameId", mAccountConfig.getGameId());
                    requestObject.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    requestObject.put("payload", String.valueOf(PZType.TYPE_GUEST));
                    // A null or empty clientId asks for getNewDeviceUUID(); otherwise the given id
                    // is the one reset.
                    if (TextUtils.isEmpty(clientId)) {
                        requestObject.put("clientUuid", PZUtils.getNewDeviceUUID());
                    } else {
                        requestObject.put("clientUuid", clientId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.d("PZAccount resetAccount requestJsonString=" + requestObject.toString());
                String responseString = OkHttpUtils.syncPostRequest(Constants.accountNewAccountUrl,
                        requestObject);
                Logger.d("PZAccount resetAccount response=" + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject responseObject = new JSONObject(responseString);
                        int code = responseObject.optInt("code");
                        String payload = requestObject.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.valueOf(payload);
                        }
                        if (code == 0) {
                            currentUserInfo = parseResponse(activity,
                                    responseObject.optString("data"));
                            if (accountListener != null) {
                                accountListener.onResetFinish(0,
                                        "Reset account successful !", currentUserInfo);
                            }
                            // A reset is traced as a login, plus the new-user event when the
                            // server flags the account new.
                            Analyze.traceLogin();
                            if (currentUserInfo.isNew()) {
                                Analyze.traceNewUser();
                            }
                        } else if (accountListener != null) {
                            accountListener.onResetFinish(code,
                                    responseObject.optString("msg"), null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (accountListener != null) {
                            accountListener.onResetFinish(20011,
                                    "Parse data exception !", null);
                        }
                    }
                } else {
                    // A failed request falls back to an offline reset, the same as having no
                    // network.
                    handleOfflineReset(activity, accountListener);
                }
            }
        });
    }

    /**
     * Function: Switch account
     */
    protected void switchAccountExecute(final Activity activity, final int type,
                                        final PZFacebookHelper.FBUserInfo userInfo,
                                        final PZAccountListener accountListener) {
        // Unlike login and reset, switch has no network check and no offline fallback. It sends
        // the current user's client id, so currentUserInfo must already be set.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("gameId", mAccountConfig.getGameId());
                params.put("deviceId", PZDevice.getDeviceInstallId(activity));
                params.put("clientUuid", currentUserInfo.getClientId());

                JSONObject requestObject = buildFBDataForRequest(type, userInfo, params);
                Logger.d("PZAccount switchAccount requestJsonString=" + requestObject.toString());
                String responseString = OkHttpUtils.syncPostRequest(
                        Constants.accountSwitchAccountUrl, requestObject);
                Logger.d("PZAccount switchAccount response=" + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject responseObject = new JSONObject(responseString);
                        int code = responseObject.optInt("code");
                        String payload = requestObject.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.valueOf(payload);
                        }
                        if (code == 0) {
                            currentUserInfo = parseResponse(activity,
                                    responseObject.optString("data"));
                            if (accountListener != null) {
                                accountListener.onSwitchAccountFinish(0,
                                        "Switch account successful !", currentUserInfo);
                            }
                            // Only a login event is traced; switch never traces a new user.
                            Analyze.traceLogin();
                        } else {
                            // Failures log out of Facebook, since isLogout is true, and report
                            // through onSwitchAccountFinish.
                            handleRelateFBOperateFailed(activity, SWITCH_ACCOUNT, code,
                                    responseObject.optString("msg"), userInfo, true,
                                    accountListener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(activity, SWITCH_ACCOUNT, 20011,
                                "Parse data exception !", userInfo, true, accountListener);
                    }
                } else {
                    handleRelateFBOperateFailed(activity, SWITCH_ACCOUNT, 10000,
                            "Switch account request, http connect error !", userInfo, true,
                            accountListener);
                }
            }
        });
    }

    /**
     * Function: Bind account
     */
    protected void bindAccountExecute(final Activity activity,
                                      final int type, final PZFacebookHelper.FBUserInfo fbUserInfo,
                                      final PZAccountListener accountListener) {
        // Bind passes no params, so the request carries the current user's clientUuid and
        // sessionKey, linking the Facebook account to the signed-in user.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestObject = buildFBDataForRequest(type, fbUserInfo, null);
                Logger.d("PZAccount bindAccount requestJsonString=" + requestObject.toString());
                String responseString = OkHttpUtils.syncPostRequest(Constants.accountBindUrl,
                        requestObject);
                Logger.d("PZAccount bindAccount response=" + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject responseObject = new JSONObject(responseString);
                        int code = responseObject.optInt("code");
                        String payload = requestObject.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.valueOf(payload);
                        }
                        if (code == 0) {
                            currentUserInfo = parseResponse(activity,
                                    responseObject.optString("data"));
                            if (accountListener != null) {
                                accountListener.onBindFinish(0,
                                        "Bind account successful !", currentUserInfo);
                            }
                        } else if (code == 20018) {
                            PZUserInfo info = parseBindResponse(
                                    responseObject.optString("data"));
                            info.setFacebookSocialData(buildFBDataForSocialData(fbUserInfo));
                            if (accountListener != null) {
                                accountListener.onBindFinish(code, "Bind account failed !", info);
                            }
                        } else {
                            // Every other non-zero code logs out of Facebook and reports through
                            // onBindFinish.
                            handleRelateFBOperateFailed(activity, BIND, code,
                                    responseObject.optString("msg"), fbUserInfo, true,
                                    accountListener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(activity, BIND, 20011,
                                "Parse data exception !", fbUserInfo, true, accountListener);
                    }
                } else {
                    handleRelateFBOperateFailed(activity, BIND, 10000, "Bind account" +
                            " request, http connect error !", fbUserInfo, true, accountListener);
                }
            }
        });
    }

    /**
     * Function: update bind account
     */
    protected void executeUpdateBind(final Activity activity,
                                     final int type, final PZFacebookHelper.FBUserInfo fbUserInfo,
                                     final PZAccountListener accountListener) {
        // Builds the same request as bind but posts to the update-bind URL. It has no special code
        // path, and failures are reported as BIND through onBindFinish.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestObject = buildFBDataForRequest(type, fbUserInfo, null);
                Logger.d("PZAccount updateBind requestJsonString=" + requestObject.toString());
                String responseString = OkHttpUtils.syncPostRequest(Constants.accountUpdateBindUrl,
                        requestObject);
                Logger.d("PZAccount updateBind response=" + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject responseObject = new JSONObject(responseString);
                        int code = responseObject.optInt("code");
                        String payload = requestObject.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.valueOf(payload);
                        }
                        if (code == 0) {
                            currentUserInfo = parseResponse(activity,
                                    responseObject.optString("data"));
                            if (accountListener != null) {
                                accountListener.onBindFinish(0,
                                        "Update bind successful !", currentUserInfo);
                            }
                        } else {
                            handleRelateFBOperateFailed(activity, BIND, code,
                                    responseObject.optString("msg"), fbUserInfo, true,
                                    accountListener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(activity, BIND, 20011,
                                "Parse data exception !", fbUserInfo, true, accountListener);
                    }
                } else {
                    handleRelateFBOperateFailed(activity, BIND, 10000,
                            "Update bind request, http connect error !", fbUserInfo, true,
                            accountListener);
                }
            }
        });
    }

    /**
     * Function: Unbind account
     */
    protected void unbindAccountExecute(final Activity activity,
                                        final int type, final PZFacebookHelper.FBUserInfo fbUserInfo,
                                        final PZAccountListener accountListener) {
        // Unbind never copies the payload into login_type, so its parseResponse call writes local
        // storage only if login_type was already set.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestObject = buildFBDataForRequest(type, fbUserInfo, null);
                Logger.d("PZAccount unbindAccount requestJsonString=" + requestObject.toString());
                String responseString = OkHttpUtils.syncPostRequest(Constants.accountUnbindUrl,
                        requestObject);
                Logger.d("PZAccount unbindAccount response=" + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject responseObject = new JSONObject(responseString);
                        int code = responseObject.optInt("code");
                        if (code == 0) {
                            currentUserInfo = parseResponse(activity,
                                    responseObject.optString("data"));
                            // Facebook is logged out only after the server confirms; the listener
                            // is told afterwards.
                            PZFacebookHelper.getInstance().logout();
                            if (accountListener != null) {
                                accountListener.onUnbindFinish(0,
                                        "Unbind account successful !", currentUserInfo);
                            }
                        } else {
                            // Code 20019 also logs out of Facebook. For every other failure the
                            // Facebook session is kept, since isLogout is false below.
                            if (code == 20019) {
                                PZFacebookHelper.getInstance().logout();
                            }
                            handleRelateFBOperateFailed(activity, UNBIND, code,
                                    responseObject.optString("msg"), fbUserInfo, false,
                                    accountListener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(activity, UNBIND, 20011,
                                "Parse data exception !", fbUserInfo, false, accountListener);
                    }
                } else {
                    handleRelateFBOperateFailed(activity, UNBIND, 10000,
                            "Unbind account request, http connect error !", fbUserInfo, false,
                            accountListener);
                }
            }
        });
    }

    /**
     * Never returns null: before any login it creates and keeps an empty user, which later
     * operations replace.
     */
    public static PZUserInfo getCurrentUserInfo() {
        if (currentUserInfo == null) {
            currentUserInfo = new PZUserInfo();
        }
        return currentUserInfo;
    }

    /**
     * Reads the user saved in the slot named by the stored type, or, if none, returns a user
     * holding only the device uuid. Unlike handleOfflineLogin it changes neither currentUserInfo
     * nor any flag.
     */
    public static PZUserInfo getOfflineUser(Context context) {
        PZUserInfo user = readLocalUserInfo(context);
        if (user == null) {
            user = new PZUserInfo();
            user.setClientId(PZUtils.getDeviceUUID(context));
        }
        return user;
    }
    public static boolean isLogin() {
        return isLogin;
    }

    /**
     * Shared failure path for the Facebook-related operations. It optionally logs out of Facebook,
     * then reports through the callback matching operateMode. The user passed on holds only the
     * social data rebuilt from fbUserInfo, with no ids or session. An operateMode outside the four
     * codes reports nothing.
     */
    private void handleRelateFBOperateFailed(Activity activity, @PZOperate int operateMode,
                                             int code, String message, PZFacebookHelper.FBUserInfo fbUserInfo,
                                             boolean isLogout, PZAccountListener accountListener) {
        if (isLogout) {
            PZFacebookHelper.getInstance().logout();
        }
        if (accountListener != null) {
            PZUserInfo tempUserInfo = new PZUserInfo();
            tempUserInfo.setFacebookSocialData(buildFBDataForSocialData(fbUserInfo));
            switch (operateMode) {
                case SWITCH_ACCOUNT:
                    accountListener.onSwitchAccountFinish(code, message, tempUserInfo);
                    break;
                // A social login that could not reach the server falls back to offline login,
                // which reports 20000, or 10000 when offline mode is off or already active. A code
                // from the server or a parse failure is reported as it is.
                case SOCIAL_LOGIN:
                    if (code == 10000) {
                        handleOfflineLogin(activity, accountListener);
                    } else {
                        accountListener.onLoginFinish(code, message, tempUserInfo);
                    }
                    break;
                case BIND:
                    accountListener.onBindFinish(code, message, tempUserInfo);
                    break;
                case UNBIND:
                    accountListener.onUnbindFinish(code, message, tempUserInfo);
                    break;
            }
        }
    }

    /**
     * Enters offline mode once. The first call stores the activity and listener for the reconnect
     * retry and reports 20000 with the saved user, or with a uuid-only user. While already
     * offline, or with offline disabled, it reports 10000 and no user.
     */
    protected void handleOfflineLogin(Activity activity, PZAccountListener accountListener) {
        if (mAccountConfig.isOfflineEnable() && !isOfflineLogin) {
            Logger.i("PZAccount login offlineMode.");
            isOfflineLogin = true;
            offlineActivity = activity;
            offlineAccountListener = accountListener;
            // The slot read is the one named by the last stored type, so this is the user of
            // whichever operation saved last.
            currentUserInfo = readLocalUserInfo(activity);
            if (currentUserInfo == null) {
                currentUserInfo = new PZUserInfo();
                currentUserInfo.setClientId(PZUtils.getDeviceUUID(activity));
            }
            if (accountListener != null) {
                accountListener.onLoginFinish(20000, "Offline login successful !",
                        currentUserInfo);
            }
        } else if (accountListener != null) {
            accountListener.onLoginFinish(10000, "Account login request, http connect" +
                    " error !", null);
        }
    }

    /**
     * Unlike offline login, this runs even while offline mode is already active and replaces the
     * user each time.
     */
    protected void handleOfflineReset(Activity activity, PZAccountListener accountListener) {
        if (mAccountConfig.isOfflineEnable()) {
            Logger.i("PZAccount reset offlineMode.");
            isOfflineLogin = true;
            offlineActivity = activity;
            offlineAccountListener = accountListener;
            currentUserInfo = new PZUserInfo();
            // The client id comes from refreshDeviceUUID, not from the stored getDeviceUUID that
            // offline login uses.
            currentUserInfo.setClientId(PZUtils.refreshDeviceUUID(activity));
            // Saved in slot 1, as an online reset's payload "1" does, so a later offline login
            // reads this user.
            login_type = PZType.TYPE_GUEST;
            saveLocalUserInfo(activity, currentUserInfo);
            if (accountListener != null) {
                accountListener.onResetFinish(20000, "Offline reset account " +
                        "successful !", currentUserInfo);
            }
        } else if (accountListener != null) {
            accountListener.onResetFinish(10000, "Account reset request, http " +
                    "connect error !", null);
        }
    }

    /**
     * Builds the user from the data JSON, stores its client id as the device uuid, saves it
     * locally and switches to online state. A parse error part-way is only printed: fields read so
     * far are kept, and the save and state changes still run, so malformed data still marks the
     * user logged in.
     */
    protected PZUserInfo parseResponse(Context context, String data) {
        PZUserInfo userInfo = new PZUserInfo();
        try {
            JSONObject dataObject = new JSONObject(data);
            userInfo.setUserId(dataObject.optString("fpid"));
            userInfo.setSessionKey(dataObject.optString("sessionKey"));
            userInfo.setUserIdCreateTs(dataObject.optLong("createTimeMs"));
            userInfo.setClientId(dataObject.optString("clientUuid"));
            // Missing fields take the opt defaults: empty strings, 0 and false.
            userInfo.setNew(dataObject.optBoolean("isNew"));
            PZUserInfo.PZGameParams gameParams = new PZUserInfo.PZGameParams();
            // Host and port default to empty strings and status to 0 when the server leaves them
            // out.
            gameParams.setHost(dataObject.has("serverHost") ? dataObject.optString
                    ("serverHost") : "");
            gameParams.setPort(dataObject.has("serverPort") ? dataObject.optString
                    ("serverPort") : "");
            gameParams.setStatus(dataObject.has("serverStatus") ? dataObject.optInt
                    ("serverStatus") : 0);
            userInfo.setGameParams(gameParams);
            // refresh clientId.
            PZUtils.setDeviceUuid(context, userInfo.getClientId());

            // Bind info is read only on KitKat (API 19) and later; on older releases the user gets
            // no social data from here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                JSONArray bindInfos = dataObject.optJSONArray("bindInfos");
                if (bindInfos != null && bindInfos.length() > 0) {
                    // Each entry is reparsed from its string form, and only the Facebook type
                    // fills social data. The field is set again on every pass, so the last entry
                    // decides what is kept.
                    for (int i = 0; i < bindInfos.length(); i++) {
                        JSONObject bindObject = new JSONObject(bindInfos.get(i).toString());
                        // bindType is read with optString and then parsed, so both a JSON number
                        // and a numeric string are accepted.
                        int bindType = Integer.parseInt(bindObject.optString("bindType"));
                        PZUserInfo.PZUserSocialData socialData = null;
                        if (bindType == PZType.TYPE_FACEBOOK) {
                            socialData = new PZUserInfo.PZUserSocialData();
                            JSONObject bindInfoObject = new JSONObject(bindObject.optString
                                    ("bindInfo"));
                            socialData.setType(PZType.TYPE_FACEBOOK);
                            socialData.setId(bindInfoObject.optString("id"));
                            socialData.setName(bindInfoObject.optString("name"));
                            socialData.setEmail(bindInfoObject.optString("email"));
                            socialData.setAvatar(bindInfoObject.optString("avatar"));
                        }
                        userInfo.setFacebookSocialData(socialData);
                    }
                } else {
                    Logger.d("Current user not bound facebook !");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The save comes after parsing and before the state flags change; whether anything is
        // written depends on the login_type the caller set.
        saveLocalUserInfo(context, userInfo);
        isLogin = true;
        // Clearing these stops the network listener from retrying a login once a server session
        // exists.
        isOfflineLogin = false;
        offlineActivity = null;
        offlineAccountListener = null;
        return userInfo;
    }

    /**
     * Reads only fpid and clientUuid, with no session key. Unlike parseResponse, it saves nothing
     * and leaves login and offline state unchanged.
     */
    private PZUserInfo parseBindResponse(String data) {
        PZUserInfo userInfo = new PZUserInfo();
        try {
            JSONObject dataObject = new JSONObject(data);
            userInfo.setUserId(dataObject.optString("fpid"));
            userInfo.setClientId(dataObject.optString("clientUuid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }


    /**
     * Reads in two steps: the type key picks the slot, defaulting to the guest type, and that slot
     * holds the user as Gson JSON. Returns null when the slot is empty or its JSON does not parse.
     */
    private static PZUserInfo readLocalUserInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.dravorio.sdk.account",
                Context.MODE_PRIVATE);
        int type = prefs.getInt("type", PZType.TYPE_GUEST);
        String userInfo = prefs.getString(String.valueOf(type), null);
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                // Any Gson failure is caught, so a bad stored value reads as no user.
                return new Gson().fromJson(userInfo, PZUserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Failures are printed, not thrown, so a failed save never stops the operation that triggered
     * it; apply updates the in-memory prefs at once and writes to disk in the background.
     */
    protected void saveLocalUserInfo(Context context, PZUserInfo userInfo) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("com.dravorio.sdk.account",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Saves happen only while an operation's login_type is pending. It is stored under its
            // own key, and "type" remembers which key was written last. The value is then cleared,
            // so a second save without a new login_type writes nothing. Example: social login with
            // payload "10" writes type=10 and the user JSON under key "10".
            if (login_type != -1) {
                editor.putInt("type", login_type);
                editor.putString(String.valueOf(login_type), new Gson().toJson(userInfo));
                editor.apply();
                login_type = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the app data, the identity fields and the Facebook token and profile into one
     * request. When params is null, the request acts for the signed-in user through
     * currentUserInfo. facebookData is read directly and must be non-null.
     */
    private JSONObject buildFBDataForRequest(@PZType.PZSocialType int socialType, PZFacebookHelper.FBUserInfo facebookData,
                                             Map<String, String> params) {
        JSONObject requestObject = PZAppData.getInstance().toJSON();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Params are copied over the app data, so a key present in both takes the
                    // params value.
                    requestObject.put(entry.getKey(), entry.getValue());
                }
            } else {
                requestObject.put("clientUuid", currentUserInfo.getClientId());
                requestObject.put("sessionKey", currentUserInfo.getSessionKey());
            }

            // The social type is sent as both the payload string and the bindType. The payload
            // later becomes login_type, which selects the local save slot.
            requestObject.put("payload", String.valueOf(socialType));
            requestObject.put("bindType", socialType);

            // The token goes at the top level and the profile in a nested bindInfo object, the
            // same field names that parseResponse reads back from bindInfos.
            requestObject.put("accessToken", facebookData.getToken());

            JSONObject bindInfoObject = new JSONObject();
            bindInfoObject.put("id", facebookData.getId());
            bindInfoObject.put("name", facebookData.getName());
            bindInfoObject.put("email", facebookData.getEmail());
            bindInfoObject.put("avatar", facebookData.getAvatar());

            requestObject.put("bindInfo", bindInfoObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestObject;
    }

    /**
     * Copies the profile without setting a type, unlike parseResponse, which sets TYPE_FACEBOOK.
     * The result is used for the user handed to listeners on failure and on code 20018.
     */
    private PZUserInfo.PZUserSocialData buildFBDataForSocialData(PZFacebookHelper.FBUserInfo facebookData) {
        PZUserInfo.PZUserSocialData socialData = new PZUserInfo.PZUserSocialData();
        socialData.setId(facebookData.getId());
        socialData.setName(facebookData.getName());
        socialData.setEmail(facebookData.getEmail());
        socialData.setAvatar(facebookData.getAvatar());
        return socialData;
    }
}
