/*
 * Does nothing, so this version step leaves the schema and data unchanged.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;

public class MigrationHelper8 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
    }
}
