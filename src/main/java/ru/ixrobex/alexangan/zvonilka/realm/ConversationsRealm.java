package ru.ixrobex.alexangan.zvonilka.realm;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.model.chats.ConversationMember;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;

/**
 * Realm access layer for chat conversations. Each public call opens its own instance through
 * RealmDispatcher and hands it back before returning.
 */
public class ConversationsRealm {

    public enum ConversationFilterMode {
        ALL,
        UNREAD,
    }

    private static ConversationsRealm sInstance = null;

    /**
     * Lazily creates the single shared instance on first use.
     */
    public static ConversationsRealm getInstance() {
        if (sInstance == null) {
            sInstance = new ConversationsRealm();
        }
        return sInstance;
    }

    private ConversationsRealm() {}

    /**
     * Newest first, ordered by dateUpdated. updateConversation copies dateUpdated from the last
     * message.
     */
    public RealmResults<ChatConversation> getAllConversations() {
        Realm realm = RealmDispatcher.getRealmInstance();
        RealmResults<ChatConversation> result = realm.where(ChatConversation.class)
                .findAll()
                .sort("dateUpdated", Sort.DESCENDING);
        RealmDispatcher.closeInstance(realm);

        return result;
    }

    /**
     * An empty or null filter matches every conversation. searchTags is stored lower-cased and
     * Realm's contains is case-sensitive by default, so the filter must already be lower-case to
     * match.
     */
    public RealmResults<ChatConversation> getConversations(final String filter, final ConversationFilterMode mode) {
        Realm realm = RealmDispatcher.getRealmInstance();
        RealmQuery query = realm.where(ChatConversation.class);
        if (!TextUtils.isEmpty(filter)) {
            query = query.contains("searchTags", filter);
        }
        // UNREAD also includes conversations the user has not joined, even when their unread
        // counter is 0.
        if (mode == ConversationFilterMode.UNREAD) {
            query = query.beginGroup()
                    .notEqualTo("unread", 0).or()
                    .equalTo("isMyUserJoined", false)
                    .endGroup();
        }
        RealmResults<ChatConversation> result = query
                .findAll()
                .sort("dateUpdated", Sort.DESCENDING);
        RealmDispatcher.closeInstance(realm);
        return result;
    }

    /**
     * Adds one to the unread counter every time, whoever sent the message. Nothing happens when no
     * conversation has this id.
     */
    public void updateLastMessageForConversation(ChatMessage chatMessage, long conversationId) {
        Realm realm = RealmDispatcher.getRealmInstance();
        ChatConversation conv = realm.where(ChatConversation.class)
                .equalTo("id", conversationId)
                .findFirst();

        if (conv != null) {
            realm.beginTransaction();
            conv.setUnread(conv.getUnread() + 1);
            conv.setLastMessage(chatMessage);
            realm.commitTransaction();
        }
        RealmDispatcher.closeInstance(realm);
    }

    /**
     * Does nothing unless both the conversation and the message with this localId exist.
     */
    public void updateLastMessageForConversation(String msgLocalId, long conversationId) {
        Realm realm = RealmDispatcher.getRealmInstance();
        ChatConversation conv = realm.where(ChatConversation.class)
                .equalTo("id", conversationId)
                .findFirst();
        ChatMessage msg = realm.where(ChatMessage.class)
                .equalTo("localId", msgLocalId)
                .findFirst();

        if (conv != null && msg != null) {
            long chatUserId = UserStore.getInstance().getChatUserId();
            realm.beginTransaction();
            // Only messages from other users raise the counter, and only if they are not already
            // at status 1, the value messagesToReadStatus writes.
            if (msg.getUser() != chatUserId) {
                if (msg.getStatus() != ChatMessage.STATUS_READ) {
                    conv.setUnread(conv.getUnread() + 1);
                }
            } else {
                // Own messages still at -1, the status insertMyNewMessage gives them, move to 0.
                if (msg.getStatus() == ChatMessage.STATUS_SENDING) {
                    msg.setStatus(ChatMessage.STATUS_SENT);
                }
            }
            conv.setLastMessage(msg);
            // Keeps the conversation list order (sorted by dateUpdated) in step with the newest
            // message.
            conv.setDateUpdated(msg.getDateUpdated());
            realm.commitTransaction();
        }
        RealmDispatcher.closeInstance(realm);
    }

    public ChatConversation getConversation(long convId) {
        Realm realm = RealmDispatcher.getRealmInstance();
        ChatConversation conv = realm.where(ChatConversation.class)
                .equalTo("id", convId)
                .findFirst();
        RealmDispatcher.closeInstance(realm);
        return conv;
    }

