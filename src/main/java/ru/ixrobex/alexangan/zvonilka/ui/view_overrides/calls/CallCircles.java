/*
 * Shows two overlapping CallCircle views with one in front, raised in Z and scaled to
 * SCALE_FACTOR, while the other is lowered and scaled back to 1. Construction inflates the layout,
 * binds both circles, puts the left one in front without animation, and makes this view their
 * click listener, which forwards each tap to an optional listener. leftToFront and rightToFront
 * swap the front circle with a 300 duration, and mLeftInFront keeps the last choice for the two
 * getters.
 */
package ru.ixrobex.alexangan.zvonilka.ui.view_overrides.calls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.swipe_button.utils.animations_utils.Animations;

/**
 * Custom view providing to choose export from call transfer.
 * Contains two circles with avatar images.
 */
public class CallCircles extends FrameLayout implements View.OnClickListener {

    private static final String TAG = CallCircles.class.getSimpleName();

    @BindView(R.id.left_circle)
    public CallCircle mLeftCircle;
    @BindView(R.id.right_circle)
    public CallCircle mRightCircle;

    private final float SCALE_FACTOR = 1.2f;

    /**
     * True when the left circle is in front; the right one counts as in front whenever this is
     * false.
     */
    private boolean mLeftInFront;

    private OnCallTransferCirclesClickListener mListener;

    public CallCircles(Context context) {
        super(context);
        init();
    }

    public CallCircles(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // inflate layout saving, because we need to add custom view to created parent view
        LayoutInflater.from(getContext()).inflate(R.layout.call_transfer_circles, this, true);
        ButterKnife.bind(this);

        // Must come after bind because it uses the circle fields; a duration of 0 sets the
        // starting state at once.
        circleToFront(true, 0);

        mLeftCircle.setOnClickListener(this);
        mRightCircle.setOnClickListener(this);
    }

    public void toDefaults() {
        circleToFront(true, 0);
        mLeftCircle.toDefaults();
        mRightCircle.toDefaults();
    }

    public void setListener(OnCallTransferCirclesClickListener listener) {
        mListener = listener;
    }

    public void leftToFront() {
        circleToFront(true, 300);
    }

    public void rightToFront() {
        circleToFront(false, 300);
    }

    public boolean isLeftInFront() {
        return mLeftInFront;
    }

    public boolean isRightInFront() {
        return !mLeftInFront;
    }

    /**
     * Sets both Z values and both scale animators in one call so the two circles always end up
     * opposite: the front one gets Z 1 and a 1f to SCALE_FACTOR scale call, the other gets Z 0 and
     * the reverse.
     */
    private void circleToFront(boolean isLeft, int animationDuration) {
        mLeftInFront = isLeft;

        ViewCompat.setTranslationZ(isLeft ? mLeftCircle : mRightCircle, 1f);
        ViewCompat.setTranslationZ(isLeft ? mRightCircle : mLeftCircle, 0f);
        Animations.assignScaleAnimator(isLeft ? mLeftCircle : mRightCircle, 1f, SCALE_FACTOR, animationDuration, null);
        Animations.assignScaleAnimator(isLeft ? mRightCircle : mLeftCircle, SCALE_FACTOR, 1f, animationDuration, null);
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) return;

        if (v.getId() == R.id.left_circle) {
            mListener.onLeftCircleClick();
        } else {
            mListener.onRightCircleClick();
        }
    }

    public interface OnCallTransferCirclesClickListener {
        void onLeftCircleClick();
        void onRightCircleClick();
    }
}
