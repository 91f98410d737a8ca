/*
 * Builds the first schema version: creates the Phone and ContactsBookItem classes with non-null
 * fields, then links them both ways, so each contact holds a list of phones and each phone points
 * back to one contact.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class MigrationHelper1 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        Logger.d(MigrationHelper1.class.getSimpleName(), "migrating from 0 to 1");
        RealmSchema schema = realm.getSchema();

        // schema.create adds a new class, so this step expects Phone not to exist yet.
        RealmObjectSchema phoneObject = schema.create("Phone");
        phoneObject
                .addField("number", String.class, FieldAttribute.REQUIRED)
                .addField("displayNumber", String.class, FieldAttribute.REQUIRED)
                .addField("type", int.class, FieldAttribute.REQUIRED)
                .addField("timeStamp", long.class, FieldAttribute.REQUIRED);

        RealmObjectSchema contactsBookItemObject = schema.create("ContactsBookItem");
        contactsBookItemObject
                .addField("nameFirstLetter", String.class, FieldAttribute.REQUIRED)
                .addField("displayName", String.class, FieldAttribute.REQUIRED)
                .addField("displayNameLowercase", String.class, FieldAttribute.REQUIRED)
                .addField("thumbPhotoUri", String.class, FieldAttribute.REQUIRED)
                .addField("displayPhotoUri", String.class, FieldAttribute.REQUIRED)
                .addField("contactId", long.class, FieldAttribute.REQUIRED)
                .addField("timeStamp", long.class, FieldAttribute.REQUIRED);

        // Links are added only after both classes exist because each class refers to the other;
        // adding them inside the create chains would reference a class not yet made.
        phoneObject.addRealmObjectField("contact", contactsBookItemObject);
        contactsBookItemObject.addRealmListField("phones", phoneObject);
    }
}
