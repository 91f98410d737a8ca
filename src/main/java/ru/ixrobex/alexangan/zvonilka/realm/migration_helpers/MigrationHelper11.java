/*
 * Adds a nullable firstLocalPhoto string to ChatConversation, left null on conversations already
 * stored.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper11 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        RealmObjectSchema chatConversationObject = schema.get("ChatConversation");

        // No REQUIRED attribute, so the field accepts null and old rows need no fill.
        chatConversationObject.addField("firstLocalPhoto", String.class);
    }
}
