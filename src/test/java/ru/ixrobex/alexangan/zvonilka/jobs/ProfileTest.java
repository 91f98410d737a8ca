/*
 * Tests the user's own profile on the main screen: what it shows when opened from a voicemail
 * notification, renaming, a new avatar through pick and crop, a new own number confirmed by code,
 * and the receive-calls switch. The static helpers are shared with ProfileBillingTest: openProfile
 * signs in and waits through awaitSignIn, then opens the profile tab, while awaitAlert, press and
 * pick chain dialogs by each waiting for a showing AlertDialog other than the one just handled.
 * Most steps click, idle the main looper so posted work runs, and poll with TestSupport.waitFor
 * for work done off the main thread.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.hbb20.CountryCodePicker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.managers.LoginManager;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.services.ZvonilkaFirebaseMessagingService;
import ru.ixrobex.alexangan.zvonilka.ui.activities.CropImageActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.dialogs.InputPhoneNumberDialog;
import servers.Portal;
import servers.StandInServers;

/** J41 own profile, J43 display name, J44 avatar, J45 own number, J49 receive-calls switch. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    /** Waits until the main screen's sign-in (LoginTask, extension check, chat sign-in) is through. */
    static void awaitSignIn(Portal.Account account) {
        // All four must hold together: the login manager is SERVER_LOGGED_IN, the stored display
        // name matches the account, a company domain is known, and exactly one authorised chat
        // socket exists for the extension.
        TestSupport.waitFor("sign-in", () -> LoginManager.sInstance.getCurrentState() == LoginManager.State.SERVER_LOGGED_IN
                && account.displayName.equals(UserStore.getInstance().getDisplayName())
                && UserStore.getInstance().getCompanyDomain() != null
                && StandInServers.authorisedChatSockets(account.extensionId) == 1);
    }

    /** A signed-in user on the main screen, then the bottom bar's "other" tab: the own profile. */
    static ActivityController<MainActivity> openProfile(Portal.Account account) {
        TestSupport.signIn(account);
        // The phone book is set up before the activity is built, so the main screen starts with it
        // in place.
        AccountSupport.phoneBook();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        awaitSignIn(account);
        // The controller is returned rather than the activity, so callers can pause, resume or
        // deliver new intents.
        main.get().findViewById(R.id.llTabOther).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null for a missing view, so waitFor conditions can poll before the screen exists
        // without throwing.
        return view == null ? null : view.getText().toString();
    }

    /** The row the options list shows at this position. */
    static View option(Activity activity, int position) {
        ListView options = activity.findViewById(R.id.lv_options);
        // Builds the row afresh from the adapter with no recycled view, so it works for positions
        // not laid out on screen and reflects the adapter's current data.
        return options.getAdapter().getView(position, null, options);
    }

    /** Waits for a shown androidx AlertDialog other than the given one. */
    static AlertDialog awaitAlert(Dialog previous) {
        // With null any showing AlertDialog qualifies; isShowing excludes one that was dismissed
        // but is still the latest created.
        TestSupport.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns a null text into the string "null" instead of throwing.
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /** Picks the item of a picker dialog, presses its OK and returns the next dialog. */
    static AlertDialog pick(AlertDialog picker, int item) {
        // The item index serves as both position and id; the selection must be made before press
        // clicks OK.
        picker.getListView().performItemClick(null, item, item);
        return press(picker);
    }

    /** Presses the dialog's OK and returns the next dialog. */
    static AlertDialog press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the OK handler's posted work run before waiting for the dialog that follows
        // this one.
        shadowOf(Looper.getMainLooper()).idle();
        return awaitAlert(dialog);
    }

    @Test
    public void ownProfileFromVoicemailNotification() {
        Portal.Account account = TestSupport.newAccount("Ann Lee");
        TestSupport.signIn(account);
        AccountSupport.phoneBook();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitSignIn(account);
        Map<String, String> push = new HashMap<>();
        push.put("event", "voicemail");
        // The push carries a voicemail event with three unread messages, and google.sent_time is
        // set to now.
        push.put("vm_count", "3");
        push.put("google.sent_time", String.valueOf(System.currentTimeMillis()));
        Robolectric.setupService(ZvonilkaFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("x").setData(push).build());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent the notification would open is read from its PendingIntent and delivered to
        // the running activity as a new intent.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        MainActivity main = controller.newIntent(open).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The balance is filled in after loading, so waiting for 0.0 marks the profile as ready to
        // check.
        TestSupport.waitFor("the balance", () -> "0.0".equals(text(main, R.id.tv_credit_limit)));
        assertEquals("Ann Lee", text(main, R.id.tv_caller));
        assertEquals(account.login, text(main, R.id.tvCallerFirstNumber));
        assertEquals("+" + account.contact, text(main, R.id.tvCallerSecondNumber));
        assertEquals("0.0", text(main, R.id.tv_free_minutes));
        assertEquals("v1.0.95", text(main, R.id.tv_version));
        // The options list has seven rows: row 0 is the receive-calls switch, checked by default,
        // and row 3 carries the unread-voicemail badge with the pushed count.
        assertEquals(7, ((ListView) main.findViewById(R.id.lv_options)).getAdapter().getCount());
        assertTrue(((SwitchCompat) option(main, 0).findViewById(R.id.lipo_switch)).isChecked());
        TextView badge = option(main, 3).findViewById(R.id.lipo_tv_unread_vm_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        main.findViewById(R.id.btn_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit screen shows the own number with a leading plus.
        assertEquals("+" + account.contact, text(main, R.id.tv_number));
    }

    /** Opens the edit screen from the profile and presses its edit-name button; returns the name dialog. */
    private static AlertDialog nameDialog(MainActivity main) {
        main.findViewById(R.id.btn_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.edit_name_btn).performClick();
        // The name dialog is the latest one created right after the click.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void editDisplayName() {
        Portal.Account account = TestSupport.newAccount("Ann Lee");
        MainActivity main = openProfile(account).get();
        AlertDialog dialog = nameDialog(main);
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Bea Lee");
        // The new name is typed into the EditText that is the first child of the dialog's custom
        // view before OK is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the new name", () -> "Bea Lee".equals(text(main, R.id.tv_caller)));
        // The new name reaches both the account held by the Portal server and UserStore, and
        // survives going back from the edit screen.
        assertEquals("Bea Lee", account.displayName);
        assertEquals("Bea Lee", UserStore.getInstance().getDisplayName());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bea Lee", text(main, R.id.tv_caller));
    }

    @Test
    public void emptyNameIsIgnored() {
        Portal.Account account = TestSupport.newAccount("Ann Lee");
        MainActivity main = openProfile(account).get();
        AlertDialog dialog = nameDialog(main);
        // OK with the field left empty closes the dialog without opening another and keeps the old
        // name on the account and the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Ann Lee", account.displayName);
        assertEquals("Ann Lee", text(main, R.id.tv_caller));
    }

    /** A PNG picture in the app's cache, as the picker hands it over. */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // A blank 64 by 64 RGB image saved as PNG in the cache; the picker result below points to
        // this file.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void changeAvatar() throws Exception {
        Portal.Account account = TestSupport.newAccount("Ann Lee");
        MainActivity main = openProfile(account).get();
        main.findViewById(R.id.btn_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.change_avatar_btn).performClick();
        // Change avatar starts a picker for ACTION_GET_CONTENT; its result, carrying the picture's
        // file URI, is fed back as RESULT_OK.
        Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        Intent picked = new Intent().setData(Uri.fromFile(picture()));
        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, picked);
        Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The crop screen is started for result; the test builds it from that intent on its own,
        // presses OK, and hands RESULT_OK back to the main screen with no data.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        AccountSupport.click(crop, "OK");
        TestSupport.waitFor("the crop", crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, null);
        // Waits until the uploaded avatar's URL is stored in UserStore under the chat service's
        // files path.
        TestSupport.waitFor("the upload", () -> String.valueOf(UserStore.getInstance().getAvatarUrl())
                .startsWith("https://im.chat-service.example/files/"));
        // Picasso hands its results over in batches after a delay: let the clock run
        TestSupport.waitFor("the new avatar", () -> {
            // Each poll moves the main looper clock 100 ms forward so delayed image delivery runs;
            // the progress view hides once the picture is shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return main.findViewById(R.id.image_load_progress).getVisibility() == View.GONE;
        });
        assertEquals(View.GONE, main.findViewById(R.id.iv_face_placeholder).getVisibility());
        assertNotNull(((android.widget.ImageView) main.findViewById(R.id.iv_avatar)).getDrawable());

        // a picture that cannot be read closes the crop screen
        Intent bad = new Intent(main, CropImageActivity.class).putExtra(CropImageActivity.IMAGE_KEY,
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath());
        // A path to a file that does not exist makes CropImageActivity finish during setup.
        assertTrue(Robolectric.buildActivity(CropImageActivity.class, bad).setup().get().isFinishing());
    }

    @Test
    public void changeOwnNumber() {
        Portal.Account account = TestSupport.newAccount("Ann Lee");
        MainActivity main = openProfile(account).get();
        main.findViewById(R.id.btn_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.edit_number_btn).performClick();
        InputPhoneNumberDialog dialog = (InputPhoneNumberDialog) ShadowDialog.getLatestDialog();
        ((CountryCodePicker) dialog.findViewById(R.id.ccp)).setCountryForPhoneCode(49);
        // not a valid number: the dialog stays
        ((EditText) dialog.findViewById(R.id.et_input_phone)).setText("12");
        // With country code 49 chosen, "12" is not a valid number, so OK leaves the dialog open.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(dialog.isShowing());

        // Eight random digits, 10000000 to 99999998, follow +49151; for example +4915112345678 is
        // typed as 15112345678, since substring(3) drops +49 that the country picker supplies.
        String number = "+49151" + (10000000 + (int) (Math.random() * 89999999));
        ((EditText) dialog.findViewById(R.id.et_input_phone)).setText(number.substring(3));
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        // Confirms the change with the code sent to the new number.
        AccountSupport.enterCode(number, true);
        TestSupport.waitFor("the new number", () -> number.equals(text(main, R.id.tv_number)));
        assertEquals(number, UserStore.getInstance().getOwnNumber());
        // The account's contact holds the number without its plus, and sign-in must complete again
        // with it.
        TestSupport.waitFor("sign-in with the new number", () -> number.substring(1).equals(account.contact)
                && LoginManager.sInstance.getCurrentState() == LoginManager.State.SERVER_LOGGED_IN);
    }

    @Test
    public void receiveCallsSwitch() {
        Portal.Account account = TestSupport.newAccount("Ann Lee");
        MainActivity main = openProfile(account).get();
        SwitchCompat receive = option(main, 0).findViewById(R.id.lipo_switch);
        // Switching off must reach the account's receivesCalls, UserStore and the rebuilt row's
        // switch.
        receive.performClick();
        TestSupport.waitFor("the new status", () -> !account.receivesCalls);
        assertFalse(UserStore.getInstance().receiveCalls());
        assertFalse(((SwitchCompat) option(main, 0).findViewById(R.id.lipo_switch)).isChecked());

        // the portal no longer takes the stored password: the switch returns and the error shows
        UserStore.getInstance().setSipPassword("changed elsewhere");
        // With a password the portal no longer accepts, turning the switch on fails: the error
        // dialog shows and the switch, UserStore and the account all stay off.
        receive = option(main, 0).findViewById(R.id.lipo_switch);
        receive.performClick();
        assertEquals("Wrong extension_id or password", message(awaitAlert(null)));
        assertFalse(UserStore.getInstance().receiveCalls());
        assertFalse(((SwitchCompat) option(main, 0).findViewById(R.id.lipo_switch)).isChecked());
        assertFalse(account.receivesCalls);
    }
}
