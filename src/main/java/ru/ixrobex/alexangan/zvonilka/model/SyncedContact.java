/*
 * Stores a contact string, a login string and a timestamp as one Realm object. It has no getters
 * or setters of its own, so callers use the public fields on unmanaged instances, or the
 * realmGet$/realmSet$ accessors, which a managed proxy overrides to reach the stored row.
 */
package ru.ixrobex.alexangan.zvonilka.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.ru_ixrobex_alexangan_zvonilka_model_SyncedContactRealmProxyInterface;

public class SyncedContact extends RealmObject
        implements ru_ixrobex_alexangan_zvonilka_model_SyncedContactRealmProxyInterface {
    public String contact;
    public String login;
    public long timestamp;

    public SyncedContact() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$contact() {
        return contact;
    }

    @Override
    public String realmGet$login() {
        return login;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$contact(String contact) {
        this.contact = contact;
    }

    @Override
    public void realmSet$login(String login) {
        this.login = login;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
