/*
 * Stores the call log in Realm as raw RecentCall rows and groups them into RecentCallEntry rows,
 * which the list screen queries, filters and deletes. syncRecentCalls rebuilds every entry from
 * the calls on a worker thread. allMissedToSeenStatus changes call types and then starts that
 * rebuild, so entries pick up the new type. Deleting an entry also deletes the newest matching
 * calls behind it, so a later sync does not rebuild the entry from those calls. Each method gets
 * its Realm from RealmDispatcher and releases it through closeInstance.
 */
package ru.ixrobex.alexangan.zvonilka.realm;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.Phone;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.model.RecentCallEntry;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;

public class RecentCallsEntryRealm {

    /**
     * ALL adds no type condition; MISSED keeps only entries whose last call type is missed or
     * missed-and-seen.
     */
    public enum FilterMode {
        ALL,
        MISSED
    }

    private static RecentCallsEntryRealm sInstance;

    /**
     * Created lazily on first use; the object keeps no state of its own, so all callers share it.
     */
    public static RecentCallsEntryRealm getInstance() {
        if (sInstance == null) {
            sInstance = new RecentCallsEntryRealm();
        }
        return sInstance;
    }

    private RecentCallsEntryRealm() {}


    /**
     * The query is built in steps, each filter wrapped in its own group so that the implicit AND
     * joins them. For example, query "55" with MISSED matches entries whose contact name or last
     * number contains "55" and whose last call was missed or missed-seen.
     */
    public RealmResults<RecentCallEntry> getRecentCallEntries(String searchQuery, FilterMode filterMode) {

        Realm realm = RealmDispatcher.getRealmInstance();

        RealmQuery<RecentCallEntry> recentCallsEntryRealmQuery;

        recentCallsEntryRealmQuery  = realm.where(RecentCallEntry.class);


        // Null or empty search text skips the text filter, so every entry passes it.
        if (!TextUtils.isEmpty(searchQuery)) {
            recentCallsEntryRealmQuery = recentCallsEntryRealmQuery.beginGroup()
                    .contains("associatedContact.displayNameLowercase", searchQuery)
                    .or()
                    .contains("lastCalledNumber", searchQuery)
                    .endGroup();
        }

        // Missed calls: call types 2 (missed) and 3 (missed, already seen)
        if (filterMode == FilterMode.MISSED) {
            recentCallsEntryRealmQuery = recentCallsEntryRealmQuery.beginGroup()
                    .equalTo("lastCallType", RecentCall.TYPE_MISSED)
                    .or()
                    .equalTo("lastCallType", RecentCall.TYPE_MISSED_SEEN)
                    .endGroup();
        }

        RealmResults<RecentCallEntry> entryRealmResults = recentCallsEntryRealmQuery.findAll();

        // sort returns new results and leaves the original unchanged, which is why the result is
        // reassigned; entries come newest first.
        entryRealmResults = entryRealmResults.sort("lastCallDate", Sort.DESCENDING);

        // On the main thread this does nothing, so the cached Realm behind the returned results
        // stays open.
        RealmDispatcher.closeInstance(realm);

        return entryRealmResults;

    }

    public void deleteRecentCallEntryWithCalls(RecentCallEntry entry) {

        // Skips null entries and entries already removed from Realm, because reading their fields
        // would fail.
        if (entry == null || !entry.isValid()) {
            return;
        }

        Realm realm = RealmDispatcher.getRealmInstance();
        realm.beginTransaction();

        List<String> numbers = new ArrayList<>();

        ContactsBookItem associatedContact = entry.getAssociatedContact();

        if (associatedContact != null) {
            // Every number of the linked contact is collected, since the entry may group calls to
            // any of them.
            for (Phone phone : associatedContact.realmGet$phones()) {
                numbers.add(phone.realmGet$number());
            }
        }

        // Entries with no contact, or a contact with no phones, match only their last called
        // number.
        if (numbers.size() == 0) {
            numbers.add(entry.getLastCalledNumber());
        }

        // Read before deleteFromRealm, because a deleted object's fields can no longer be
        // accessed.
        long entryDate = entry.getLastCallDate();

        entry.deleteFromRealm();

        // lessThan(date + 1) acts as less-or-equal on the long date, so the entry's own newest
        // call is included.
        RealmResults<RecentCall> recentCallRealmResults = realm.where(RecentCall.class)
                .lessThan("date", entryDate + 1)
                .findAll();

        recentCallRealmResults = recentCallRealmResults.sort("date", Sort.DESCENDING);

        // The loop deletes only the unbroken run of newest matching calls. Example: entry date
        // 1000 with numbers {A} and calls A@1000, A@900, B@800, A@700 deletes 1000 and 900, then
        // stops at 800, so A@700 is kept.
        for (RecentCall call : recentCallRealmResults) {
            boolean deletingNeeded = false;
            String callNumber = call.getPhoneNumber();
            for (String number : numbers) {
                if (number.equals(callNumber)) {
                    deletingNeeded = true;
                    break;
                }
            }
            if (!deletingNeeded) {
                break;
            }
            call.deleteFromRealm();
        }

        realm.commitTransaction();

        RealmDispatcher.closeInstance(realm);

    }

    /**
     * Returns the SIP display name of some call to this exact number that has one, or null when no
     * such call exists.
     */
    public String getSipDisplayNameFromRecentCallsWithNumber(String callNumber) {
        Realm realm = RealmDispatcher.getRealmInstance();
        RecentCall call = realm.where(RecentCall.class)
                .equalTo("phoneNumber", callNumber)
                .and()
                .notEqualTo("sipDisplayName", (String)null)
                .findFirst();
        String ret = null;
        if (call != null) {
            ret = call.getSipDisplayName();
        }
        RealmDispatcher.closeInstance(realm);
        return ret;
    }

