/*
 * Adds nullable SIP display-name strings to RecentCall and RecentCallEntry; both classes must
 * already exist, and stored rows get null.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmSchema;

public class MigrationHelper13 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        schema.get("RecentCall").addField("sipDisplayName", String.class);
        schema.get("RecentCallEntry").addField("lastCallSipDisplayName", String.class);
    }
}
