package ru.ixrobex.alexangan.zvonilka.realm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;

/**
 * Realm access for chat messages. Messages are matched by localId on update and by id for server
 * lookups.
 */
public class MessagesRealm {

    private static MessagesRealm sInstance = null;

    public static MessagesRealm getInstance() {
        if (sInstance == null) {
            sInstance = new MessagesRealm();
        }
        return sInstance;
    }

    private MessagesRealm() { }

    /**
     * A message written locally by the current user. Created and updated times are the same
     * moment, and status starts at -1.
     */
    public void insertMyNewMessage(String content,
                                   RealmList<CDNResource> attachments,
                                   String localId,
                                   long conversationId) {
        ChatMessage message = new ChatMessage(localId, content);
        long utcTimestamp = System.currentTimeMillis();
        message.setDateUpdated(utcTimestamp);
        message.setDateCreated(utcTimestamp);
        message.setUser(UserStore.getInstance().getChatUserId());
        message.setConversation(conversationId);
        message.setStatus(ChatMessage.STATUS_SENDING);
        message.setAttachments(attachments);
        // If a row with this localId already exists, its status replaces the -1 set above.
        updateMessage(message);
    }

    public void updateMessage(ChatMessage newMessage) {
        Realm localRealm = RealmDispatcher.getRealmInstance();
        localRealm.beginTransaction();
        updateMessage(newMessage, localRealm);
        localRealm.commitTransaction();
        RealmDispatcher.closeInstance(localRealm);
    }

    /**
     * Runs on a new thread, so it returns before the write. since is when the history was asked
     * for: a message stored later (pushed or sent meanwhile) is kept.
     */
    public void updateMessages(final long conversation, final long since, final ChatMessage... newMessages) {
        new Thread(() -> {
            Realm localRealm = RealmDispatcher.getRealmInstance();
            localRealm.beginTransaction();

            for (ChatMessage message : newMessages) {
                updateMessage(message, localRealm);
            }

            // remove outdated messages
            localRealm.where(ChatMessage.class)
                    .equalTo("conversation", conversation)
                    .and().greaterThanOrEqualTo("id", 0)
                    .and().lessThan("timestamp", since)
                    .findAll()
                    .deleteAllFromRealm();

            localRealm.commitTransaction();
            RealmDispatcher.closeInstance(localRealm);
        }).start();
    }
    public void deleteMessagesForConversation(final long conversationId) {
        Realm localRealm = RealmDispatcher.getRealmInstance();
        localRealm.beginTransaction();
        deleteMessagesForConversation(conversationId, localRealm);
        localRealm.commitTransaction();
        RealmDispatcher.closeInstance(localRealm);
    }

    public void deleteMessagesForConversation(final long conversationId, Realm localRealm) {
        localRealm.where(ChatMessage.class)
                .equalTo("conversation", conversationId)
                .findAll()
                .deleteAllFromRealm();
    }

    /**
     * Replaces the first attachment with downloadResource and keeps its local URL. The result is
     * null if no message has this localId.
     */
    public ChatMessage updateMessageAttachment(String msgLocalId, CDNResource downloadResource) {
        Realm localRealm = RealmDispatcher.getRealmInstance();

        ChatMessage updatedMessage = localRealm.where(ChatMessage.class)
                .equalTo("localId", msgLocalId)
                .findFirst();

        if (updatedMessage != null && updatedMessage.hasAttachments()) {
            CDNResource existingResource = updatedMessage.getAttachments().get(0);
            localRealm.beginTransaction();
            // The local URL is read before the old resource is deleted. Once deleted it can no
            // longer be read.
            downloadResource.setLocalUrl(existingResource.getLocalUrl());
            localRealm.insertOrUpdate(downloadResource);

            updatedMessage.getAttachments().clear();
            updatedMessage.getAttachments().add(downloadResource);
            existingResource.deleteFromRealm();

            localRealm.commitTransaction();
        }

        RealmDispatcher.closeInstance(localRealm);

        return updatedMessage;
    }

    /**
     * Only the first attachment is changed. Without a matching message or attachments, nothing is
     * written.
     */
    public ChatMessage updateLocalUrlForAttachmentInMessage(String msgLocalId, String localUrl) {
        Realm localRealm = RealmDispatcher.getRealmInstance();

        ChatMessage updatedMessage = localRealm.where(ChatMessage.class)
                .equalTo("localId", msgLocalId)
                .findFirst();

        if (updatedMessage != null && updatedMessage.hasAttachments()) {
            CDNResource attachment = updatedMessage.getAttachments().get(0);
            localRealm.beginTransaction();
            attachment.setLocalUrl(localUrl);
            localRealm.commitTransaction();
        }

        RealmDispatcher.closeInstance(localRealm);

        return updatedMessage;
    }

    public void deleteMessageWithLocalId(final String localId) {
        Realm localRealm = RealmDispatcher.getRealmInstance();

        ChatMessage msg = localRealm.where(ChatMessage.class)
                .equalTo("localId", localId)
                .findFirst();

        if (msg != null) {
            localRealm.beginTransaction();
            msg.deleteFromRealm();
            localRealm.commitTransaction();
        }
        RealmDispatcher.closeInstance(localRealm);
    }

    public void deleteMessageWithId(final long id) {
        Realm localRealm = RealmDispatcher.getRealmInstance();

        ChatMessage msg = localRealm.where(ChatMessage.class)
                .equalTo("id", id)
                .findFirst();

        if (msg != null) {
            localRealm.beginTransaction();
            msg.deleteFromRealm();
            localRealm.commitTransaction();
        }
        RealmDispatcher.closeInstance(localRealm);
    }

