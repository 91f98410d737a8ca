/*
 * Fetches the user's synced contacts from the billing server and, on success, chains three local
 * updates. First the returned contacts go to the synced-contacts store. Then the contacts store is
 * reconciled with the phone book. Recent calls are resynced only inside the callback of that
 * phone-book sync, so they run after it has reported back.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.SyncedContactsResponseEntity;
import ru.ixrobex.alexangan.zvonilka.model.SyncedContact;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsEntryRealm;
import ru.ixrobex.alexangan.zvonilka.realm.SyncedContactsRealm;

public class SyncContactsTask extends BaseUrlEncodedBodyTask {

    public SyncContactsTask(TaskCallback callback, Object requestParams) {
        super(callback, requestParams, SyncedContactsResponseEntity.class);
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
        Object parsedEntity = networkResponse.getParsedEntity();
        // A missing or differently typed parsed entity skips all three updates without any notice.
        if (parsedEntity instanceof SyncedContactsResponseEntity) {
            SyncedContactsResponseEntity syncedContactsResponseEntity = (SyncedContactsResponseEntity) parsedEntity;
            SyncedContact[] syncedContacts = syncedContactsResponseEntity.getData();
            SyncedContactsRealm.getInstance().updateSyncedContacts(syncedContacts);
            ContactsRealm.getInstance().syncContactsWithPhonebook(ZvonilkaApplication.sApplicationContext, () -> {
                RecentCallsEntryRealm.getInstance().syncRecentCalls();
            });
        }
    }

    @Override
    protected String getUrl() {
        return "https://portal.billing-service.example/admin/plugin/fs_manager/endpoint/getcontacts";
    }

    @Override
    public boolean isNeedToShowGeneralError() {
        // Unlike most tasks here, this one returns false for the general error flag.
        return false;
    }
}
