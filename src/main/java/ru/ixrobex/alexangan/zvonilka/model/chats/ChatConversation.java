/*
 * Realm-stored chat conversation, identified by its id primary key, that links to a CDNResource
 * avatar, a ChatMessage last message and a list of ConversationMember entries. Gson reads
 * date_created, date_updated and last_message from those JSON names and the other fields from
 * their own names. It also carries displayTitle, photoUrl, firstLocalPhoto, initials, unread,
 * timestamp, the two membership flags and searchTags. getCopy carries all of these over into a new
 * instance, together with the rest.
 */
package ru.ixrobex.alexangan.zvonilka.model.chats;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Модель разговора в чатах
 */
public class ChatConversation extends RealmObject {

    @SerializedName("date_created")
    private long dateCreated;

    @SerializedName("date_updated")
    private long dateUpdated;

    /**
     * Realm primary key, so at most one stored conversation can have a given id.
     */
    @PrimaryKey
    private long id;

    private String title;

    /**
     * Linked Realm object; null when no avatar has been set.
     */
    private CDNResource avatar;

    @SerializedName("last_message")
    private ChatMessage lastMessage;

    private String displayTitle;

    private String photoUrl; // url удаленной фотографии

    private String firstLocalPhoto; // первое локально сохраненное фото

    private String initials;

    private long unread;

    private long timestamp;

    private boolean isMyUserJoined;

    private boolean isMyUserAdmin;

    private RealmList<ConversationMember> members;

    private String searchTags;// теги для поиска

    /**
     * Starts title as "", so a newly constructed conversation returns a non-null title until
     * setTitle is given null.
     */
    public ChatConversation() {
        this.title = "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CDNResource getAvatar() {
        return avatar;
    }

    public void setAvatar(CDNResource avatar) {
        this.avatar = avatar;
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getUnread() {
        return unread;
    }

    public void setUnread(long unread) {
        this.unread = unread;
    }

    public RealmList<ConversationMember> getMembers() {
        return members;
    }

    public void setMembers(RealmList<ConversationMember> members) {
        this.members = members;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public boolean isMyUserJoined() {
        return isMyUserJoined;
    }

    public void setMyUserJoined(boolean myUserJoined) {
        isMyUserJoined = myUserJoined;
    }

    public boolean isMyUserAdmin() {
        return isMyUserAdmin;
    }

    public void setMyUserAdmin(boolean myUserAdmin) {
        isMyUserAdmin = myUserAdmin;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFirstLocalPhoto() {
        return firstLocalPhoto;
    }

    public void setFirstLocalPhoto(String firstLocalPhoto) {
        this.firstLocalPhoto = firstLocalPhoto;
    }

    public String getSearchTags() {
        return searchTags;
    }

    public void setSearchTags(String searchTags) {
        this.searchTags = searchTags;
    }

    /**
     * Копируем экземпляр разговора в новый, не привязанный к Realm объект
     */
    public ChatConversation getCopy() {
        // The copy is created with new, so it starts unmanaged; each of the sixteen fields is then
        // set from this object's getter, and any field added to the class must also be added here
        // or copies will lose it.
        ChatConversation copy = new ChatConversation();
        copy.setUnread(getUnread());
        copy.setDateUpdated(getDateUpdated());
        copy.setLastMessage(getLastMessage());
        copy.setInitials(getInitials());
        copy.setDisplayTitle(getDisplayTitle());
        copy.setPhotoUrl(getPhotoUrl());
        copy.setMyUserJoined(isMyUserJoined());
        copy.setMyUserAdmin(isMyUserAdmin());
        copy.setTimestamp(getTimestamp());
        copy.setDateCreated(getDateCreated());
        // Members, like lastMessage and avatar, are passed as the same references the getters
        // return, so the copy shares those objects with this instance instead of holding its own.
        copy.setMembers(getMembers());
        copy.setId(getId());
        copy.setTitle(getTitle());
        copy.setAvatar(getAvatar());
        copy.setSearchTags(getSearchTags());
        copy.setFirstLocalPhoto(getFirstLocalPhoto());
        return copy;
    }
}
