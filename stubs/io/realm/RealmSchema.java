// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

/**
 * Plain: the in-memory stores take their schema from the model classes.
 */
public class RealmSchema {
    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema();
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema();
    }
}
