/*
 * Adds the chat schema in one step, creating CDNResource, ChatUser, ChatMessage,
 * ConversationMember and ChatConversation so that every class exists before a later one links to
 * it. Objects are joined by Realm links for avatars, attachments, members and the last message,
 * while a message's user and conversation and a member's conversation are kept as plain long ids.
 */
package ru.ixrobex.alexangan.zvonilka.realm.migration_helpers;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationHelper3 extends MigrationHelper {
    @Override
    public void onUpgrade(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        //CDNResource
        RealmObjectSchema cdnResourceSchema = schema.create("CDNResource");

        // String primary key: each resource value names at most one CDNResource row.
        cdnResourceSchema.addField("resource", String.class, FieldAttribute.PRIMARY_KEY);
        cdnResourceSchema.addField("timestamp", long.class, FieldAttribute.REQUIRED);
        cdnResourceSchema.addField("localUrl", String.class);
        cdnResourceSchema.addField("url", String.class);

        // ContactsBookItem comes from the first schema step and must exist before ChatUser links
        // to it.
        RealmObjectSchema contactsBookItemSchema = schema.get("ContactsBookItem");

        //ChatUser
        RealmObjectSchema chatUserSchema = schema.create("ChatUser");

        // Primary key plus REQUIRED, so every user has a unique, non-null apiId.
        chatUserSchema.addField("apiId", long.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
        chatUserSchema.addField("dispName", String.class);
        chatUserSchema.addField("userName", String.class);
        chatUserSchema.addField("foreignId", long.class, FieldAttribute.REQUIRED);
        chatUserSchema.addField("sipNumber", String.class);
        chatUserSchema.addRealmObjectField("avatar", cdnResourceSchema);
        chatUserSchema.addField("timestamp", long.class, FieldAttribute.REQUIRED);
        chatUserSchema.addRealmObjectField("associatedContact", contactsBookItemSchema);

        //ChatMessage
        RealmObjectSchema chatMessageSchema = schema.create("ChatMessage");

        // Messages are keyed by a local string id, while the long id below is only a required
        // field and carries no uniqueness constraint.
        chatMessageSchema.addField("localId", String.class, FieldAttribute.PRIMARY_KEY);
        chatMessageSchema.addField("id", long.class, FieldAttribute.REQUIRED);
        // user and conversation are stored as long ids, not links, so no referenced object is
        // checked to exist.
        chatMessageSchema.addField("user", long.class, FieldAttribute.REQUIRED);
        chatMessageSchema.addField("conversation", long.class, FieldAttribute.REQUIRED);
        chatMessageSchema.addField("content", String.class);
        chatMessageSchema.addField("dateCreated", long.class, FieldAttribute.REQUIRED);
        chatMessageSchema.addField("dateUpdated", long.class, FieldAttribute.REQUIRED);
        chatMessageSchema.addField("read", boolean.class, FieldAttribute.REQUIRED);
        chatMessageSchema.addField("timestamp", long.class, FieldAttribute.REQUIRED);
        chatMessageSchema.addRealmListField("attachments", cdnResourceSchema);

        //ConversationMember
        RealmObjectSchema conversationMemberSchema = schema.create("ConversationMember");

        // Members are keyed by a string memberId; status and rank are free strings with no value
        // check.
        conversationMemberSchema.addField("memberId", String.class, FieldAttribute.PRIMARY_KEY);
        conversationMemberSchema.addField("status", String.class);
        conversationMemberSchema.addField("rank", String.class);
        conversationMemberSchema.addField("userId", long.class, FieldAttribute.REQUIRED);
        conversationMemberSchema.addField("conversation", long.class, FieldAttribute.REQUIRED);
        conversationMemberSchema.addField("timestamp", long.class, FieldAttribute.REQUIRED);
        // This link needs ChatUser to exist, which is why members are created after users.
        conversationMemberSchema.addRealmObjectField("user", chatUserSchema);

        //ChatConversation
        RealmObjectSchema chatConversationSchema = schema.create("ChatConversation");

        // ChatConversation is created last because it links to CDNResource, ChatMessage and
        // ConversationMember.
        chatConversationSchema.addField("id", long.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
        chatConversationSchema.addField("dateCreated", long.class, FieldAttribute.REQUIRED);
        chatConversationSchema.addField("dateUpdated", long.class, FieldAttribute.REQUIRED);
        chatConversationSchema.addField("title", String.class);
        chatConversationSchema.addField("unread", long.class, FieldAttribute.REQUIRED);
        chatConversationSchema.addField("timestamp", long.class, FieldAttribute.REQUIRED);
        chatConversationSchema.addRealmObjectField("avatar", cdnResourceSchema);
        // lastMessage is one link to a ChatMessage; messages point back only by their long
        // conversation id.
        chatConversationSchema.addRealmObjectField("lastMessage", chatMessageSchema);
        chatConversationSchema.addRealmListField("members", conversationMemberSchema);
    }
}
