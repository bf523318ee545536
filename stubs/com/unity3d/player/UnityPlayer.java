/*
 * Stand-in for Unity's UnityPlayer (the engine, not rebuilt here): it records and logs each message
 * sent to the game's C# scripts.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Every message sent so far, as {gameObject, method, message}, in order. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
