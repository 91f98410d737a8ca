/*
 * Shows address-book contacts from ContactsRealm with alphabet section letters, avatars, search
 * highlighting, a selection mark and one of several right-hand action indicators. The list is
 * queried by contacts mode, search string and an array of excluded SIP numbers. setSearchMatch and
 * setContactsMode rerun that query and pass the result to updateData. Selected contact ids live in
 * an in-memory set that getView checks on each bind, and changing the set triggers a refresh. The
 * right-button mode is fixed at construction and decides only which quick-access views are
 * visible, while taps on the call button report the contact to the single listener.
 */
package ru.ixrobex.alexangan.zvonilka.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import io.realm.OrderedRealmCollection;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.utils.photos_management.PhotoManagementTool;

public class ContactsAdapter extends RealmBaseAdapter<ContactsBookItem> {

    private static final String TAG = ContactsAdapter.class.getSimpleName();

    /**
     * Selects which quick-access indicator a row shows; NONE hides all of them, along with the
     * call button and its background.
     */
    public enum RightButtonsMode {
        QUICKDIAL, CALL_TRANSFER, CONF_CALL , NONE;
    }

    /**
     * Contact ids currently marked as selected. The set is not tied to the query, so it survives
     * searches and mode changes.
     */
    private Set<Long> mSelectedIdentifiers = new HashSet<>();
    private OnContactQuickDialClickListener onRightButtonClickListener;
    private ContactsRealm.ContactsMode mContactsMode;
    private RightButtonsMode mRightButtonsMode;
    protected Context mContext;
    protected PhotoManagementTool mPhotoManagementTool = new PhotoManagementTool();
    /**
     * Passed to every contacts query; the shorter constructor supplies an empty array.
     */
    private String[] mExcludeSipNumbers;

    public ContactsAdapter(Context context, ContactsRealm.ContactsMode contactsMode, RightButtonsMode rightButtonsMode,
                           OnContactQuickDialClickListener onRightButtonClickListener) {
        // Delegates with an empty exclusion array.
        this(context, new String[]{}, contactsMode, rightButtonsMode, onRightButtonClickListener);
    }

    public ContactsAdapter(Context context, String[] excludeSipNumbers, ContactsRealm.ContactsMode contactsMode,
                           RightButtonsMode rightButtonsMode, OnContactQuickDialClickListener onRightButtonClickListener) {

        // The initial data is queried with an empty search string.
        super(ContactsRealm.getInstance().getContacts(contactsMode, "", excludeSipNumbers));

        mContext = context;
        mExcludeSipNumbers = excludeSipNumbers;
        this.onRightButtonClickListener = onRightButtonClickListener;
        mContactsMode = contactsMode;
        mRightButtonsMode = rightButtonsMode;
    }

    public void setContactsMode(ContactsRealm.ContactsMode contactsMode) {
        mContactsMode = contactsMode;
        // Reruns the current search under the new mode; if no search was ever set, mSearchMatch is
        // still null and is passed on as is.
        setSearchMatch(mSearchMatch);
    }

    @Override
    public void setSearchMatch(String searchMatch) {
        // Stored without lowercasing, so the highlight check in getView lowercases only the name.
        super.setSearchMatch(searchMatch);
        OrderedRealmCollection<ContactsBookItem> contacts = ContactsRealm.getInstance().getContacts(mContactsMode, searchMatch, mExcludeSipNumbers);
        updateData(contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_contacts, parent, false);
        }

        TextView tvContactName = rowView.findViewById(R.id.tv_contact_name);
        TextView tvFirstLetter = rowView.findViewById(R.id.tvFirstLetter);
        TextView tvFirstLetterAvatar = rowView.findViewById(R.id.tvFirstLetterAvatar);
        ImageView ivListItemAvatarBackground = rowView.findViewById(R.id.iv_list_item_avatar_background);
        ImageView ivLargeAvatar = rowView.findViewById(R.id.iv_last_item_avatar);
        View selectedIcon = rowView.findViewById(R.id.selectedIcon);

        final ContactsBookItem contact = getItem(position);

        tvContactName.setText(contact.realmGet$displayName());
        // The section letter is the first character uppercased in the default locale, or empty for
        // a blank name.
        String currentChar = getFirstLetter(contact.realmGet$displayName());
        //Показываем букву алфавита
        if(position > 0){
            ContactsBookItem previousItem = getItem(position-1);
            String previousChar = getFirstLetter(previousItem.realmGet$displayName());
            if (currentChar.equals(previousChar)) { //Та же буква
                tvFirstLetter.setVisibility(View.INVISIBLE);
            } else {
                tvFirstLetter.setVisibility(View.VISIBLE);
                tvFirstLetter.setText(currentChar);
            }
        } else {
            tvFirstLetter.setVisibility(View.VISIBLE);
            tvFirstLetter.setText(currentChar);
        }

