/*
 * Lazily created singleton that looks up ChatUser rows by sip number or apiId and saves them after
 * stamping a time and linking the matching phonebook contact. Overloads without a Realm argument
 * open and close their own instance through RealmDispatcher; overloads taking a Realm use the
 * caller's, so they can run inside the caller's transaction.
 */
package ru.ixrobex.alexangan.zvonilka.realm;

import android.text.TextUtils;

import io.realm.Realm;

import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;

/**
 * Offer CRUD ops with Realm for ChatUser entities
 */
public class ChatUsersRealm {

    private static final String TAG = ChatUsersRealm.class.getSimpleName();

    private static ChatUsersRealm sInstance;

    public static ChatUsersRealm getInstance() {
        if (sInstance == null) {
            sInstance = new ChatUsersRealm();
        }

        return sInstance;
    }

    private ChatUsersRealm() {

    }

    /**
     * An empty or null sip number returns null without opening Realm; otherwise the first row with
     * that sipNumber, or null, is returned.
     */
    public ChatUser getChatUser(String chatUserSipNumber) {
        if (TextUtils.isEmpty(chatUserSipNumber)) {
            return null;
        }

        Realm realm = RealmDispatcher.getRealmInstance();

        ChatUser chatUser = realm.where(ChatUser.class)
                .equalTo("sipNumber", chatUserSipNumber)
                .findFirst();

        RealmDispatcher.closeInstance(realm);

        return chatUser;
    }

    public ChatUser getChatUser(long chatUserId) {
        Realm realm = RealmDispatcher.getRealmInstance();

        ChatUser user = getChatUser(chatUserId, realm);

        RealmDispatcher.closeInstance(realm);

        return user;
    }

    public ChatUser getChatUser(long chatUserId, Realm realm) {
        return realm.where(ChatUser.class).equalTo("apiId", chatUserId).findFirst();
    }

    public void updateUser(ChatUser user) {
        Realm realm = RealmDispatcher.getRealmInstance();
        realm.beginTransaction();

        updateUser(user, realm, System.currentTimeMillis());

        realm.commitTransaction();

        RealmDispatcher.closeInstance(realm);
    }

    /**
     * The caller's realm must already be in a transaction. A contact is linked only when one with
     * the same sipNumber exists, so an earlier link is kept otherwise; insertOrUpdate then
     * replaces any row with the same apiId.
     */
    public void updateUser(ChatUser user, Realm realm, long timestamp) {
        user.setTimestamp(timestamp);

        CDNResource avatar = user.getAvatar();

        if (avatar != null) {
            avatar.setTimestamp(timestamp);
        }

        ContactsBookItem associatedContact = realm.where(ContactsBookItem.class)
                .equalTo("sipNumber", user.getSipNumber())
                .findFirst();

        if (associatedContact != null) {
            user.setAssociatedContact(associatedContact);
        }

        realm.insertOrUpdate(user);
    }
}
