/*
 * Shows the signed-in user's avatar in a given ImageView, fetched by Picasso from the URL held in
 * UserStore. A progress bar is visible while the image loads, and a separate placeholder view is
 * hidden during the load and shown again if it fails.
 */
package ru.ixrobex.alexangan.zvonilka.managers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ru.ixrobex.alexangan.zvonilka.model.UserStore;

public class UserAvatarManager {
    private Context mContext;
    private ProgressBar mProgressBar;
    private ImageView mIvAvatar;
    private ImageView mIvPlaceholder;

    public UserAvatarManager(Context context, ProgressBar progressBar, ImageView ivAvatar, ImageView ivPlaceholder) {
        mContext = context;
        mProgressBar = progressBar;
        mIvAvatar = ivAvatar;
        mIvPlaceholder = ivPlaceholder;
    }

    public void updateAvatar() {
        String avatarUrl = UserStore.getInstance().getAvatarUrl();

        // An empty URL or the server's placeholder image returns early and leaves every view
        // untouched, so whatever was visible before stays.
        if(TextUtils.isEmpty(avatarUrl)) return;
        if(avatarUrl.contains("static/placeholder-user-avatar")) return;

        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        if(!TextUtils.isEmpty(avatarUrl)) {
            Picasso.get().load(avatarUrl).into(mIvAvatar, new Callback() {
                @Override
                public void onSuccess() {
                    mProgressBar.setVisibility(ProgressBar.GONE);
                }

                @Override
                public void onError(Exception e) {
                    mProgressBar.setVisibility(ProgressBar.GONE);
                    mIvPlaceholder.setVisibility(ImageView.VISIBLE);
                }
            });
            // The placeholder is hidden as soon as the request starts, before Picasso calls back.
            // onError makes it visible again.
            mIvPlaceholder.setVisibility(ImageView.GONE);
        } else {
            mIvPlaceholder.setVisibility(ImageView.VISIBLE);
        }
    }

}
