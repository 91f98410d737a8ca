/*
 * Realm-stored chat message keyed by localId (JSON id_local), carrying a separate long id, author
 * and conversation ids, text content, a delivery status and a list of CDNResource attachments.
 * Both constructors start a message with id -1 and status STATUS_SENDING.
 */
package ru.ixrobex.alexangan.zvonilka.model.chats;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Сообщение чата
 */
public class ChatMessage extends RealmObject {

    /**
     * Значения статуса доставки сообщения
     */
    public static final int STATUS_SENDING = -1;
    /**
     * An int field that is never assigned holds 0, which equals STATUS_SENT, so the constructors
     * set STATUS_SENDING explicitly.
     */
    public static final int STATUS_SENT = 0;
    public static final int STATUS_READ = 1;

    /**
     * Realm primary key, so localId must be unique among stored messages.
     */
    @PrimaryKey
    @SerializedName("id_local")
    private String localId;

    /**
     * Stays -1 from the constructors until setId assigns a value.
     */
    private long id;

    private String content;

    private long user;

    private long conversation;

    @SerializedName("date_created")
    private long dateCreated;

    @SerializedName("date_updated")
    private long dateUpdated;

    private long timestamp;

    private int status; // статус доставки сообщения

    private RealmList<CDNResource> attachments; // датасет с вложениями

    public ChatMessage() {
        this.id = -1;
        this.status = STATUS_SENDING;
    }

    public ChatMessage(String localId, String content) {
        this.id = -1;
        this.status = STATUS_SENDING;
        this.localId = localId;
        this.content = content;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUser() {
        return user;
    }

    public void setUser(long user) {
        this.user = user;
    }

    public long getConversation() {
        return conversation;
    }

    public void setConversation(long conversation) {
        this.conversation = conversation;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public RealmList<CDNResource> getAttachments() {
        return attachments;
    }

    public void setAttachments(RealmList<CDNResource> attachments) {
        this.attachments = attachments;
    }

    public boolean hasAttachments() {
        // False both when the list is null and when it is empty; a list of two attachments gives
        // true.
        return attachments != null && attachments.size() > 0;
    }
}
