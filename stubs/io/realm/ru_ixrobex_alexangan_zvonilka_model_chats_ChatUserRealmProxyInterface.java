// Stands in for the interface Realm's annotation processor generates (io.realm), as Realm's native core has no build for this JVM.
package io.realm;

import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;

public interface ru_ixrobex_alexangan_zvonilka_model_chats_ChatUserRealmProxyInterface {
    long realmGet$apiId();
    ContactsBookItem realmGet$associatedContact();
    CDNResource realmGet$avatar();
    String realmGet$dispName();
    String realmGet$sipNumber();
    long realmGet$timestamp();
    String realmGet$userName();
    void realmSet$apiId(long value);
    void realmSet$associatedContact(ContactsBookItem value);
    void realmSet$avatar(CDNResource value);
    void realmSet$dispName(String value);
    void realmSet$sipNumber(String value);
    void realmSet$timestamp(long value);
    void realmSet$userName(String value);
}
