/*
 * Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not rebuilt here): hands the
 * result of a screen the SDK started to the callback registered for its request code.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {
    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Stand-in only: a result is a cancel, an error (extra "error") or a success made by result. */
    public synchronized <R> void register(int requestCode, FacebookCallback<R> callback, Function<Intent, R> result) {
        handlers.put(requestCode, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onSuccess(result.apply(data));
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler;
        synchronized (this) {
            handler = handlers.get(requestCode);
        }
        if (handler != null) {
            handler.accept(resultCode, data);
        }
        return handler != null;
    }
}
