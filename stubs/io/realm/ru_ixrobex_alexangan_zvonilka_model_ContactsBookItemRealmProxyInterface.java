// Stands in for the interface Realm's annotation processor generates (io.realm), as Realm's native core has no build for this JVM.
package io.realm;

import ru.ixrobex.alexangan.zvonilka.model.Phone;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;

public interface ru_ixrobex_alexangan_zvonilka_model_ContactsBookItemRealmProxyInterface {
    ChatUser realmGet$associatedChatUser();
    long realmGet$contactId();
    String realmGet$displayName();
    String realmGet$displayNameLowercase();
    String realmGet$displayPhotoUri();
    boolean realmGet$hasZvonilkaNumber();
    String realmGet$nameFirstLetter();
    RealmList<Phone> realmGet$phones();
    String realmGet$sipNumber();
    String realmGet$t9SearchString();
    String realmGet$thumbPhotoUri();
    long realmGet$timeStamp();
    void realmSet$associatedChatUser(ChatUser value);
    void realmSet$contactId(long value);
    void realmSet$displayName(String value);
    void realmSet$displayNameLowercase(String value);
    void realmSet$displayPhotoUri(String value);
    void realmSet$hasZvonilkaNumber(boolean value);
    void realmSet$nameFirstLetter(String value);
    void realmSet$phones(RealmList<Phone> value);
    void realmSet$sipNumber(String value);
    void realmSet$t9SearchString(String value);
    void realmSet$thumbPhotoUri(String value);
    void realmSet$timeStamp(long value);
}
