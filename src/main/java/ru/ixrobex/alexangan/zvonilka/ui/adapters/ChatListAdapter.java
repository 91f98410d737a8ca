/*
 * Shows chat conversations from ConversationsRealm under a fixed filter mode, each row with
 * avatar, title, last-message preview, update time and an unread badge. setSearchMatch lowercases
 * the query, requests a new collection for it and the mode, and passes that collection to
 * updateData. getView then highlights the first match of the query in each title. The badge is
 * hidden when the last message came from the current chat user, and for conversations the user has
 * not joined it always shows 1.
 */
package ru.ixrobex.alexangan.zvonilka.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.OrderedRealmCollection;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.utils.DateTimeUtils;
import ru.ixrobex.alexangan.zvonilka.utils.photos_management.PhotoManagementTool;

public class ChatListAdapter extends RealmBaseAdapter<ChatConversation> {

    private static final String TAG = ChatListAdapter.class.getSimpleName();
    private PhotoManagementTool mPhotoManagementTool = new PhotoManagementTool();
    private Activity mActivity;
    /**
     * Kept so every search reload uses the same filter as the initial query in the constructor.
     */
    private ConversationsRealm.ConversationFilterMode mFilterMode;

    public ChatListAdapter(Activity activity, ConversationsRealm.ConversationFilterMode filterMode) {
        // The initial data is queried with a null search string.
        super(ConversationsRealm.getInstance().getConversations(null, filterMode));
        mActivity = activity;
        mFilterMode = filterMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set when the title has been highlighted, so the plain title is not written over it.
        boolean markCharactersToSearch = false;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            rowView = inflater.inflate(R.layout.list_item_chats, parent, false);
        }

        ImageView avatarView = rowView.findViewById(R.id.lic_iv_avatar);
        ImageView avatarBackgroundView = rowView.findViewById(R.id.lic_iv_avatar_background);
        TextView tvInitials = rowView.findViewById(R.id.lic_tv_initials);
        TextView tvUserName = rowView.findViewById(R.id.lic_tv_username);
        TextView tvTime = rowView.findViewById(R.id.lic_tv_time);
        TextView tvMessageText = rowView.findViewById(R.id.lic_tv_message);
        TextView tvUnreadMessagesCount = rowView.findViewById(R.id.lic_tv_unread_count);
        ImageView ivUnreadMessagesIcon = rowView.findViewById(R.id.lic_iv_unread_icon);

        final ChatConversation chatConversation = getItem(position);
        String filePath = chatConversation.getFirstLocalPhoto();
        String chatAvatarUrl = chatConversation.getPhotoUrl();
        // Fills the three avatar views from the local photo path, the remote URL and the title.
        mPhotoManagementTool.managePhotoFor(filePath, chatAvatarUrl, chatConversation.getDisplayTitle(),
                avatarView, tvInitials, avatarBackgroundView);

        ChatMessage lastMessage = chatConversation.getLastMessage();
        boolean lastMessageFromCurrentUser = false;
        if(lastMessage != null){
            // This comparison decides whether the unread badge can appear below.
            lastMessageFromCurrentUser = lastMessage.getUser() == UserStore.getInstance().getChatUserId();
            // A message with attachments previews the file name of its first attachment instead of
            // its text.
            if(lastMessage.hasAttachments()){
                CDNResource cdnResource = lastMessage.getAttachments().get(0);
                tvMessageText.setText(cdnResource.getFileName());
            } else
                tvMessageText.setText(lastMessage.getContent());
        } else {
            // Clears text left in a recycled row when there is no last message.
            tvMessageText.setText("");
        }

        long unreadCount = chatConversation.getUnread();
        boolean setUnreadVisible = false;
        // Examples: if the last message is from someone else and the user has not joined, the
        // badge shows 1 whatever getUnread returns. If the user has joined and unread is 3, it
        // shows 3. If unread is 0, or the last message is from the current user, the badge is
        // hidden.
        if (!lastMessageFromCurrentUser) {
            if (!chatConversation.isMyUserJoined()) {
                setUnreadVisible = true;
                unreadCount = 1;
            } else {
                if (unreadCount > 0)
                    setUnreadVisible = true;
            }
        }

        if(setUnreadVisible){
            tvUnreadMessagesCount.setText(String.valueOf(unreadCount));
            tvUnreadMessagesCount.setVisibility(View.VISIBLE);
            ivUnreadMessagesIcon.setVisibility(View.VISIBLE);
        } else {
            tvUnreadMessagesCount.setVisibility(View.GONE);
            ivUnreadMessagesIcon.setVisibility(View.GONE);
        }

        //Search
        if(!TextUtils.isEmpty(mSearchMatch)) {
            String userNameForSearch = chatConversation.getDisplayTitle().toLowerCase();
            if (userNameForSearch.length() != 0) {
                if (userNameForSearch.contains(mSearchMatch)) {
                    tvUserName.setText(makeColoredString(chatConversation.getDisplayTitle(), mSearchMatch));
                    markCharactersToSearch = true;
                }
            }
        }

        // Also covers recycled rows: a title with no match gets plain text, which replaces any
        // earlier highlight.
        if(!markCharactersToSearch)
            tvUserName.setText(chatConversation.getDisplayTitle());

        // The time text is built with the application context, not the activity.
        tvTime.setText(DateTimeUtils.getTimeStringForRecentCall(ZvonilkaApplication.sApplicationContext,
                chatConversation.getDateUpdated()));

        return rowView;
    }

    @Override
    public void setSearchMatch(String searchMatch) {
        // Lowercased before it is stored; searchMatch must not be null here, or toLowerCase
        // throws.
        super.setSearchMatch(searchMatch.toLowerCase());
        OrderedRealmCollection<ChatConversation> conversations =
                ConversationsRealm.getInstance().getConversations(mSearchMatch, mFilterMode);
        updateData(conversations);
    }

    /**
     * Get colored name for given name according to search match query
     *
     * @param name Name to be colored
     * @param match Search match query
     * @return Colored name
     */
    private SpannableString makeColoredString(String name, String match) {
        // Finds the lowercased match inside the lowercased name. Example: name "Anna Petrova" with
        // match "pet" gives startPos 5 and endPos 8, which colors "Pet". getView calls this only
        // after a contains check on the same lowercased title, so startPos is not -1.
        int startPos = name.toLowerCase().indexOf(match);
        int endPos = startPos + match.length();

        SpannableString spannable = new SpannableString(name);
        SpannableString spanText = new SpannableString(spannable);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFC3F3")), startPos, endPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;
    }

}
