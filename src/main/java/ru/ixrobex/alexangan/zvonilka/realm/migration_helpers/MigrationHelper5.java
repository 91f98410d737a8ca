/*
 * Adds required flags isZvonilkaNumber to Phone and hasZvonilkaNumber to ContactsBookItem; stored
 * rows get false.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper5 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        RealmObjectSchema phoneObject = schema.get("Phone");

        phoneObject.addField("isZvonilkaNumber", boolean.class, FieldAttribute.REQUIRED);

        RealmObjectSchema contactsBookItemObject = schema.get("ContactsBookItem");

        // Nothing here derives hasZvonilkaNumber from the contact's phones, so both flags stay
        // false until set.
        contactsBookItemObject.addField("hasZvonilkaNumber", boolean.class, FieldAttribute.REQUIRED);
    }
}
