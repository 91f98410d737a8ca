// Stands in for the interface Realm's annotation processor generates (io.realm), as Realm's native core has no build for this JVM.
package io.realm;

public interface ru_ixrobex_alexangan_zvonilka_model_SyncedContactRealmProxyInterface {
    String realmGet$contact();
    String realmGet$login();
    long realmGet$timestamp();
    void realmSet$contact(String value);
    void realmSet$login(String value);
    void realmSet$timestamp(long value);
}