    public ChatMessage getMessageWithLocalId(String localId) {
        Realm localRealm = RealmDispatcher.getRealmInstance();
        ChatMessage chatMessage = localRealm.where(ChatMessage.class)
                .equalTo("localId", localId)
                .findFirst();
        RealmDispatcher.closeInstance(localRealm);
        return chatMessage;
    }

    public ChatMessage getMessageWithId(final long id) {
        Realm localRealm = RealmDispatcher.getRealmInstance();
        ChatMessage chatMessage = localRealm.where(ChatMessage.class)
                .equalTo("id", id)
                .findFirst();
        RealmDispatcher.closeInstance(localRealm);
        return chatMessage;
    }

    public RealmResults<ChatMessage> getMessagesWithStatus(final int status) {
        Realm localRealm = RealmDispatcher.getRealmInstance();
        RealmResults<ChatMessage> results = localRealm.where(ChatMessage.class)
                .equalTo("status", status)
                .findAll();
        RealmDispatcher.closeInstance(localRealm);
        return results;
    }

    /**
     * Sets status 1 on every message from me, or from everyone else. The conversation's unread
     * counter is not changed here.
     */
    public void messagesToReadStatus(long conversationId, boolean isMyMessages) {
        Realm localRealm = RealmDispatcher.getRealmInstance();
        long myUserId = UserStore.getInstance().getChatUserId();
        RealmQuery query = localRealm.where(ChatMessage.class)
                .equalTo("conversation", conversationId)
                .and();

        RealmResults<ChatMessage> messages;
        if (isMyMessages) {
            messages = query.equalTo("user", myUserId).findAll();
        } else {
            messages = query.notEqualTo("user", myUserId).findAll();
        }

        localRealm.beginTransaction();
        for (ChatMessage msg : messages) {
            msg.setStatus(ChatMessage.STATUS_READ);
        }
        localRealm.commitTransaction();

        RealmDispatcher.closeInstance(localRealm);
    }

    public RealmResults<ChatMessage> getUnreadMessagesFor(long conversationId,
                                                          boolean isMyMessages) {
        Realm localRealm = RealmDispatcher.getRealmInstance();
        long myUserId = UserStore.getInstance().getChatUserId();
        RealmQuery query = localRealm.where(ChatMessage.class)
                .equalTo("conversation", conversationId)
                .and();

        if (isMyMessages) {
            query = query.equalTo("user", myUserId);
        } else {
            query = query.notEqualTo("user", myUserId);
        }

        // RealmQuery is mutated in place, so this condition applies without reassigning query.
        query.and().notEqualTo("status", ChatMessage.STATUS_READ);


        RealmResults<ChatMessage> results = query.findAll();
        RealmDispatcher.closeInstance(localRealm);
        return results;
    }

    /**
     * The caller must hold an open transaction. insertOrUpdate overwrites every field, so the
     * stored status and the first attachment's cached local URL are carried over first. The stamp
     * is the time it is stored.
     */
    public void updateMessage(ChatMessage newMessage, Realm localRealm) {
        ChatMessage localMessage = localRealm.where(ChatMessage.class)
                .equalTo("localId", newMessage.getLocalId())
                .findFirst();
        String cachedLocalUrl = null;
        if (localMessage != null) {
            newMessage.setStatus(localMessage.getStatus());
            if (localMessage.hasAttachments()) {
                cachedLocalUrl = localMessage.getAttachments().get(0).getLocalUrl();
            }
        }
        // Only attachment 0 gets the cached URL. Nothing is carried over when the stored message
        // had no attachments.
        if (newMessage.hasAttachments() && cachedLocalUrl != null) {
            newMessage.getAttachments().get(0).setLocalUrl(cachedLocalUrl);
        }
        newMessage.setTimestamp(System.currentTimeMillis());
        localRealm.insertOrUpdate(newMessage);
    }

    public RealmResults<ChatMessage> getMessagesForConversation(long conversationId) {
        Realm localRealm = RealmDispatcher.getRealmInstance();
        RealmResults<ChatMessage> results = localRealm.where(ChatMessage.class)
                .equalTo("conversation", conversationId)
                .findAll()
                .sort("dateCreated");
        RealmDispatcher.closeInstance(localRealm);
        return results;
    }

    /**
     * Uses unread messages from other users. More than one gives the formatted count string,
     * exactly one gives its first attachment's file name or its text, and none gives "". The
     * caller owns localRealm.
     */
    public String formTextForNotificationInConversation(long conversationId, Realm localRealm) {
        StringBuilder resultText = new StringBuilder();
        long myUserId = UserStore.getInstance().getChatUserId();
        RealmQuery query = localRealm.where(ChatMessage.class)
                .equalTo("conversation", conversationId)
                .and().notEqualTo("user", myUserId)
                .and().notEqualTo("status", ChatMessage.STATUS_READ);
        RealmResults<ChatMessage> messages = query.findAll().sort("dateCreated");
        int size = messages.size();
        if (size > 1) {
            resultText.append(String.format(
                    ZvonilkaApplication.sApplicationContext.getString(R.string.new_messages), size));
        } else if (size == 1) {
            ChatMessage msg = messages.get(0);
            if (msg.hasAttachments()) {
                resultText.append(msg.getAttachments().get(0).getFileName());
            } else {
                resultText.append(msg.getContent());
            }
        }
        return resultText.toString();
    }
}
