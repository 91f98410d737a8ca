package ru.ixrobex.alexangan.zvonilka.ui.view_overrides.calls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.ixrobex.alexangan.zvonilka.R;

/**
 * Single call transfer circle with an avatar image and initials.
 */
public class CallCircle extends FrameLayout {

    @BindView(R.id.iv_avatar)
    public ImageView mIvAvatar;

    @BindView(R.id.tv_initials)
    public TextView mTvInitials;

    public CallCircle(Context context) {
        super(context);
        init();
    }

    public CallCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // inflate layout saving, because we need to add custom view to created parent view
        LayoutInflater.from(getContext()).inflate(R.layout.call_transfer_one_circle, this, true);
        // Must follow inflation, because binding looks up iv_avatar and tv_initials among the
        // children just added and throws if either is missing.
        ButterKnife.bind(this);
    }

    /**
     * Resets to a plain colour with no initials, so a reused circle shows nothing from before.
     */
    public void toDefaults() {
        mIvAvatar.setImageResource(R.color.color_magenta_light);
        mTvInitials.setText("");
    }
}
