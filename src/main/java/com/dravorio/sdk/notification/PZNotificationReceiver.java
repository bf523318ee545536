/*
 * Turns an alarm broadcast from PZNotification into a posted notification. It reads the extras,
 * resolves an optional raw sound resource, picks or creates the matching channel, and posts the
 * notification under the alarm's id. Tapping the notification opens the app's launcher activity
 * with the data extra passed on.
 */
package com.dravorio.sdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dravorio.sdk.R;

/**
 * Posts a local notification when its alarm goes off; tapping it opens the app with the
 * notification's data as the "data" extra.
 */
public class PZNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm's request code doubles as the notification id and as the content
        // PendingIntent's request code, so each alarm keeps its own notification and its own tap
        // intent.
        int id = intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        String subtitle = intent.getStringExtra("subtitle");
        String message = intent.getStringExtra("message");
        String audioName = intent.getStringExtra("audioName");
        String pkg = context.getPackageName();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg)
                .putExtra("data", intent.getStringExtra("data"));
        // getIdentifier returns 0 when no raw resource has that name, and the code then falls back
        // to the default sound. For example, audioName "coin" looks up R.raw.coin.
        int raw = TextUtils.isEmpty(audioName) ? 0 : context.getResources().getIdentifier(audioName, "raw", pkg);
        Uri sound = raw == 0 ? null : Uri.parse("android.resource://" + pkg + "/" + raw);
        String channel = PZNotification.CHANNEL_ID;
        if (sound != null) {
            // From Android O the sound belongs to the channel: one channel per sound.
            channel += "_" + audioName;
            PZNotification.createChannel(context, channel, sound);
        }
        // Only Android O and above accept a channel here; earlier versions take the sound from the
        // builder itself.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channel) : new Notification.Builder(context);
        // Falls back to a system icon when the app declares none, since a notification needs a
        // small icon.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(TextUtils.isEmpty(subtitle) ? null : subtitle)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (sound != null) {
            builder.setSound(sound);
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        // displayLocalCustomNotification passes no subtitle, so this layout shows only the title
        // and the message.
        if (intent.getBooleanExtra("custom", false)) {
            RemoteViews views = new RemoteViews(pkg, R.layout.pz_notification_custom);
            views.setTextViewText(R.id.pz_notification_title, title);
            views.setTextViewText(R.id.pz_notification_message, message);
            builder.setContent(views);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
