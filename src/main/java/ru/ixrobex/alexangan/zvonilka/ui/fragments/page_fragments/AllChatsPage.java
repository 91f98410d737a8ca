/*
 * Chats page that shows all conversations, using a ChatListAdapter with the ALL conversation
 * filter and a tab title from the application context; all other behavior comes from
 * BaseChatsPage.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.BaseCountListenerAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.ChatListAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseChatsPage;

public class AllChatsPage extends BaseChatsPage {

    @Override
    protected String getPageTitle() {
        return ZvonilkaApplication.sApplicationContext.getString(R.string.all);
    }

    @Override
    protected BaseCountListenerAdapter createAdapter() {
        return new ChatListAdapter(getActivity(), ConversationsRealm.ConversationFilterMode.ALL);
    }
}
