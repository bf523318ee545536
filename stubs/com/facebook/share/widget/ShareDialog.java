/*
 * Stand-in for the Facebook SDK's ShareDialog (a sign-in service, not rebuilt here): starts the
 * share screen with the content; DeviceAccounts answers it.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.DeviceAccounts;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(activity, 64207);
    }

    @Override
    protected Intent screen(ShareContent content) {
        return new Intent(DeviceAccounts.SHARE).putExtras(content.extras);
    }

    @Override
    protected Sharer.Result result(Intent data) {
        return new Sharer.Result(data.getStringExtra("postId"));
    }
}
