/*
 * Carries three counters, for missed calls, unread messages and unread voicemail, as public fields
 * set in the constructor.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class BadjesChangeEvent {

    public int mMissedCalls;
    public int mUnreadMessages;
    public int mUnreadVoicemail;

    public BadjesChangeEvent(int missedCalls, int unreadMessages, int unreadVoicemail) {
        mMissedCalls = missedCalls;
        mUnreadMessages = unreadMessages;
        mUnreadVoicemail = unreadVoicemail;
    }
}