    public void syncRecentCalls() {

        // Runs on a new thread, so getRealmInstance opens a separate instance that closeInstance
        // really closes. The method returns before the rebuild finishes.
        new Thread(
                () -> {
                    // Every entry made in this pass carries this stamp.
                    long timestamp = System.currentTimeMillis();
                    Realm realm = RealmDispatcher.getRealmInstance();

                    RealmResults<RecentCall> recentCalls = realm.where(RecentCall.class).findAll();

                    // Newest first, so each entry takes its fields from the first, newest call of
                    // its group.
                    recentCalls = recentCalls.sort("date", Sort.DESCENDING);

                    realm.beginTransaction();

                    // Old entries are dropped in the same transaction that adds the new ones, so
                    // readers see either the old set or the new set, never both. All of them go,
                    // as a pass started earlier may commit after a later one.
                    realm.where(RecentCallEntry.class)
                            .findAll()
                            .deleteAllFromRealm();

                    RecentCallEntry lastEntry = null;

                    // Consecutive calls that belong to the same contact, or to the same number
                    // when there is no contact, fall into one entry. Example: B@30, B@20, A@10
                    // with no contacts gives an entry for B with stack 2 and an entry for A with
                    // stack 1.
                    for (RecentCall call : recentCalls) {
                        boolean isNewEntry = false;

                        String callNumber = call.getPhoneNumber();

                        if (lastEntry == null) {
                            isNewEntry = true;
                        } else {
                            ContactsBookItem associatedContact = lastEntry.getAssociatedContact();
                            // With a contact, a call joins the group if its number is any of that
                            // contact's phones.
                            if (associatedContact != null) {
                                boolean hasNumberInPhones = false;
                                for (Phone phone : associatedContact.realmGet$phones()) {
                                    if (phone.realmGet$number().equals(callNumber)) {
                                        hasNumberInPhones = true;
                                        break;
                                    }
                                }

                                if (!hasNumberInPhones) {
                                    isNewEntry = true;
                                }

                            } else {

                                // Without a contact, only the exact same number continues the
                                // group.
                                if (!callNumber.equals(lastEntry.getLastCalledNumber())) {
                                    isNewEntry = true;
                                }
                            }
                        }

                        if (isNewEntry) {

                            lastEntry = realm.createObject(RecentCallEntry.class);

                            String phoneNumber = call.getPhoneNumber();

                            // The contact is found through the first Phone row whose number is
                            // exactly equal to the call's number.
                            Phone phone = realm.where(Phone.class)
                                    .equalTo("number", phoneNumber)
                                    .findFirst();

                            if (phone != null && phone.realmGet$contact() != null) {
                                ContactsBookItem associatedContact = phone.realmGet$contact();

                                lastEntry.setDisplayName(associatedContact.realmGet$displayName());
                                lastEntry.setPhoto(associatedContact.realmGet$thumbPhotoUri());
                                lastEntry.setAssociatedContact(associatedContact);
                            } else {
                                // Falls back to the SIP display name, then to the display number,
                                // when no contact owns the number.
                                String sipDisplayName = call.getSipDisplayName();
                                if (!TextUtils.isEmpty(sipDisplayName)) {
                                    lastEntry.setDisplayName(sipDisplayName);
                                } else {
                                    lastEntry.setDisplayName(call.getDisplayNumber());
                                }
                            }

                            lastEntry.setLastCallType(call.getType());
                            lastEntry.setLastCallSipDisplayName(call.getSipDisplayName());
                            lastEntry.setLastCalledNumber(call.getPhoneNumber());
                            lastEntry.setLastCalledDisplayNumber(call.getDisplayNumber());
                            // The count starts at 1 for the call that opened the group; each later
                            // call added to the group raises it by one.
                            lastEntry.setRecentCallsStackNumber(1);
                            lastEntry.setLastCallDate(call.getDate());
                            lastEntry.setTimestamp(timestamp);
                        } else {
                            lastEntry.setRecentCallsStackNumber(lastEntry.getRecentCallsStackNumber() + 1);
                        }
                    }

                    realm.commitTransaction();

                    RealmDispatcher.closeInstance(realm);
        
        }).start();
    }

    /**
     * Only TYPE_MISSED calls change; calls already missed-seen and all other types stay as they
     * are.
     */
    public void allMissedToSeenStatus() {
        Realm realm = RealmDispatcher.getRealmInstance();
        RealmResults<RecentCall> missedAll = realm.where(RecentCall.class)
                .equalTo("type", RecentCall.TYPE_MISSED)
                .findAll();

        realm.beginTransaction();
        for (RecentCall call : missedAll) {
            call.setType(RecentCall.TYPE_MISSED_SEEN);
        }
        realm.commitTransaction();
        RealmDispatcher.closeInstance(realm);

        // Called after the commit, so the sync thread's own Realm reads the updated types and
        // rebuilds the lastCallType of each entry.
        syncRecentCalls();
    }

    public void deleteRecordingFromCall(String recordingFilename) {
        Realm realm = RealmDispatcher.getRealmInstance();
        // contains matches any stored path that includes the given name. Only the first matching
        // call is cleared, and no transaction is opened when none matches.
        RecentCall call = realm.where(RecentCall.class).contains("recordingPath", recordingFilename).findFirst();
        if (call != null) {
            realm.beginTransaction();
            call.setRecordingPath(null);
            realm.commitTransaction();
        }
        RealmDispatcher.closeInstance(realm);
    }

}
