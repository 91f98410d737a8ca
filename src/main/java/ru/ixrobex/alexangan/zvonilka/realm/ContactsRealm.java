/*
 * Mirrors the device address book into Realm and answers contact and phone queries over that copy.
 * syncContactsWithPhonebook runs on a new thread: it reads every phone row from the contacts
 * provider, groups rows with the same display name into one ContactsBookItem with Phone children,
 * normalises numbers, marks Zvonilka numbers by label or from the synced-contacts map, links
 * matching ChatUsers, then deletes every row stamped before this sync and posts the listener to
 * the application handler. The query methods each open a Realm through RealmDispatcher, run one
 * query and close it. getMatchLast8Digits compares numbers by their trailing characters.
 */
package ru.ixrobex.alexangan.zvonilka.realm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.Phone;
import ru.ixrobex.alexangan.zvonilka.model.SyncedContact;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;
import ru.ixrobex.alexangan.zvonilka.utils.PhoneFormatter;
import ru.ixrobex.alexangan.zvonilka.utils.PhoneNumberUtils;
import ru.ixrobex.alexangan.zvonilka.utils.T9MappingUtility;

/**
 * Offers CRUD operations with Realm for Contacts entities and synchronization with phone's
 * address book
 */
public class ContactsRealm {

    /**
     * Filter for getContacts: ALL adds no condition, ZVONILKA_ONLY keeps items with
     * hasZvonilkaNumber true, WITHOUT_ZVONILKA_ONLY keeps those with it false.
     */
    public enum ContactsMode {
        ALL,
        ZVONILKA_ONLY,
        WITHOUT_ZVONILKA_ONLY
    }

    /**
     * Called through ZvonilkaApplication.sApplicationHandler when a sync finishes, including when
     * the provider query fails and the contact list is emptied.
     */
    public interface OnContactsSyncedListener {
        void onContactsSynced();
    }

    private static final String TAG = ContactsRealm.class.getSimpleName();
    /**
     * A phonebook phone whose label equals this exactly, case included, is treated as a Zvonilka
     * number during sync.
     */
    public static final String PHONE_LABEL_ZVONILKA = "T-One";

    private static ContactsRealm sInstance;

    /**
     * Creates the single shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static ContactsRealm getInstance() {
        if (sInstance == null) {
            sInstance = new ContactsRealm();
        }

        return sInstance;
    }

    private ContactsRealm() {

    }

    public RealmResults<ContactsBookItem> getContacts() {
        return getContacts(ContactsMode.ALL, null, null);
    }

    public RealmResults<ContactsBookItem> getContacts(ContactsMode mode) {
        return getContacts(mode, null, null);
    }

    /**
     * Negative ids return null without opening Realm; otherwise the first item with that
     * contactId, or null.
     */
    public ContactsBookItem getContactById(long contactId) {
        if (contactId < 0L) {
            return null;
        }

        Realm realm = RealmDispatcher.getRealmInstance();
        ContactsBookItem item = realm.where(ContactsBookItem.class)
                .equalTo("contactId", contactId)
                .findFirst();

        RealmDispatcher.closeInstance(realm);

        return item;
    }

    /**
     * Substring match: any item with at least one phone whose stored number contains query, e.g.
     * "1234" matches "+79161234567"; results are sorted by displayName ascending.
     */
    public RealmResults<ContactsBookItem> getContactsByNumber(String query) {
        Realm realm = RealmDispatcher.getRealmInstance();

        RealmResults<ContactsBookItem> realmResults =
                realm.where(ContactsBookItem.class)
                        .contains("phones.number", query)
                        .findAll()
                        .sort("displayName", Sort.ASCENDING);

        RealmDispatcher.closeInstance(realm);

        return realmResults;
    }

