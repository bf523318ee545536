/*
 * Hooks the account module into the app's activity lifecycle. init registers this object for
 * lifecycle callbacks, initializes AccountProcess and the Facebook helper from the config, and
 * registers the network-change receiver with AccountRequest's listener. onActivityResult forwards
 * each result to the Facebook helper so its login flows can finish, and onDestroy undoes the
 * registrations and clears PZAccount's initialized flag.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.utils.PZNetUtils;

/**
 * 账号模块的生命周期封装，将 onActivityResult 转发给 Facebook
 * */
public class PZAccountWrapper extends ActivityLifecycleAdapter{

    public void init(Context context, AccountConfig config)
    {
        BaseAppLifecycle.addActivityLifecycle(this);
        AccountProcess.getInstance().initialize(config);
        PZFacebookHelper.getInstance().init(context, config.isNeedFriends());
        PZNetUtils.NetWorkChangeReceiver.registerReceiver(context, AccountRequest.mOnNetStateChangeListener);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PZFacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);

    }
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // After this, results stop being forwarded until the next init, which registers the
        // wrapper again.
        PZNetUtils.NetWorkChangeReceiver.unRegisterReceiver(activity);
        BaseAppLifecycle.removeActivityLifecycle(this);
        PZAccount.getInstance().initialized = false;
    }
}
