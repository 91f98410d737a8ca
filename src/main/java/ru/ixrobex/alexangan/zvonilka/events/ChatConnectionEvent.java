package ru.ixrobex.alexangan.zvonilka.events;

/**
 * Chat socket state changes, or the raw text of a socket message. The constants must not contain
 * "response", because StreamRequest parses any message containing it as a reply.
 */
public class ChatConnectionEvent extends BaseEvent {

    public static final String CONNECTED = "org.zvonilka.org.zvonilka.ChatConnectionEvent.CONNECTED";
    public static final String DISCONNECTED = "org.zvonilka.org.zvonilka.ChatConnectionEvent.DISCONNECTED";

    public ChatConnectionEvent(String message) {
        super(message);
    }
}
