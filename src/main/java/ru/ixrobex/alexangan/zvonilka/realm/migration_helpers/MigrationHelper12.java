/*
 * Creates the SyncedContact class with nullable contact and login strings and a required
 * timestamp.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper12 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        // No primary key is declared, so several rows may share the same contact or login.
        RealmObjectSchema syncedContactsSchema = schema.create("SyncedContact");

        syncedContactsSchema.addField("contact", String.class);
        syncedContactsSchema.addField("login", String.class);
        syncedContactsSchema.addField("timestamp", long.class, FieldAttribute.REQUIRED);
    }
}
