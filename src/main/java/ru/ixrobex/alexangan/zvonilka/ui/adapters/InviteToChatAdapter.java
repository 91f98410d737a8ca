/*
 * Builds the rows of a chat-invite picker list: an optional "search" row for the typed query, chat
 * users found by that search, a header and the people already chosen to invite, then a header and
 * the contacts supplied by the ContactsAdapter base class (its adapterData). getOrderedItemTypes
 * rebuilds the row-type sequence from the current lists on every call, so getCount,
 * getItemViewType, getView and onItemSelected always agree without cached state. Tapping the
 * search row or a contact asks the OnRequestSipNumberListener to resolve a ChatUser, and the
 * callback adds the result to the search results or the invite list. getInviteSipNumbers returns
 * the chosen numbers, leaving out the "me" row.
 */
package ru.ixrobex.alexangan.zvonilka.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;

public class InviteToChatAdapter extends ContactsAdapter {

    /**
     * Row-type ids; each must stay in 0..5 because getViewTypeCount returns 6, and the on-screen
     * order comes from getOrderedItemTypes, not from these values.
     */
    private static final int TYPE_CONTACTS_ITEM = 5;
    private static final int TYPE_HEADER_CONTACTS = 4;
    private static final int TYPE_HEADER_INVITE = 2;
    private static final int TYPE_INVITE_ITEM = 3;
    private static final int TYPE_SEARCH  = 0;
    private static final int TYPE_SEARCH_RESULTS = 1;

    private LayoutInflater mLayoutInflater;

    /**
     * Chosen members in display order; when addMyselfInvite is set it starts with the "me" item,
     * which getInviteItemsCount and getInviteSipNumbers skip.
     */
    private List<InviteItem> mInviteItems = new ArrayList<>();
    /**
     * Chat users resolved from the typed query; setSearchQuery empties this list on every query
     * change.
     */
    private List<InviteItem> mSearchInviteItems = new ArrayList<>();
    private String mSearch = "";

    private OnRequestSipNumberListener mOnRequestSipNumberListener;
    private String mInviteSectionTitle = "";

    /**
     * Numbers that can never be invited and that count toward the size cap in addInviteItem; the
     * array must be non-null by the time any item is added, since its length is read there.
     */
    private String[] mInitiallyExcludedSipNumbers;

    public InviteToChatAdapter(Context context,
                               String[] initiallyExcludedSipNumbers,
                               String inviteSectionTitle,
                               OnRequestSipNumberListener onRequestSipNumberListener,
                               boolean addMyselfInvite) {

        super(context, initiallyExcludedSipNumbers, ContactsRealm.ContactsMode.ZVONILKA_ONLY, RightButtonsMode.NONE, null);

        mInviteSectionTitle = inviteSectionTitle;
        mOnRequestSipNumberListener = onRequestSipNumberListener;

        mInitiallyExcludedSipNumbers = initiallyExcludedSipNumbers;

        mLayoutInflater = LayoutInflater.from(mContext);

        // The "me" item has isMe true, so it shows no remove button and is left out of the cap and
        // the returned numbers, though it does count in the header total.
        if (addMyselfInvite) {
            // add my self to invite item
            UserStore userStore = UserStore.getInstance();
            InviteItem myself = new InviteItem(userStore.getSipUser(),
                    mContext.getString(R.string.me),
                    userStore.getAvatarUrl(),
                    null,
                    true);

            mInviteItems.add(myself);
        }
    }

    /**
     * Only stores the query and drops old results; lookups start only when the search row is
     * selected or submitted.
     */
    public void setSearchQuery(String search) {
        mSearch = search;
        mSearchInviteItems.clear();

        this.notifyDataSetChanged();
    }

    public void onSubmitCurrentSearch() {

        if (TextUtils.isEmpty(mSearch)) {
            return;
        }

        // With a non-empty query, position 0 is always the search row, so submitting acts as a tap
        // on it.
        onItemSelected(0);
    }

    @Override
    public int getItemViewType(int position) {
        return getOrderedItemTypes().get(position);
    }

