/*
 * Shows one chat conversation whose id comes from the launching intent, listing its messages from
 * a live Realm query through MessagesListAdapter. The conversation object's change listener keeps
 * the title current and sends a join request once if the user is not yet a member. Each resume
 * marks this conversation as the one on screen and refreshes messages and conversation info, or
 * queues that work until ChatManager is authorized. Text messages and picked files are first
 * stored as local messages under a random UUID. The same UUID goes to ChatManager or
 * UploadManager, so a transfer can later be found and cancelled from its message row.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aditya.filebrowser.Constants;
import com.aditya.filebrowser.FileChooser;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import io.realm.ObjectChangeSet;
import io.realm.OrderedRealmCollection;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.tasks.BaseApiTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.DeleteMessageTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetChatMessagesTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetOneConversationTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskCallbackAdapter;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskResult;
import ru.ixrobex.alexangan.zvonilka.events.LoadEvent;
import ru.ixrobex.alexangan.zvonilka.managers.ChatManager;
import ru.ixrobex.alexangan.zvonilka.managers.ChatNotificationsManager;
import ru.ixrobex.alexangan.zvonilka.managers.DownloadManager;
import ru.ixrobex.alexangan.zvonilka.managers.InviteToChatManager;
import ru.ixrobex.alexangan.zvonilka.managers.UploadManager;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.model.chats.ConversationMember;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.MessagesRealm;
import ru.ixrobex.alexangan.zvonilka.streams.StreamRequest;
import ru.ixrobex.alexangan.zvonilka.streams.entities.StreamResponseEntity;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.MessagesListAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.CalleeFragment;
import ru.ixrobex.alexangan.zvonilka.utils.FileFormatsResolver;
import ru.ixrobex.alexangan.zvonilka.utils.FragmentsOpenHelper;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;
import ru.ixrobex.alexangan.zvonilka.utils.Utils;

public class OneChatActivity extends BaseListenLoginStateActivity implements InviteToChatManager.InviteToChatManagerListener {
    private final static String TAG = OneChatActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult; onActivityResult tells results apart by them, so
     * they must stay distinct from each other.
     */
    public static final int INVITE_MEMBERS_REQUEST_CODE = 10;
    public static final int INPUT_SIP_NUMBER_REQUEST_CODE = 11;
    public static final int MAYBE_REMOVE_SELF_FROM_CONVERSATION_CODE = 12;
    private static final int PICK_FILE_REQUEST_CODE = 13;

    /**
     * Intent extra holding the conversation id; onCreate reads it with a default of -1, and it is
     * passed on unchanged to ManageConversationActivity.
     */
    public static final String CONVERSATION_ID_KEY = "conversation-id";

    /**
     * Public static, so it can be read without an instance: the id of the conversation in the
     * foreground between onResume and onPause, and -1 at any other time.
     */
    public static long sCurrentlyShownConversation = -1;

    /**
     * Stays -1 unless onCreate finds a non-negative id in the intent.
     */
    private long mConversationId = -1;
    private ChatConversation mConversation;

    @BindView(R.id.oca_list)
    ListView mListView;
    @BindView(R.id.oca_et_message)
    EditText mEtMessage;
    @BindView(R.id.tvScreenTitle)
    TextView mTvTitle;

    /**
     * Set to true by sendJoinRequest and never reset here, so each activity instance sends at most
     * one join request.
     */
    private boolean mJoinRequestSent;

    /**
     * Holds whichever dialog was built last; the file-transfer dialog's item handler dismisses it
     * through this field.
     */
    private AlertDialog mAlertDialog;

    private MessagesListAdapter mMessagesAdapter;
    /**
     * Live query result shared with the adapter; it holds a listener that onDestroy removes.
     */
    private RealmResults<ChatMessage> mChatMessages;

    private boolean mNeedToFetchMessages;

    private FragmentsOpenHelper mFragmentsOpenHelper;

    private FileFormatsResolver mFileFormatsResolver = new FileFormatsResolver();

    /**
     * Realm calls this on every change to the conversation. It replaces mConversation and does
     * nothing more if the object is no longer valid, for example after it was deleted. A join is
     * attempted only when the member list is non-empty and the user has not joined.
     */
    private RealmObjectChangeListener<ChatConversation> mConversationChangeListener = new RealmObjectChangeListener<ChatConversation>() {
        @Override
        public void onChange(ChatConversation chatConversation, @Nullable ObjectChangeSet objectChangeSet) {
            mConversation = chatConversation;
            if (mConversation.isValid()) {
                mTvTitle.setText(mConversation.getDisplayTitle());
                if (!mConversation.getMembers().isEmpty() && !mConversation.isMyUserJoined()) {
                    if (!mJoinRequestSent) {
                        if (ChatManager.getInstance().getConnectionState() == ChatManager.State.AUTHORIZED) {
                            sendJoinRequest();
                        } else {
                            // Each change queues an action, so only the first one that runs sends.
                            ChatManager.getInstance().enqueueOnAuthorizedAction(() -> {
                                if (!mJoinRequestSent) {
                                    sendJoinRequest();
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    private RealmChangeListener<OrderedRealmCollection<ChatMessage>> mMessagesChangeListener = new RealmChangeListener<OrderedRealmCollection<ChatMessage>>() {
        @Override
        public void onChange(OrderedRealmCollection<ChatMessage> chatMessages) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_chat_activity);
        ButterKnife.bind(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        long conversationId = getIntent().getLongExtra(CONVERSATION_ID_KEY, -1);
        if (conversationId >= 0) {
            mConversationId = conversationId;
            mConversation = ConversationsRealm.getInstance().getConversation(conversationId);
            if (mConversation == null) {
                finish();
                return;
            }

            mChatMessages = MessagesRealm.getInstance().getMessagesForConversation(conversationId);

            // The adapter calls back for file-row clicks, scrolling to the last message (mark as
            // read), avatar taps and long clicks; the last callback is a no-op.
            mMessagesAdapter = new MessagesListAdapter(this,
                    mChatMessages, this::onFileMessageLeftViewClick,
                    this::onLastMessageScrolled,
                    this::onAvatarClicked,
                    this::onMessageLongClick,
                    () -> {
                    });
            mListView.setAdapter(mMessagesAdapter);

            mConversation.addChangeListener(mConversationChangeListener);

            // The listener is typed for OrderedRealmCollection, but RealmResults expects a
            // RealmChangeListener of RealmResults. The raw double cast bridges the generics, and
            // onDestroy uses the same cast so that the same instance is removed.
            mChatMessages.addChangeListener((RealmChangeListener<RealmResults<ChatMessage>>) (RealmChangeListener) mMessagesChangeListener);

            // Returning true consumes the long press, so no ordinary item click follows it.
            mListView.setOnItemLongClickListener((adapterView, view, position, id) -> {
                ChatMessage clickedMessage = mMessagesAdapter.getItem(position);
                onMessageLongClick(clickedMessage);
                return true;
            });

            mTvTitle.setText(mConversation.getDisplayTitle());

            // Fragments opened from this screen, such as the callee screen in onAvatarClicked, go
            // into oca_cl_holder.
            mFragmentsOpenHelper = new FragmentsOpenHelper(getSupportFragmentManager(), R.id.oca_cl_holder);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        sCurrentlyShownConversation = mConversationId;

        // Both fetches start background tasks. When not authorized, each resume queues one more
        // copy of this action with ChatManager.
        Runnable fetchAction = () -> {
            fetchNewMessages();
            fetchConversationInfo();
        };
        if (ChatManager.getInstance().getConnectionState() == ChatManager.State.AUTHORIZED) {
            fetchAction.run();
        } else {
            ChatManager.getInstance().enqueueOnAuthorizedAction(fetchAction);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        sCurrentlyShownConversation = -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mConversation != null) {
            // The null checks are needed because onCreate can finish early, before these fields
            // are assigned.
            mConversation.removeAllChangeListeners();
        }

        if (mMessagesAdapter != null) {
            mMessagesAdapter.removeListener();
        }

        if (mChatMessages != null) {
            mChatMessages.removeChangeListener((RealmChangeListener<RealmResults<ChatMessage>>) (RealmChangeListener) mMessagesChangeListener);
        }
    }

    private void fetchConversationInfo() {
        // Runs on the thread pool with no callback; onApiResultError handles this task's 404 by
        // closing the screen.
        new GetOneConversationTask(null, mConversationId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Item order matters: index 0 (photo) and index 1 (file) must match the which checks below.
     */
    public void onFileTransferClick(View v) {

        List<String> items = new ArrayList<>();
        items.add(getString(R.string.photo));
        items.add(getString(R.string.send_file));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items.toArray(new CharSequence[items.size()]), (dialog, which) -> {
            mAlertDialog.dismiss();

            if (which == 0) {
                // Single selection with videos included and no camera; ImagePicker.shouldHandle
                // picks up the result in onActivityResult.
                ImagePicker.create(this)
                        .single()
                        .includeVideo(true)
                        .showCamera(false)
                        .start();
            } else if (which == 1) {
                Intent intent = new Intent(getApplicationContext(), FileChooser.class);
                // The chooser is asked for one file; its result returns under
                // PICK_FILE_REQUEST_CODE.
                intent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
                startActivityForResult(intent, PICK_FILE_REQUEST_CODE);
            }
        });

        builder.setCancelable(true);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Empty input is ignored. The field is cleared and the message is inserted locally, with no
     * attachments, under a fresh UUID. The same UUID and conversation id are then passed to
     * ChatManager.sendMessage.
     */
    public void onSendMessageClick(View v) {
        String message = mEtMessage.getText().toString();
        if (TextUtils.isEmpty(message)) {
            return;
        }

        mEtMessage.setText("");
        String myMessageUuid = UUID.randomUUID().toString();
        MessagesRealm.getInstance().insertMyNewMessage(message, new RealmList<>(), myMessageUuid, mConversationId);
        ChatManager.getInstance().sendMessage(message, new String[0], myMessageUuid, mConversationId);
    }

    /**
     * A percent of 0 or more counts as an active transfer. An active upload takes precedence: it
     * is cancelled and its local message deleted. A download is cancelled and the list redrawn.
     * With no transfer, only the first attachment is considered. A downloaded image or video opens
     * in PreviewFileActivity, another downloaded file is shared with its MIME type, and a file not
     * yet downloaded starts downloading.
     */
    private void onFileMessageLeftViewClick(String messageUuid) {
        Logger.d(TAG, "onFileMessageLeftViewClck");
        // check if we are uploading or downloading current file
        int uploadPercent = UploadManager.getInstance().getCurrentPercentForId(messageUuid);
        int downloadPercent = DownloadManager.getInstance().getCurrentPercentForId(messageUuid);
        if (uploadPercent >= 0 || downloadPercent >= 0) {
            // just cancel upload or download
            Logger.d(TAG, "onFileMessageLeftViewClck cancel download or upload");
            if (uploadPercent >= 0) {
                UploadManager.getInstance().cancelUploadFor(messageUuid);
                MessagesRealm.getInstance().deleteMessageWithLocalId(messageUuid);
            } else {
                DownloadManager.getInstance().cancelDownloadWithId(messageUuid);
                mMessagesAdapter.notifyDataSetChanged();
            }

            return;
        }

        // file is not uploading, but can try to download current file
        ChatMessage message = MessagesRealm.getInstance().getMessageWithLocalId(messageUuid);
        if (message.hasAttachments()) {
            CDNResource fileAttachment = message.getAttachments().get(0);
            String localUrl = fileAttachment.getLocalUrl();
            if (!TextUtils.isEmpty(localUrl)) {
                // already downloaded
                if (mFileFormatsResolver.isImage(localUrl) || mFileFormatsResolver.isVideo(localUrl)) {
                    Intent i = new Intent(this, PreviewFileActivity.class);
                    i.putExtra(PreviewFileActivity.FILE_KEY, localUrl);
                    startActivity(i);
                } else {
                    Utils.shareFile(new File(localUrl), this,
                            mFileFormatsResolver.getMimeTypeNative(localUrl));
                }
            } else {
                // start download first
                DownloadManager.getInstance().maybeStartDownloadForAttachment(fileAttachment, messageUuid);
            }

        }
    }

    /**
     * A sender linked to a contact-book entry opens the callee screen by contact id, with the SIP
     * number nulled and unknownContact false. Otherwise the SIP number is passed for both
     * arguments, with id -1 and unknownContact true.
     */
    public void onAvatarClicked(ChatUser sender) {
        String sipNumber = sender.getSipNumber();
        ContactsBookItem contactsBookItem = sender.getAssociatedContact();
        long assocContactId = -1;
        boolean unknownContact = true;
        if (contactsBookItem != null) {
            sipNumber = null;
            assocContactId = contactsBookItem.getContactId();
            unknownContact = false;
        }
        CalleeFragment fragment = CalleeFragment.newInstance(sipNumber, sipNumber, assocContactId, unknownContact);
        mFragmentsOpenHelper.replaceFragment(fragment, true, false, false, R.anim.slide_right, R.anim.slide_left);
    }

    /**
     * Copy is always item 0. Delete is added as item 1 only when the sender id equals the current
     * chat user id, so which == 1 can only occur for one's own messages.
     */
    private void onMessageLongClick(ChatMessage message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        List<String> items = new ArrayList<>();

        long messageId = message.getId();

        items.add(getString(R.string.copy));
        boolean isMyMessage = message.getUser() == UserStore.getInstance().getChatUserId();
        if (isMyMessage) {
            items.add(getString(R.string.delete));
        }

        builder.setItems(items.toArray(new CharSequence[items.size()]), (dialog, which) -> {
            if (which == 0) {
                String messageContent;
                if (message.hasAttachments()) {
                    // For an attachment message the first attachment's file name is copied; the
                    // same text serves as the clip label and its content.
                    messageContent = message.getAttachments().get(0).getFileName();
                } else {
                    messageContent = message.getContent();
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(messageContent, messageContent);
                clipboard.setPrimaryClip(clip);
            } else if (which == 1) {
                showProgressDialog();
                // Uses plain execute, not the thread pool; the progress dialog shown above closes
                // in onPostExecute whatever the result.
                new DeleteMessageTask(new TaskCallbackAdapter() {
                    @Override
                    public void onPostExecute(TaskResult result) {
                        hideProgressDialog();
                    }
                }, messageId).execute();
            }
        });

        builder.setCancelable(true);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * At 7 or more members the tap does nothing; with 6 the picker opens. SIP numbers of current
     * members that have a user are passed to the picker so they are excluded.
     */
    public void onAddMembersClick(View v) {
        List<String> sipNumbers = new ArrayList<>();
        List<ConversationMember> members = mConversation.getMembers();
        if (members.size() >= 7) {
            return;
        }
        for (ConversationMember member : members) {
            ChatUser user = member.getUser();
            if (user != null) {
                sipNumbers.add(user.getSipNumber());
            }
        }
        Intent intent = new Intent(this, InviteMembersToChatActivity.class);
        intent.putExtra(InviteMembersToChatActivity.EXCLUDE_SIP_NUMBERS_KEY, sipNumbers.toArray(new String[sipNumbers.size()]));
        intent.putExtra(InviteMembersToChatActivity.INVITE_MODE_KEY, InviteMembersToChatActivity.InviteMode.TO_EXISTING_CHAT);
        startActivityForResult(intent, INVITE_MEMBERS_REQUEST_CODE);
    }

    public void onTitleClick(View view) {
        Intent manageConversationIntent = new Intent(this, ManageConversationActivity.class);
        manageConversationIntent.putExtra(CONVERSATION_ID_KEY, mConversationId);
        // RESULT_OK from the manage screen is taken to mean the user left; onActivityResult then
        // deletes local data and closes.
        startActivityForResult(manageConversationIntent, MAYBE_REMOVE_SELF_FROM_CONVERSATION_CODE);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Sends the read request only when unread messages exist, deferring it until authorization if
     * needed.
     */
    public void onLastMessageScrolled() {
        RealmResults<ChatMessage> results = MessagesRealm.getInstance().getUnreadMessagesFor(mConversationId, false);
        if (results.size() > 0) {
            if (ChatManager.getInstance().getConnectionState() == ChatManager.State.AUTHORIZED) {
                updateMessagesToReadAndSendReadRequest();
            } else {
                ChatManager.getInstance().enqueueOnAuthorizedAction(() -> {
                    updateMessagesToReadAndSendReadRequest();
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ImagePicker is checked first since it uses its own request code. The file chooser branch
        // needs non-null data, and only then do the other request codes require RESULT_OK.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            List<Image> images = ImagePicker.getImages(data);

            // The picker was started in single mode, so only the first image is used.
            Image image = images.get(0);

            String picturePath = image.getPath();

            Logger.d(TAG, "selected image = " + picturePath);

            startUpload(picturePath);

        } else if (requestCode == PICK_FILE_REQUEST_CODE && data != null) {
            Uri path = null;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    path = data.getData();
                    if (path == null) {
                        return;
                    }

                    Logger.d(TAG, "selected file = " + path);
                    // Only RESULT_OK with a non-null URI starts an upload, and the URI's path part
                    // is used as a file path.
                    startUpload(path.getPath());
            }

        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case INVITE_MEMBERS_REQUEST_CODE:
                case INPUT_SIP_NUMBER_REQUEST_CODE:
                    List<String> sipNumbers = new ArrayList<>();
                    if (requestCode == INVITE_MEMBERS_REQUEST_CODE) {
                        String[] listSipNumbers = data.getStringArrayExtra(InviteMembersToChatActivity.SIP_NUMBERS_TO_INVITE_KEY);
                        if (listSipNumbers != null) {
                            Collections.addAll(sipNumbers, listSipNumbers);
                        }
                    } else if (requestCode == INPUT_SIP_NUMBER_REQUEST_CODE) {
                        sipNumbers.add(data.getStringExtra(InputSipNumberActivity.SIP_NUMBER_KEY));
                    }
                    // The invite list comes from a string array or a single SIP number. This
                    // activity is the listener, so the progress dialog shown next is hidden in
                    // onInviteSuccess or onInviteFailed.
                    new InviteToChatManager(sipNumbers, mConversationId, this).invite();

                    showProgressDialog();
                    break;
                case MAYBE_REMOVE_SELF_FROM_CONVERSATION_CODE: {
                    // my user removed from this conversation
                    MessagesRealm.getInstance().deleteMessagesForConversation(mConversationId);
                    ConversationsRealm.getInstance().deleteConversation(mConversation);
                    finish();
                    break;
                }
            }
        }
    }

    /**
     * Both the attachment's local URL and its resource are set to the file path. The upload and
     * the local message share one UUID, which lets onFileMessageLeftViewClick look up the upload's
     * progress by message id.
     */
    private void startUpload(String filePath) {
        CDNResource attachedResource = new CDNResource();
        attachedResource.setLocalUrl(filePath);
        attachedResource.setResource(filePath);
        RealmList<CDNResource> loaclResources = new RealmList<>();
        loaclResources.add(attachedResource);

        String messageId = UUID.randomUUID().toString();

        UploadManager.getInstance().makeUpload(new File(filePath), messageId);
        MessagesRealm.getInstance().insertMyNewMessage("", loaclResources, messageId, mConversationId);
    }

    /**
     * Asks the server to mark the conversation read. Only on status 200 does it cancel the
     * notification, mark local messages read and store a copy of the conversation with unread set
     * to 0.
     */
    private void updateMessagesToReadAndSendReadRequest() {
        StreamRequest streamRequest = new StreamRequest("/conversation/read/" + mConversationId, null);
        streamRequest.send(streamResponseEntity -> {
            StreamResponseEntity.StreamResponseData data = streamResponseEntity.getData();
            if (data != null && data.getStatus() == 200) {
                ChatNotificationsManager.getInstance().cancelNotification(mConversationId);
                MessagesRealm.getInstance().messagesToReadStatus(mConversationId, false);
                ChatConversation copyConversation = mConversation.getCopy();
                copyConversation.setUnread(0);
                ConversationsRealm.getInstance().updateConversation(copyConversation);
            }
        });
    }

    @Override
    public void onInviteSuccess(ChatConversation conversation, List<String> failedSipNumbers) {
        hideProgressDialog();
        // Members added here stay on this screen; a chat started from a callee screen opens.
        if (conversation.getId() != mConversationId) {
            super.onInviteSuccess(conversation, failedSipNumbers);
        }
    }

    @Override
    public void onInviteFailed() {
        hideProgressDialog();
    }

    private void fetchNewMessages() {
        new GetChatMessagesTask(null, mConversationId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only IN_PROGRESS load events redraw the list; other states are ignored.
     */
    @Subscribe
    public void onLoadEvent(LoadEvent loadEvent) {
        if (loadEvent.getState() == LoadEvent.State.IN_PROGRESS) {
            mMessagesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onApiResultError(BaseApiTask task, NetworkResponse networkResponse) {
        // A 404 for the single-conversation fetch closes the screen and deletes the local
        // conversation; every error still reaches the superclass.
        if (task instanceof GetOneConversationTask && networkResponse.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            finish();
            ConversationsRealm.getInstance().deleteConversation(mConversation);
        }
        super.onApiResultError(task, networkResponse);
    }

    /**
     * Clears the notification and sends the join request. A 200 reply refetches the conversation,
     * so the change listener sees the new membership. The flag is set right after the request is
     * sent, on this thread, so queued actions that run later skip sending.
     */
    private void sendJoinRequest() {
        ChatNotificationsManager.getInstance().cancelNotification(mConversationId);
        new StreamRequest("/conversation/member/join/" + mConversationId, null).send(streamResponseEntity -> {
            if (streamResponseEntity.getData() != null && streamResponseEntity.getData().getStatus() == 200) {
                fetchConversationInfo();
            }
        });
        mListView.bringToFront();
        mJoinRequestSent = true;
    }
}
