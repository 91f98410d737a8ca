// Stands in for the interface Realm's annotation processor generates (io.realm), as Realm's native core has no build for this JVM.
package io.realm;

import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;

public interface ru_ixrobex_alexangan_zvonilka_model_chats_ConversationMemberRealmProxyInterface {
    long realmGet$conversation();
    String realmGet$memberId();
    String realmGet$rank();
    String realmGet$status();
    long realmGet$timestamp();
    ChatUser realmGet$user();
    long realmGet$userId();
    String realmGet$userSipNumber();
    void realmSet$conversation(long value);
    void realmSet$memberId(String value);
    void realmSet$rank(String value);
    void realmSet$status(String value);
    void realmSet$timestamp(long value);
    void realmSet$user(ChatUser value);
    void realmSet$userId(long value);
    void realmSet$userSipNumber(String value);
}
