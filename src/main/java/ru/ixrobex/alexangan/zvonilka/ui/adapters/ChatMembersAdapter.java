/*
 * Lists the members of a conversation, each with avatar, name and an optional remove button. When
 * a member's chat user has a linked address-book contact, the contact supplies the name and local
 * thumbnail; otherwise the chat user's display name is used. The remote avatar URL always comes
 * from the chat user. A provider is asked, per member id, whether the remove button appears, and
 * taps pass that id to a click listener.
 */
package ru.ixrobex.alexangan.zvonilka.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.OrderedRealmCollection;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.model.chats.ConversationMember;
import ru.ixrobex.alexangan.zvonilka.utils.photos_management.PhotoManagementTool;

public class ChatMembersAdapter extends RealmBaseAdapter<ConversationMember> {

    private Activity mActivity;
    /**
     * May be null, in which case remove taps do nothing.
     */
    private OnRemoveClickListener mOnRemoveClickListener;
    /**
     * Required: getView calls it for every row without a null check.
     */
    private RemoveIsVisibleProvider mRemoveIsVisibleProvider;
    private PhotoManagementTool mPhotoManagementTool = new PhotoManagementTool();

    public ChatMembersAdapter(Activity activity, OrderedRealmCollection<ConversationMember> items,
                              OnRemoveClickListener onRemoveClickListener,
                              RemoveIsVisibleProvider removeIsVisibleProvider) {
        super(items);
        mActivity = activity;
        mOnRemoveClickListener = onRemoveClickListener;
        mRemoveIsVisibleProvider = removeIsVisibleProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            rowView = inflater.inflate(R.layout.list_item_chat_member, parent, false);
        }

        TextView tvFirstLetterAvatar = rowView.findViewById(R.id.tvFirstLetterAvatar);
        ImageView ivListItemAvatarBackground = rowView.findViewById(R.id.iv_avatar_background);
        ImageView ivLargeAvatar = rowView.findViewById(R.id.iv_last_item_avatar);
        TextView tvUsername = rowView.findViewById(R.id.tv_username);
        ImageView btnRemove = rowView.findViewById(R.id.btn_remove);

        final ConversationMember conversationMember = getItem(position);
        ChatUser chatUser = conversationMember.getUser();
        String chatAvatarUrl = chatUser.getPhotoUrl();
        String displayName = chatUser.getDisplayName();
        // Stays empty unless the contact has a non-empty thumbnail URI, so a blank URI never
        // replaces the empty default.
        String localPhotoPath = "";
        ContactsBookItem contactsBookItem = chatUser.getAssociatedContact();
        if(contactsBookItem != null) {
            // The contact's name replaces the chat name whenever a contact is linked, even if the
            // contact's name is empty.
            displayName = contactsBookItem.realmGet$displayName();
            if(!TextUtils.isEmpty(contactsBookItem.realmGet$thumbPhotoUri())){
                localPhotoPath = contactsBookItem.realmGet$thumbPhotoUri();
            }
        }
        mPhotoManagementTool.managePhotoFor(localPhotoPath, chatAvatarUrl, displayName,
                ivLargeAvatar, tvFirstLetterAvatar, ivListItemAvatarBackground);

        tvUsername.setText(displayName);

        // Asked again on every bind, so a rebind after notifyDataSetChanged reflects any changed
        // answer.
        boolean removeVisible = mRemoveIsVisibleProvider.removeIsVisible(conversationMember.getMemberId());
        if(!removeVisible)
            btnRemove.setVisibility(View.GONE);
        else {
            btnRemove.setVisibility(View.VISIBLE);
            // The listener is reattached on every bind, so a recycled button reports this row's
            // member id.
            btnRemove.setOnClickListener(v -> {
                if (mOnRemoveClickListener != null) {
                    mOnRemoveClickListener.onRemoveClick(conversationMember.getMemberId());
                }
            });
        }

        return rowView;
    }

    public interface OnRemoveClickListener {
        void onRemoveClick(String memberId);
    }

    public interface RemoveIsVisibleProvider {
        boolean removeIsVisible(String memberId);
    }
}