    /**
     * Header and invite rows ignore taps. A search-result row moves straight into the invite list
     * with no new lookup; the search row and contact rows first resolve a ChatUser through the
     * listener.
     */
    public void onItemSelected(int position) {
        List<Integer> itemTypes = getOrderedItemTypes();
        int itemType = itemTypes.get(position);
        // Index inside the row's own section, used to read from the list that backs it.
        int typePosition = convertGlobalPositionToTypePosition(itemTypes, position, itemType);

        switch (itemType) {
            case TYPE_HEADER_CONTACTS:
            case TYPE_HEADER_INVITE:
            case TYPE_INVITE_ITEM:
                // do nothing
                break;
            default:

                String searchSipNumber = "";
                ContactsBookItem searchedContacBookItem = null;
                if (itemType == TYPE_SEARCH) {
                    searchSipNumber = mSearch;
                } else if (itemType == TYPE_SEARCH_RESULTS) {
                    addInviteItem(mSearchInviteItems.get(typePosition));

                    return;
                } else if (itemType == TYPE_CONTACTS_ITEM) {
                    searchedContacBookItem = getItem(typePosition);
                    searchSipNumber = searchedContacBookItem.realmGet$sipNumber();
                }

                // With no listener nothing can be resolved, so the search and contact rows do
                // nothing.
                if (mOnRequestSipNumberListener == null) {
                    return;
                }

                final ContactsBookItem contactBookItem = searchedContacBookItem;
                // A null ChatUser is ignored. A contact row keeps the address-book name and
                // thumbnail, and a typed query uses the name and photo from the chat user.
                mOnRequestSipNumberListener.onSipNumberRequest(searchSipNumber, new OnChatUserReceivedListener() {
                    @Override
                    public void onChatUserReceived(final ChatUser chatUser) {
                        if (chatUser != null) {

                            String displayName =
                                            contactBookItem != null ?
                                                    contactBookItem.realmGet$displayName() :
                                                    chatUser.getDisplayName();

                            InviteItem inviteItem =
                                    new InviteItem(
                                        chatUser.getSipNumber(),
                                            displayName,
                                            chatUser.getPhotoUrl(),
                                            contactBookItem != null ? contactBookItem.realmGet$thumbPhotoUri() : null,
                                            false
                                    );

                            // A resolved contact is invited at once, while a typed query only
                            // becomes a search result the user must tap to invite.
                            if (itemType == TYPE_CONTACTS_ITEM) {
                                addInviteItem(inviteItem);
                            } else {
                                addSearchInviteItem(inviteItem);
                            }
                        }
                    }
                });

                break;
        }
    }

    /**
     * One row in the invite or search-result section; contactPhotoUrl is the address-book
     * thumbnail and photoUrl the chat avatar, both passed on to the photo tool.
     */
    public class InviteItem {
        String sipNumber;
        String displayName;
        String photoUrl;
        String contactPhotoUrl;
        boolean isMe;

        public InviteItem(String sipNumber, String displayName, String photoUrl, String contactPhotoUrl, boolean isMe) {
            this.sipNumber = sipNumber;
            this.displayName = displayName;
            this.photoUrl = photoUrl;
            this.contactPhotoUrl = contactPhotoUrl;
            this.isMe = isMe;
        }
    }

    /**
     * Fills a chat-member cell with the name and hands both photo sources and the name to the
     * photo tool, which fills the avatar, initial-letter and background views.
     */
    private void manageInviteItemCell(View view, InviteItem inviteItem) {

        TextView tvFirstLetterAvatar = view.findViewById(R.id.tvFirstLetterAvatar);
        ImageView ivAvatarBackground = view.findViewById(R.id.iv_avatar_background);
        ImageView ivAvatarImage = view.findViewById(R.id.iv_last_item_avatar);

        TextView tvUsername = view.findViewById(R.id.tv_username);
        tvUsername.setText(inviteItem.displayName);

        mPhotoManagementTool.managePhotoFor(inviteItem.contactPhotoUrl,
                inviteItem.photoUrl,
                inviteItem.displayName,
                ivAvatarImage,
                tvFirstLetterAvatar,
                ivAvatarBackground);
    }

