package ru.ixrobex.alexangan.zvonilka.events;

/**
 * Base of the EventBus events; the message is the action string subscribers compare against.
 */
public class BaseEvent {

    private String mMessage;

    public BaseEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