    /**
     * Returns the first match with exactly two members, or null. Group conversations that contain
     * the number are skipped.
     */
    public ChatConversation find1On1ConversationWithSipNumber(final String number) {
        Realm realm = RealmDispatcher.getRealmInstance();
        RealmResults<ChatConversation> result = realm
                .where(ChatConversation.class)
                .equalTo("members.userSipNumber", number)
                .findAll();

        // 1on1 conversation contains exactly 2 members
        for (ChatConversation conversation : result) {
            if (conversation.getMembers().size() == 2) {
                RealmDispatcher.closeInstance(realm);
                return conversation;
            }
        }
        RealmDispatcher.closeInstance(realm);
        // no such 1on1 conversation
        return null;
    }

    /**
     * Sync pass that runs on a new thread, so the caller returns before anything is written. The
     * Realm instance is opened inside the thread because Realm instances are confined to the
     * thread that opened them.
     */
    public void updateConversations(final ChatConversation[] chatConversations) {
        new Thread(() -> {
            Realm localRealm = RealmDispatcher.getRealmInstance();
            // One shared stamp for the whole batch. Any stored conversation with an older stamp
            // was not in this batch and is removed below.
            long timestamp = System.currentTimeMillis();

            localRealm.beginTransaction();
            for (ChatConversation conversation : chatConversations) {
                updateConversation(conversation, timestamp, localRealm);
            }
            // remove outdated conversations
            RealmResults<ChatConversation> resultsForDelete =
                    localRealm.where(ChatConversation.class)
                            .lessThan("timestamp", timestamp).findAll();
            // Ids are copied out before deleteAllFromRealm, because deleted Realm objects can no
            // longer be read.
            List<Long> idsToDelete = new ArrayList<>();
            for (ChatConversation conv : resultsForDelete) {
                idsToDelete.add(conv.getId());
            }
            resultsForDelete.deleteAllFromRealm();

            // also remove messages from these conversations
            for (long convId : idsToDelete) {
                // Runs inside the same transaction, so a conversation and its messages are removed
                // together or not at all.
                MessagesRealm.getInstance().deleteMessagesForConversation(
                        convId, localRealm);
            }

            localRealm.commitTransaction();
            RealmDispatcher.closeInstance(localRealm);
        }).start();
    }

    /**
     * Single-conversation update. It uses a fresh stamp, so members not present in this copy are
     * swept away.
     */
    public void updateConversation(ChatConversation conversation) {
        Realm localRealm = RealmDispatcher.getRealmInstance();
        localRealm.beginTransaction();
        updateConversation(conversation, System.currentTimeMillis(), localRealm);
        localRealm.commitTransaction();
        RealmDispatcher.closeInstance(localRealm);
    }

    public void deleteConversation(ChatConversation conversation) {
        Realm localRealm = RealmDispatcher.getRealmInstance();
        localRealm.beginTransaction();
        conversation.deleteFromRealm();
        localRealm.commitTransaction();
        RealmDispatcher.closeInstance(localRealm);
    }

