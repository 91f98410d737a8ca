/*
 * Builds StartActivity twice in one test, once before and once after a SIP account is stored, and
 * compares the class of the activity each run starts.
 */
package ru.ixrobex.alexangan.zvonilka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.StartActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.T1WelcomeScreenActivity;

/** J1: the launcher routes to the welcome screen, or to the main screen once signed in. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    private String launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the activity through create, start and resume, during which StartActivity
        // starts its next screen.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Robolectric records a started intent instead of launching it; if none was started, this
        // throws a NullPointerException.
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherRoutesBySignInState() {
        // Nothing is stored yet because TestZvonilkaApplication drops the singletons left by
        // earlier tests.
        assertEquals(T1WelcomeScreenActivity.class.getName(), launch());
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        assertEquals(MainActivity.class.getName(), launch());
    }
}
