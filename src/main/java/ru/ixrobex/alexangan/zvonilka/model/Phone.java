/*
 * Stores one phone number of a contact as a Realm object, with its raw and display forms, an int
 * type, a timestamp, a flag and a link back to its ContactsBookItem. The getters and the
 * two-argument constructor go through the realmGet$/realmSet$ accessors, so they work on both
 * unmanaged and managed instances.
 */
package ru.ixrobex.alexangan.zvonilka.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;
import io.realm.ru_ixrobex_alexangan_zvonilka_model_PhoneRealmProxyInterface;

@RealmClass
public class Phone extends RealmObject implements ru_ixrobex_alexangan_zvonilka_model_PhoneRealmProxyInterface {
    public int type;
    public String number;
    public String displayNumber;
    public long timeStamp;
    public boolean isZvonilkaNumber;

    /**
     * Back-link to the owning contact; ContactsBookItem.phones is the forward side.
     */
    public ContactsBookItem contact;

    public Phone() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Phone(String number, int type) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The setters run only after the context injection above, so on a managed proxy they write
        // through an already bound row; displayNumber, timeStamp, the flag and contact stay at
        // their defaults until set.
        realmSet$number(number);
        realmSet$type(type);
    }

    public String getNumber() {
        return realmGet$number();
    }

    public String getDisplayNumber() {
        return realmGet$displayNumber();
    }

    @Override
    public ContactsBookItem realmGet$contact() {
        return contact;
    }

    @Override
    public String realmGet$displayNumber() {
        return displayNumber;
    }

    @Override
    public boolean realmGet$isZvonilkaNumber() {
        return isZvonilkaNumber;
    }

    @Override
    public String realmGet$number() {
        return number;
    }

    @Override
    public long realmGet$timeStamp() {
        return timeStamp;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$contact(ContactsBookItem contact) {
        this.contact = contact;
    }

    @Override
    public void realmSet$displayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    @Override
    public void realmSet$isZvonilkaNumber(boolean isZvonilkaNumber) {
        this.isZvonilkaNumber = isZvonilkaNumber;
    }

    @Override
    public void realmSet$number(String number) {
        this.number = number;
    }

    @Override
    public void realmSet$timeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
