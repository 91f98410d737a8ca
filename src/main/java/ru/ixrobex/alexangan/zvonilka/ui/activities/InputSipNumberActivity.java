/*
 * Looks up a typed number on the chat server and lets the user save the number that comes back, or
 * return it to the caller. onInviteClick accepts only digits, shows a progress dialog and runs
 * GetUserBySipNumberTask tagged with this screen. The success override keeps the server's number
 * in mSipNumber and offers a choice of save actions. These actions are: add it to an existing
 * contact through the number-picking fragment, open the system insert-contact screen, or finish
 * with the number as the result. Inserting into an existing contact writes a phone row and syncs
 * contacts and recent calls before finishing.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseChatServerResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.UserResponse;
import ru.ixrobex.alexangan.zvonilka.api.tasks.BaseApiTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetUserBySipNumberTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskCallbackAdapter;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskResult;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsEntryRealm;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.ContactsAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseNumberPickingFragment;
import ru.ixrobex.alexangan.zvonilka.utils.FragmentsOpenHelper;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class InputSipNumberActivity extends BaseListenLoginStateActivity implements BaseNumberPickingFragment.OnNumberPickedListener {

  /**
   * Key of the extra that carries the found number in the RESULT_OK intent.
   */
  public static final String SIP_NUMBER_KEY = "sip-number";

  private static final String TAG = InputSipNumberActivity.class.getSimpleName();

  @BindView(R.id.isna_et_number)
  EditText mEtNumber;

  /**
   * Filled from the server response rather than the typed text. addContact, putResultAndFinish and
   * the phonebook insert all read it, so it must be set before the save dialog appears.
   */
  private String mSipNumber;
  private AlertDialog mAlertDialog;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.input_sip_number_activity);
    ButterKnife.bind(this);
  }

  public void onInviteClick(View v) {
    CharSequence sipNumberEt = mEtNumber.getText();
    if (!TextUtils.isEmpty(sipNumberEt)) {
      String sipNumber = sipNumberEt.toString();
      if (isNumeric(sipNumber)) {
        // The progress dialog is hidden in onPostExecute whatever the outcome. Success and failure
        // are then handled by the onApiResult overrides below.
        showProgressDialog();
        GetUserBySipNumberTask userTask = new GetUserBySipNumberTask(new TaskCallbackAdapter() {
          @Override
          public void onPostExecute(TaskResult taskResult) {
            hideProgressDialog();
          }
        }, sipNumber, GetUserBySipNumberTask.CalledFrom.InputSipNumberActivity);
        userTask.execute();
      }
    }
  }

  @Override
  protected void onApiResultSuccess(BaseApiTask task, NetworkResponse networkResponse) {
    super.onApiResultSuccess(task, networkResponse);
    if (task instanceof GetUserBySipNumberTask) {
      GetUserBySipNumberTask userTask = (GetUserBySipNumberTask) task;
      // Only lookups tagged with this screen open the save dialog, so the same task type started
      // with another tag is ignored here.
      if (userTask.getCalledFrom() == GetUserBySipNumberTask.CalledFrom.InputSipNumberActivity) {
        if (networkResponse.getParsedEntity() instanceof UserResponse) {
          mSipNumber = ((UserResponse) networkResponse.getParsedEntity()).user.getSipNumber();
          showSaveContactAlert();
        }
      }
    }
  }

  @Override
  protected void onApiResultError(BaseApiTask task, NetworkResponse networkResponse) {
    if (task instanceof GetUserBySipNumberTask) {
      BaseChatServerResponse response = (BaseChatServerResponse) networkResponse.getParsedEntity();
      // The parsed entity is cast without a type check. A 404 status shows a "user not found"
      // dialog, and any other status or task falls back to the base activity's handling.
      if (response.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
        new AlertDialog.Builder(this)
            .setPositiveButton("OK", null)
            .setMessage(R.string.user_not_found)
            .create()
            .show();
      } else super.onApiResultError(task, networkResponse);
    } else super.onApiResultError(task, networkResponse);
  }

  private void showSaveContactAlert() {
    final List<String> actionsNames = new ArrayList<>();
    // "To existing contact" is offered only when at least one contact lacks this app's number, so
    // the list has either two or three entries.
    if (ContactsRealm.getInstance().getContacts(ContactsRealm.ContactsMode.WITHOUT_ZVONILKA_ONLY).size() > 0) actionsNames.add(getString(R.string.to_existing_contact));
    actionsNames.add(getString(R.string.to_new_contact));
    actionsNames.add(getString(R.string.no_save));
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setItems(actionsNames.toArray(new CharSequence[actionsNames.size()]), (dialog, position) -> {
      mAlertDialog.dismiss();
      // Positions are counted from the end so that one mapping fits both list lengths. With 3
      // items, 0 opens the picker, 1 adds a contact and 2 finishes. With 2 items, size-3 is -1 and
      // never matches, so 0 adds a contact and 1 finishes.
      if (position == actionsNames.size()-3) {
        openNumberPicker();
      } else if (position == actionsNames.size()-2) {
        addContact();
      } else if(position == actionsNames.size()-1){
        putResultAndFinish();
      }
    });
    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> mAlertDialog.dismiss());
    builder.setCancelable(true);
    builder.setTitle(getString(R.string.save_zvonilka_number));
    // The click listeners dismiss mAlertDialog, which is assigned here before show(), so it is set
    // by the time any item can be tapped.
    mAlertDialog = builder.create();
    mAlertDialog.show();
  }

  private void openNumberPicker() {
    FragmentsOpenHelper fragmentsOpenHelper = new FragmentsOpenHelper(getSupportFragmentManager(), R.id.isna_content_holder);
    String title = "";
    String searchTitle = "";
    BaseNumberPickingFragment pickingFragment = BaseNumberPickingFragment.create(title, searchTitle, ContactsRealm.ContactsMode.WITHOUT_ZVONILKA_ONLY,
        ContactsAdapter.RightButtonsMode.NONE, BaseNumberPickingFragment.ViewsMode.BASIC, false);
    // The picker lists only contacts without this app's number. The chosen entry comes back
    // through onNumberPicked.
    fragmentsOpenHelper.replaceFragment(pickingFragment, true, false, true, R.anim.slide_up, R.anim.slide_down);
  }

  private void addContact() {
    Intent intent = new Intent(Intent.ACTION_INSERT);
    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
    // The system editor opens pre-filled with the found number. This activity neither sets a
    // result nor finishes at this point.
    intent.putExtra(ContactsContract.Intents.Insert.PHONE, mSipNumber);
    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, "T-One");
    Intent chooserIntent = Intent.createChooser(intent, "");
    startActivity(chooserIntent);
  }

  private void putResultAndFinish() {
    Intent intent = new Intent();
    intent.putExtra(SIP_NUMBER_KEY, mSipNumber);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  public boolean isNumeric(String mobileNumber) {
    String numericRegex = "[0-9]+";
    // matches() must cover the whole string, so "123" passes while "+7123" and "12a" fail.
    return mobileNumber.matches(numericRegex);
  }

  @Override
  public void onNumberPicked(String contactName, String number, long contactId) {
    // The picker fragment is popped before the insert, which returns the user to this activity's
    // own view.
    getSupportFragmentManager().popBackStack();
    Logger.d(TAG, "contact id "+contactId);
    // The picked contactId is used as the RAW_CONTACT_ID of the new data row.
    insertZvonilkaNumberToContact(contactId, mSipNumber);
  }

  private void insertZvonilkaNumberToContact(long id, String sipNumber) {
    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
    // One insert adds a phone row of custom type with a fixed label, linked to the given id.
    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValue(ContactsContract.Data.RAW_CONTACT_ID, id)
        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, sipNumber)
        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
        .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "T-One")
        .build());
    try {
      getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
      showProgressDialog();
      // The result is returned only after the contacts sync completes. Recent calls are synced
      // first, so the caller sees the updated contact data.
      ContactsRealm.getInstance().syncContactsWithPhonebook(this, () -> {
        hideProgressDialog();
        RecentCallsEntryRealm.getInstance().syncRecentCalls();
        putResultAndFinish();
      });
    } catch (OperationApplicationException | RemoteException e) {
      // On failure the error is logged and shown, and the activity stays open without a result.
      Logger.printException(TAG, e);
      showErrorMessage(getString(R.string.general_error));
    }
  }
}
