// Stands in for the interface Realm's annotation processor generates (io.realm), as Realm's native core has no build for this JVM.
package io.realm;

import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;

public interface ru_ixrobex_alexangan_zvonilka_model_RecentCallEntryRealmProxyInterface {
    ContactsBookItem realmGet$associatedContact();
    String realmGet$displayName();
    long realmGet$lastCallDate();
    String realmGet$lastCallSipDisplayName();
    int realmGet$lastCallType();
    String realmGet$lastCalledDisplayNumber();
    String realmGet$lastCalledNumber();
    String realmGet$photo();
    int realmGet$recentCallsStackNumber();
    boolean realmGet$recordingIsPresent();
    long realmGet$timestamp();
    void realmSet$associatedContact(ContactsBookItem value);
    void realmSet$displayName(String value);
    void realmSet$lastCallDate(long value);
    void realmSet$lastCallSipDisplayName(String value);
    void realmSet$lastCallType(int value);
    void realmSet$lastCalledDisplayNumber(String value);
    void realmSet$lastCalledNumber(String value);
    void realmSet$photo(String value);
    void realmSet$recentCallsStackNumber(int value);
    void realmSet$recordingIsPresent(boolean value);
    void realmSet$timestamp(long value);
}
