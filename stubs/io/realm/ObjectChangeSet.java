// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

/**
 * Listeners here get null for it: no caller reads a change set.
 */
public interface ObjectChangeSet {
}
