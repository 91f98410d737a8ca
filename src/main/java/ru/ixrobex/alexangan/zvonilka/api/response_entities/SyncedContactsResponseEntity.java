package ru.ixrobex.alexangan.zvonilka.api.response_entities;

import ru.ixrobex.alexangan.zvonilka.model.SyncedContact;

/**
 * The contacts whose numbers belong to registered SIP accounts.
 */
public class SyncedContactsResponseEntity extends BaseMainServerResponse {
    private SyncedContact[] data;

    /**
     * Never null.
     */
    public SyncedContact[] getData() {
        return data == null ? new SyncedContact[0] : data;
    }
}
