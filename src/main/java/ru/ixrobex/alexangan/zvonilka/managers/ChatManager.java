package ru.ixrobex.alexangan.zvonilka.managers;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.api.tasks.GetConversationListTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetOneConversationTask;
import ru.ixrobex.alexangan.zvonilka.events.ChatConnectionEvent;
import ru.ixrobex.alexangan.zvonilka.events.DownloadCompleteEvent;
import ru.ixrobex.alexangan.zvonilka.events.UploadCompleteEvent;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.MessagesRealm;
import ru.ixrobex.alexangan.zvonilka.streams.StreamPaths;
import ru.ixrobex.alexangan.zvonilka.streams.StreamRequest;
import ru.ixrobex.alexangan.zvonilka.streams.entities.BaseChatEvent;
import ru.ixrobex.alexangan.zvonilka.streams.entities.ChatMessageEvent;
import ru.ixrobex.alexangan.zvonilka.streams.entities.ReadEvent;
import ru.ixrobex.alexangan.zvonilka.streams.entities.StreamResponseEntity;
import ru.ixrobex.alexangan.zvonilka.utils.GsonFactory;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

/**
 * Authorises the chat socket with the chat session, runs queued actions once authorised, sends
 * messages and stores the events the server pushes. Registered on EventBus for the life of the
 * process.
 */
public class ChatManager {

    private static final String TAG = ChatManager.class.getSimpleName();
    private static ChatManager sInstance;

    private State mState = State.DISCONNECTED;
    private List<Runnable> mOnAuthorizedActions = new ArrayList<>();

    public enum State {
        DISCONNECTED,
        CONNECTED,
        AUTHORIZING,
        AUTHORIZED
    }

