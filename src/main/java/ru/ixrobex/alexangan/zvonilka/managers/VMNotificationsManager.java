/*
 * Shows, and cancels, one voicemail notification with a count, a custom sound and a tap action
 * that opens MainActivity on the profile. showVMNotification() first makes sure the notification
 * channel exists on Android O and later, then builds the notification against that channel id. It
 * replaces any earlier one under a fixed notification id, and cancelNotification() removes it by
 * the same id.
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

public class VMNotificationsManager {

    private static VMNotificationsManager sInstance;
    private static final String TAG = VMNotificationsManager.class.getSimpleName();
    /**
     * One fixed id is shared by show and cancel, so there is at most one voicemail notification at
     * a time.
     */
    private static final int VM_NOTIFICATION_ID = 0x7FFFFFFE;

    public static VMNotificationsManager getInstance() {
        if(sInstance == null) {
            sInstance = new VMNotificationsManager();
        }
        return sInstance;
    }

    private VMNotificationsManager() {}

    public void cancelNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ZvonilkaApplication.sApplicationContext);
        notificationManager.cancel(VM_NOTIFICATION_ID);
    }

    public void showVMNotification(int vmCount) {
        // Points at the app's raw sound resource through an android.resource URI. The builder and
        // the channel both use it.
        Uri soundUri = Uri.parse("android.resource://" + ZvonilkaApplication.sApplicationContext.getPackageName() + "/" + R.raw.message);

        String vmReceivedTitle = ZvonilkaApplication.sApplicationContext.getString(R.string.vm_received);
        // vmCount is substituted into the vm_count string resource, which serves as both the short
        // text and the expanded big text.
        String vmCountMessage = String.format(ZvonilkaApplication.sApplicationContext.getString(R.string.vm_count), vmCount);
        // The channel has to exist before the notification is posted, or Android O and later will
        // not show it.
        String channelId = manageNotificationChannel(soundUri);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ZvonilkaApplication.sApplicationContext, channelId);

        // Priority, lights, sound and vibration set on the builder take effect only below Android
        // O. From O on, the channel's settings govern them.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
                .setTicker(ZvonilkaApplication.sApplicationContext.getResources().getString(R.string.app_name))
                .setContentTitle(vmReceivedTitle)
                .setAutoCancel(true)
                .setLights(Color.BLUE, 1500, 800)
                .setContentText(vmCountMessage)
                .setSound(soundUri)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);
        Intent resultIntent = new Intent(ZvonilkaApplication.sApplicationContext, MainActivity.class);
        resultIntent.putExtra(MainActivity.OPEN_PROFILE_KEY, true);

        notificationBuilder.setSmallIcon(R.mipmap.status_bar_icon)
                .setShowWhen(true);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(vmCountMessage);

        notificationBuilder.setStyle(bigStyle);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ZvonilkaApplication.sApplicationContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);

        Notification notification = notificationBuilder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ZvonilkaApplication.sApplicationContext);
        // Cancelling first removes the shown notification, so the new one plays its sound and
        // alert again instead of updating in place.
        notificationManager.cancel(VM_NOTIFICATION_ID);
        notificationManager.notify(VM_NOTIFICATION_ID, notification);
    }

    private String manageNotificationChannel(Uri ringtone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id is derived from the package name, so each install gets its own channel
            // namespace.
            String channelId = ZvonilkaApplication.sApplicationContext.getPackageName() + ".channelid6";
            String channelName = "T-One voice messages service";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setLightColor(Color.BLUE);

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // A channel's sound, vibration and importance cannot be changed once it has been
            // created, so these settings take effect only when this id is new on the device.
            notificationChannel.setSound(ringtone, attributes);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) ZvonilkaApplication.sApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            // Deleting channels that do not exist is harmless. Where they do exist, users no
            // longer see the duplicate voicemail channels.
            notificationManager.deleteNotificationChannel(ZvonilkaApplication.sApplicationContext.getPackageName() + ".channelid4");
            notificationManager.deleteNotificationChannel(ZvonilkaApplication.sApplicationContext.getPackageName() + ".channelid5");

            return channelId;
        } else {
            // Below Android O, NotificationCompat ignores the channel id, so any string works
            // here.
            return "channel";
        }
    }
}
