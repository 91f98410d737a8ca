/*
 * Adds conversation display data to ChatConversation: nullable displayTitle, photoUrl and initials
 * strings, and two required booleans on the user's own membership.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper4 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        RealmObjectSchema chatConversationObject = schema.get("ChatConversation");

        // Existing conversations get null strings and false in both booleans, since required
        // primitives are filled with their default.
        chatConversationObject
                .addField("displayTitle", String.class)
                .addField("photoUrl", String.class)
                .addField("initials", String.class)
                .addField("isMyUserJoined", boolean.class, FieldAttribute.REQUIRED)
                .addField("isMyUserAdmin", boolean.class, FieldAttribute.REQUIRED);
    }
}
