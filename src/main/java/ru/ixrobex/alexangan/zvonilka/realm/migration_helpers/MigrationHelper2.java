/*
 * Second schema step: reshapes RecentCall by dropping displayName and photo and adding
 * displayNumber, seeded from each row's phoneNumber, then creates RecentCallEntry, which carries
 * its own display name, photo, last-call data and a link to a ContactsBookItem.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class MigrationHelper2 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        Logger.d(MigrationHelper2.class.getSimpleName(), "migrating from 1 to 2");
        RealmSchema schema = realm.getSchema();

        RealmObjectSchema recentCallObjectSchema = schema.get("RecentCall");

        // The calls are chained, so each runs on the schema left by the one before; removing
        // displayName and photo discards their stored values.
        recentCallObjectSchema
                .removeField("displayName")
                .removeField("photo")
                .addField("displayNumber", String.class)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        // Runs once per stored RecentCall and needs a phoneNumber string field in
                        // RecentCall, so each call's displayNumber starts equal to its
                        // phoneNumber.
                        obj.set("displayNumber", obj.getString("phoneNumber"));
                    }
                });

        RealmObjectSchema contactsBookItemSchema = schema.get("ContactsBookItem");

        RealmObjectSchema recentCallEntryObject = schema.create("RecentCallEntry");
        recentCallEntryObject
                .addField("displayName", String.class)
                .addField("photo", String.class)
                .addField("lastCalledNumber", String.class)
                .addField("lastCalledDisplayNumber", String.class)
                .addField("lastCallType", int.class, FieldAttribute.REQUIRED)
                .addField("lastCallDate", long.class, FieldAttribute.REQUIRED)
                .addField("recentCallsStackNumber", int.class, FieldAttribute.REQUIRED)
                .addField("timestamp", long.class, FieldAttribute.REQUIRED)
                .addRealmObjectField("associatedContact", contactsBookItemSchema);
    }
}
