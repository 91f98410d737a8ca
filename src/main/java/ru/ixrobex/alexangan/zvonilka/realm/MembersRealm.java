package ru.ixrobex.alexangan.zvonilka.realm;

import io.realm.Realm;

import ru.ixrobex.alexangan.zvonilka.model.chats.ConversationMember;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;

/**
 * Realm access for conversation members, looked up by their memberId string.
 */
public class MembersRealm {

    private static MembersRealm sInstance = null;

    public static MembersRealm getInstance() {
        if (sInstance == null) {
            sInstance = new MembersRealm();
        }
        return sInstance;
    }

    private MembersRealm() {}

    /**
     * Returns the first member with this id, or null when none is stored.
     */
    public ConversationMember getMemberById(final String memberId) {
        Realm realm = RealmDispatcher.getRealmInstance();
        ConversationMember member = realm.where(ConversationMember.class)
                .equalTo("memberId", memberId)
                .findFirst();
        RealmDispatcher.closeInstance(realm);
        return member;
    }

    /**
     * Deletes the conversation member with the given id.
     *
     * @param memberId Id of the member.
     */
    public void deleteMemberById(final String memberId) {
        Realm realm = RealmDispatcher.getRealmInstance();
        ConversationMember member = realm.where(ConversationMember.class)
                .equalTo("memberId", memberId)
                .findFirst();
        // The transaction is opened only when a match exists, so an unknown id does nothing.
        if (member != null) {
            realm.beginTransaction();
            member.deleteFromRealm();
            realm.commitTransaction();
        }
        RealmDispatcher.closeInstance(realm);
    }
}
