/*
 * List page of chat conversations. A tap opens OneChatActivity for the conversation, and a long
 * press shows a dialog whose delete item forwards the conversation id to the host listener. The
 * list view and adapter come from BasePageListFragment, so super.onViewCreated must run before the
 * listeners here are attached.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.ui.activities.OneChatActivity;

/**
 * Base fragment for chats page
 */
public abstract class BaseChatsPage extends BasePageListFragment {

    /**
     * Kept so the dialog's item callback can dismiss it; each long press replaces it.
     */
    AlertDialog mAlertDialog;

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected int getEmptyListMessageResource() {
        return R.string.empty_list_chats_message;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnItemClickListener((adapterView, v, position, l) -> {
            // The cast relies on the subclass's adapter holding ChatConversation items.
            ChatConversation conversation = (ChatConversation) mAdapter.getItem(position);
            long id = conversation.getId();
            Activity activity = getActivity();
            Intent intent = new Intent(activity, OneChatActivity.class);
            // The id travels as a long extra under the key "conversation-id".
            intent.putExtra("conversation-id", id);
            activity.startActivity(intent);
        });

        mListView.setOnItemLongClickListener((adapterView, v, position, l) -> {
            ChatConversation conversation = (ChatConversation) mAdapter.getItem(position);
            List<?> chatMembers = conversation.getMembers();
            long conversationId = conversation.getId();
            ArrayList<CharSequence> dialogSequences = new ArrayList<>();
            // Delete is offered to an admin of the conversation, or for chats of at most two
            // members. For example, a five-member chat where the user is not admin gets an empty
            // item list.
            if (conversation.isMyUserAdmin() || chatMembers.size() <= 2) {
                addDeleteOption(dialogSequences);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Whatever position is tapped, the handler deletes, since delete is the only item ever
            // added.
            builder.setItems(dialogSequences.toArray(new CharSequence[dialogSequences.size()]), (dialogInterface, pos) -> {
                mAlertDialog.dismiss();
                mListener.onDeleteConversationEnvoked(conversationId);
            });
            builder.setCancelable(true);
            mAlertDialog = builder.create();
            mAlertDialog.show();
            // Returning true consumes the long press, so no regular item click follows.
            return true;
        });
    }

    private void addDeleteOption(ArrayList<CharSequence> dialogSequences) {
        dialogSequences.add(getString(R.string.delete));
    }
}
