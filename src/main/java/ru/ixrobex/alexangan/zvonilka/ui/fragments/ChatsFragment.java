/*
 * Chats tab screen: BasePagesFragment hosts the tabs and pages, while this class supplies the
 * layout, the all-chats and unread-chats pages, and the active chat-tab look. Each resume starts a
 * GetConversationListTask on the shared thread pool. If the chat connection is not yet authorized,
 * the same work is queued with ChatManager to run once authorization succeeds.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import butterknife.BindView;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetConversationListTask;
import ru.ixrobex.alexangan.zvonilka.managers.ChatManager;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BasePageListFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BasePagesFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.AllChatsPage;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.UnreadChatsPage;

public class ChatsFragment extends BasePagesFragment implements View.OnClickListener, SearchView.OnQueryTextListener {

    @BindView(R.id.flOpenContacts)
    View mBtnContacts;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.chats_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnContacts.setOnClickListener(v -> mListener.openAllContactsFragment(ContactsRealm.ContactsMode.ALL));


    }

    @Override
    public void onResume() {
        super.onResume();
        // The task is wrapped once so the same work can run immediately or later from the queue.
        // THREAD_POOL_EXECUTOR lets it run in parallel instead of waiting behind other AsyncTasks.
        Runnable runnable = () -> {
            GetConversationListTask conversationListTask = new GetConversationListTask(null);
            conversationListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        };
        if (ChatManager.getInstance().getConnectionState() == ChatManager.State.AUTHORIZED) {
            runnable.run();
        } else {
            ChatManager.getInstance().enqueueOnAuthorizedAction(runnable);
        }
    }

    /**
     * Highlights the chat tab and attaches listeners only to the calls tab and the other tab.
     */
    @Override
    protected void makeCurrentTabButtonActive() {
        mTabOther.setOnClickListener(this);
        llTabCalls.setOnClickListener(this);
        ivChat.setBackgroundResource(R.drawable.icon_chat_active);
        mTvChat.setTextColor(getResources().getColor(R.color.colorMagenta));

    }

    /**
     * Array order gives page order: all chats first, unread chats second.
     */
    @Override
    protected BasePageListFragment[] createPages() {
        return new BasePageListFragment[]{new AllChatsPage(), new UnreadChatsPage()};

    }

}