    /**
     * Recomputes the derived display fields and stamps the conversation, its members and its last
     * message's attachments with the given timestamp. The caller must have a transaction open on
     * localRealm.
     */
    public void updateConversation(ChatConversation conversation,
                                   long timestamp,
                                   Realm localRealm) {
        conversation.setTimestamp(timestamp);

        long chatUserId = UserStore.getInstance().getChatUserId();

        // compute data for updating
        CDNResource avatar = conversation.getAvatar();
        // The conversation's own avatar wins. A member photo is used only when this is empty.
        String photoUrl = (avatar == null ? "" : avatar.getUrl());
        String title = conversation.getTitle();
        StringBuilder searchBuilder = new StringBuilder();

        String displayTitle = "";
        String firstLocalPhoto = "";
        String initials = "";
        boolean isMyUserAdmin = false;
        List<Long> memberApiIds = new ArrayList<>();

        RealmList<ConversationMember> members = conversation.getMembers();
        if (members != null) {
            // In a two-member chat the title is left out of the search tags, so only the other
            // user's name is searchable.
            if (members.size() != 2) {
                searchBuilder.append(title == null ? "" : title.toLowerCase())
                        .append(" ");
            }

            int size = members.size();
            for (int j = 0; j < size; ++j) {
                ConversationMember member = members.get(j);
                // Every member must have a non-null rank. isMyUserAdmin becomes true when any
                // member holds "admin", not only the current user.
                boolean currentMemberAdmin = member.getRank().equals("admin");
                if (!isMyUserAdmin && currentMemberAdmin) {
                    isMyUserAdmin = true;
                }

                // Marks this member as current. Members of this conversation left with an older
                // stamp are deleted at the end.
                member.setTimestamp(timestamp);
                ChatUser user = member.getUser();

                if (user != null) {
                    ChatUsersRealm.getInstance().updateUser(user, localRealm, timestamp);

                    // add in list of members (for check is my user admin)
                    memberApiIds.add(user.getApiId());

                    if (user.getApiId() == chatUserId) {
                        if (currentMemberAdmin) {
                            conversation.setMyUserAdmin(true);
                        }

                        if (member.getStatus().equals("joined")) {
                            conversation.setMyUserJoined(true);
                        }

                        // The display name must be non-empty, because charAt(0) throws on an empty
                        // string.
                        if (size == 1 && TextUtils.isEmpty(title)) {
                            // special case: only 1 member - myself
                            //   - should set myself as title
                            displayTitle = user.getDisplayName();
                            initials = String.valueOf(displayTitle.charAt(0)).toUpperCase();
                            if (TextUtils.isEmpty(photoUrl)) {
                                photoUrl = user.getPhotoUrl();
                            }
                        }
                    } else {
                        // puts in group search string
                        String name = user.getDisplayName();
                        if (searchBuilder.length() > 0) {
                            searchBuilder.append(" ");
                        }
                        searchBuilder.append(name.toLowerCase());

                        // Only the first other member is used. In a two-member chat this name
                        // replaces any title.
                        if (size == 2 && TextUtils.isEmpty(displayTitle)) {
                            // 1-1 chat: we should display name of second user
                            //           if conversation has no name
                            displayTitle = name;
                        }

                        // For example, with members me, Ann and Bob and no title, displayTitle is
                        // "Ann, Bob". With a title, it is the title.
                        if (size > 2) {
                            if (TextUtils.isEmpty(title)) {
                                // group chat: we should display concatenated name
                                //             of all users if conversation have no name
                                if (!TextUtils.isEmpty(displayTitle)) {
                                    displayTitle += ", ";
                                }
                                displayTitle += name;
                            } else {
                                displayTitle = title;
                            }
                        }

                        // Initials come from the first other member that has a name. Like above,
                        // an empty name throws.
                        if (TextUtils.isEmpty(initials)) {
                            initials = String.valueOf(name.charAt(0)).toUpperCase();
                        }

                        if (TextUtils.isEmpty(photoUrl)) {
                            photoUrl = user.getPhotoUrl();
                        }

                        if (TextUtils.isEmpty(firstLocalPhoto)) {
                            // add photo URI if it's possible
                            ContactsBookItem contactInfo = user.getAssociatedContact();
                            if (contactInfo != null) {
                                // Takes the first other member's contact thumbnail that is not
                                // empty. Later members are ignored once one is found.
                                String thumbPhoto = contactInfo.realmGet$thumbPhotoUri();
                                if (!TextUtils.isEmpty(thumbPhoto)) {
                                    firstLocalPhoto = thumbPhoto;
                                }
                            }
                        }
                    } // not myself user
                } // if user pointer is valid
            } // for all members
        } // if members is valid

        // no member has the admin rank: the member with the lowest id is treated as admin
        if (!isMyUserAdmin) {
            // Compared against the lowest api id among members whose user is set. With no such
            // members, the flag is left unchanged.
            // sort for extract Admin
            Collections.sort(memberApiIds);
            // first user is admin!
            if (memberApiIds.size() > 0) {
                isMyUserAdmin = chatUserId == memberApiIds.get(0);
                conversation.setMyUserAdmin(isMyUserAdmin);
            }
        }

        // update and save in realm
        conversation.setPhotoUrl(photoUrl);
        conversation.setDisplayTitle(displayTitle);
        conversation.setInitials(initials);
        conversation.setSearchTags(searchBuilder.toString());
        conversation.setFirstLocalPhoto(firstLocalPhoto);

        ChatMessage lastMsg = conversation.getLastMessage();
        if (lastMsg != null) {
            // dateUpdated follows the last message and drives the sort order of the conversation
            // lists.
            conversation.setDateUpdated(lastMsg.getDateUpdated());

            if (lastMsg.hasAttachments()) {
                for (CDNResource resource : lastMsg.getAttachments()) {
                    resource.setTimestamp(timestamp);
                }
            }
            // Goes through updateMessage so the stored status and the first attachment's
            // cached local URL survive.
            MessagesRealm.getInstance().updateMessage(lastMsg, localRealm);
        }

        // save conversation
        localRealm.insertOrUpdate(conversation);

        // remove outdated members of updated conversation
        localRealm.where(ConversationMember.class)
                .lessThan("timestamp", timestamp)
                .and()
                .equalTo("conversation", conversation.getId())
                .findAll()
                .deleteAllFromRealm();
    } // updateConversation
}
