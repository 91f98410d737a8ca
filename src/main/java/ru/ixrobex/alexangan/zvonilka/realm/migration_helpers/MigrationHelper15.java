/*
 * Swaps ChatMessage's boolean read flag for an int status: adds the column, sets status 0 on every
 * stored message, then drops read.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;

public class MigrationHelper15 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmObjectSchema chatMessage = realm.getSchema().get("ChatMessage");

        chatMessage.addField("status", int.class, FieldAttribute.REQUIRED);

        RealmResults<DynamicRealmObject> messages = realm.where("ChatMessage").findAll();

        for (DynamicRealmObject message : messages) {
            message.set("status", 0);
        }

        // Old read values are not consulted, so every message ends with status 0.
        chatMessage.removeField("read");
    }
}
