/*
 * Summarises the latest call with one party as a Realm object: display name and photo, the type,
 * date and numbers of the last call, a SIP display name, an int stack number, an optional link to
 * a ContactsBookItem, a timestamp and a flag for whether a recording exists. Every public getter
 * and setter delegates to the matching realmGet$/realmSet$ method, so reads and writes reach the
 * stored row on a managed proxy and the plain fields otherwise. Both constructors bind the Realm
 * context first and then set recordingIsPresent to false; the four-argument one also fills the
 * name, photo, last call type and stack number.
 */
package ru.ixrobex.alexangan.zvonilka.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;
import io.realm.ru_ixrobex_alexangan_zvonilka_model_RecentCallEntryRealmProxyInterface;

@RealmClass
public class RecentCallEntry extends RealmObject
        implements ru_ixrobex_alexangan_zvonilka_model_RecentCallEntryRealmProxyInterface {
    private String displayName;
    private String photo;
    /**
     * Stored as any int; nothing here limits it to the RecentCall TYPE_ codes.
     */
    private int lastCallType;
    /**
     * Int kept exactly as the caller sets it; no method here increments it, resets it or ties it
     * to any RecentCall rows.
     */
    private int recentCallsStackNumber;

    private long lastCallDate;
    /**
     * Null until setAssociatedContact is called, so callers of getAssociatedContact must handle
     * null.
     */
    private ContactsBookItem associatedContact;

    private String lastCalledNumber;
    private String lastCalledDisplayNumber;
    private String lastCallSipDisplayName;

    private long timestamp;

    private boolean recordingIsPresent;

    public RecentCallEntry(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Goes through realmSet$ rather than the field, so on a managed proxy the stored column is
        // also written as false; a plain field default would only affect the Java object.
        realmSet$recordingIsPresent(false);
    }

    public RecentCallEntry(String displayName,
                           String photo,
                           int lastCallType,
                           int recentCallsStackNumber) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Same order as the no-argument constructor: context binding, then the flag reset, then
        // the four given values; lastCallDate, the numbers, the contact link and timestamp are
        // left at zero or null.
        realmSet$recordingIsPresent(false);
        realmSet$displayName(displayName);
        realmSet$photo(photo);
        realmSet$lastCallType(lastCallType);
        realmSet$recentCallsStackNumber(recentCallsStackNumber);
    }

    public String getDisplayName() {
        return realmGet$displayName();
    }

    public void setDisplayName(String displayName) {
        realmSet$displayName(displayName);
    }

    public String getPhoto() {
        return realmGet$photo();
    }

    public void setPhoto(String photo) {
        realmSet$photo(photo);
    }

    public int getLastCallType() {
        return realmGet$lastCallType();
    }

    public void setLastCallType(int lastCallType) {
        realmSet$lastCallType(lastCallType);
    }

    public int getRecentCallsStackNumber() {
        return realmGet$recentCallsStackNumber();
    }

    public void setRecentCallsStackNumber(int recentCallsStackNumber) {
        realmSet$recentCallsStackNumber(recentCallsStackNumber);
    }

    public long getLastCallDate() {
        return realmGet$lastCallDate();
    }

    public void setLastCallDate(long lastCallDate) {
        realmSet$lastCallDate(lastCallDate);
    }

    public ContactsBookItem getAssociatedContact() {
        return realmGet$associatedContact();
    }

    public void setAssociatedContact(ContactsBookItem associatedContact) {
        realmSet$associatedContact(associatedContact);
    }

    public String getLastCalledNumber() {
        return realmGet$lastCalledNumber();
    }

    public void setLastCalledNumber(String lastCalledNumber) {
        realmSet$lastCalledNumber(lastCalledNumber);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public String getLastCalledDisplayNumber() {
        return realmGet$lastCalledDisplayNumber();
    }

    public void setLastCalledDisplayNumber(String lastCalledDisplayNumber) {
        realmSet$lastCalledDisplayNumber(lastCalledDisplayNumber);
    }

    public String getLastCallSipDisplayName() {
        return realmGet$lastCallSipDisplayName();
    }

    public void setLastCallSipDisplayName(String lastCallSipDisplayName) {
        realmSet$lastCallSipDisplayName(lastCallSipDisplayName);
    }

    /**
     * Reports the flag set through setRecordingIsPresent; it does not look at any file, so it
     * stays false until a caller sets it.
     */
    public boolean isRecordingIsPresent() {
        return realmGet$recordingIsPresent();
    }

    public void setRecordingIsPresent(boolean recordingIsPresent) {
        realmSet$recordingIsPresent(recordingIsPresent);
    }

    @Override
    public ContactsBookItem realmGet$associatedContact() {
        return associatedContact;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public long realmGet$lastCallDate() {
        return lastCallDate;
    }

    @Override
    public String realmGet$lastCallSipDisplayName() {
        return lastCallSipDisplayName;
    }

    @Override
    public int realmGet$lastCallType() {
        return lastCallType;
    }

    @Override
    public String realmGet$lastCalledDisplayNumber() {
        return lastCalledDisplayNumber;
    }

    @Override
    public String realmGet$lastCalledNumber() {
        return lastCalledNumber;
    }

    @Override
    public String realmGet$photo() {
        return photo;
    }

    @Override
    public int realmGet$recentCallsStackNumber() {
        return recentCallsStackNumber;
    }

    @Override
    public boolean realmGet$recordingIsPresent() {
        return recordingIsPresent;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$associatedContact(ContactsBookItem associatedContact) {
        this.associatedContact = associatedContact;
    }

    @Override
    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void realmSet$lastCallDate(long lastCallDate) {
        this.lastCallDate = lastCallDate;
    }

    @Override
    public void realmSet$lastCallSipDisplayName(String lastCallSipDisplayName) {
        this.lastCallSipDisplayName = lastCallSipDisplayName;
    }

    @Override
    public void realmSet$lastCallType(int lastCallType) {
        this.lastCallType = lastCallType;
    }

    @Override
    public void realmSet$lastCalledDisplayNumber(String lastCalledDisplayNumber) {
        this.lastCalledDisplayNumber = lastCalledDisplayNumber;
    }

    @Override
    public void realmSet$lastCalledNumber(String lastCalledNumber) {
        this.lastCalledNumber = lastCalledNumber;
    }

    @Override
    public void realmSet$photo(String photo) {
        this.photo = photo;
    }

    @Override
    public void realmSet$recentCallsStackNumber(int recentCallsStackNumber) {
        this.recentCallsStackNumber = recentCallsStackNumber;
    }

    @Override
    public void realmSet$recordingIsPresent(boolean recordingIsPresent) {
        this.recordingIsPresent = recordingIsPresent;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
