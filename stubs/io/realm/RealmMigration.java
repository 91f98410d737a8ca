// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
