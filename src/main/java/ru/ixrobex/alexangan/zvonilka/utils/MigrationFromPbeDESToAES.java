/*
 * performMigration reads the raw preferences once, and for each listed UserStore key turns a value
 * that fails AES decryption into plain text with the old cipher, writing it back through the
 * editor of ObscuredSharedPreferences. The done flag is stored only after that editor commits, so
 * a run cut short repeats on the next start, and the AES check then skips values already moved.
 */
package ru.ixrobex.alexangan.zvonilka.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;

/**
 * Once per install, re-encrypts UserStore's values that an older version stored with
 * PBEWithMD5AndDES (password = the key of ObscuredSharedPreferences, salt = its first 8 bytes,
 * 20 iterations) into the AES scheme of ObscuredSharedPreferences. Values that are not strings,
 * are already AES or don't decrypt stay as they are.
 */
public class MigrationFromPbeDESToAES {
    private static final String TAG = MigrationFromPbeDESToAES.class.getSimpleName();
    /**
     * Stored unencrypted in the same preferences file; once it is true, performMigration returns
     * at once.
     */
    private static final String MIGRATION_DONE_KEY = "migration-from-pbe-des-to-aes-done";
    /**
     * Only these keys are examined; any other stored value is left untouched.
     */
    private static final String[] KEYS = {
            UserStore.SIP_USER_KEY, UserStore.SIP_PASSWORD_KEY, UserStore.SIP_DOMAIN_KEY,
            UserStore.FIREBASE_DEVICE_TOKEN_KEY, UserStore.AVATAR_URL_KEY, UserStore.EXTENSION_ID_KEY,
            UserStore.ENDPOINT_ID_KEY, UserStore.DISPLAY_NAME_KEY, UserStore.CHAT_USER_ID_KEY,
            UserStore.LAST_CHECKED_PLAN_KEY, UserStore.LAST_CHECKED_BALANCE_KEY, UserStore.OWN_NUMBER_KEY,
            UserStore.RECEIVE_CALLS_KEY, UserStore.RECORD_CALLS_KEY, UserStore.ACCONT_LOGIN,
            UserStore.ACCOUNT_PASSWORD, UserStore.COMPANY_DOMAIN, UserStore.CHAT_SESSION, UserStore.CURRENCY
    };

    public void performMigration() {
        Context context = ZvonilkaApplication.sApplicationContext;
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (preferences.getBoolean(MIGRATION_DONE_KEY, false)) {
            return;
        }
        String secret = ObscuredSharedPreferences.getKey(context);
        SharedPreferences.Editor editor = ObscuredSharedPreferences.factory(context).edit();
        // A snapshot taken before any write.
        Map<String, ?> values = preferences.getAll();
        for (String key : KEYS) {
            Object value = values.get(key);
            // A value that already decrypts as AES, or is not a String, is skipped.
            if (value instanceof String && AES.decrypt((String) value, secret) == null) {
                String plain = decryptPbeDes((String) value, secret);
                if (plain != null) {
                    // A value that neither cipher reads is kept unchanged and is logged by
                    // decryptPbeDes.
                    editor.putString(key, plain);
                }
            }
        }
        // Migrated values are committed before the flag below, so an interrupted run is repeated
        // rather than marked done.
        editor.commit();
        preferences.edit().putBoolean(MIGRATION_DONE_KEY, true).commit();
    }

    private String decryptPbeDes(String value, String secret) {
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            // The salt is the secret's first 8 UTF-8 bytes; Arrays.copyOf pads a shorter secret
            // with zero bytes, so a 5-byte secret gets 3 zeros.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new PBEKeySpec(secret.toCharArray())),
                    new PBEParameterSpec(Arrays.copyOf(secret.getBytes(StandardCharsets.UTF_8), 8), 20));
            return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The failure is logged at debug level and returned as null, so the caller keeps the
            // old value.
            Logger.d(TAG, "not migrated: " + e);
            return null;
        }
    }
}
