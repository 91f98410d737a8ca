/*
 * Drives the call-recording flow end to end on the main screen under Robolectric. It turns the
 * record switch in the profile's options on, after first refusing its confirmation, then places an
 * outgoing call and works the menu of that call's recording in the callee's recents. Both static
 * helpers follow one pattern: idle the main looper so posted dialog work runs, then read or click
 * the latest dialog. Order matters, since the listen, share and delete items all act on the same
 * newest recording, and delete must come last.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.SipStandIn;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.PreviewFileActivity;

/** J23 record calls and manage the recordings. */
@RunWith(AppTestRunner.class)
public class ContactsRecordingTest {

    /**
     * Runs everything queued on the main looper before reading the latest dialog, so a dialog
     * posted by the last click is already shown; the cast fails if that dialog is not an androidx
     * AlertDialog.
     */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the recording of the callee's newest call and picks an item of its menu. */
    static void recordingMenu(MainActivity main, int item) {
        ListView recents = main.findViewById(R.id.lvCallerRecents);
        // Builds row 0, the newest call, afresh from the adapter with no recycled view, and clicks
        // its recording label to open the menu.
        recents.getAdapter().getView(0, null, recents).findViewById(R.id.tvCallRecording).performClick();
        // The item index is passed as both position and id; the idle after it lets the chosen
        // action run before the caller checks its result.
        dialog().getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordCallsThenListenShareAndDelete() throws Exception {
        // Clears SIP state left by earlier tests, so the call placed below is the only one
        // recorded.
        SipStandIn.reset();
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        ContactsBook.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactsRecentsTest.runServices();
        main.findViewById(R.id.llTabOther).performClick();
        TestSupport.waitFor("profile", () -> main.findViewById(R.id.lv_options) != null);
        ListView options = main.findViewById(R.id.lv_options);
        TestSupport.waitFor("options", () -> options.getChildCount() > 1);
        // Row 1 of the profile options holds the record switch; the wait above ensures at least
        // two rows exist.
        SwitchCompat record = options.getChildAt(1).findViewById(R.id.lipo_switch);
        record.performClick();
        // Refusing the confirmation must leave both the rebuilt switch and the stored setting off,
        // as checked next.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwitchCompat) options.getChildAt(1).findViewById(R.id.lipo_switch)).isChecked());
        assertFalse(UserStore.getInstance().recordCalls());
        ((SwitchCompat) options.getChildAt(1).findViewById(R.id.lipo_switch)).performClick();
        // Confirming the second attempt turns recording on in UserStore.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserStore.getInstance().recordCalls());

        // With recording on, the outgoing call leaves a recording whose label shows in row 0 of
        // the callee's recents.
        ContactsNotifyTest.outgoingCall();
        main.findViewById(R.id.llTabCalls).performClick();
        ContactsCalleeTest.openFromRecents(main, "+4930555555", false);
        ListView recents = main.findViewById(R.id.lvCallerRecents);
        View recording = recents.getAdapter().getView(0, null, recents).findViewById(R.id.tvCallRecording);
        assertEquals(View.VISIBLE, recording.getVisibility());

        recordingMenu(main, 0);
        Intent listen = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewFileActivity.class.getName(), listen.getComponent().getClassName());
        File file = new File(listen.getStringExtra(PreviewFileActivity.FILE_KEY));
        // A canonical WAV header alone is 44 bytes, so a longer file holds some recorded audio.
        assertTrue(file.length() > 44);

        recordingMenu(main, 1);
        // The share item starts a chooser, so the intent that shares the file is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/wav", share.getType());
        // The recording is shared through a content URI under the recordings path, named after the
        // file that listen opened.
        assertEquals("content://ru.ixrobex.alexangan.zvonilka.provider/files/recordings/" + file.getName(),
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString());

        // Delete runs last because listen and share need the file; the file goes at once, while
        // the label hides only after the list refreshes, hence the wait.
        recordingMenu(main, 2);
        assertFalse(file.exists());
        TestSupport.waitFor("recording gone", () -> recents.getAdapter().getView(0, null, recents)
                .findViewById(R.id.tvCallRecording).getVisibility() == View.GONE);
    }
}
