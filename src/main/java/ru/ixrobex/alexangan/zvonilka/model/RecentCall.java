/*
 * Records one finished call as a Realm object: date, duration, an int type, the number as dialled
 * and as shown, a SIP display name and a recording path. Public getters and setters wrap the
 * realmGet$/realmSet$ accessors, so the same code works on unmanaged and managed instances. The
 * three-argument constructor fills date, duration and type, while the string fields start null.
 * The TYPE_ constants are the values this class defines for the type field, but setType stores any
 * int without checking it.
 */
package ru.ixrobex.alexangan.zvonilka.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.ru_ixrobex_alexangan_zvonilka_model_RecentCallRealmProxyInterface;

public class RecentCall extends RealmObject
        implements ru_ixrobex_alexangan_zvonilka_model_RecentCallRealmProxyInterface {

    /**
     * Four codes, 0 to 3, for getType and setType; TYPE_MISSED_SEEN is a separate value from
     * TYPE_MISSED, so a check for TYPE_MISSED alone does not match a row stored as
     * TYPE_MISSED_SEEN.
     */
    public static final int TYPE_OUTGOING = 0;
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_MISSED = 2;
    public static final int TYPE_MISSED_SEEN = 3;

    private String displayNumber;
    private long date;
    private long duration;
    private int type;
    private String phoneNumber;
    private String sipDisplayName;
    private String recordingPath;

    public RecentCall() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Binds the Realm context first, then sets date, duration and type through the realm setters;
     * for example, new RecentCall(t, 0, TYPE_MISSED) gives a row with type 2, zero duration and
     * null numbers and paths.
     */
    public RecentCall(long date, long duration, int type) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$date(date);
        realmSet$duration(duration);
        realmSet$type(type);
    }

    public String getDisplayNumber() {
        return realmGet$displayNumber();
    }

    public void setDisplayNumber(String displayNumber) {
        realmSet$displayNumber(displayNumber);
    }

    public long getDate() {
        return realmGet$date();
    }

    public void setDate(long date) {
        realmSet$date(date);
    }

    public long getDuration() {
        return realmGet$duration();
    }

    public void setDuration(long duration) {
        realmSet$duration(duration);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public String getPhoneNumber() {
        return realmGet$phoneNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        realmSet$phoneNumber(phoneNumber);
    }

    public String getSipDisplayName() {
        return realmGet$sipDisplayName();
    }

    public void setSipDisplayName(String sipDisplayName) {
        realmSet$sipDisplayName(sipDisplayName);
    }

    public String getRecordingPath() {
        return realmGet$recordingPath();
    }

    /**
     * Stored as given, null included; nothing here checks that the path points to an existing
     * file.
     */
    public void setRecordingPath(String recordingPath) {
        realmSet$recordingPath(recordingPath);
    }

    @Override
    public long realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$displayNumber() {
        return displayNumber;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    @Override
    public String realmGet$recordingPath() {
        return recordingPath;
    }

    @Override
    public String realmGet$sipDisplayName() {
        return sipDisplayName;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$date(long date) {
        this.date = date;
    }

    @Override
    public void realmSet$displayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void realmSet$recordingPath(String recordingPath) {
        this.recordingPath = recordingPath;
    }

    @Override
    public void realmSet$sipDisplayName(String sipDisplayName) {
        this.sipDisplayName = sipDisplayName;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
