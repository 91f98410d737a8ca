/*
 * Keeps three badge counts and posts a change event only when one of them differs from what was
 * last posted. Two counts come from live Realm queries whose change listeners call maybeNotify.
 * The voicemail count is pushed in from outside through its setter.
 */
package ru.ixrobex.alexangan.zvonilka.managers;

import io.realm.Realm;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;

import ru.ixrobex.alexangan.zvonilka.events.BadjesChangeEvent;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;

/**
 * Badge counts: missed calls not yet seen, unread chat messages and unread voicemails. Whenever
 * one of them changes a BadjesChangeEvent is posted. Lives on the main thread, whose realm stays
 * open, so the watched results stay live.
 */
public class BadjesManager {

    /**
     * Created lazily without locking. Realm results are bound to the thread that opened their
     * realm, so the first getInstance call fixes which thread may use this manager.
     */
    private static BadjesManager sInstance;

    private RealmResults<RecentCall> mMissedCalls;
    private RealmResults<ChatConversation> mConversations;
    private int mLastUnreadVoicemailCount;

    /**
     * The counts last posted, to post only on a change.
     */
    private int mPostedMissedCalls;
    private int mPostedUnreadMessages;
    private int mPostedVoicemail;

    public static BadjesManager getInstance() {
        if (sInstance == null) {
            sInstance = new BadjesManager();
        }
        return sInstance;
    }

    private BadjesManager() {
        Realm realm = RealmDispatcher.getRealmInstance();
        mMissedCalls = realm.where(RecentCall.class).equalTo("type", RecentCall.TYPE_MISSED).findAll();
        mConversations = realm.where(ChatConversation.class).findAll();
        mMissedCalls.addChangeListener(results -> maybeNotify());
        mConversations.addChangeListener(results -> maybeNotify());
        // Seeding the posted counts with the current ones stops the first listener call from
        // posting unchanged counts. The voicemail pair both start at 0.
        mPostedMissedCalls = getMissedCallsCount();
        mPostedUnreadMessages = getUnreadMessagesCount();
    }

    public int getMissedCallsCount() {
        return mMissedCalls.size();
    }

    public int getUnreadMessagesCount() {
        int unread = 0;
        // Walks every conversation on each call; for example, unread counts of 2, 0 and 3 give 5.
        for (ChatConversation conversation : mConversations) {
            unread += conversation.getUnread();
        }
        return unread;
    }

    public int getLastUnreadVoicemailCount() {
        return mLastUnreadVoicemailCount;
    }

    public void setUnreadVoicemailCountAndMaybeNotify(int count) {
        mLastUnreadVoicemailCount = count;
        maybeNotify();
    }

    private void maybeNotify() {
        int missedCalls = getMissedCallsCount();
        int unreadMessages = getUnreadMessagesCount();
        // For example, with (1, 5, 0) posted, reading a conversation drops messages to 3, so (1,
        // 3, 0) is posted and stored. A further call with the same counts posts nothing.
        if (missedCalls != mPostedMissedCalls || unreadMessages != mPostedUnreadMessages
                || mLastUnreadVoicemailCount != mPostedVoicemail) {
            mPostedMissedCalls = missedCalls;
            mPostedUnreadMessages = unreadMessages;
            mPostedVoicemail = mLastUnreadVoicemailCount;
            EventBus.getDefault().post(new BadjesChangeEvent(missedCalls, unreadMessages, mLastUnreadVoicemailCount));
        }
    }
}
