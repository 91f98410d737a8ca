/*
 * Shows the recent-calls list, loaded through RecentCallsEntryRealm for a fixed filter mode and
 * re-queried when the search text changes. Each row shows the caller's name with a count of
 * stacked calls, a direction icon, red text for missed calls and optionally the last call time. It
 * also shows an avatar chosen from the contact photo and the chat avatar, and a call button that
 * passes the row's numbers and contact id to the quick-dial listener.
 */
package ru.ixrobex.alexangan.zvonilka.ui.adapters;

import android.content.Context;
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

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.model.RecentCallEntry;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsEntryRealm;
import ru.ixrobex.alexangan.zvonilka.utils.DateTimeUtils;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;
import ru.ixrobex.alexangan.zvonilka.utils.photos_management.PhotoManagementTool;

public class RecentCallsAdapter extends RealmBaseAdapter<RecentCallEntry> {
    private static final String TAG = RecentCallsAdapter.class.getSimpleName();

    private Context mContext;
    private OnRecentCallsQuickDialClicklListener mOnCallsCliclListener;
    private boolean mShowCallTime;
    private PhotoManagementTool mPhotoManagementTool = new PhotoManagementTool();

    /**
     * Set once in the constructor and reused for every search re-query.
     */
    private RecentCallsEntryRealm.FilterMode mFilterMode;


    public interface OnRecentCallsQuickDialClicklListener {
        void onRecentCallQuickDialClick(String sipNumber, String displayNumber, String calleeDisplayName, long calleeContactId);
    }

    public RecentCallsAdapter(Context context,
                              RecentCallsEntryRealm.FilterMode filterMode,
                              boolean showLastCallTime,
                              OnRecentCallsQuickDialClicklListener onCallsCliclListener)
    {
        // Initial data is the unfiltered-by-search query for this mode.
        super(RecentCallsEntryRealm.getInstance().getRecentCallEntries(null, filterMode));
        mFilterMode = filterMode;
        mContext = context;
        mShowCallTime = showLastCallTime;
        mOnCallsCliclListener = onCallsCliclListener;
    }

    /**
     * Re-queries with the search text held in mSearchMatch after the base class call, keeping the
     * same filter mode.
     */
    @Override
    public void setSearchMatch(String searchMatch) {
        super.setSearchMatch(searchMatch);

        updateData(RecentCallsEntryRealm.getInstance().getRecentCallEntries(mSearchMatch, mFilterMode));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if(row == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_recent_calls, parent, false);
        }

        TextView tvContactName = row.findViewById(R.id.tvContactName);
        ImageView ivContactPhotoImage = row.findViewById(R.id.iv_last_item_avatar);
        ImageView ivContactPhotoBackground = row.findViewById(R.id.iv_list_item_avatar_background);
        View ivCallDirection = row.findViewById(R.id.ivCallDirection);
        TextView tvLastCallTime = row.findViewById(R.id.tvLastCallTime);
        TextView tvFirstLetterAvatar = row.findViewById(R.id.tvFirstLetterAvatar);

        RecentCallEntry recentCallEntry = getItem(position);

        String name = recentCallEntry.getDisplayName();
        int lastCallType = recentCallEntry.getLastCallType();
        long lastCallTime = recentCallEntry.getLastCallDate();

        // Grouped calls show their count, e.g. 3 stacked calls turn "Name" into "Name (3)"; this
        // suffixed text is also used for the avatar and highlighting.
        int stackNumber = recentCallEntry.getRecentCallsStackNumber();
        if (stackNumber > 1) {
            name += " (" + stackNumber + ")";
        }

        tvContactName.setText(name);

        switch (lastCallType) {
            case RecentCall.TYPE_OUTGOING:
                ivCallDirection.setBackgroundResource(R.drawable.icon_outgoing);
                break;
            case RecentCall.TYPE_INCOMING:
            case RecentCall.TYPE_MISSED:
            case RecentCall.TYPE_MISSED_SEEN:
                ivCallDirection.setBackgroundResource(R.drawable.icon_incoming);
                break;
            default:
                ivCallDirection.setBackgroundResource(R.drawable.transparent21px);
                break;
        }

