// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

/**
 * Only migrations get one, and they never run: every store starts empty at the current schema.
 */
public class DynamicRealm {
    public RealmSchema getSchema() {
        return new RealmSchema();
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(new Store(), DynamicRealmObject.class);
    }
}
