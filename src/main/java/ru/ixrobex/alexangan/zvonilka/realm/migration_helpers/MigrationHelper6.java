/*
 * Adds a nullable single link from ContactsBookItem to ChatUser; both classes must already exist,
 * and stored contacts get no linked user.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmSchema;

public class MigrationHelper6 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        schema.get("ContactsBookItem").addRealmObjectField("associatedChatUser",
                schema.get("ChatUser"));
    }
}
