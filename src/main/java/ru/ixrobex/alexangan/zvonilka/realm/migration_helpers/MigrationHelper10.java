/*
 * Adds a nullable searchTags string to ChatConversation; existing conversations get null in it.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper10 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        // Expects ChatConversation to exist already, as created by the chat schema step.
        RealmObjectSchema chatConversationObject = schema.get("ChatConversation");

        chatConversationObject.addField("searchTags", String.class);
    }
}
