/*
 * Realm record of one user's membership in a conversation, keyed by the string memberId and
 * holding status and rank strings, a linked ChatUser, separate userId and userSipNumber values, a
 * numeric conversation value and a timestamp. As in ChatUser, every public getter and setter
 * delegates to the realmGet$/realmSet$ accessor of the proxy interface, so a managed proxy's
 * overrides read and write the database rather than these fields.
 */
package ru.ixrobex.alexangan.zvonilka.model.chats;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.ru_ixrobex_alexangan_zvonilka_model_chats_ConversationMemberRealmProxyInterface;

public class ConversationMember extends RealmObject
        implements ru_ixrobex_alexangan_zvonilka_model_chats_ConversationMemberRealmProxyInterface {

    /**
     * Primary key, so Realm keeps at most one row per memberId.
     */
    @PrimaryKey
    private String memberId;
    private String status;
    private String rank;
    /**
     * user, userId and userSipNumber are stored independently; setting one leaves the others
     * unchanged, so callers keep them consistent themselves.
     */
    private ChatUser user;
    private long userId;
    private String userSipNumber;
    /**
     * A plain long rather than a linked object, so membership is matched by value in queries, not
     * through an object reference.
     */
    private long conversation;
    private long timestamp;

    /**
     * Injects the object context only when this instance is a Realm-generated proxy; plain
     * instances skip it.
     */
    public ConversationMember() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public String getRank() {
        return realmGet$rank();
    }

    public void setRank(String rank) {
        realmSet$rank(rank);
    }

    public ChatUser getUser() {
        return realmGet$user();
    }

    public void setUser(ChatUser user) {
        realmSet$user(user);
    }

    public String getMemberId() {
        return realmGet$memberId();
    }

    public void setMemberId(String memberId) {
        realmSet$memberId(memberId);
    }

    public long getUserId() {
        return realmGet$userId();
    }

    public void setUserId(long userId) {
        realmSet$userId(userId);
    }

    public String getUserSipNumber() {
        return realmGet$userSipNumber();
    }

    public void setUserSipNumber(String userSipNumber) {
        realmSet$userSipNumber(userSipNumber);
    }

    public long getConversation() {
        return realmGet$conversation();
    }

    public void setConversation(long conversation) {
        realmSet$conversation(conversation);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    /**
     * Plain field accessors used by unmanaged instances; a managed proxy overrides each of them.
     */
    @Override
    public long realmGet$conversation() {
        return conversation;
    }

    @Override
    public String realmGet$memberId() {
        return memberId;
    }

    @Override
    public String realmGet$rank() {
        return rank;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public ChatUser realmGet$user() {
        return user;
    }

    @Override
    public long realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$userSipNumber() {
        return userSipNumber;
    }

    @Override
    public void realmSet$conversation(long conversation) {
        this.conversation = conversation;
    }

    @Override
    public void realmSet$memberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public void realmSet$rank(String rank) {
        this.rank = rank;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$user(ChatUser user) {
        this.user = user;
    }

    @Override
    public void realmSet$userId(long userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$userSipNumber(String userSipNumber) {
        this.userSipNumber = userSipNumber;
    }
}
