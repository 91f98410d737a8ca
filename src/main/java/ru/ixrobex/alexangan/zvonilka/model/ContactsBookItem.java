/*
 * Describes one address-book contact as a Realm object: its id, its name in several forms
 * (original, lowercase, first letter, a T9 search string), photo URIs, a SIP number, a flag, a
 * timestamp, a list of Phone rows and an optional link to a ChatUser. Each field has a
 * realmGet$/realmSet$ pair from the proxy interface. The public getters go through those methods
 * rather than the fields, so on a managed proxy the overridden accessors read the stored row
 * instead of the plain Java field. Only some fields have a convenience getter; the rest are
 * reached through the public fields or the realm accessors.
 */
package ru.ixrobex.alexangan.zvonilka.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;
import io.realm.ru_ixrobex_alexangan_zvonilka_model_ContactsBookItemRealmProxyInterface;

import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;

@RealmClass
public class ContactsBookItem extends RealmObject
        implements ru_ixrobex_alexangan_zvonilka_model_ContactsBookItemRealmProxyInterface {

    public long contactId;
    public String displayName;
    public String displayNameLowercase;
    public String t9SearchString;
    public String nameFirstLetter;
    public boolean hasZvonilkaNumber;
    public String sipNumber;
    public String displayPhotoUri;
    public String thumbPhotoUri;
    public long timeStamp;

    /**
     * Holds this contact's numbers; each Phone can point back here through its contact field, and
     * nothing in this class keeps the two sides in step.
     */
    public RealmList<Phone> phones;

    public ChatUser associatedChatUser;

    /**
     * The instanceof check is true only for a Realm proxy subclass, so a plain new
     * ContactsBookItem() skips the injection and stays an unmanaged object whose accessors work
     * directly on the fields.
     */
    public ContactsBookItem() {
        // Managed proxies need their Realm context bound on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$displayName instead of the field, so on a managed instance the value
     * comes from the database; reading the field directly there would not see the stored value.
     */
    public String getDisplayName() {
        return realmGet$displayName();
    }

    public long getContactId() {
        return realmGet$contactId();
    }

    public RealmList<Phone> getPhones() {
        return realmGet$phones();
    }

    public String getT9SearchString() {
        return realmGet$t9SearchString();
    }

    public String getThumbPhotoUri() {
        return realmGet$thumbPhotoUri();
    }

    public ChatUser getAssociatedChatUser() {
        return realmGet$associatedChatUser();
    }

    @Override
    public ChatUser realmGet$associatedChatUser() {
        return associatedChatUser;
    }

    @Override
    public long realmGet$contactId() {
        return contactId;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public String realmGet$displayNameLowercase() {
        return displayNameLowercase;
    }

    @Override
    public String realmGet$displayPhotoUri() {
        return displayPhotoUri;
    }

    @Override
    public boolean realmGet$hasZvonilkaNumber() {
        return hasZvonilkaNumber;
    }

    @Override
    public String realmGet$nameFirstLetter() {
        return nameFirstLetter;
    }

    @Override
    public RealmList<Phone> realmGet$phones() {
        return phones;
    }

    @Override
    public String realmGet$sipNumber() {
        return sipNumber;
    }

    @Override
    public String realmGet$t9SearchString() {
        return t9SearchString;
    }

    @Override
    public String realmGet$thumbPhotoUri() {
        return thumbPhotoUri;
    }

    @Override
    public long realmGet$timeStamp() {
        return timeStamp;
    }

    @Override
    public void realmSet$associatedChatUser(ChatUser associatedChatUser) {
        this.associatedChatUser = associatedChatUser;
    }

    @Override
    public void realmSet$contactId(long contactId) {
        this.contactId = contactId;
    }

    @Override
    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void realmSet$displayNameLowercase(String displayNameLowercase) {
        this.displayNameLowercase = displayNameLowercase;
    }

    @Override
    public void realmSet$displayPhotoUri(String displayPhotoUri) {
        this.displayPhotoUri = displayPhotoUri;
    }

    @Override
    public void realmSet$hasZvonilkaNumber(boolean hasZvonilkaNumber) {
        this.hasZvonilkaNumber = hasZvonilkaNumber;
    }

    @Override
    public void realmSet$nameFirstLetter(String nameFirstLetter) {
        this.nameFirstLetter = nameFirstLetter;
    }

    @Override
    public void realmSet$phones(RealmList<Phone> phones) {
        this.phones = phones;
    }

    @Override
    public void realmSet$sipNumber(String sipNumber) {
        this.sipNumber = sipNumber;
    }

    @Override
    public void realmSet$t9SearchString(String t9SearchString) {
        this.t9SearchString = t9SearchString;
    }

    @Override
    public void realmSet$thumbPhotoUri(String thumbPhotoUri) {
        this.thumbPhotoUri = thumbPhotoUri;
    }

    @Override
    public void realmSet$timeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
