/*
 * Schedules local notifications as AlarmManager alarms whose broadcasts go to
 * PZNotificationReceiver, which builds and posts the notification from the intent's extras.
 * startLocalNotificationService must run first, because it stores the application context that
 * every other static method uses and creates the default channel. Each scheduled alarm's request
 * code is stored as a key in a SharedPreferences file, so cancelAllNotifications can rebuild
 * matching PendingIntents and cancel them. clearAllNotifications instead removes notifications
 * that are already shown.
 */
package com.dravorio.sdk.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

/**
 * Local notifications: each is an alarm whose broadcast PZNotificationReceiver turns into the
 * notification. The request codes of the scheduled alarms are kept in SharedPreferences.
 */
public class PZNotification {
    /**
     * Package-private so the receiver can use it as the default channel id and as the prefix of
     * its per-sound channel ids.
     */
    static final String CHANNEL_ID = "pz_notification";
    private static final String ALARMS = "pz_notification_alarms";
    /**
     * Holds the application context, so the static field does not keep an Activity alive; it is
     * null until startLocalNotificationService runs.
     */
    private static Context sContext;

    public static void startLocalNotificationService(Context context) {
        sContext = context.getApplicationContext();
        createChannel(sContext, CHANNEL_ID, null);
    }

    /**
     * Below Android O it does nothing, because channels do not exist there. On O and above the
     * channel takes the app's label as its name. Creating a channel whose id already exists does
     * not change that channel's sound, which is why the receiver gives each sound its own id.
     */
    static void createChannel(Context context, String id, Uri sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (sound != null) {
                channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            manager(context).createNotificationChannel(channel);
        }
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * delayMillis counts from now on the elapsed-realtime clock, and custom selects the receiver's
     * RemoteViews layout. An interval of 0 makes this a one-shot alarm.
     */
    public static void displayLocalNotification(String title, String subtitle, String message, String data,
                                                String audioName, int delayMillis, boolean custom) {
        schedule(title, subtitle, message, data, audioName, custom, delayMillis, 0);
    }

    /**
     * The custom layout (title and message, no subtitle).
     */
    public static void displayLocalCustomNotification(String title, String message, String data,
                                                      String audioName, int delayMillis) {
        displayLocalNotification(title, null, message, data, audioName, delayMillis, true);
    }

    /**
     * After the first delay the alarm repeats every interval milliseconds, with no custom sound or
     * layout. The platform may shift inexact repeats.
     */
    public static void displayLocalRepeatNotification(String title, String subtitle, String message, String data,
                                                      int delayMillis, long interval) {
        schedule(title, subtitle, message, data, null, false, delayMillis, interval);
    }

    private static void schedule(String title, String subtitle, String message, String data, String audioName,
                                 boolean custom, int delayMillis, long interval) {
        SharedPreferences alarms = sContext.getSharedPreferences(ALARMS, Context.MODE_PRIVATE);
        // The next request code is the number of codes already stored: with codes 0, 1 and 2
        // stored, the new alarm gets 3. After cancelAllNotifications clears the store, numbering
        // starts again at 0.
        int id = alarms.getAll().size();
        Intent intent = new Intent(sContext, PZNotificationReceiver.class).putExtra("id", id)
                .putExtra("title", title).putExtra("subtitle", subtitle).putExtra("message", message)
                .putExtra("data", data).putExtra("audioName", audioName).putExtra("custom", custom);
        // Elapsed realtime is unaffected by wall-clock changes, and the WAKEUP alarm types wake
        // the device to deliver the broadcast.
        long at = SystemClock.elapsedRealtime() + delayMillis;
        AlarmManager alarmManager = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
        if (interval > 0) {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, interval, alarm(id, intent));
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, alarm(id, intent));
        }
        // Recorded after the alarm is set. Only the key is used later; the true value is never
        // read.
        alarms.edit().putBoolean(String.valueOf(id), true).apply();
    }

    /**
     * PendingIntents match on request code and intent target, not on extras. So
     * FLAG_UPDATE_CURRENT replaces the extras of any earlier alarm with the same id, and a bare
     * intent is enough to find an alarm again.
     */
    private static PendingIntent alarm(int id, Intent intent) {
        return PendingIntent.getBroadcast(sContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Removes the notifications on show.
     */
    public static void clearAllNotifications(Activity activity) {
        manager(activity).cancelAll();
    }

    /**
     * Cancels the scheduled ones.
     */
    public static void cancelAllNotifications() {
        SharedPreferences alarms = sContext.getSharedPreferences(ALARMS, Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
        for (String id : alarms.getAll().keySet()) {
            // A bare intent to the receiver matches the scheduled one because extras are ignored
            // in matching. parseInt relies on every key having been written by schedule as an
            // integer.
            PendingIntent operation = alarm(Integer.parseInt(id), new Intent(sContext, PZNotificationReceiver.class));
            alarmManager.cancel(operation);
            // Cancelling the PendingIntent as well as the alarm leaves nothing stale behind for a
            // later getBroadcast with the same code.
            operation.cancel();
        }
        alarms.edit().clear().apply();
    }

    /**
     * Below Android N there is no app-level switch to query, so this reports true.
     */
    public static boolean isNotificationEnabled(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || manager(context).areNotificationsEnabled();
    }

    /**
     * The app notification settings action and its package extra exist from Android O.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void openNotificationSetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()));
    }
}