    /**
     * Matches either a phone number substring or a substring of t9SearchString, which sync builds
     * from the lowercase display name, so keypad digits can find names as well as numbers.
     */
    public RealmResults<ContactsBookItem> getContactsByNumberOrT9(String query) {
        Realm realm = RealmDispatcher.getRealmInstance();

        RealmResults<ContactsBookItem> realmResults =
                realm.where(ContactsBookItem.class)
                        .contains("phones.number", query)
                        .or()
                        .contains("t9SearchString", query)
                        .findAll()
                        .sort("displayName", Sort.ASCENDING);

        RealmDispatcher.closeInstance(realm);

        return realmResults;
    }

    /**
     * Exact match on a stored number, which sync keeps in normalised form, so the query must be in
     * that same form, e.g. E.164 when the formatter accepted the number.
     */
    public ContactsBookItem getContactByNumber(String query) {
        Realm realm = RealmDispatcher.getRealmInstance();

        ContactsBookItem item = realm.where(ContactsBookItem.class)
                .equalTo("phones.number", query)
                .findFirst();

        RealmDispatcher.closeInstance(realm);

        return item;
    }

    /**
     * Conditions combine with AND. The name filter is a contains match on displayNameLowercase,
     * which Realm compares case-sensitively by default, so it should be passed in lower case. Each
     * killed sip number adds one notEqualTo condition; a null array adds none. Results are sorted
     * by displayName ascending.
     */
    public RealmResults<ContactsBookItem> getContacts(ContactsMode mode,
                                                      String nameFilterQuery,
                                                      String[] killedAccountsSipNumbers) {
        Realm realm = RealmDispatcher.getRealmInstance();

        RealmQuery query = realm.where(ContactsBookItem.class);

        if (!TextUtils.isEmpty(nameFilterQuery)) {
            query.contains("displayNameLowercase", nameFilterQuery);
        }

        if (mode == ContactsMode.ZVONILKA_ONLY) {
            query = query.and()
                    .equalTo("hasZvonilkaNumber", true);
        } else if (mode == ContactsMode.WITHOUT_ZVONILKA_ONLY) {
            query = query.and()
                    .equalTo("hasZvonilkaNumber", false);
        }

        if (killedAccountsSipNumbers != null) {
            for (String killedAccountSipNumber : killedAccountsSipNumbers) {
                query.and()
                        .notEqualTo("sipNumber", killedAccountSipNumber);
            }
        }

        RealmResults<ContactsBookItem> realmResults = query.sort("displayName",
                Sort.ASCENDING).findAll();

        RealmDispatcher.closeInstance(realm);

        return realmResults;
    }

    /**
     * Builds contactId == a OR contactId == b and so on, inserting or() between conditions but not
     * after the last one; with an empty array no condition is added and findAll returns every
     * item.
     */
    public RealmResults<ContactsBookItem> getContacts(long[] contactIdsArray) {
        Realm realm = RealmDispatcher.getRealmInstance();

        RealmQuery query = realm.where(ContactsBookItem.class);

        for (int i = 0; i < contactIdsArray.length; i++) {
            query.equalTo("contactId", contactIdsArray[i]);

            if (i < contactIdsArray.length - 1) {
                query.or();
            }
        }

        RealmResults<ContactsBookItem> realmResults = query.findAll();

        RealmDispatcher.closeInstance(realm);

        return realmResults;
    }

    /**
     * Collects each stored Phone's number once, in the order first seen; the same number on
     * several contacts appears only once.
     */
    public List<String> getAllPhoneNumbers() {
        List<String> phoneNumbers = new ArrayList<String>();

        Realm realm = RealmDispatcher.getRealmInstance();

        RealmResults<Phone> result = realm.where(Phone.class).findAll();

        for (Phone phone : result) {
            if (!phoneNumbers.contains(phone.realmGet$number())) {
                phoneNumbers.add(phone.realmGet$number());
            }
        }

        RealmDispatcher.closeInstance(realm);

        return phoneNumbers;
    }

