/*
 * Chats page limited to unread conversations: it builds a ChatListAdapter with the UNREAD filter,
 * takes its tab title from the unread string, and gets all other behavior from BaseChatsPage.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.BaseCountListenerAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.ChatListAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseChatsPage;

public class UnreadChatsPage extends BaseChatsPage {

    @Override
    protected String getPageTitle() {
        return ZvonilkaApplication.sApplicationContext.getString(R.string.unread);
    }

    @Override
    protected BaseCountListenerAdapter createAdapter() {
        return new ChatListAdapter(getActivity(), ConversationsRealm.ConversationFilterMode.UNREAD);
    }
}
