/*
 * Starts a logcat child process limited to this app's pid and copies its output byte for byte into
 * logcat.txt under the app's files directory, on a named background thread. Both public methods
 * synchronize on the singleton, and stopLogcatManager ends the process and clears both fields so a
 * later start begins afresh.
 */
package com.dravorio.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies this process's logcat into files/logcat.txt on a thread of its own.
 */
public class LogcatFileManager {
    private static final LogcatFileManager INSTANCE = new LogcatFileManager();

    private Process mProcess;
    private Thread mThread;

    public static LogcatFileManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startLogcatManager(Context context) {
        final File file = new File(context.getFilesDir(), "logcat.txt");
        final Process process;
        try {
            // The --pid filter keeps other apps' lines out and -v time prefixes each line with its
            // timestamp; if the process cannot start, nothing is recorded and the fields stay as
            // they were.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time",
                    "--pid=" + android.os.Process.myPid()});
        } catch (IOException e) {
            Logger.w("Logcat capture not started: " + e.getMessage());
            return;
        }
        mProcess = process;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = process.getInputStream();
                     OutputStream out = new FileOutputStream(file, true)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Logger.w("Logcat capture ended: " + e.getMessage());
                }
            }
        }, "LogcatFileManager");
        mThread.start();
    }

    /**
     * Ends the logcat process; its stream closes and the copying thread finishes.
     */
    public synchronized void stopLogcatManager() {
        if (mProcess != null) {
            mProcess.destroy();
            mThread.interrupt();
            mProcess = null;
            mThread = null;
        }
    }
}
