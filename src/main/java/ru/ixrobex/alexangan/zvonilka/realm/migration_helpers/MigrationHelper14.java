/*
 * Adds a nullable t9SearchString field to ContactsBookItem; stored contacts get null in it.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmSchema;

public class MigrationHelper14 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        schema.get("ContactsBookItem").addField("t9SearchString", String.class);
    }
}
