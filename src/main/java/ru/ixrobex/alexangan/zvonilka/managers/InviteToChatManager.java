/*
 * Drives one invite of a set of numbers into a chat, either into a given conversation or into a
 * new or reused one, and ends by calling the listener with success or failure. Async tasks report
 * back as ApiResultEvents on the EventBus, and stream requests report through callbacks. In create
 * mode invite looks for a stored chat with exactly these members; if one is found it only fetches
 * that chat, otherwise it creates one, switches to invite mode and runs invite again. In invite
 * mode it sends the member invite and refetches the conversation, and that result triggers the
 * join request and the success callback.
 */
package ru.ixrobex.alexangan.zvonilka.managers;

import java.util.ArrayList;
import java.util.List;

import android.os.AsyncTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.api.response_entities.OneConversationResponse;
import ru.ixrobex.alexangan.zvonilka.api.tasks.CreateConversationTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetOneConversationTask;
import ru.ixrobex.alexangan.zvonilka.events.ApiResultEvent;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.model.chats.ConversationMember;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.streams.StreamRequest;

public class InviteToChatManager {

    /**
     * True while the target conversation is still to be found or created; cleared once creation
     * succeeds.
     */
    private boolean mCreateNewChat;
    private long mConversationId = -1;
    /**
     * The task whose result this invite waits for; results of other tasks are not its own.
     */
    private AsyncTask<?, ?, ?> mTask;

    private InviteToChatManagerListener mListener;
    private List<String> mUsersToInvite;

    public InviteToChatManager(List<String> usersToInvite, InviteToChatManagerListener listener) {
        this(usersToInvite, -1, listener);
    }

    public InviteToChatManager(List<String> usersToInvite, long conversationId, InviteToChatManagerListener listener) {
        mUsersToInvite = usersToInvite;
        mConversationId = conversationId;
        // A conversation id of -1 selects create mode.
        mCreateNewChat = conversationId == -1;
        mListener = listener;
        EventBus.getDefault().register(this);

    }

    public void invite() {
        if (mCreateNewChat) {
            ChatConversation sameChat = findLatestSameChat();
            if (sameChat != null) {
                mConversationId = sameChat.getId();
                // A reused chat already has these members, so no invite is sent: the fetch result
                // goes straight to join and success.
                mTask = new GetOneConversationTask(null, sameChat.getId()).execute();
            } else {
                // An empty string goes in as the creation parameters; the new id arrives later in
                // onApiResultEvent.
                mTask = new CreateConversationTask(null, new CreateConversationTask.CreateConversationParams("")).execute();
            }
        } else {
            // This reads the local store, so a newly created conversation must already be stored
            // there or the invite fails.
            ChatConversation chatConversation = ConversationsRealm.getInstance().getConversation(mConversationId);
            // An unknown conversation id ends the invite as failed.
            if (chatConversation != null) {
                // Nine or more members throw before any request is sent.
                if (chatConversation.getMembers().size() > 8) {
                    throw new RuntimeException("too many users");
                }
                StreamRequest streamRequest = new StreamRequest("/conversation/member/invite/" + mConversationId, new InviteToChatParams(mUsersToInvite));
                streamRequest.send(streamResponseEntity -> {
                    if (streamResponseEntity.getData() != null && streamResponseEntity.getData().getStatus() == 200) {
                        // A status of 200 in the stream reply counts as success; anything else,
                        // including missing data, fails the invite.
                        mTask = new GetOneConversationTask(null, mConversationId).execute();
                    } else {
                        fireInviteFailed();
                    }
                });
            } else {
                fireInviteFailed();
            }
        }
    }

    @Subscribe
    public void onApiResultEvent(ApiResultEvent event) {
        // Only the result of the task this invite started counts; its failure ends the invite.
        if (event.getBaseApiTask() != mTask) {
            return;
        }
        if (event.isSuccess()) {
            if ((event.getBaseApiTask() instanceof CreateConversationTask) ||
                    (event.getBaseApiTask() instanceof GetOneConversationTask)) {
                Object response = event.getNetworkResponse().getParsedEntity();
                if (response instanceof OneConversationResponse) {
                    if (event.getBaseApiTask() instanceof CreateConversationTask) {
                        // After creation the manager switches to invite mode and reruns invite,
                        // which sends the member invite to the new conversation.
                        mConversationId = ((OneConversationResponse) response).getConversation().getId();
                        mCreateNewChat = false;
                        invite();
                    } else {
                        if (mListener != null) {
                            // Unregistering first keeps later events from reaching a finished
                            // invite. The join request's reply is not waited for, and success
                            // reports an empty list of invited numbers.
                            EventBus.getDefault().unregister(this);
                            StreamRequest streamRequest = new StreamRequest("/conversation/member/join/" + mConversationId, null);
                            streamRequest.send(responseEntity -> { });
                            mListener.onInviteSuccess(((OneConversationResponse) response).getConversation(), new ArrayList<>());
                        }
                    }
                }
            }
        } else {
            fireInviteFailed();
        }
    }

    private void fireInviteFailed() {
        // Unregistering here ends the invite, so no later ApiResultEvent is handled.
        EventBus.getDefault().unregister(this);
        if (mListener != null) {
            mListener.onInviteFailed();
        }
    }

    /**
     * Looks for a stored conversation whose members are the invitees plus the current user. A
     * conversation matches when its member count equals that list's size and every member with a
     * user has a number in the list; members without a user are skipped but still count. For
     * invitees 101 and 102 with the user 100, members 100, 101, 102 match, while 100, 101, 103
     * fail at 103.
     */
    private ChatConversation findLatestSameChat() {
        List<ChatConversation> allConversations = ConversationsRealm.getInstance().getAllConversations();
        List<String> allUsers = new ArrayList<>();
        allUsers.addAll(mUsersToInvite);
        allUsers.add(UserStore.getInstance().getSipUser());
        List<ChatConversation> sameChats = new ArrayList<>();
        for (ChatConversation conversation : allConversations) {
            List<ConversationMember> members = conversation.getMembers();
            if (members.size() != allUsers.size()) continue;
            boolean same = true;
            for (ConversationMember member : members) {
                ChatUser user = member.getUser();
                if (user == null) continue;
                boolean haveUserInList = false;
                for(String sipNumber : allUsers) {
                    if (user.getSipNumber().equals(sipNumber)) {
                        haveUserInList = true;
                        break;
                    }
                }
                if (!haveUserInList) {
                    same = false;
                    break;
                }
            }
            if (same) {
                sameChats.add(conversation);
            }
        }

        if (sameChats.size() == 0) {
            return null;
        } else if(sameChats.size() == 1) {
            return sameChats.get(0);
        } else {
            // With several matches the one with the largest update value wins; the comparison is
            // strict, so the first of equal ones is kept.
            ChatConversation latest = null;
            long latestUpdated = 0;
            for (ChatConversation conversation : sameChats) {
                if (conversation.getDateUpdated() > latestUpdated) {
                    latestUpdated = conversation.getDateUpdated();
                    latest = conversation;
                }
            }
            return latest;
        }
    }

    /**
     * Carries the invitee numbers as the body of the member invite stream request.
     */
    private static class InviteToChatParams {
        private List<String> users;

        public InviteToChatParams(List<String> users) {
            this.users = users;
        }
    }

    public interface InviteToChatManagerListener {
        public void onInviteSuccess(ChatConversation conversation, List<String> invitedNumbers);
        public void onInviteFailed();
    }
}
