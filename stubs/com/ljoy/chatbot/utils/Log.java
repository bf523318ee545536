/*
 * Stand-in for AIHelp's log (a help-desk service, not rebuilt here): writes to android.util.Log.
 */
package com.ljoy.chatbot.utils;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