        // Both missed types turn red and every other type resets to black, so a recycled row never
        // keeps the wrong color.
        if (lastCallType == RecentCall.TYPE_MISSED || lastCallType == RecentCall.TYPE_MISSED_SEEN) {
            tvContactName.setTextColor(mContext.getResources().getColor(R.color.colorRed));
        } else {
            tvContactName.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }

        // mShowCallTime is fixed at construction, so every row takes the same branch and the
        // hidden label never has to be shown again.
        if (mShowCallTime) {
            String dateStr = DateTimeUtils.getTimeStringForRecentCall(mContext, lastCallTime);
            tvLastCallTime.setText(dateStr);
        } else {
            tvLastCallTime.setVisibility(View.GONE);
        }

        ContactsBookItem friend = recentCallEntry.getAssociatedContact();
        String contactPhotoUrl = recentCallEntry.getPhoto();

        // Stays empty unless the contact, its chat user and that user's avatar all exist.
        String zvonilkaPhotoUrl = "";
        if (friend != null) {
            if (friend.realmGet$associatedChatUser() != null) {
                if (friend.realmGet$associatedChatUser().getAvatar() != null) {
                    zvonilkaPhotoUrl = friend.realmGet$associatedChatUser().getAvatar().getUrl();
                }
            }
        }

        mPhotoManagementTool.managePhotoFor(
                contactPhotoUrl, zvonilkaPhotoUrl,
                name,
                ivContactPhotoImage,
                tvFirstLetterAvatar,
                ivContactPhotoBackground);

        // Matches against the contact's stored lowercase name, or the lowercased shown name for
        // unknown callers. The query is compared as is, so only lowercase query text can match.
        if (!TextUtils.isEmpty(mSearchMatch)) {
            String lowerCaseName;
            if (friend == null) {
                lowerCaseName = name.toLowerCase();
            } else {
                lowerCaseName = friend.realmGet$displayNameLowercase();
            }

            if (lowerCaseName.length() != 0 && lowerCaseName.contains(mSearchMatch)) {
                tvContactName.setText(makeColoredString(name, mSearchMatch));
            }
        }


        final String number                     = recentCallEntry.getLastCalledNumber();
        final String displayNumber              = recentCallEntry.getLastCalledDisplayNumber();
        final String calleeDisplayName          = recentCallEntry.getLastCallSipDisplayName();
        // -1 marks a call with no associated contact.
        final long   contactId                  = (recentCallEntry.getAssociatedContact() == null)
                                                    ? -1
                                                    : recentCallEntry.getAssociatedContact().realmGet$contactId();

        View btnCall = row.findViewById(R.id.btnCall);
        // The listener is rebuilt on each bind, so a recycled row dials the numbers of the entry
        // it now shows.
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnCallsCliclListener != null) {
                    Logger.d(TAG, "on recent call dial click");
                    mOnCallsCliclListener.onRecentCallQuickDialClick(number, displayNumber, calleeDisplayName, contactId);
                }
            }
        });

        return row;
    }

    /**
     * Colors the first match in the shown name: "Name (3)" with "am" colors characters 1 to 3; the
     * search runs on the lowercased name, so the positions fit the original text.
     */
    private SpannableString makeColoredString(String name, String searchString) {

        int startPos = name.toLowerCase().indexOf(searchString);
        if (startPos < 0) {
            // the match may lie only in the appended stack counter or the contact's name
            return new SpannableString(name);
        }
        int endPos = startPos + searchString.length();

        SpannableString spanNameStr = new SpannableString(name);

        SpannableString matchedSpan = new SpannableString(spanNameStr);
        matchedSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#a0A13EA7")), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return matchedSpan;
    }
}
