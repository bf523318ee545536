/*
 * Stand-in for the Facebook SDK's GameRequestDialog (a sign-in service, not rebuilt here): starts
 * the game request screen with the content; DeviceAccounts answers it.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.DeviceAccounts;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * The result is read from the reply Intent's requestId string and to string list under request
 * code 64213, whereas the Facebook SDK opens its own game request dialog.
 */
public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public GameRequestDialog(Activity activity) {
        super(activity, 64213);
    }

    @Override
    protected Intent screen(GameRequestContent content) {
        return new Intent(DeviceAccounts.GAME_REQUEST).putExtras(content.extras);
    }

    @Override
    protected Result result(Intent data) {
        return new Result(data.getStringExtra("requestId"), data.getStringArrayListExtra("to"));
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
