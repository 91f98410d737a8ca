/*
 * Shows one chat conversation's title and member list from Realm and refreshes the conversation
 * from the server when the screen opens. A Realm change listener keeps the title in step with the
 * stored conversation. Tapping a member opens a callee fragment for calling them. Admins can
 * rename the conversation through a dialog. Edit mode makes the adapter ask this activity, per
 * member, whether to show a remove button, and routes remove taps back here; a confirmed removal
 * sends a request, then either closes the screen or reloads the conversation.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.realm.ObjectChangeSet;
import io.realm.RealmObjectChangeListener;

import java.util.List;

import javax.annotation.Nullable;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetOneConversationTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskCallbackAdapter;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskResult;
import ru.ixrobex.alexangan.zvonilka.api.tasks.UpdateConversationTask;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.Phone;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.model.chats.ConversationMember;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.MembersRealm;
import ru.ixrobex.alexangan.zvonilka.streams.StreamRequest;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.ChatMembersAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.CalleeFragment;
import ru.ixrobex.alexangan.zvonilka.utils.AndroidUtils;
import ru.ixrobex.alexangan.zvonilka.utils.FragmentsOpenHelper;

public class ManageConversationActivity extends BaseListenLoginStateActivity
        implements ChatMembersAdapter.OnRemoveClickListener,
        ChatMembersAdapter.RemoveIsVisibleProvider {

    @BindView(R.id.mca_tv_title)
    TextView mTvTitle;

    @BindView(R.id.mca_btn_edit)
    ImageButton mBtnEdit;

    @BindView(R.id.mca_lv_members)
    ListView mLvMembers;

    /**
     * Flipped by onEditClick and read by removeIsVisible, so remove buttons can only appear while
     * this is true.
     */
    private boolean mIsEditing;

    /**
     * Stays null when no conversation id was passed, which makes title clicks do nothing;
     * otherwise it is replaced on each Realm change.
     */
    private ChatConversation mConversation;
    /**
     * Holds -1 when the intent carries no id; it is used in the rename task and the remove URL.
     */
    private long mConversationId;
    private ChatMembersAdapter mChatMembersAdapter;
    /**
     * Holds whichever dialog, rename or remove confirmation, was created last; the button handlers
     * dismiss it through this field.
     */
    private AlertDialog mAlertDialog;
    private FragmentsOpenHelper mFragmentsOpenHelper;

    /**
     * Fires when the stored conversation changes, for example after the server fetch writes it.
     * The title is only read while the object is still valid, since a deleted Realm object cannot
     * be read.
     */
    private RealmObjectChangeListener<ChatConversation> mConversationChangeListener = new RealmObjectChangeListener<ChatConversation>() {
        @Override
        public void onChange(ChatConversation chatConversation, @Nullable ObjectChangeSet changeSet) {
            mConversation = chatConversation;
            if (mConversation != null && mConversation.isValid()) {
                mTvTitle.setText(mConversation.getDisplayTitle());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_conversation_activity);
        ButterKnife.bind(this);

        mFragmentsOpenHelper = new FragmentsOpenHelper(getSupportFragmentManager(),
                R.id.mca_content_holder);


        // A missing extra gives -1, which skips the whole branch and leaves the conversation and
        // adapter null.
        mConversationId = getIntent().getLongExtra(OneChatActivity.CONVERSATION_ID_KEY, -1);
        if (mConversationId >= 0) {
            mConversation = ConversationsRealm.getInstance().getConversation(mConversationId);
            // Registered before the fetch starts, so data written by the fetch reaches the title
            // through the listener.
            mConversation.addChangeListener(mConversationChangeListener);

            // No callback is given, so fresh data reaches the screen only through Realm changes.
            new GetOneConversationTask(null, mConversationId).execute();

            mTvTitle.setText(mConversation.getDisplayTitle());
            // This activity is passed both as the remove-click listener and as the provider
            // deciding remove-button visibility.
            mChatMembersAdapter = new ChatMembersAdapter(this,
                    mConversation.getMembers(), this, this);
            mLvMembers.setAdapter(mChatMembersAdapter);
            mLvMembers.setOnItemClickListener((parent, view, position, id) -> {
                ConversationMember member = mChatMembersAdapter.getItem(position);
                ChatUser user = member.getUser();
                String sipNumber = user.getSipNumber();
                String displayNumber = sipNumber;
                // These defaults describe a member with no linked contact: a VoIP call to their
                // SIP number.
                long contactId = -1;
                boolean voipCall = true;
                ContactsBookItem contactsBookItem = user.getAssociatedContact();
                if (contactsBookItem != null) {
                    contactId = contactsBookItem.getContactId();
                    List<Phone> phones = contactsBookItem.getPhones();
                    // With phones [A, B], both numbers come from A and voipCall becomes false; a
                    // contact with no phones keeps the SIP number but still passes its contact id.
                    if (phones.size() > 0) {
                        sipNumber = phones.get(0).getNumber();
                        displayNumber = phones.get(0).getDisplayNumber();
                        voipCall = false;
                    }
                }
                // The callee screen is placed in the mca_content_holder container, with slide
                // animations.
                mFragmentsOpenHelper.replaceFragment(CalleeFragment
                                .newInstance(sipNumber, displayNumber, contactId, voipCall),
                        true, false, false, R.anim.slide_right, R.anim.slide_left);
            });
        }


    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Only admins get the rename dialog; for everyone else the click does nothing.
     */
    public void onTitleClick(View view) {
        if (mConversation != null) {
            if (mConversation.isMyUserAdmin()) {
                EditText editText = new EditText(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Scales 10 dp to pixels: at density 2.0 this gives 20 px padding and 40 px side
                // margins.
                int padding = (int) (10 * AndroidUtils.density);
                params.setMargins(padding * 2, padding, padding * 2, padding);
                editText.setLayoutParams(params);
                editText.setBackground(null);
                editText.setHint(R.string.new_chat_name);
                editText.setPadding(padding, padding, 0, padding);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    mAlertDialog.dismiss();

                    CharSequence text = editText.getText();
                    // An empty name sends nothing and shows no progress dialog.
                    if (!TextUtils.isEmpty(text)) {
                        UpdateConversationTask.UpdateConversationParams updateParams
                                = new UpdateConversationTask.UpdateConversationParams(text.toString(), null);
                        showProgressDialog();
                        UpdateConversationTask updateConversationTask
                                = new UpdateConversationTask(new TaskCallbackAdapter() {
                            @Override
                            public void onPostExecute(TaskResult taskResult) {
                                super.onPostExecute(taskResult);
                                // The progress dialog closes whatever the result; the title is not
                                // set here and changes only when the listener sees the
                                // conversation change.
                                hideProgressDialog();
                            }
                        }, updateParams, mConversationId);
                        updateConversationTask.execute();
                    }

                });
                builder.setNegativeButton(getString(R.string.cancel),
                        (dialog, which) -> mAlertDialog.dismiss());
                builder.setCancelable(true);
                mAlertDialog = builder.create();
                // The edit field becomes the dialog's content before it is shown.
                mAlertDialog.setView(editText);
                mAlertDialog.show();
            }

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mConversation != null) {
            // Removes every listener on the conversation object, not only the title listener.
            mConversation.removeAllChangeListeners();
        }

        if (mChatMembersAdapter != null) {
            mChatMembersAdapter.removeListener();
        }
    }

    public void onEditClick(View view) {
        // XOR with true flips the flag on each click; the list is then redrawn so the adapter asks
        // removeIsVisible again.
        mIsEditing ^= true;
        if (mIsEditing) {
            mBtnEdit.setImageResource(R.drawable.ic_violet_x);
        } else {
            mBtnEdit.setImageResource(R.drawable.ic_edit);
        }
        // No adapter exists when the screen was opened without a conversation id.
        if (mChatMembersAdapter != null) {
            mChatMembersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRemoveClick(String cmid) {
        // An unknown member id leaves the click without effect.
        ConversationMember conversationMember = MembersRealm.getInstance().getMemberById(cmid);
        if (conversationMember != null) {
            // The API id is read now because the member record is deleted locally once the request
            // succeeds.
            long userApiId = conversationMember.getUser().getApiId();


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.are_you_sure);
            builder.setPositiveButton("OK", (dialog, which) -> {
                mAlertDialog.dismiss();
                //make request
                String url = String.format("/conversation/member/remove/%d/%d",
                        mConversationId, userApiId);
                showProgressDialog();
                new StreamRequest(url, null)
                        .send(entity -> {
                            // The progress dialog closes on any response, but the local member is
                            // deleted only when the response data reports status 200.
                            hideProgressDialog();
                            if (entity.getData() != null && entity.getData().getStatus() == 200) {
                                MembersRealm.getInstance().deleteMemberById(cmid);
                                long chatUserId = UserStore.getInstance().getChatUserId();
                                // A member who removed themselves gets RESULT_OK and the screen
                                // closes; any other removal reloads the conversation.
                                if (chatUserId == userApiId) {
                                    //user deleted from chat itself
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    new GetOneConversationTask(null, mConversationId).execute();
                                }
                            }
                        });
            });
            builder.setNegativeButton(getString(R.string.cancel),
                    (dialog, which) -> mAlertDialog.dismiss());
            builder.setCancelable(true);
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }

    @Override
    public boolean removeIsVisible(String cmid) {
        if (mIsEditing) {
            ConversationMember conversationMember = MembersRealm.getInstance().getMemberById(cmid);
            if (conversationMember != null) {
                if (conversationMember.getUser().getApiId()
                        == UserStore.getInstance().getChatUserId()) {
                    //itself
                    return true;
                }

                if (mConversation.getMembers().size() <= 2) {
                    //it is a two-party conversation
                    return true;
                }

                // is admin?
                return mConversation.isMyUserAdmin();

            }

        }
        return false;
    }
}
