/*
 * Shows one heads-up info notification with a custom sound, replacing whatever info notification
 * was shown before. showInfoNotification first makes sure a high-importance channel exists on
 * Android 8.0 and later. It then builds the notification with priority, sound, lights and
 * vibration for older versions, plus a tap action that opens the given intent. Both the channel
 * and the sound URI are built from the application context held by the application class.
 */
package ru.ixrobex.alexangan.zvonilka.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;

public class InfoNotificationsManager {

    private static InfoNotificationsManager sInstance;

    /**
     * Fixed id shared by all info notifications, so only one of them is shown at a time.
     */
    private static final int INFO_NOTIFICATION_ID = 13;

    public static InfoNotificationsManager getInstance() {
        if (sInstance == null) {
            sInstance = new InfoNotificationsManager();
        }
        return sInstance;
    }

    private InfoNotificationsManager() { }

    public void showInfoNotification(String text, Intent intent) {
        // The URI points at the raw message sound packaged in the app; it serves both the pre-8.0
        // builder and the channel.
        Uri uri = Uri.parse("android.resource://" + ZvonilkaApplication.sApplicationContext.getPackageName() + "/" + R.raw.message);
        String channelId = manageNotificationChannel(uri);

        Context context = ZvonilkaApplication.sApplicationContext;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // On 8.0 and later the channel's importance, sound, lights and vibration apply in place of
        // these builder settings.
        builder.setPriority(NotificationCompat.PRIORITY_MAX) // android 4.1 - 7.1
                .setTicker(context.getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setLights(Color.BLUE, 1500, 800)
                .setContentText(text)
                .setSound(uri)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setSmallIcon(R.mipmap.status_bar_icon)
                .setShowWhen(true);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);

        builder.setStyle(bigTextStyle);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and swaps in the
        // extras of the newest intent, so a tap opens the latest target.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Cancelling first removes the previous info notification, so the new one is posted anew
        // rather than updated in place.
        notificationManager.cancel(INFO_NOTIFICATION_ID);
        notificationManager.notify(INFO_NOTIFICATION_ID, notification);
    }

    private String manageNotificationChannel(Uri uri) {
        // Below 8.0 NotificationCompat ignores this id, since channels do not exist there.
        String channelId = "channel";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = ZvonilkaApplication.sApplicationContext;
            channelId = context.getPackageName() + ".channelid7";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, "T-One info notifications service", importance);
            channel.setLightColor(Color.BLUE);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(uri, audioAttributes);

            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not reset its sound or importance,
            // so calling this for every notification keeps the first settings and any the user
            // changed.
            notificationManager.createNotificationChannel(channel);
        }
        return channelId;
    }
}
