package ru.ixrobex.alexangan.zvonilka.api.response_entities;

/**
 * Base of the chat API replies, {"status":<HTTP code>,...}. The login reply also carries the chat
 * session.
 */
public class BaseChatServerResponse {
    private int status;
    private String session;

    public BaseChatServerResponse() {
    }

    public BaseChatServerResponse(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getSession() {
        return session;
    }
}
