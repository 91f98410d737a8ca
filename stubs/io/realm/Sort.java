// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
