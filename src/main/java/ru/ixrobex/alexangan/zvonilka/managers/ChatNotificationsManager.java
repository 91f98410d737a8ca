/*
 * Builds and shows chat notifications, one per conversation, and cancels them. Both paths key the
 * notification by the fixed tag plus the conversation id narrowed to int. Posting again for a
 * conversation therefore replaces its notification, and cancelling removes that same one. On
 * Android O and later, a high-importance channel with a custom sound is registered before each
 * post.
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
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;

/**
 * One notification per conversation, posted under a tag of its own so that the conversation id
 * used as notification id cannot clash with the other notifications' ids. A tap opens the
 * conversation.
 */
public class ChatNotificationsManager {

    private static ChatNotificationsManager sInstance;
    private static final String NOTIFICATION_TAG = "chat";

    public static ChatNotificationsManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChatNotificationsManager();
        }
        return sInstance;
    }

    private ChatNotificationsManager() { }

    public void cancelNotification(long conversationId) {
        // The long id is narrowed with the same cast here, in showNotification and in the
        // PendingIntent request code, so all three agree for any id.
        NotificationManagerCompat.from(ZvonilkaApplication.sApplicationContext).cancel(NOTIFICATION_TAG, (int) conversationId);
    }

    public void showInviteNotification(String authorDisplayName, long conversationId) {
        Context context = ZvonilkaApplication.sApplicationContext;
        // The localised invite text is used as the format string, and the author's display name
        // fills its placeholder.
        showNotification(context.getString(R.string.app_name),
                String.format(context.getString(R.string.chat_invite_notification), authorDisplayName), conversationId);
    }

    public void showMessageNotification(String title, String text, long conversationId) {
        showNotification(title, text, conversationId);
    }

    private void showNotification(String title, String text, long conversationId) {
        Context context = ZvonilkaApplication.sApplicationContext;
        // Points at the bundled raw sound. The same uri goes to the builder, for versions before
        // O, and to the channel.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.message);
        String channelId = manageNotificationChannel(uri);

        // On O and later the channel's importance, sound, lights and vibration govern. The
        // builder's priority, sound, lights and defaults apply only on older versions.
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
                .setTicker(context.getResources().getString(R.string.app_name))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setLights(Color.BLUE, 1500, 800)
                .setSound(uri)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setSmallIcon(R.mipmap.status_bar_icon)
                .setShowWhen(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setDefaults(Notification.DEFAULT_VIBRATE);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.OPEN_CHATS_KEY, true);
        // The id travels as a long extra alongside the flag that opens the chats.
        intent.putExtra("conversation-id", conversationId);
        // The conversation id as request code keeps one PendingIntent, with its own extras, per
        // conversation.
        builder.setContentIntent(PendingIntent.getActivity(context, (int) conversationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManagerCompat.from(context).notify(NOTIFICATION_TAG, (int) conversationId, builder.build());
    }

    private String manageNotificationChannel(Uri uri) {
        // Below O this id is passed to the builder but has no effect, because channels do not
        // exist there.
        String channelId = "channel";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = ZvonilkaApplication.sApplicationContext;
            // Ids 1 to 7 are taken or deleted elsewhere.
            channelId = context.getPackageName() + ".channelid8";
            // Once a channel exists, creating it again with the same id does not change its sound
            // or importance. Changes to these settings reach installed apps only under a new id.
            NotificationChannel channel = new NotificationChannel(channelId, "T-One chat messages service",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.BLUE);
            channel.setSound(uri, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return channelId;
    }
}
