/*
 * Robolectric tests of the welcome screen: opening the FAQ from it and leaving it with back, and
 * how the screen asks for the microphone and contacts permissions when it starts. Each test builds
 * a fresh T1WelcomeScreenActivity with setup(), which creates, starts and resumes it, so a
 * permission request made during start is already recorded when the test reads it. Work queued on
 * the main looper by clicks and back is run through idle() before anything is checked. Permissions
 * granted or denied on the application shadow hold for activities built later, so the last test
 * sets them before each build.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.activities.T1WelcomeScreenActivity;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.FAQFragment;

/** J3 the FAQ from the welcome screen, J11 the permission prompts. */
@RunWith(AppTestRunner.class)
public class AccountWelcomeTest {

    /**
     * The microphone is kept apart from the two contacts permissions because the second test
     * grants only the contacts pair, which leaves the microphone as the one refused.
     */
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    /**
     * Runs every task queued on the main looper, such as fragment transactions and posted click
     * handlers, so the assertions that follow see their effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faqOpensFromWelcomeWithOneAnswerOpen() {
        T1WelcomeScreenActivity welcome = Robolectric.buildActivity(T1WelcomeScreenActivity.class).setup().get();
        AccountSupport.click(welcome, "Learn more");
        idle();
        // The FAQ fragment is found by its class name used as the tag; a null here means the click
        // did not add it.
        FAQFragment faq = (FAQFragment) welcome.getSupportFragmentManager().findFragmentByTag(FAQFragment.class.getName());
        ExpandableListView list = faq.getView().findViewById(R.id.ff_expandable_listview);
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        assertTrue(AccountSupport.withText(list, AccountSupport.text(R.string.question_0)) != null);

        // Position 0 is the first question's header; once it expands, its answer takes position 1,
        // which is why the second question is then clicked at position 2 with id 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(AccountSupport.withText(list, AccountSupport.text(R.string.answer_0)) != null);
        // opening the second question closes the first (group 1 sits below group 0's answer)
        list.performItemClick(list.getChildAt(2), 2, 1);
        idle();
        // Only one answer stays open: expanding group 1 collapsed group 0.
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));

        // Back removes the FAQ fragment rather than closing the welcome screen, as the last two
        // assertions show.
        welcome.onBackPressed();
        idle();
        assertNull(welcome.getSupportFragmentManager().findFragmentByTag(FAQFragment.class.getName()));
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void refusedMicrophoneShowsBlockingDialog() {
        T1WelcomeScreenActivity welcome = Robolectric.buildActivity(T1WelcomeScreenActivity.class).setup().get();
        // The request issued during setup is read from the shadow; it must contain the microphone
        // and both contacts permissions, and may contain more.
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(MIC, CONTACTS[0], CONTACTS[1])));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        // The results array follows the request's order, and each entry is the permission's real
        // state: granted for the contacts pair, denied for the microphone.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = welcome.checkSelfPermission(request.requestedPermissions[i]);
        }
        // Delivers the answer directly, as the system would after the user leaves the prompt.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AccountSupport.text(R.string.error_microphone_permission_blocked), AccountSupport.alertText());
        // The dialog cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the system's details page for this app, identified by a
        // "package:" data Uri.
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + welcome.getPackageName(), settings.getDataString());
    }

    @Test
    public void permissionPromptFollowsEarlierAnswers() {
        // all granted: nothing is asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC, CONTACTS[0], CONTACTS[1]);
        T1WelcomeScreenActivity welcome = Robolectric.buildActivity(T1WelcomeScreenActivity.class).setup().get();
        // With all three permissions granted, starting the screen asks for nothing and shows no
        // dialog.
        assertNull(shadowOf(welcome).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());

        // the microphone was refused before: the blocking dialog comes at once, and Cancel leaves the app
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MIC);
        // A denied microphone whose rationale flag is set marks an earlier refusal; the screen
        // then skips the request and shows the blocking dialog at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        welcome = Robolectric.buildActivity(T1WelcomeScreenActivity.class).setup().get();
        assertNull(shadowOf(welcome).getLastRequestedPermission());
        assertEquals(AccountSupport.text(R.string.error_microphone_permission_blocked), AccountSupport.alertText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel closes the app's screen, and the microphone stays denied.
        assertTrue(welcome.isFinishing());
        assertEquals(PackageManager.PERMISSION_DENIED, welcome.checkSelfPermission(MIC));
    }
}