    /**
     * Returns at once; the work runs on a new thread with its own Realm instance and one
     * transaction covering all inserts and deletions.
     */
    public void syncContactsWithPhonebook(final Context context, final OnContactsSyncedListener listener) {
        new Thread(() -> {
            final long startTime = System.currentTimeMillis();

            Logger.d(TAG, "syncContactsWithPhonebook start");

            Realm realm = RealmDispatcher.getRealmInstance();

            // Every item and phone written in this pass gets this stamp; the deletes after the
            // loop remove rows with an older one, so rows from earlier syncs disappear only once
            // the new ones exist.
            final long syncTimestamp = System.currentTimeMillis();

            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return;
            }

            final PhoneFormatter phoneFormatter = PhoneFormatter.getPhoneFormatter();

            UserStore userStore = UserStore.getInstance();
            // The owner's number info supplies mCountryCode, which every phonebook number below is
            // parsed with.
            PhoneFormatter.NumberInfo ownerNumberInfo = phoneFormatter.getNumberInfo(userStore.getOwnNumber(), null);

            Cursor cursor;
            HashMap<String, ContactsBookItem> items = new HashMap<String, ContactsBookItem>();

            // Maps a synced contact's phone number to its login; a phone without the Zvonilka
            // label still gets a sip number when its normalised number is a key here.
            Map<String, String> T1Users = new HashMap<String, String>();
            for (SyncedContact contact : SyncedContactsRealm.getInstance().getSyncedContacts
                    (realm)) {
                T1Users.put(contact.realmGet$contact(), contact.realmGet$login());
            }

            // A sort order to order by display name
            String sortOrder =
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.LABEL,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
            };

            realm.beginTransaction();

            try {
                cursor = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,   // The content URI of the phone contacts
                        projection,                        // The columns to return for each row
                        null,                    // Selection criteria
                        null,                     // Selection arguments
                        sortOrder);                         // The sort order for the returned
                // records
                // A provider that is missing or has failed gives no cursor
                if (cursor == null) {
                    throw new IllegalStateException("No cursor for the phone contacts");
                }
            } catch (Exception e) {
                // If the contacts can't be queried - we leave list empty
                realm.where(ContactsBookItem.class).findAll().deleteAllFromRealm();
                // With the delete above, this commit empties the stored contacts when the provider
                // cannot be queried, and it closes the transaction opened before the query.
                realm.commitTransaction();
                RealmDispatcher.closeInstance(realm);

                if (listener != null) {
                    ZvonilkaApplication.sApplicationHandler.post(listener::onContactsSynced);
                }

                return;
            }

