package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import java.io.File;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.utils.FileFormatsResolver;
import ru.ixrobex.alexangan.zvonilka.utils.Utils;

/**
 * Shows one local file whose path comes in the intent: images load into an ImageView through
 * Picasso, and any other file plays in an ExoPlayer view. Tapping either view toggles the share
 * button, and for playback also the player controls. onDestroy stops and releases the player.
 */
public class PreviewFileActivity extends BaseListenLoginStateActivity {
    public static final String FILE_KEY = "file-key";

    @BindView(R.id.pfa_iv)
    ImageView mImageView;
    @BindView(R.id.pfa_ib_share)
    ImageButton mBtnShare;
    @BindView(R.id.pfa_playerview)
    PlayerView mPlayerView;

    private String mFilePath;

    private FileFormatsResolver mFileFormatsResolver = new FileFormatsResolver();

    private boolean mIsImage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_file_activity);
        ButterKnife.bind(this);

        mFilePath = getIntent().getStringExtra(FILE_KEY);
        // Only the image check decides the branch, so every non-image path goes to the player.
        mIsImage = mFileFormatsResolver.isImage(mFilePath);
        if (mIsImage) {
            if (!TextUtils.isEmpty(mFilePath)) {
                Picasso.get().load(new File(mFilePath)).into(mImageView);

                mImageView.setOnTouchListener((view, motionEvent) -> onTouchedControl(motionEvent));

                mPlayerView.setVisibility(View.GONE);
            }
        } else {
            SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).build();

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, "Zvonilka"));
            ProgressiveMediaSource mediaSouce = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(mFilePath));
            // Playback starts as soon as the media is prepared.
            player.setPlayWhenReady(true);
            player.prepare(mediaSouce);
            mPlayerView.setPlayer(player);


            mPlayerView.setOnTouchListener((view, motionEvent) -> onTouchedControl(motionEvent));

            // Controls do not appear on their own. They are shown once at start and stay for
            // 1000000 ms (about 16.7 minutes) unless a tap hides them.
            mPlayerView.setControllerAutoShow(false);
            mPlayerView.setControllerShowTimeoutMs(1000000);
            mPlayerView.showController();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In the image case no player was ever set, so this is null and nothing is released.
        Player player = mPlayerView.getPlayer();
        if (player != null) {
            if (player.isPlaying() || player.isLoading())
                player.stop();
            player.release();
        }
    }

    /**
     * Acts only on ACTION_DOWN, which it consumes. A tap flips the share button's visibility, and
     * for video the controller follows that new state; other actions return false.
     */
    private boolean onTouchedControl(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (mBtnShare.getVisibility() == View.VISIBLE) {
                mBtnShare.setVisibility(View.GONE);
                if (!mIsImage && mPlayerView.isControllerVisible()) {
                    mPlayerView.hideController();
                }
            } else {
                mBtnShare.setVisibility(View.VISIBLE);
                if (!mIsImage && !mPlayerView.isControllerVisible()) {
                    mPlayerView.showController();
                }
            }
            return true;
        }
        return false;
    }

    public void onShareClick(View view) {
        Utils.shareFile(new File(mFilePath), this, mFileFormatsResolver.getMimeTypeNative(mFilePath));
    }
}