    public static ChatManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChatManager();
        }
        return sInstance;
    }

    private ChatManager() {
        EventBus.getDefault().register(this);
    }

    public State getConnectionState() {
        return mState;
    }

    /**
     * Queued actions run on the main thread, in order, when the socket is next authorised.
     */
    public void enqueueOnAuthorizedAction(Runnable action) {
        mOnAuthorizedActions.add(action);
    }

    public void cleanEnquedEvents() {
        mOnAuthorizedActions.clear();
        mState = State.DISCONNECTED;
    }

    /**
     * The message must already be stored with status -1. Sent only while authorised; otherwise it
     * keeps that status and is sent again after the next authorisation.
     */
    public void sendMessage(String content, String[] attachments, String localId, long conversationId) {
        if (mState != State.AUTHORIZED) {
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("content", content);
        data.put("attachments", attachments);
        data.put("id_local", localId);
        new StreamRequest(StreamPaths.CONVERSATION_WRITE + conversationId, data) {
            // Writes sent back to back share a url: each takes only the reply that stored its own message.
            @Override
            protected boolean isReply(StreamResponseEntity reply) {
                ChatMessage stored = reply.getData() == null ? null : reply.getData().getMessage();
                return super.isReply(reply) && (stored == null || localId.equals(stored.getLocalId()));
            }
        }.send(streamResponseEntity -> {
            if (streamResponseEntity.getData() != null && streamResponseEntity.getData().getStatus() == 200) {
                if (streamResponseEntity.getData().getMessage() != null) {
                    // Stores the server's id, under which the message is later deleted.
                    MessagesRealm.getInstance().updateMessage(streamResponseEntity.getData().getMessage());
                }
                // Moves the own message from -1 (sending) to 0 (sent).
                ConversationsRealm.getInstance().updateLastMessageForConversation(localId, conversationId);
            }
        });
    }

    @Subscribe
    public void onEvent(ChatConnectionEvent event) {
        String message = event.getMessage();
        if (ChatConnectionEvent.CONNECTED.equals(message)) {
            authorize();
        } else if (ChatConnectionEvent.DISCONNECTED.equals(message)) {
            mState = State.DISCONNECTED;
        } else if (!TextUtils.isEmpty(message)) {
            handleServerEvent(message);
        }
    }

    /**
     * A chat attachment is uploaded under its message's local id; other uploads (the avatar) have
     * no such message.
     */
    @Subscribe
    public void onUploadComplete(UploadCompleteEvent event) {
        CDNResource resource = event.getResource();
        if (resource == null || MessagesRealm.getInstance().getMessageWithLocalId(event.getId()) == null) {
            return;
        }
        ChatMessage message = MessagesRealm.getInstance().updateMessageAttachment(event.getId(), resource);
        sendMessage(message.getContent(), new String[]{resource.getResource()}, message.getLocalId(), message.getConversation());
    }

    @Subscribe
    public void onDownloadComplete(DownloadCompleteEvent event) {
        if (event.getFile() != null && event.getFile().length() > 0) {
            MessagesRealm.getInstance().updateLocalUrlForAttachmentInMessage(event.getId(), event.getFile().getAbsolutePath());
        }
    }

    private void authorize() {
        mState = State.AUTHORIZING;
        new StreamRequest(StreamPaths.AUTH, null).send(streamResponseEntity -> {
            if (streamResponseEntity.getData() != null && streamResponseEntity.getData().getStatus() == 200) {
                mState = State.AUTHORIZED;
                Logger.d(TAG, "authorized");
                List<Runnable> actions = new ArrayList<>(mOnAuthorizedActions);
                mOnAuthorizedActions.clear();
                for (Runnable action : actions) {
                    action.run();
                }
                resendUnsentMessages();
            } else if (mState == State.AUTHORIZING) {
                mState = State.CONNECTED;
            }
        });
    }

    /**
     * Own messages still at -1 that the server has not given an id. A file message is resent only
     * once its upload has finished, that is when its attachment has a remote url.
     */
    private void resendUnsentMessages() {
        long myUserId = UserStore.getInstance().getChatUserId();
        for (ChatMessage message : MessagesRealm.getInstance().getMessagesWithStatus(ChatMessage.STATUS_SENDING)) {
            String[] resources = new String[message.hasAttachments() ? message.getAttachments().size() : 0];
            boolean uploaded = true;
            for (int i = 0; i < resources.length; i++) {
                CDNResource attachment = message.getAttachments().get(i);
                uploaded &= !TextUtils.isEmpty(attachment.getUrl());
                resources[i] = attachment.getResource();
            }
            if (message.getUser() == myUserId && message.getId() < 0 && uploaded) {
                sendMessage(message.getContent(), resources, message.getLocalId(), message.getConversation());
            }
        }
    }

    private void handleServerEvent(String message) {
        Gson gson = GsonFactory.createChatApiGson();
        BaseChatEvent baseEvent = gson.fromJson(message, BaseChatEvent.class);
        String path = baseEvent == null ? null : baseEvent.getEvent();
        // Replies to requests carry "response" instead of "event"; StreamRequest handles them.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Logger.d(TAG, "event " + path);
        if (path.contains("write")) {
            ChatMessageEvent messageEvent = gson.fromJson(message, ChatMessageEvent.class);
            ChatMessage chatMessage = messageEvent.getData().getMessage();
            MessagesRealm.getInstance().updateMessage(chatMessage);
            ConversationsRealm.getInstance().updateLastMessageForConversation(
                    MessagesRealm.getInstance().getMessageWithLocalId(chatMessage.getLocalId()),
                    chatMessage.getConversation());
        } else if (path.contains("invite")) {
            new GetConversationListTask(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (path.contains("join")) {
            new GetOneConversationTask(null, conversationIdFromPath(path)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (path.contains("read")) {
            ReadEvent.ReadData data = gson.fromJson(message, ReadEvent.class).getData();
            if (data.getConversationId() == 0) {
                data.setConversationId(conversationIdFromPath(path));
            }
            // Another member has read the conversation, so my messages in it are read.
            MessagesRealm.getInstance().messagesToReadStatus(data.getConversationId(), true);
        }
    }

    /**
     * The conversation id is the last segment, e.g. 12 in "/conversation/member/join/12".
     */
    private long conversationIdFromPath(String path) {
        return Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
    }
}
