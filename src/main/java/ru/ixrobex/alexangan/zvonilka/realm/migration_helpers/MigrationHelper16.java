/*
 * Adds a nullable recordingPath to RecentCall and a required recordingIsPresent boolean to
 * RecentCallEntry, which stored entries get as false.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmSchema;

public class MigrationHelper16 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        schema.get("RecentCall").addField("recordingPath", String.class);
        schema.get("RecentCallEntry").addField("recordingIsPresent", boolean.class, FieldAttribute.REQUIRED);
    }
}
