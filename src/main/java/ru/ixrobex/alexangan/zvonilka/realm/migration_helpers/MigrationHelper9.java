/*
 * Adds a nullable userSipNumber string to ConversationMember; existing members get null in it.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper9 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        // ConversationMember was created by the chat schema step and must exist here.
        RealmObjectSchema conversationMemberSchema = schema.get("ConversationMember");

        conversationMemberSchema.addField("userSipNumber", String.class);
    }
}