            int ID_INDEX =
                    cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
            int PHONE_NUMBER_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                    .NUMBER);
            int PHONE_TYPE_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                    .TYPE);
            int PHONE_LABEL_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                    .LABEL);
            int DISPLAY_NAME_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds
                    .Phone.DISPLAY_NAME);
            int PHOTO_THUMBNAIL_URI_INDEX = cursor.getColumnIndex(ContactsContract
                    .CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
            int PHOTO_URI_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                    .PHOTO_URI);

            ContactsBookItem item;
            Phone phone;
            int phoneType;
            T9MappingUtility t9MappingUtility = new T9MappingUtility();

            Logger.d(TAG, "syncContactsWithPhonebook main loop start " + (System.currentTimeMillis()
                    - startTime));

            // Set the cursor to the first, then loop to move to the next
            if (cursor.moveToFirst()) {
                do {
                    String number = cursor.getString(PHONE_NUMBER_INDEX);

                    if (TextUtils.isEmpty(number)) { // Ignore empty phone numbers
                        continue;
                    }

                    String displayName;
                    String imageUri;
                    String displayPhotoUri;

                    long id;

                    // Contact can have multiple phone numbers - we will create new ContactsBookItem
                    // for first phone number and will append number to list for second and further
                    // phone numbers in original order
                    // In this case item will be taken from items map with displayName key
                    id = Long.parseLong(cursor.getString(ID_INDEX));
                    displayName = cursor.getString(DISPLAY_NAME_INDEX);
                    // Rows are grouped by display name, not by contact id: a second row with the
                    // same name, e.g. two numbers of "Anna", reuses the first item, and different
                    // contacts sharing a name end up in one item. A null name is a valid HashMap
                    // key, so nameless rows also share one item.
                    item = items.get(displayName);

                    if (item == null) {
                        imageUri = cursor.getString(PHOTO_THUMBNAIL_URI_INDEX);
                        displayPhotoUri = cursor.getString(PHOTO_URI_INDEX);

                        item = realm.createObject(ContactsBookItem.class);

                        item.realmSet$contactId(id);
                        // An empty name falls back to the raw number for both the display name and
                        // its lowercase form.
                        item.realmSet$displayName(TextUtils.isEmpty(displayName) ? number :
                                displayName);
                        item.realmSet$displayNameLowercase(TextUtils.isEmpty(displayName) ? number :
                                displayName.toLowerCase(Locale.getDefault()));
                        item.realmSet$thumbPhotoUri(imageUri);
                        item.realmSet$displayPhotoUri(displayPhotoUri);
                        // t9SearchString is derived from the lowercase name and is the field
                        // getContactsByNumberOrT9 searches.
                        item.realmSet$t9SearchString(t9MappingUtility.calculateT9StringFor(item
                                .realmGet$displayNameLowercase()));
                        item.realmSet$timeStamp(syncTimestamp);

                        items.put(displayName, item);
                    }

                    phoneType = cursor.getInt(PHONE_TYPE_INDEX);
                    String phoneLabel = cursor.getString(PHONE_LABEL_INDEX);

                    phone = realm.createObject(Phone.class);
                    // The number is first stored stripped by removeRedundantCharacters; when the
                    // formatter reports it valid, number becomes the E.164 form and displayNumber
                    // the formatted one, otherwise displayNumber keeps the raw text.
                    phone.realmSet$number(PhoneNumberUtils.removeRedundantCharacters(number));

                    phone.realmSet$displayNumber(number);

                    PhoneFormatter.NumberInfo numberInfo =
                            phoneFormatter.getNumberInfo(phone.realmGet$number(),
                                    ownerNumberInfo.mCountryCode);

                    if (numberInfo.mIsValid) {
                        phone.realmSet$number(numberInfo.mE164Number);
                        phone.realmSet$displayNumber(numberInfo.mFormattedPhone);
                    }

                    // A Zvonilka-labelled phone sets the item's sipNumber and hasZvonilkaNumber
                    // directly; other phones only set sipNumber through the T1Users map. When
                    // several phones of one item qualify, the value from the last one processed
                    // remains.
                    if (!TextUtils.isEmpty(phoneLabel) && phoneLabel.equals(PHONE_LABEL_ZVONILKA)) {
                        phone.realmSet$isZvonilkaNumber(true);
                        item.realmSet$hasZvonilkaNumber(true);
                        item.realmSet$sipNumber(phone.realmGet$number());
                        maybeAttachChatUser(item);
                    } else {
                        if (!TextUtils.isEmpty(T1Users.get(phone.realmGet$number()))) {
                            item.realmSet$sipNumber(T1Users.get(phone.realmGet$number()));
                            maybeAttachChatUser(item);
                        }
                    }

                    phone.realmSet$contact(item);
                    phone.realmSet$type(phoneType);
                    phone.realmSet$timeStamp(syncTimestamp);

                    // Phones are appended in cursor order, which is sorted by display name.
                    final RealmList<Phone> phoneNumberInstances = item.realmGet$phones();
                    phoneNumberInstances.add(phone);
                } while (cursor.moveToNext());
            }

            cursor.close();

            // We should delete all old items - cause we need them to be refreshed
            realm.where(ContactsBookItem.class).lessThan("timeStamp", syncTimestamp)
                    .findAll().deleteAllFromRealm();
            // Phones get the same age-based delete as items, since each is its own Realm row with
            // its own timeStamp.
            realm.where(Phone.class).lessThan("timeStamp", syncTimestamp)
                    .findAll().deleteAllFromRealm();

            // Contacts that got a sip number from synced contacts but have no T-One labelled
            // phone get that sip number added as a T-One phone
            RealmResults<ContactsBookItem> additionalT1Users =
                    realm.where(ContactsBookItem.class)
                            .notEqualTo("sipNumber", (String) null)
                            .and()
                            .equalTo("hasZvonilkaNumber", false)
                            .findAll();

            // Marking each such item hasZvonilkaNumber after adding its sip-number phone makes the
            // ZVONILKA_ONLY filter find it and keeps the query above from selecting it again.
            if (additionalT1Users.size() > 0) {
                for (ContactsBookItem T1User : additionalT1Users) {
                    phone = realm.createObject(Phone.class);
                    phone.realmSet$number(T1User.realmGet$sipNumber());
                    phone.realmSet$displayNumber(phone.realmGet$number());
                    phone.realmSet$contact(T1User);
                    phone.realmSet$timeStamp(syncTimestamp);
                    phone.realmSet$isZvonilkaNumber(true);

                    T1User.realmSet$hasZvonilkaNumber(true);

                    final RealmList<Phone> phoneNumberInstances = T1User.realmGet$phones();
                    phoneNumberInstances.add(phone);

                }
            }

            // Commits inserts and deletions as one transaction, so readers see either the old or
            // the new contact list.
            realm.commitTransaction();
            RealmDispatcher.closeInstance(realm);

            Logger.d(TAG, "syncContactsWithPhonebook end = " + (System.currentTimeMillis() -
                    startTime));

            // The listener runs through the application handler, not on this worker thread.
            if (listener != null) {
                ZvonilkaApplication.sApplicationHandler.post(listener::onContactsSynced);
            }
        }).start();
    }

    /**
     * Scans every stored phone and picks the one sharing the longest run of trailing characters
     * with phoneNumber. Ties keep the earlier phone. "89161234567" and "+79161234567" share
     * "9161234567", 10 characters, so they match; fewer than 8 returns null.
     */
    public String getMatchLast8Digits(String phoneNumber) {

        // Every stored phone is compared; with no phones bestMatch stays null and the method
        // returns null.
        Realm realm = RealmDispatcher.getRealmInstance();
        RealmResults<Phone> results = realm.where(Phone.class).findAll();

        List<Match> matches = new ArrayList<Match>();

        for (Phone phone : results) {
            matches.add(getMatchForNumber(phoneNumber, phone.realmGet$number()));
        }

        RealmDispatcher.closeInstance(realm);

        Match bestMatch = null;

        for (Match match : matches) {
            if (bestMatch == null || match.lastDigitsMatches > bestMatch.lastDigitsMatches) {
                bestMatch = match;
            }
        }

        if (bestMatch != null && bestMatch.lastDigitsMatches >= 8) {
            return bestMatch.phoneBookNumber;
        } else {
            return null;
        }
    }

    /**
     * Counts equal characters from the end until the first mismatch, e.g. "0123" and "9123" give
     * 3; an empty or null input gives 0 with the phone still recorded.
     */
    private Match getMatchForNumber(String phoneNumber, String phoneBookNumber) {
        Match match = new Match();
        match.phoneBookNumber = phoneBookNumber;

        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(phoneBookNumber)) {
            return match;
        }

        int lengthToCompare = Math.min(phoneNumber.length(), phoneBookNumber.length());

        for (int i = 0; i < lengthToCompare; i++) {
            if (phoneNumber.charAt(phoneNumber.length() - 1 - i) != phoneBookNumber.charAt(phoneBookNumber
                    .length() - 1 - i)) {
                break;
            } else {
                match.lastDigitsMatches += 1;
            }
        }

        return match;
    }

    /**
     * Looks up a ChatUser by the item's sipNumber and links it only when one exists, so otherwise
     * the item's link stays as it was.
     */
    private void maybeAttachChatUser(ContactsBookItem item) {
        ChatUser chatUser = ChatUsersRealm.getInstance().getChatUser(item.realmGet$sipNumber());
        if (chatUser != null) {
            item.realmSet$associatedChatUser(chatUser);
        }
    }

    /**
     * Candidate phone with its count of matching trailing characters; lastDigitsMatches starts at
     * 0.
     */
    private class Match {
        int lastDigitsMatches;
        String phoneBookNumber;
    }
}
