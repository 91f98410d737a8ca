/*
 * Chat user record that Gson fills from the JSON keys id, username, display_name, sip_number and
 * avatar, and that Realm stores keyed by apiId. getDisplayName and getPhotoUrl prefer the linked
 * phonebook contact and fall back to the server fields. Every public getter and setter goes
 * through the realmGet$/realmSet$ accessors of the proxy interface, so a Realm-managed proxy,
 * which overrides those accessors, reads and writes the database instead of the plain Java fields.
 */
package ru.ixrobex.alexangan.zvonilka.model.chats;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.ru_ixrobex_alexangan_zvonilka_model_chats_ChatUserRealmProxyInterface;

import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;

public class ChatUser extends RealmObject
        implements ru_ixrobex_alexangan_zvonilka_model_chats_ChatUserRealmProxyInterface {

    /**
     * Server id and Realm primary key, so insertOrUpdate in ChatUsersRealm.updateUser replaces the
     * stored row with the same id.
     */
    @SerializedName("id")
    @PrimaryKey
    private long apiId;
    @SerializedName("username")
    private String userName;
    @SerializedName("display_name")
    private String dispName;
    @SerializedName("sip_number")
    private String sipNumber;
    @SerializedName("avatar")
    private CDNResource avatar;

    /**
     * Link to the phonebook entry whose sipNumber matches, filled by ChatUsersRealm.updateUser;
     * when set, its name and thumbnail override the server values.
     */
    private ContactsBookItem associatedContact;
    private long timestamp;

    /**
     * A managed proxy needs its object context injected before use; a plain instance built by Gson
     * or by new skips this.
     */
    public ChatUser() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Picks the first non-empty of contact name, display_name and username; e.g. no contact,
     * dispName "" and userName "alex" gives "alex". The username is returned as is, even when null
     * or empty.
     */
    public String getDisplayName() {
        if (realmGet$associatedContact() != null && !TextUtils.isEmpty(
                realmGet$associatedContact().realmGet$displayName())) {
            return realmGet$associatedContact().realmGet$displayName();
        }
        return TextUtils.isEmpty(realmGet$dispName()) ? realmGet$userName() : realmGet$dispName();
    }

    public void setDispName(String dispName) {
        realmSet$dispName(dispName);
    }

    public String getUserName() {
        return realmGet$userName();
    }

    public void setUserName(String userName) {
        realmSet$userName(userName);
    }

    public long getApiId() {
        return realmGet$apiId();
    }

    public void setApiId(long apiId) {
        realmSet$apiId(apiId);
    }

    public String getSipNumber() {
        return realmGet$sipNumber();
    }

    public void setSipNumber(String sipNumber) {
        realmSet$sipNumber(sipNumber);
    }

    public CDNResource getAvatar() {
        return realmGet$avatar();
    }

    public void setAvatar(CDNResource avatar) {
        realmSet$avatar(avatar);
    }

    public ContactsBookItem getAssociatedContact() {
        return realmGet$associatedContact();
    }

    public void setAssociatedContact(ContactsBookItem associatedContact) {
        realmSet$associatedContact(associatedContact);
    }

    /**
     * Returns the contact thumbnail URI when present, else whatever the avatar's getUrl gives,
     * else "", so this last branch never yields null.
     */
    public String getPhotoUrl() {
        if (realmGet$associatedContact() != null && !TextUtils.isEmpty(
                realmGet$associatedContact().realmGet$thumbPhotoUri())) {
            return realmGet$associatedContact().realmGet$thumbPhotoUri();
        }

        if (realmGet$avatar() != null) {
            return realmGet$avatar().getUrl();
        }

        return "";
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    /**
     * Plain field accessors used by unmanaged instances; the public methods above call these
     * rather than the fields so a proxy's overrides take effect.
     */
    @Override
    public long realmGet$apiId() {
        return apiId;
    }

    @Override
    public ContactsBookItem realmGet$associatedContact() {
        return associatedContact;
    }

    @Override
    public CDNResource realmGet$avatar() {
        return avatar;
    }

    @Override
    public String realmGet$dispName() {
        return dispName;
    }

    @Override
    public String realmGet$sipNumber() {
        return sipNumber;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$apiId(long apiId) {
        this.apiId = apiId;
    }

    @Override
    public void realmSet$associatedContact(ContactsBookItem associatedContact) {
        this.associatedContact = associatedContact;
    }

    @Override
    public void realmSet$avatar(CDNResource avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$dispName(String dispName) {
        this.dispName = dispName;
    }

    @Override
    public void realmSet$sipNumber(String sipNumber) {
        this.sipNumber = sipNumber;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }
}
