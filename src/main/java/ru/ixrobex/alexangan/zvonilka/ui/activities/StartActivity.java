/*
 * Routes the app on launch: it runs the storage migration, asks for audio and contacts
 * permissions, then opens MainActivity for a logged-in user. Otherwise it reads an optional deep
 * link that carries an encrypted SIP account; a valid, fresh link stores the account, posts a
 * logged-in-by-link event and opens MainActivity. A missing or bad link opens the welcome screen,
 * with an expiry message added when the link was too old.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.api.tasks.AuthTask;
import ru.ixrobex.alexangan.zvonilka.events.AppEvent;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.utils.AES;
import ru.ixrobex.alexangan.zvonilka.utils.GsonFactory;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;
import ru.ixrobex.alexangan.zvonilka.utils.MigrationFromPbeDESToAES;

public class StartActivity extends Activity {
    private static final String TAG = StartActivity.class.getSimpleName();

    /**
     * Outcome of reading the launch link: OK means an account was stored, EXPIRED means it parsed
     * but was too old, and NO_LINK covers absent or unreadable links.
     */
    enum LoginLinkResult {
        OK, NO_LINK, EXPIRED
    }

    private static final int PERMISSION_REQUEST_CODE = 11;
    private static final int REGISTRATION_REQUEST_CODE = 12;
    /**
     * The link is recognised when its text contains this prefix anywhere, and every occurrence of
     * it is stripped before decoding.
     */
    private static final String URL_SCHEME = "t1app://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserStore store = UserStore.getInstance();
        // Runs on every launch, before isLoggedIn is read below.
        new MigrationFromPbeDESToAES().performMigration();
        // The permission request is asynchronous, so the activity goes on to start the next screen
        // without waiting for the user's answer.
        checkPermissions();

        if (store.isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            LoginLinkResult loginLinkResult = maybeHandleDeeplink();
            if (loginLinkResult == LoginLinkResult.OK) {
                // Posted before MainActivity starts; T1WelcomeScreenActivity subscribes to this
                // event and finishes itself when it arrives.
                EventBus.getDefault().post(new AppEvent(AppEvent.LOGGED_IN_BY_LINK));
                startActivity(new Intent(this, MainActivity.class));
            } else {
                Intent intent = new Intent(this, T1WelcomeScreenActivity.class);
                if (loginLinkResult == LoginLinkResult.EXPIRED) {
                    String expiredMessage = getString(R.string.login_link_expired);
                    intent.putExtra(LoginActivity.MESSAGE_ON_START_KEY, expiredMessage);
                }
                startActivity(intent);
            }
        }
    }

    private LoginLinkResult maybeHandleDeeplink() {
        LoginLinkResult result = LoginLinkResult.NO_LINK;
        Intent intent = getIntent();
        if (intent != null) {
            Uri schemeUri = intent.getData();
            if (schemeUri != null) {
                String scheme = schemeUri.toString();
                if (!TextUtils.isEmpty(scheme) && scheme.contains(URL_SCHEME)) {
                    try {
                        String encoded = scheme.replace(URL_SCHEME, "");
                        String encryptedSipAccountString = URLDecoder.decode(encoded, "UTF-8");
                        if (!TextUtils.isEmpty(encryptedSipAccountString)) {
                            String decrypted = AES.decrypt(encryptedSipAccountString, "LINK_AES_KEY_PLACEHOLDER");
                            if (!TextUtils.isEmpty(decrypted)) {
                                Gson gson = GsonFactory.createMainApiGson();
                                AuthTask.SipAccount sipAccount = gson.fromJson(decrypted, AuthTask.SipAccount.class);
                                if (sipAccount != null) {
                                    String time = sipAccount.time;
                                    if (!TextUtils.isEmpty(time)) {
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                        format.setTimeZone(TimeZone.getTimeZone("GMT"));
                                        // The time is read as GMT whatever the device zone, so the
                                        // one-day window below is measured from the same instant
                                        // on every device.
                                        Date date = format.parse(time);
                                        // the link stays valid for one day
                                        if (System.currentTimeMillis() < (date.getTime() + 86400000L)) {
                                            result = LoginLinkResult.OK;
                                            UserStore.getInstance().saveSipAccount(sipAccount);
                                        } else {
                                            result = LoginLinkResult.EXPIRED;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException | ParseException | IllegalArgumentException e) {
                        Logger.d(TAG, Log.getStackTraceString(e));
                    }
                }
            }
        }
        return result;
    }

    public static final String[] PERMISSION_CONSTANTS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    /**
     * Below Android M nothing is requested and true is returned even when a permission is missing;
     * from M on, a missing permission triggers one request for the whole list.
     */
    private boolean checkPermissions() {
        if (!isAllRequestedPermissionsGranted(PERMISSION_CONSTANTS)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestMultiplePermissions(PERMISSION_CONSTANTS);
                return false;
            }
        }
        return true;
    }


    /**
     * Returns false at the first permission not granted; an empty array gives true.
     */
    public boolean isAllRequestedPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                }
                break;

        }
    }

    /**
     * requestPermissions only exists from API 23, which is why checkPermissions calls this inside
     * its version check.
     */
    public void requestMultiplePermissions(String[] permissions) {
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }
}