    /**
     * Counts chosen members other than the "me" item.
     */
    private int getInviteItemsCount() {
        int realInviteCount = 0;
        Iterator<InviteItem> it = mInviteItems.iterator();
        while(it.hasNext()) {
            InviteItem inviteItem = it.next();
            if (!inviteItem.isMe) {
                realInviteCount += 1;
            }
        }

        return realInviteCount;
    }

    private void addInviteItem(InviteItem inviteItem) {

        // Cap on excluded plus invited: with 2 excluded and 4 invited, 2 + 4 = 6 is not above 6,
        // so a fifth is added; then 2 + 5 = 7 rejects any more.
        if (mInitiallyExcludedSipNumbers.length + getInviteItemsCount() > 6) {
            return;
        }

        // Already excluded numbers are dropped quietly.
        for (String sipNumber : mInitiallyExcludedSipNumbers) {
            if (inviteItem.sipNumber.equals(sipNumber)) {
                return;
            }
        }

        // Duplicates are dropped, including the user's own number when the "me" item is present.
        Iterator<InviteItem> it = mInviteItems.iterator();
        while(it.hasNext()) {
            InviteItem item = it.next();
            if (item.sipNumber.equals(inviteItem.sipNumber)) {
                return;
            }
        }

        mInviteItems.add(inviteItem);

        this.notifyDataSetChanged();
    }

    /**
     * Removes duplicates only within the search results; exclusions and the cap are checked later,
     * when the result is tapped and goes through addInviteItem.
     */
    private void addSearchInviteItem(InviteItem inviteItem) {

        Iterator<InviteItem> it = mSearchInviteItems.iterator();
        while(it.hasNext()) {
            InviteItem item = it.next();
            if (item.sipNumber.equals(inviteItem.sipNumber)) {
                return;
            }
        }

        mSearchInviteItems.add(inviteItem);

        this.notifyDataSetChanged();
    }

    /**
     * Numbers of the chosen members, in list order, without the "me" item.
     */
    public String[] getInviteSipNumbers() {

        List<String> sipNumbers = new ArrayList<>();
        Iterator<InviteItem> it = mInviteItems.iterator();
        while(it.hasNext()) {
            InviteItem item = it.next();
            if (!item.isMe) {
                sipNumbers.add(item.sipNumber);
            }
        }

        return sipNumbers.toArray(new String[0]);
    }

    /**
     * Delivers the ChatUser resolved for a requested number, or null when none was found.
     */
    public interface OnChatUserReceivedListener {
        void onChatUserReceived(ChatUser chatUser);
    }

    /**
     * Given the typed query or a contact's SIP number, the implementer resolves it and reports
     * back through the supplied listener.
     */
    public interface OnRequestSipNumberListener {
        void onSipNumberRequest(String username, OnChatUserReceivedListener onChatUserReceivedListener);
    }

    /**
     * One row per entry in the ordered type list, headers included.
     */
    @Override
    public int getCount() {
        return getOrderedItemTypes().size();
    }

    @Override
    public int getViewTypeCount() {
        return 6; // TYPE_SEARCH_RESULTS, TYPE_SEARCH, TYPE_INVITE_ITEM, TYPE_HEADER_INVITE, TYPE_HEADER_CONTACTS, TYPE_CONTACTS_ITEM
    }

    /**
     * Example: query "ab", 1 search result, 2 invites and 3 contacts give [0, 1, 2, 3, 3, 4, 5, 5,
     * 5]. Empty sections, headers included, are left out entirely.
     */
    private List<Integer> getOrderedItemTypes() {
        List<Integer> inviteItemTypes = new ArrayList<>();

        if (!TextUtils.isEmpty(mSearch)) {
            inviteItemTypes.add(TYPE_SEARCH);
        }

        if (mSearchInviteItems.size() > 0) {
            for (int i = 0; i < mSearchInviteItems.size(); i++) {
                inviteItemTypes.add(TYPE_SEARCH_RESULTS);
            }
        }

        if (mInviteItems.size() > 0) {
            inviteItemTypes.add(TYPE_HEADER_INVITE);
            for (int i = 0; i < mInviteItems.size(); i++) {
                inviteItemTypes.add(TYPE_INVITE_ITEM);
            }
        }

        if (adapterData.size() > 0) {
            inviteItemTypes.add(TYPE_HEADER_CONTACTS);
            for (int i = 0; i < adapterData.size(); i++) {
                inviteItemTypes.add(TYPE_CONTACTS_ITEM);
            }
        }

        return inviteItemTypes;
    }

