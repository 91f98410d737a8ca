/*
 * Contract for one schema upgrade step, run against an open DynamicRealm.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;

public abstract class MigrationHelper {
    abstract public void onUpgrade(DynamicRealm realm);
}