        String contactPhotoPath = contact.realmGet$thumbPhotoUri();
        // Uses the chat avatar URL only when an associated chat user with an avatar exists;
        // otherwise the URL is empty.
        String chatAvatarUrl = contact.realmGet$associatedChatUser() != null &&
                contact.realmGet$associatedChatUser().getAvatar() != null ? contact.realmGet$associatedChatUser().getAvatar().getUrl() : "";
        mPhotoManagementTool.managePhotoFor(contactPhotoPath, chatAvatarUrl, contact.realmGet$displayName(),
                ivLargeAvatar, tvFirstLetterAvatar, ivListItemAvatarBackground);

        //Search
        if(!TextUtils.isEmpty(mSearchMatch)) {
            String userNameForSearch = contact.realmGet$displayName().toLowerCase();
            if (userNameForSearch.length() != 0) {
                if (userNameForSearch.contains(mSearchMatch)) {
                    tvContactName.setText(makeColoredString(contact.realmGet$displayName(), mSearchMatch));
                }
            }
        }

        //Звонок
        View btnCall = rowView.findViewById(R.id.btnCall);
        // Set on every bind, so a recycled row reports its current contact.
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightButtonClickListener != null)
                    onRightButtonClickListener.onContactQuickDialClick(contact);
            }
        });

        // Every case sets all three indicators, so a row shows at most one; only the default case
        // also hides the call button and its background.
        switch (mRightButtonsMode) {
            case QUICKDIAL:
                rowView.findViewById(R.id.dial_quick_access).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.conf_call_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.call_transfer_quick_access).setVisibility(View.GONE);
                break;

            case CALL_TRANSFER:
                rowView.findViewById(R.id.dial_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.conf_call_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.call_transfer_quick_access).setVisibility(View.VISIBLE);
                break;

            case CONF_CALL:
                rowView.findViewById(R.id.dial_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.conf_call_quick_access).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.call_transfer_quick_access).setVisibility(View.GONE);
                break;

            default:
                rowView.findViewById(R.id.dial_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.call_transfer_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.conf_call_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.btnBackground).setVisibility(View.GONE);
                rowView.findViewById(R.id.btnCall).setVisibility(View.GONE);
                break;
        }

        //Selection
        if(mSelectedIdentifiers.contains(contact.realmGet$contactId())){
            selectedIcon.setVisibility(View.VISIBLE);
            tvContactName.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            selectedIcon.setVisibility(View.GONE);
            tvContactName.setTypeface(Typeface.DEFAULT);
        }

        return rowView;
    }

    public void addContactIdToSelected(long contactId) {

        // A duplicate id leaves the set unchanged, but the list is still refreshed.
        mSelectedIdentifiers.add(contactId);
        notifyDataSetChanged();
    }

    public void removeContactIdFromSelected(long contactId) {

        // Removing an id that is not present changes nothing, but the list is still refreshed.
        mSelectedIdentifiers.remove(contactId);
        notifyDataSetChanged();
    }

    private String getFirstLetter(String displayName) {
        // Returns "" for a null or empty name, so the equals check in getView never sees null.
        if(TextUtils.isEmpty(displayName))
            return "";
        return String.valueOf(displayName.charAt(0)).toUpperCase(Locale.getDefault());
    }

    public interface OnContactQuickDialClickListener {
        void onContactQuickDialClick(ContactsBookItem contact);
    }

    public Set<Long> getSelectedIdentifiers() {
        // Returns the live set itself, so changes a caller makes show up in rendering after the
        // next refresh.
        return mSelectedIdentifiers;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Get colored name for given name according to search match query
     *
     * @param name Name to be colored
     * @param match Search match query
     * @return Colored name
     */
    private SpannableString makeColoredString(String name, String match) {
        // Example: name "Boris" with match "or" gives positions 1 to 3, which colors "or". getView
        // calls this only after its contains check on the same lowercased name, so startPos is not
        // -1.
        int startPos = name.toLowerCase().indexOf(match);
        int endPos = startPos + match.length();

        SpannableString spannable = new SpannableString(name);
        SpannableString spanText = new SpannableString(spannable);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFC3F3")), startPos,
                endPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;
    }
}
