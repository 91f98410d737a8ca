package ru.ixrobex.alexangan.zvonilka.streams.entities;

import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;

/**
 * A socket reply, {"response":"<request url>","data":{"status":<code>,...}}.
 */
public class StreamResponseEntity {
    private String response;
    private StreamResponseData data;

    /**
     * Never null.
     */
    public String getResponse() {
        return response == null ? "" : response;
    }

    public StreamResponseData getData() {
        return data;
    }

    public void setData(StreamResponseData data) {
        this.data = data;
    }

    /**
     * status stays 0 (failure) for a request that timed out.
     */
    public static class StreamResponseData {
        private int status;
        /** The message a write stored, with the id the server gave it. */
        private ChatMessage message;

        public int getStatus() {
            return status;
        }

        public ChatMessage getMessage() {
            return message;
        }
    }
}
