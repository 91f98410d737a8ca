// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
