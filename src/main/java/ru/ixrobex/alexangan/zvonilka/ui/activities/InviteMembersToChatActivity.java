/*
 * Lets the user choose chat members from contacts and returns their numbers to the caller. The
 * intent supplies the numbers to leave out and an InviteMode, which sets the button text, the
 * title and the invitation message. When the adapter needs a user by number, it passes a number
 * and a callback. The activity keeps the callback, runs GetUserBySipNumberTask, and hands the
 * found ChatUser to that callback on success. The search view forwards text changes and submits to
 * the adapter. The invite button returns the selected numbers with RESULT_OK.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.net.HttpURLConnection;
import java.util.Locale;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseChatServerResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.UserResponse;
import ru.ixrobex.alexangan.zvonilka.api.tasks.BaseApiTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetUserBySipNumberTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskCallbackAdapter;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskResult;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.InviteToChatAdapter;

public class InviteMembersToChatActivity extends BaseListenLoginStateActivity implements SearchView.OnQueryTextListener{

  /**
   * Chooses the wording of the screen: creating a new chat or inviting people to an existing one.
   */
  public enum InviteMode {
    NEW_CHAT,
    TO_EXISTING_CHAT
  }

  @BindView(R.id.svContacts)
  SearchView mSearchView;
  @BindView(R.id.imtca_lv_contacts)
  ListView mLvInviteToChat;
  @BindView(R.id.imtc_btn_invite)
  AppCompatButton mBtnInvite;
  @BindView(R.id.tvScreenTitle)
  TextView mTvTitle;

  /**
   * Only the latest lookup's callback is kept. A new request overwrites it, so an earlier pending
   * lookup reports to the newer callback.
   */
  private InviteToChatAdapter.OnChatUserReceivedListener mSipNumberRequestCallback;

  private InviteMode mInviteMode;
  private InviteToChatAdapter mContactsAdapter;
  public final static String EXCLUDE_SIP_NUMBERS_KEY = "exclude_sip_numbers_key";
  public final static String SIP_NUMBERS_TO_INVITE_KEY = "sip-numbers-to-invite-key";
  public final static String INVITE_MODE_KEY = "invite-mode-key";

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.invite_members_to_chat_activity);
    ButterKnife.bind(this);

    Intent intent = getIntent();

    String[] excludeSipNumbers = intent.getStringArrayExtra(EXCLUDE_SIP_NUMBERS_KEY);
    // A missing mode gives null, which falls through to the existing-chat wording below.
    mInviteMode = (InviteMode) intent.getSerializableExtra(INVITE_MODE_KEY);

    // A missing exclude list becomes an empty array, so the adapter never receives null.
    if (null == excludeSipNumbers) excludeSipNumbers = new String[0];

    String inviteMsg;
    if (mInviteMode == InviteMode.NEW_CHAT) {
      mBtnInvite.setText(R.string.create_chat);
      mTvTitle.setText(R.string.new_chat);
      inviteMsg = getString(R.string.invite_members_new_chat);
    } else {
      mBtnInvite.setText(R.string.invite);
      mTvTitle.setText(R.string.invite_to_chat);
      inviteMsg = getString(R.string.invite_members_existing_chat);
    }

    mSearchView.setOnQueryTextListener(this);

    mContactsAdapter = new InviteToChatAdapter(this, excludeSipNumbers, inviteMsg,
        (sipNumber, callback) -> {
          mSipNumberRequestCallback = callback;
          showProgressDialog();
          GetUserBySipNumberTask userTask = new GetUserBySipNumberTask(
              new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(TaskResult taskResult) {
              hideProgressDialog();
            }
          }, sipNumber, GetUserBySipNumberTask.CalledFrom.InputSipNumberActivity);
          userTask.execute();
        }, false);
    mLvInviteToChat.setAdapter(mContactsAdapter);
    mLvInviteToChat.setOnItemClickListener((parent, view, position, id) ->
        mContactsAdapter.onItemSelected(position));
  }

  @Override
  protected void onApiResultSuccess(BaseApiTask task, NetworkResponse networkResponse) {
    super.onApiResultSuccess(task, networkResponse);
    if (task instanceof GetUserBySipNumberTask) {
      GetUserBySipNumberTask userTask = (GetUserBySipNumberTask) task;
      if (userTask.getCalledFrom() == GetUserBySipNumberTask.CalledFrom.InputSipNumberActivity) {
        if (networkResponse.getParsedEntity() instanceof UserResponse) {
          ChatUser chatUser = ((UserResponse) networkResponse.getParsedEntity()).user;
          // The callback is null until the adapter has requested a lookup.
          if (mSipNumberRequestCallback != null) {
            mSipNumberRequestCallback.onChatUserReceived(chatUser);
          }
        }
      }
    }
  }

  @Override
  protected void onApiResultError(BaseApiTask task, NetworkResponse networkResponse) {
    if (task instanceof GetUserBySipNumberTask) {
      // A 404 status shows "user not found" and the stored callback is not called. Other errors
      // and other tasks go to the base activity.
      BaseChatServerResponse response = (BaseChatServerResponse) networkResponse.getParsedEntity();
      if (response.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
        new AlertDialog.Builder(this)
            .setPositiveButton("OK", null)
            .setMessage(R.string.user_not_found)
            .create()
            .show();
      } else super.onApiResultError(task, networkResponse);
    } else super.onApiResultError(task, networkResponse);
  }

  public void onInviteClick(View v) {
    if (null != mContactsAdapter) {
      String[] sipNumbersToInvite = mContactsAdapter.getInviteSipNumbers();
      // With nothing selected, the tap does nothing and the screen stays open.
      if (sipNumbersToInvite.length > 0) {
        Intent intent = new Intent();
        intent.putExtra(SIP_NUMBERS_TO_INVITE_KEY, sipNumbersToInvite);
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    }
  }

  public void onBackClick(View v) {
    onBackPressed();
  }

  @Override
  public boolean onQueryTextSubmit(String s) {
    mContactsAdapter.onSubmitCurrentSearch();
    // Returning false leaves the SearchView's default handling in place after the adapter reacts.
    return false;
  }

  @Override
  public boolean onQueryTextChange(String s) {
    mContactsAdapter.setSearchQuery(s);
    // The adapter gets both the raw query and a lowercased copy built with the device locale for
    // matching.
    mContactsAdapter.setSearchMatch(s.toLowerCase(Locale.getDefault()));
    return false;
  }
}
