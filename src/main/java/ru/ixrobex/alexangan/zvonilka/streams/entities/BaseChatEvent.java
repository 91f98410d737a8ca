/*
 * Base for chat stream events, holding the event name read through getEvent.
 */
package ru.ixrobex.alexangan.zvonilka.streams.entities;

public class BaseChatEvent {
    private String event;

    public String getEvent() {
        return event;
    }
}
