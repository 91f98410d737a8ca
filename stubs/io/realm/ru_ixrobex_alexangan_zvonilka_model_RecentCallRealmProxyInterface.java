// Stands in for the interface Realm's annotation processor generates (io.realm), as Realm's native core has no build for this JVM.
package io.realm;

public interface ru_ixrobex_alexangan_zvonilka_model_RecentCallRealmProxyInterface {
    long realmGet$date();
    String realmGet$displayNumber();
    long realmGet$duration();
    String realmGet$phoneNumber();
    String realmGet$recordingPath();
    String realmGet$sipDisplayName();
    int realmGet$type();
    void realmSet$date(long value);
    void realmSet$displayNumber(String value);
    void realmSet$duration(long value);
    void realmSet$phoneNumber(String value);
    void realmSet$recordingPath(String value);
    void realmSet$sipDisplayName(String value);
    void realmSet$type(int value);
}
