/*
 * Turns Firebase push messages into app actions: it stores refreshed device tokens, starts the
 * calls service for incoming or missed calls, updates voicemail badges and notifications,
 * announces new users, and saves chat invites and messages to Realm before notifying.
 * onMessageReceived first drops stale pushes and ignores everything while no user is logged in. It
 * then branches on the "event" key, and falls back to "event_url" for chat payloads only when that
 * key is empty. Call and voicemail work is posted to the application handler, while new-user and
 * chat work runs inline with a Realm instance from RealmDispatcher that is closed before
 * returning.
 */
package ru.ixrobex.alexangan.zvonilka.services;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.bugfender.sdk.Bugfender;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.managers.BadjesManager;
import ru.ixrobex.alexangan.zvonilka.managers.ChatNotificationsManager;
import ru.ixrobex.alexangan.zvonilka.managers.InfoNotificationsManager;
import ru.ixrobex.alexangan.zvonilka.managers.VMNotificationsManager;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.realm.ChatUsersRealm;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.MessagesRealm;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.OneChatActivity;
import ru.ixrobex.alexangan.zvonilka.utils.AppUtils;
import ru.ixrobex.alexangan.zvonilka.utils.GsonFactory;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class ZvonilkaFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = ZvonilkaFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        Logger.d(getClass().getSimpleName(), "newToken = " + newToken);
        // The refreshed token is kept in UserStore so later code can read the current device
        // token.
        UserStore.getInstance().setFirebaseDeviceToken(newToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Logger.d(getClass().getSimpleName(), "remote message = " + remoteMessage.getData() +
                " remote message string = " + remoteMessage.toString());
        Bugfender.d(getClass().getSimpleName(), "remote message = " + remoteMessage.getData());
        Logger.d(getClass().getSimpleName(), "remote message priority = " + remoteMessage.getPriority() +
                " original priority = " + remoteMessage.getOriginalPriority());

        // Push messages delivered more than 35 seconds late are dropped
        long messageSendTime = remoteMessage.getSentTime();
        // The age is measured against the device clock, so a push sent 40000 ms ago gives diff
        // 40000, which exceeds 35000 and is dropped. If the device clock lags the sender, diff can
        // be negative and the push passes.
        long diff = System.currentTimeMillis() - messageSendTime;
        if (diff > 35 * 1000) {
            Logger.d(TAG, "message too old, ignoring (" + diff + " ms)");
            return;
        }

        // The age check runs first, so stale pushes are logged even when nobody is logged in.
        if (!UserStore.getInstance().isLoggedIn())
            return;

        Map<String, String> data = remoteMessage.getData();
        String event = data.get("event");
        // These values may be null when the payload lacks the keys; they are passed on unchecked.
        String phone = data.get("caller_id_number");
        String displayName = data.get("caller_id_name");

        // Any non-empty event, including an unrecognised one, ends at the return below and never
        // reaches the chat handling.
        if (!TextUtils.isEmpty(event)) {
            if (event.equals("bridge")) {
                // Starting the service is posted to the application handler instead of running on
                // the thread that delivered the message. KeepAliveJob is started before the
                // service.
                ZvonilkaApplication.sApplicationHandler.post(() -> {
                    KeepAliveJob.startJob();
                    Logger.d(TAG, "starting service");
                    CallsService.start(ZvonilkaFirebaseMessagingService.this, CallsService.INCOMING_FROM_PUSH, phone,
                            phone, displayName, -1L);
                });
            } else if (event.equals("missed")) {
                ZvonilkaApplication.sApplicationHandler.post(() -> {
                    CallsService.start(ZvonilkaFirebaseMessagingService.this, CallsService.MISSED_CALL_PUSH, phone,
                            phone, displayName, -1L);
                });
            } else if (event.equals("voicemail")) {
                String vmCount = data.get("vm_count");
                ZvonilkaApplication.sApplicationHandler.post(() -> {
                    int voicemailsCount;
                    try {
                        // A missing or non-numeric vm_count throws here and is caught, so nothing
                        // is updated or shown. For example, "3" sets the badge to 3 and shows a
                        // notification for 3.
                        voicemailsCount = Integer.parseInt(vmCount);
                    } catch (Exception e) {
                        return;
                    }

                    BadjesManager.getInstance().setUnreadVoicemailCountAndMaybeNotify(voicemailsCount);
                    VMNotificationsManager.getInstance().showVMNotification(voicemailsCount);
                });

            } else if (event.equals("new_user")) {
                String newUserPhone = data.get("contact");
                if (!TextUtils.isEmpty(newUserPhone)) {
                    String messageFormat = ZvonilkaApplication.sApplicationContext.getString(R.string.new_user_message);
                    // Stays -1 when no saved contact has this number, and is then passed as-is in
                    // the click intent.
                    long contactId = -1;
                    // The Realm instance is held open while the contact results are read and is
                    // closed only after the notification is shown.
                    Realm realm = RealmDispatcher.getRealmInstance();
                    RealmResults<ContactsBookItem> contactsWithNumber = ContactsRealm.getInstance()
                            .getContactsByNumber(newUserPhone);
                    String displayMessage;
                    // Only the first matching contact is used: its display name fills the format,
                    // otherwise the raw phone number does.
                    if (contactsWithNumber.size() > 0) {
                        ContactsBookItem newNumberOwner = contactsWithNumber.get(0);
                        contactId = newNumberOwner.realmGet$contactId();
                        String ownerName = newNumberOwner.realmGet$displayName();
                        displayMessage = String.format(messageFormat, ownerName);
                    } else
                        displayMessage = String.format(messageFormat, newUserPhone);

                    Intent itemClickIntent = new Intent(this, MainActivity.class);
                    itemClickIntent.putExtra(MainActivity.OPEN_NUMBER_KEY, newUserPhone);
                    itemClickIntent.putExtra(MainActivity.OPEN_CONTACT_KEY, contactId);
                    InfoNotificationsManager.getInstance().showInfoNotification(displayMessage,
                            itemClickIntent);

                    RealmDispatcher.closeInstance(realm);
                }
            }

            return;
        }

        String eventUrl = data.get("event_url");
        if (TextUtils.isEmpty(eventUrl))
            return;

        // Chat payload fields arrive as JSON strings and are parsed with the chat API Gson
        // configuration.
        Gson gson = GsonFactory.createChatApiGson();

        // Matching is by substring, so a URL containing both words is handled as an invite by the
        // check further down.
        if (eventUrl.contains("invite") || eventUrl.contains("write")) {
            String authorStr = data.get("author");
            if (TextUtils.isEmpty(authorStr))
                return;
            ChatUser author = gson.fromJson(authorStr, ChatUser.class);
            if (author == null)
                return;
            // Pushes about the logged-in user's own chat activity are ignored before any Realm
            // instance is opened.
            if (author.getApiId() == UserStore.getInstance().getChatUserId())
                return;

            String authorDisplayName = author.getDisplayName();

            Realm realm = RealmDispatcher.getRealmInstance();
            // A locally stored name for the author takes precedence over the name sent in the
            // payload.
            ChatUser authorInDb = ChatUsersRealm.getInstance().getChatUser(author.getApiId());
            if (authorInDb != null)
                authorDisplayName = authorInDb.getDisplayName();

            if (eventUrl.contains("invite")) {
                // Stays -1 when the conversation field is missing or parses to null, which
                // suppresses the invite notification below.
                long conversationId = -1;

                String conversationStr = data.get("conversation");
                if (!TextUtils.isEmpty(conversationStr)) {
                    ChatConversation conversation = gson.fromJson(conversationStr, ChatConversation.class);
                    if (conversation != null) {
                        conversationId = conversation.getId();
                        ChatConversation inDb = realm.where(ChatConversation.class)
                                .equalTo("id", conversation.getId()).findFirst();
                        // A conversation already stored locally counts as an already-handled
                        // invite: nothing is saved and no notification is shown.
                        if (inDb != null) {
                            RealmDispatcher.closeInstance(realm);
                            return;
                        }
                        // The conversation is stored inside a transaction with the current time
                        // passed to the update.
                        realm.beginTransaction();
                        ConversationsRealm.getInstance().updateConversation(conversation,
                                System.currentTimeMillis(), realm);
                        realm.commitTransaction();
                    }
                }
                // No invite notification is shown while that conversation is the one open on
                // screen.
                if (conversationId >= 0 && OneChatActivity.sCurrentlyShownConversation != conversationId)
                    ChatNotificationsManager.getInstance().showInviteNotification(authorDisplayName, conversationId);
            } else if (eventUrl.contains("write")) {
                String messageStr = data.get("message");
                if (TextUtils.isEmpty(messageStr)) {
                    RealmDispatcher.closeInstance(realm);
                    return;
                }

                ChatMessage message = gson.fromJson(messageStr, ChatMessage.class);
                // The message's conversation id decides which stored conversation the push belongs
                // to.
                long conversationId = message.getConversation();

                ChatConversation conversation = realm.where(ChatConversation.class)
                        .equalTo("id", conversationId).findFirst();
                // Messages are only stored and announced for conversations that exist locally and
                // that the user has joined.
                if (conversation == null || !conversation.isMyUserJoined()) {
                    RealmDispatcher.closeInstance(realm);
                    return;
                }

                // Falls back to the author's name when the conversation has no display title, for
                // example in a one-to-one chat.
                String conversationTitle = authorDisplayName;
                if (!TextUtils.isEmpty(conversation.getDisplayTitle())) {
                    conversationTitle = conversation.getDisplayTitle();
                }

                // The message is committed before the notification text is built, so that text is
                // formed from Realm with the new message already stored.
                realm.beginTransaction();
                MessagesRealm.getInstance().updateMessage(message, realm);
                realm.commitTransaction();

                String notificationText = MessagesRealm.getInstance()
                        .formTextForNotificationInConversation(conversationId, realm);
                if (conversationId >= 0 && OneChatActivity.sCurrentlyShownConversation != conversationId) {
                    // The conversation's last message is updated here only while the app is not in
                    // the foreground.
                    if (!AppUtils.isRunningInForeground(this))
                        ConversationsRealm.getInstance()
                                .updateLastMessageForConversation(message.getLocalId(), conversationId);
                    ChatNotificationsManager.getInstance()
                            .showMessageNotification(conversationTitle, notificationText, conversationId);
                } else {
                    // The conversation is open on screen: play a short sound and vibrate instead of a notification
                    Uri uri = Uri.parse("android.resource://" + ZvonilkaApplication.sApplicationContext.getPackageName() + "/" + R.raw.keys_sound);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
                    r.play();
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // From API 26 the vibration uses VibrationEffect; older versions use the
                    // millisecond overload. Both vibrate for 500 ms.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        v.vibrate(500);
                    }
                }
            }
            // Closes the instance opened for the invite and write paths on their normal exit.
            RealmDispatcher.closeInstance(realm);
        }
    }
}
