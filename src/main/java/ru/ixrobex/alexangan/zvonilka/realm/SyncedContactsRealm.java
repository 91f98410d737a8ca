/*
 * Replaces the stored set of SyncedContact rows with a new batch. Each batch is stamped with one
 * time value, and the rows left with an older stamp are deleted in the same transaction, so
 * readers see either the old set or the new one. Callers that must keep results alive can pass
 * their own open Realm.
 */
package ru.ixrobex.alexangan.zvonilka.realm;

import io.realm.Realm;
import io.realm.RealmResults;

import ru.ixrobex.alexangan.zvonilka.model.SyncedContact;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;

public class SyncedContactsRealm {
    private static SyncedContactsRealm sInstance;

    public static SyncedContactsRealm getInstance() {
        if (sInstance == null) {
            sInstance = new SyncedContactsRealm();
        }
        return sInstance;
    }

    private SyncedContactsRealm() {}

    public void updateSyncedContacts(SyncedContact[] contacts) {
        long timestamp = System.currentTimeMillis();
        Realm realm = RealmDispatcher.getRealmInstance();

        realm.beginTransaction();
        for (SyncedContact contact : contacts) {
            // Every contact in the batch gets the same stamp, which the delete below uses to tell
            // new rows from old ones.
            contact.realmSet$timestamp(timestamp);
            realm.insert(contact);
        }

        // Removes each row stamped earlier than this batch; an empty array therefore clears all
        // rows stored at an earlier time.
        realm.where(SyncedContact.class).lessThan("timestamp", timestamp).findAll().deleteAllFromRealm();

        realm.commitTransaction();

        RealmDispatcher.closeInstance(realm);
    }

    public RealmResults<SyncedContact> getSyncedContacts() {
        Realm realm = RealmDispatcher.getRealmInstance();
        RealmResults<SyncedContact> contacts = getSyncedContacts(realm);
        RealmDispatcher.closeInstance(realm);
        return contacts;
    }

    /**
     * Leaves opening and closing to the caller, so the results live as long as the caller's Realm.
     */
    public RealmResults<SyncedContact> getSyncedContacts(Realm realm) {
        return realm.where(SyncedContact.class).findAll();
    }

}
