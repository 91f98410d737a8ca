package ru.ixrobex.alexangan.zvonilka.ui.view_overrides.swipe_button.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * Animations of the swipe button: the idle slider pulses, the dragged slider is scaled up, a target
 * grows while the slider is over it, and a released slider slides back to where it started.
 */
public class ButtonsAnimations {

    private static final int DURATION = 200;

    private View mSlidingButton;
    private View mLeftView;
    private View mRightView;
    private float mScaleFactor;

    /**
     * The slider's margins when this is made, that is its centred place.
     */
    private int mStartLeftMargin;
    private int mStartTopMargin;
    private ValueAnimator mReturnAnimator;

    public ButtonsAnimations(View slidingButton, View leftView, View rightView, float scaleFactor) {
        mSlidingButton = slidingButton;
        mLeftView = leftView;
        mRightView = rightView;
        mScaleFactor = scaleFactor;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slidingButton.getLayoutParams();
        mStartLeftMargin = layoutParams.leftMargin;
        mStartTopMargin = layoutParams.topMargin;
    }

    public void startPulsation() {
        Animation pulse = new ScaleAnimation(1f, mScaleFactor, 1f, mScaleFactor,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        mSlidingButton.startAnimation(pulse);
    }

    /**
     * Also stops a slide back still running, so it does not restart the pulse.
     */
    public void endPulsation() {
        if (mReturnAnimator != null) {
            mReturnAnimator.cancel();
        }
        mSlidingButton.clearAnimation();
    }

    public void animateStartDrag() {
        scale(mSlidingButton, mScaleFactor);
    }

    /**
     * Slides the slider back to its start margins, then pulses again.
     */
    public void animateEndDrag() {
        scale(mSlidingButton, 1f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSlidingButton.getLayoutParams();
        int fromLeft = layoutParams.leftMargin;
        int fromTop = layoutParams.topMargin;
        mReturnAnimator = ValueAnimator.ofFloat(0f, 1f);
        mReturnAnimator.setDuration(DURATION);
        mReturnAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            layoutParams.leftMargin = fromLeft + (int) ((mStartLeftMargin - fromLeft) * fraction);
            layoutParams.topMargin = fromTop + (int) ((mStartTopMargin - fromTop) * fraction);
            mSlidingButton.setLayoutParams(layoutParams);
            if (fraction == 1f) {
                startPulsation();
            }
        });
        mReturnAnimator.start();
    }

    public void animateReachedLeft() {
        scale(mLeftView, mScaleFactor);
    }

    public void animateReachedRight() {
        scale(mRightView, mScaleFactor);
    }

    public void animateOutLeft() {
        scale(mLeftView, 1f);
    }

    public void animateOutRight() {
        scale(mRightView, 1f);
    }

    private void scale(View view, float scale) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start();
    }
}
