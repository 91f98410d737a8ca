/*
 * Adds a nullable sipNumber string to ContactsBookItem, left null on every stored contact.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper7 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        RealmObjectSchema contactsBookItemObject = schema.get("ContactsBookItem");

        // Same field name as ChatUser.sipNumber, but the two are independent columns.
        contactsBookItemObject.addField("sipNumber", String.class);
    }
}
