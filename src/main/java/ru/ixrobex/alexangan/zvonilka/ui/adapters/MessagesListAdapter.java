/*
 * Binds each chat message row: getView reuses or inflates the row, picks the side by comparing the
 * sender with the signed-in chat user, fills either the text or the file part, and builds the time
 * and status line. The messages come live from the Realm collection held by RealmBaseAdapter, so
 * rows are bound again on every change. The five listeners are given by the owner at construction
 * and are called from click handlers or while the first and last rows are bound.
 */
package ru.ixrobex.alexangan.zvonilka.ui.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.realm.OrderedRealmCollection;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.managers.DownloadManager;
import ru.ixrobex.alexangan.zvonilka.managers.UploadManager;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.realm.ChatUsersRealm;
import ru.ixrobex.alexangan.zvonilka.utils.DateTimeUtils;
import ru.ixrobex.alexangan.zvonilka.utils.photos_management.PhotoManagementTool;

/**
 * Messages of one conversation, oldest first. Own messages sit on the right with their delivery
 * status, others' on the left with the sender's avatar. A file message shows the file name, and
 * a progress bar while it is uploading or downloading.
 */
public class MessagesListAdapter extends RealmBaseAdapter<ChatMessage> {

    private Activity mActivity;
    private OnFileClickListener mOnFileClickListener;
    private OnLastMessageScrolledListener mOnLastMessageScrolledListener;
    private OnAvatarClickListener mOnAvatarClickListener;
    private OnMessageLongClickListener mOnMessageLongClickListener;
    private OnFirstMessageScrolledListener mOnFirstMessageScrolledListener;
    /**
     * One instance serves every row; each call gets that row's own views.
     */
    private PhotoManagementTool mPhotoManagementTool = new PhotoManagementTool();

    public interface OnFileClickListener {
        void onFileClick(String messageLocalId);
    }

    public interface OnLastMessageScrolledListener {
        void onLastMessageScrolled();
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(ChatUser sender);
    }

    public interface OnMessageLongClickListener {
        void onMessageLongClick(ChatMessage message);
    }

    public interface OnFirstMessageScrolledListener {
        void onFirstMessageScrolled();
    }

    /**
     * Each listener is later called without a null check.
     */
    public MessagesListAdapter(Activity activity, OrderedRealmCollection<ChatMessage> messages,
                               OnFileClickListener onFileClickListener,
                               OnLastMessageScrolledListener onLastMessageScrolledListener,
                               OnAvatarClickListener onAvatarClickListener,
                               OnMessageLongClickListener onMessageLongClickListener,
                               OnFirstMessageScrolledListener onFirstMessageScrolledListener) {
        super(messages);
        mActivity = activity;
        mOnFileClickListener = onFileClickListener;
        mOnLastMessageScrolledListener = onLastMessageScrolledListener;
        mOnAvatarClickListener = onAvatarClickListener;
        mOnMessageLongClickListener = onMessageLongClickListener;
        mOnFirstMessageScrolledListener = onFirstMessageScrolledListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row may still hold another message's state, which is why every view below is
        // set in both branches rather than only when it changes.
        if (rowView == null) {
            rowView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_message, parent, false);
        }

        View avatarHolder = rowView.findViewById(R.id.lim_fl_avatar);
        ImageView ivAvatar = rowView.findViewById(R.id.lim_iv_avatar);
        ImageView ivAvatarBackground = rowView.findViewById(R.id.lim_iv_avatar_background);
        TextView tvInitials = rowView.findViewById(R.id.lim_tv_initials);
        TextView tvText = rowView.findViewById(R.id.lim_tv_text);
        TextView tvFile = rowView.findViewById(R.id.lim_tv_file);
        ProgressBar pbProgress = rowView.findViewById(R.id.lim_pb_progress);
        TextView tvInfo = rowView.findViewById(R.id.lim_tv_info);

        final ChatMessage message = getItem(position);
        // The row's root must be a LinearLayout: its gravity puts own messages at the end and
        // others' at the start.
        boolean isMyMessage = message.getUser() == UserStore.getInstance().getChatUserId();
        ((LinearLayout) rowView).setGravity(isMyMessage ? Gravity.END : Gravity.START);

        if (isMyMessage) {
            avatarHolder.setVisibility(View.GONE);
        } else {
            avatarHolder.setVisibility(View.VISIBLE);
            ChatUser sender = ChatUsersRealm.getInstance().getChatUser(message.getUser());
            // With no stored sender the photo tool gets an empty url and name, and the avatar gets
            // no click listener, so tapping it does nothing.
            String name = sender == null ? "" : sender.getDisplayName();
            mPhotoManagementTool.managePhotoFor(sender == null ? "" : sender.getPhotoUrl(), "", name,
                    ivAvatar, tvInitials, ivAvatarBackground);
            avatarHolder.setOnClickListener(sender == null ? null : v -> mOnAvatarClickListener.onAvatarClick(sender));
        }

        if (message.hasAttachments()) {
            tvText.setVisibility(View.GONE);
            tvFile.setVisibility(View.VISIBLE);
            // Only the first attachment's name is shown; a tap passes the local id, and a long tap
            // is consumed so no click follows it.
            tvFile.setText(message.getAttachments().get(0).getFileName());
            tvFile.setOnClickListener(v -> mOnFileClickListener.onFileClick(message.getLocalId()));
            tvFile.setOnLongClickListener(v -> {
                mOnMessageLongClickListener.onMessageLongClick(message);
                return true;
            });
            // -1 from both managers means nothing is loading for this message.
            int percent = UploadManager.getInstance().getCurrentPercentForId(message.getLocalId());
            // Upload is asked first, and download only when no upload runs. Example: upload -1 and
            // download 40 show the bar at 40; both -1 hide it, and Math.max keeps -1 from being
            // set as the progress.
            if (percent < 0) {
                percent = DownloadManager.getInstance().getCurrentPercentForId(message.getLocalId());
            }
            pbProgress.setVisibility(percent >= 0 ? View.VISIBLE : View.GONE);
            pbProgress.setProgress(Math.max(percent, 0));
        } else {
            tvText.setVisibility(View.VISIBLE);
            tvText.setText(message.getContent());
            tvFile.setVisibility(View.GONE);
            pbProgress.setVisibility(View.GONE);
        }

        // The time only for a message made today, otherwise the date.
        String info = DateTimeUtils.getTimeStringForRecentCall(mActivity, message.getDateCreated());
        if (isMyMessage) {
            // A message fetched from the server has its id but no stored status, and was sent.
            int status = message.getStatus();
            // Example: a status neither read nor sent with id 57 shows sent, the same with id -1
            // shows sending, and read wins over both.
            info += " " + mActivity.getString(status == ChatMessage.STATUS_READ ? R.string.message_status_read
                    : status == ChatMessage.STATUS_SENT || message.getId() >= 0 ? R.string.message_status_sent
                    : R.string.message_status_sending);
        }
        tvInfo.setText(info);

        // Fired whenever these rows are bound, not once: each redraw that binds the first or last
        // row calls the listener again, and a list of one row fires both.
        if (position == 0) {
            mOnFirstMessageScrolledListener.onFirstMessageScrolled();
        }
        if (position == getCount() - 1) {
            mOnLastMessageScrolledListener.onLastMessageScrolled();
        }

        return rowView;
    }
}
