// Stands in for the interface Realm's annotation processor generates (io.realm), as Realm's native core has no build for this JVM.
package io.realm;

import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;

public interface ru_ixrobex_alexangan_zvonilka_model_PhoneRealmProxyInterface {
    ContactsBookItem realmGet$contact();
    String realmGet$displayNumber();
    boolean realmGet$isZvonilkaNumber();
    String realmGet$number();
    long realmGet$timeStamp();
    int realmGet$type();
    void realmSet$contact(ContactsBookItem value);
    void realmSet$displayNumber(String value);
    void realmSet$isZvonilkaNumber(boolean value);
    void realmSet$number(String value);
    void realmSet$timeStamp(long value);
    void realmSet$type(int value);
}
