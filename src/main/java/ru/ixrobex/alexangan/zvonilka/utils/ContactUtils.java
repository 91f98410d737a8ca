package ru.ixrobex.alexangan.zvonilka.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.api.tasks.SyncContactsTask;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.LoginActivity;

/**
 * Sends the phonebook's numbers to the server, which answers which of them belong to SIP accounts.
 */
public class ContactUtils {

    private static ContactUtils sInstance;

    public static ContactUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ContactUtils();
        }
        return sInstance;
    }

    /**
     * The server notifies the user's contacts only when LoginActivity set the flag, that is on the
     * first sync after a login; the flag is cleared once sent.
     */
    public void syncWithServer() {
        UserStore userStore = UserStore.getInstance();
        SharedPreferences preferences = ZvonilkaApplication.sApplicationContext.getSharedPreferences(
                ZvonilkaApplication.sApplicationContext.getPackageName(), Context.MODE_PRIVATE);
        boolean notify = preferences.getBoolean(LoginActivity.NEED_TO_SEND_NOTIFY_ON_CONTACTS_SYNC, false);

        Map<String, String> params = new HashMap<>();
        params.put("extension_id", String.valueOf(userStore.getExtensionId()));
        params.put("password", SHA1.sha1(userStore.getSipPassword()));
        params.put("contacts", TextUtils.join(",", ContactsRealm.getInstance().getAllPhoneNumbers()));
        params.put("notify", notify ? "1" : "0");

        new SyncContactsTask(null, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (notify) {
            preferences.edit().putBoolean(LoginActivity.NEED_TO_SEND_NOTIFY_ON_CONTACTS_SYNC, false).apply();
        }
    }
}