    /**
     * Returns -1 when the type is absent; both callers pass the type read at the given position,
     * so it is always found.
     */
    private int getPositionForTypeFirstOccurance(List<Integer> orderedItemTypes, int type) {

        for (int i = 0; i < orderedItemTypes.size(); i++) {
            if (orderedItemTypes.get(i) == type)
                return i;
        }

        return -1;
    }

    /**
     * With [0, 1, 2, 3, 3, 4, 5, 5, 5], position 7 has type 5, first seen at 6, so the row is
     * contact 1.
     */
    private int convertGlobalPositionToTypePosition(List<Integer> orderedItemTypes,
                                                    int globalPosition,
                                                    int type) {

        int typeOccurancePosition = getPositionForTypeFirstOccurance(orderedItemTypes, type);

        return globalPosition - typeOccurancePosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        List<Integer> orderedItemTypes = getOrderedItemTypes();
        int itemType = orderedItemTypes.get(position);

        int typePosition =
                convertGlobalPositionToTypePosition(orderedItemTypes, position, itemType);

        // Contact rows are drawn by the base class from the section index, so the base class keeps
        // its own view handling for them.
        if (itemType == TYPE_CONTACTS_ITEM) {
            return super.getView(typePosition, convertView, parent);
        }

        View v = convertView;

        switch(itemType) {
            case TYPE_SEARCH:

                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.list_item_invite_search, parent, false);
                }

                // Shows the search label with the query in quotes, for example: Search "ab".
                String searchText = String.format("%s \"%s\"", mContext.getString(R.string.search), mSearch);
                TextView tvSearch = v.findViewById(R.id.liis_tv_search);
                tvSearch.setText(searchText);

                break;
            case TYPE_SEARCH_RESULTS:
                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.list_item_chat_member, parent, false);
                }

                InviteItem item = mSearchInviteItems.get(typePosition);
                manageInviteItemCell(v, item);

                // The plus icon only marks the row as addable; being neither clickable nor
                // focusable, it lets the tap reach the list row and so onItemSelected.
                final ImageView ivRemoveButtonFromSearch = v.findViewById(R.id.btn_remove);
                ivRemoveButtonFromSearch.setVisibility(View.VISIBLE);
                ivRemoveButtonFromSearch.setImageResource(R.drawable.ic_plus);
                ivRemoveButtonFromSearch.setClickable(false);
                ivRemoveButtonFromSearch.setFocusable(false);

                break;
            case TYPE_HEADER_INVITE:
                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.list_item_invite_header, parent, false);
                }

                // The count is the full invite list size, so the "me" item is included.
                String header = String.format("%s (%d)", mInviteSectionTitle, mInviteItems.size());
                TextView tvHeader = v.findViewById(R.id.liih_tv_header);
                tvHeader.setText(header);

                break;
            case TYPE_INVITE_ITEM:
                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.list_item_chat_member, parent, false);
                }

                final InviteItem inviteitem = mInviteItems.get(typePosition);
                manageInviteItemCell(v, inviteitem);

                final ImageView ivRemoveButton = v.findViewById(R.id.btn_remove);
                if (inviteitem.isMe) {
                    ivRemoveButton.setVisibility(View.GONE);
                } else {
                    ivRemoveButton.setVisibility(View.VISIBLE);
                    ivRemoveButton.setImageResource(R.drawable.ic_remove);
                    ivRemoveButton.setClickable(true);
                    ivRemoveButton.setFocusable(true);

                    // The listener is set again on each bind, so a recycled view always removes
                    // the item it currently shows.
                    ivRemoveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            mInviteItems.remove(inviteitem);
                            notifyDataSetChanged();
                        }
                    });
                }

                break;
            case TYPE_HEADER_CONTACTS:
                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.list_item_invite_header, parent, false);
                }

                String headerC = mContext.getString(R.string.contacts);
                TextView tvHeaderC = v.findViewById(R.id.liih_tv_header);
                tvHeaderC.setText(headerC);

                break;
        }

        return v;
    }
}
