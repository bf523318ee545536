/*
 * Stand-in for the Facebook SDK's FacebookDialogBase (a sign-in service, not rebuilt here): a
 * Facebook screen started for a result, which DeviceAccounts answers.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.register(requestCode, callback, this::result);
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(screen(content), requestCode);
    }

    protected abstract Intent screen(CONTENT content);

    protected abstract RESULT result(Intent data);
}
