package ru.ixrobex.alexangan.zvonilka;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import ru.ixrobex.alexangan.zvonilka.api.tasks.AuthTask;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import servers.Portal;
import servers.StandInServers;

/** What the app's tests share: the stand-in servers, waiting on the main looper, a signed-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (background tasks and sockets run meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new account on the stand-in portal, with a phone number no other test uses. */
    public static Portal.Account newAccount(String displayName) {
        StandInServers.start();
        return StandInServers.createAccount(displayName, "+49151" + (10000000 + (int) (Math.random() * 89999999)));
    }

    /** Stores the account's SIP account as the sign-in screens do, so the app starts signed in. */
    public static void signIn(Portal.Account account) {
        AuthTask.SipAccount sip = new AuthTask.SipAccount();
        sip.extension_id = account.extensionId;
        sip.login = account.login;
        sip.password = account.password;
        sip.domain = account.domain;
        UserStore.getInstance().saveSipAccount(sip);
    }

    /** Starts the activity the given activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
