/*
 * Binds the rows of a contact search list that matches by phone number or T9 digits.
 * setSearchMatch stores the query, asks ContactsRealm for matching contacts and hands them to
 * updateData. For each row, getView looks for a phone number that contains the query. If one is
 * found, the matched run is highlighted in that number; if not, the match is highlighted in the
 * contact's name, using the T9 string to find it. Each row also gets an avatar through
 * PhotoManagementTool and a call button that reports the chosen number to
 * OnQuickDialClickListener. RightButtonsMode decides which quick-access buttons the row shows.
 */
package ru.ixrobex.alexangan.zvonilka.ui.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.RealmResults;

import java.util.regex.Pattern;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.Phone;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.utils.photos_management.PhotoManagementTool;

public class SearchByPhoneListAdapter extends RealmBaseAdapter<ContactsBookItem>  {

    private Context mContext;
    private PhotoManagementTool mPhotoManagementTool;
    private OnQuickDialClickListener mQuickDialClickListener;
    /**
     * Starts empty, and String.contains("") is true, so before any query each row picks its
     * contact's first phone.
     */
    private String searchMatch = "";
    private int layout_id;
    private ContactsAdapter.RightButtonsMode mRightButtonsMode;
    /**
     * Resolved once in the constructor from R.color.search_green and reused for every highlight
     * span.
     */
    private int numberColor;

    public SearchByPhoneListAdapter(RealmResults<ContactsBookItem> realmResults,
                                    Context context,
                                    int resId,
                                    OnQuickDialClickListener quickDialClickListener,
                                    ContactsAdapter.RightButtonsMode rightButtonsMode) {
        super(realmResults);

        this.mContext = context;
        layout_id = resId;
        this.mQuickDialClickListener = quickDialClickListener;
        mRightButtonsMode = rightButtonsMode;
        mPhotoManagementTool = new PhotoManagementTool();

        numberColor = context.getResources().getColor(R.color.search_green);
    }

    /**
     * The stored query is used twice: for the Realm lookup here and again in getView to choose and
     * highlight the matching phone, so the two always agree on the same text.
     */
    @Override
    public void setSearchMatch(String searchMatch) {
        this.searchMatch = searchMatch;
        RealmResults<ContactsBookItem> realmResults = ContactsRealm
                .getInstance().getContactsByNumberOrT9(this.searchMatch);
        updateData(realmResults);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater;
        View rowView;
        ImageView ivAvatarBackground, ivAvatar;
        TextView tvAvatarInitials, tvNumber, tvContactName;

        String number, displayNumber;

        // A recycled row is reused, but its child views are looked up again on every call, so each
        // field below must be reset for this item.
        if (view == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layout_id, viewGroup, false);
        } else {
            rowView = view;
        }

        tvContactName = rowView.findViewById(R.id.tv_contact_name);
        ivAvatarBackground = rowView.findViewById(R.id.iv_list_item_avatar_background);
        ivAvatar = rowView.findViewById(R.id.iv_last_item_avatar);
        tvAvatarInitials = rowView.findViewById(R.id.tvFirstLetterAvatar);
        tvNumber = rowView.findViewById(R.id.tvPhoneNumber);

        ContactsBookItem data = getItem(i);
        String displayName = data.getDisplayName();

        number = null;
        displayNumber = null;
        long contactId = data.getContactId();
        // The first phone whose raw number contains the query wins. For example, with query "123"
        // and phones "+7999" then "81234", the second is chosen and the loop stops there.
        for (Phone phone : data.getPhones()) {
            String _number = phone.getNumber();
            if (_number.contains(searchMatch)) {
                number = _number;
                displayNumber = phone.getDisplayNumber();
                break;
            }
        }

        if (number != null) {
            tvContactName.setText(displayName);
            // The raw number is shown rather than the display number because the highlight offsets
            // are computed against the raw string.
            tvNumber.setText(getSpannableFor(number, number), TextView.BufferType.SPANNABLE);
        } else {
            tvNumber.setText("");
            // No phone matched, so the match offsets found in the T9 string are applied to the
            // display name; the two strings must line up character for character and the name must
            // be at least as long.
            tvContactName.setText(getSpannableFor(displayName, data.getT9SearchString()),
                    TextView.BufferType.SPANNABLE);
        }

        String photo = data.getThumbPhotoUri();

        String zvonilkaPhotoURL = null;
        ChatUser chatUser = data.getAssociatedChatUser();
        if (chatUser != null) {
            CDNResource zvonilkaPhoto = chatUser.getAvatar();
            if (zvonilkaPhoto != null) {
                zvonilkaPhotoURL = zvonilkaPhoto.getUrl();
            }
        }

        this.mPhotoManagementTool.managePhotoFor(photo,
                zvonilkaPhotoURL, data.getDisplayName(), ivAvatar, tvAvatarInitials,
                ivAvatarBackground);

        // number and displayNumber are reassigned above, so they are copied into effectively final
        // locals for the lambda; both are null when the row matched by name.
        String numberForCall = number;
        String displayNumberForCall = displayNumber;
        rowView.findViewById(R.id.btnCall).setOnClickListener(v -> {
            if (mQuickDialClickListener != null) {
                mQuickDialClickListener.onQuickDialClick(numberForCall, displayNumberForCall, contactId);
            }
        });
        // Every case sets all three quick-access views explicitly because a recycled row may carry
        // visibility from another mode.
        switch (mRightButtonsMode) {
            case QUICKDIAL:
                rowView.findViewById(R.id.dial_quick_access).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.conf_call_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.call_transfer_quick_access).setVisibility(View.GONE);
                break;

            case CONF_CALL:
                rowView.findViewById(R.id.dial_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.conf_call_quick_access).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.call_transfer_quick_access).setVisibility(View.GONE);
                break;

            case CALL_TRANSFER:
                rowView.findViewById(R.id.dial_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.conf_call_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.call_transfer_quick_access).setVisibility(View.VISIBLE);
                break;

            default:
                rowView.findViewById(R.id.btnBackground).setVisibility(View.GONE);
                rowView.findViewById(R.id.dial_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.call_transfer_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.conf_call_quick_access).setVisibility(View.GONE);
                rowView.findViewById(R.id.btnCall).setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * The text before the first quoted occurrence of the query gives the span start. With data
     * "81234" and query "123", parts[0] is "8", so [1, 4) is coloured. Pattern.quote makes
     * characters such as "+" match literally. When the data equals the query, split returns an
     * empty array, so the guard leaves beforeMatch empty and the span covers [0, length).
     */
    private Spannable getSpannableFor(String contactName, String data) {
        SpannableString spannableString = new SpannableString(contactName);

        String[] parts = data.split(Pattern.quote(searchMatch));

        String beforeMatch = "";

        if (parts.length > 0)
            beforeMatch = parts[0];

        spannableString.setSpan(new ForegroundColorSpan(numberColor),
                        beforeMatch.length(),
                        (beforeMatch + searchMatch).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * phoneNumber and displayNumber are null when the row was matched by name rather than by a
     * number.
     */
    public static interface OnQuickDialClickListener {
        public void onQuickDialClick(String phoneNumber, String displayNumber, long contactId);
    }
}
