/*
 * Keeps three optional counter badges (missed calls, unread chats, unread voicemail) in step with
 * the counts held by BadjesManager. The fragment registers on the default EventBus in onCreate and
 * unregisters in onDestroy, so it receives BadjesChangeEvent while it exists. onResume also reads
 * the current counts directly, so the badges are right on returning to the screen. Both paths end
 * in manageBadjes, which shows a positive count or hides the badge.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import butterknife.BindView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.events.BadjesChangeEvent;
import ru.ixrobex.alexangan.zvonilka.managers.BadjesManager;

/**
 * Базовый фрагмент титульной странице с бэйджами на кнопках (звонки, голосовые, сообщения)
 */
public abstract class BaseBadgesFragment extends BaseAppBrowseFragment {

    /**
     * Nullable because a layout may lack this view; manageBadjes does nothing when the calls or
     * chats badge is missing.
     */
    @Nullable
    @BindView(R.id.bt_badge_calls)
    public TextView mTvBadgeCalls;

    @Nullable
    @BindView(R.id.bt_badge_chats)
    public TextView mTvBadgeChats;

    @Nullable
    @BindView(R.id.bt_badge_voicemail)
    public TextView mTvBadgeVoicemail;

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration comes before super.onCreate and is paired with unregister in onDestroy.
        // Events posted before the view is bound reach manageBadjes while the badge fields are
        // still null, and they are ignored.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        BadjesManager badjesManager = BadjesManager.getInstance();
        int missedCalls = badjesManager.getMissedCallsCount();
        int unreadMessages = badjesManager.getUnreadMessagesCount();
        int newVoicemails = badjesManager.getLastUnreadVoicemailCount();
        manageBadjes(missedCalls, unreadMessages, newVoicemails);
    }

    private void manageBadjes(int missedCalls, int unreadMessages, int unreadVoicemail) {
        if (mTvBadgeCalls != null && mTvBadgeChats != null) {
            setTextToBadge(mTvBadgeCalls, missedCalls);
            setTextToBadge(mTvBadgeChats, unreadMessages);
            setTextToBadge(mTvBadgeVoicemail, unreadVoicemail);
        }
    }

    private void setTextToBadge(TextView tvBadge, int badgeValue) {
        // Zero or negative counts hide the badge with GONE, so it takes no space. For example, 3
        // shows "3" and 0 hides the badge.
        if (badgeValue > 0) {
            tvBadge.setVisibility(View.VISIBLE);
            tvBadge.setText(String.valueOf(badgeValue));
        } else {
            tvBadge.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onBadjesChangedEvent(BadjesChangeEvent badjesChangeEvent) {
        manageBadjes(badjesChangeEvent.mMissedCalls, badjesChangeEvent.mUnreadMessages, badjesChangeEvent.mUnreadVoicemail);
    }

}
