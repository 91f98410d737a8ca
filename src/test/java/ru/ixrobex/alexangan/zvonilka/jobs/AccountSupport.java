package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.ui.activities.LoginActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.T1WelcomeScreenActivity;
import ru.ixrobex.alexangan.zvonilka.ui.dialogs.InputCidDialog;
import servers.StandInServers;

/** What the account-job tests share: the welcome and login screens, the CID dialog, the phone book. */
final class AccountSupport {

    private AccountSupport() {
    }

    /** The view under root that shows exactly this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    /** The welcome screen, then its "Log in" button. */
    static LoginActivity openLogin() {
        StandInServers.start();
        T1WelcomeScreenActivity welcome = Robolectric.buildActivity(T1WelcomeScreenActivity.class).setup().get();
        click(welcome, "Log in");
        return TestSupport.startNext(welcome);
    }

    /** Types the account login, password and phone (digits with the country code, e.g. "4915112345678"). */
    static void fill(LoginActivity login, String username, String password, String phone) {
        ((EditText) login.findViewById(R.id.et_input_login)).setText(username);
        ((EditText) login.findViewById(R.id.et_input_password)).setText(password);
        ((com.hbb20.CountryCodePicker) login.findViewById(R.id.ccp)).setCountryForPhoneCode(49);
        ((EditText) login.findViewById(R.id.et_input_phone)).setText(phone.replaceFirst("^\\+?49", ""));
    }

    /** Waits for the CID dialog, types the code the phone was called from (or a wrong one) and presses submit. */
    static InputCidDialog enterCode(String phone, boolean right) {
        TestSupport.waitFor("the CID dialog", () -> ShadowDialog.getLatestDialog() instanceof InputCidDialog
                && ShadowDialog.getLatestDialog().isShowing());
        InputCidDialog dialog = (InputCidDialog) ShadowDialog.getLatestDialog();
        String code = StandInServers.callbackCode(phone);
        dialog.mEtInput.setText(right ? code : code.equals("0000") ? "1111" : "0000");
        dialog.findViewById(R.id.icd_btn_submit).performClick();
        return dialog;
    }

    /** Whether the activity started an activity of this class since the last look (takes all started intents). */
    static boolean started(Activity from, Class<?> cls) {
        boolean found = false;
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            found |= next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName());
        }
        return found;
    }

    /** The message of the dialog shown last. */
    static String alertText() {
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Registers a phone book with one contact per (name, number) pair. */
    static void phoneBook(String... namesAndNumbers) {
        ContactsBook book = Robolectric.setupContentProvider(ContactsBook.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            book.add(i + 1, namesAndNumbers[i], namesAndNumbers[i + 1]);
        }
    }

    /** POSTs a form to a stand-in endpoint and returns the reply's "data" object. */
    static JsonObject post(String url, String... namesAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
