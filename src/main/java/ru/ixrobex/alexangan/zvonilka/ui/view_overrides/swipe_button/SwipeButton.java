/*
 * A call answer control: a central slider sits between a left and a right target view, with three
 * blinking arrows leading to each. The children are built once, in the first global layout pass,
 * because their sizes and margins come from this view's measured width and height, and that pass
 * also creates the ButtonsAnimations helper. onTouch moves the slider by editing its
 * RelativeLayout margins and keeps mDragState in step with the target it covers. When the drag is
 * stopped at a horizontal bound over a target, onTouch calls onDecline or onAccept at most once
 * per gesture.
 */
package ru.ixrobex.alexangan.zvonilka.ui.view_overrides.swipe_button;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.swipe_button.utils.ButtonsAnimations;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.swipe_button.utils.animations_utils.Animations;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class SwipeButton extends RelativeLayout implements View.OnTouchListener {

    public static final String TAG = SwipeButton.class.getSimpleName();

    /**
     * Sizes in dp of the slider and the two target views, turned into pixels with mDensity at
     * layout.
     */
    private int mSizeSliderDp = 90;
    private int mSizeRightDp = 40;
    private int mSizeLeftDp = 50;

    private float mDensity;

    private View mSlidingButton;
    private View mLeftView;
    private View mRightView;

    /**
     * Offset from the touch's raw coordinates to the slider's margins, taken on ACTION_DOWN so
     * that a drag keeps the finger on the same point of the slider.
     */
    private int mXDelta;
    private int mYDelta;

    private DragState mDragState;

    private ButtonsAnimations mButtonsAnimations;

    /**
     * Layout centres the targets within the slider size times this ratio, and the margin checks
     * keep that scaled size inside this view.
     */
    private float mScaleFactor = 1.2f;

    private SwipeButtonListener mListener;

    /**
     * Set once a gesture has called onDecline or onAccept, so it calls them no more.
     */
    private boolean mAnswered;

    public SwipeButton(Context context) {
        super(context);
        init(context);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removing the listener first makes this setup run only once, so later layout
                // passes add no duplicate children.
                SwipeButton.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                mDensity = context.getResources().getDisplayMetrics().density;

                // Converts dp to pixels: at density 2.0 this gives 180, 80 and 100 px, and the
                // scaled slider size is 216.
                int sizeSlider = (int) (mSizeSliderDp * mDensity);
                int sizeRight = (int) (mSizeRightDp * mDensity);
                int sizeLeft = (int) (mSizeLeftDp * mDensity);

                int sizeSliderScaled = (int) (sizeSlider * mScaleFactor);

                // left S task view
                mLeftView = new View(context);
                LayoutParams layoutParamsLeftView = new LayoutParams(sizeLeft, sizeLeft);
                // Centres the left target in a strip as wide as the scaled slider at the left
                // edge: (216 - 100) / 2 = 58.
                layoutParamsLeftView.leftMargin = (sizeSliderScaled - sizeLeft) / 2;
                layoutParamsLeftView.topMargin = getHeight() / 2 - sizeLeft / 2;
                mLeftView.setLayoutParams(layoutParamsLeftView);
                mLeftView.setBackgroundResource(R.drawable.phone_tube_big_red);

                // right V task view
                mRightView = new View(context);
                LayoutParams layoutParamsRightView = new LayoutParams(sizeRight, sizeRight);
                layoutParamsRightView.addRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParamsRightView.rightMargin = (sizeSliderScaled - sizeRight) / 2;
                layoutParamsRightView.topMargin = getHeight() / 2 - sizeRight / 2;
                mRightView.setLayoutParams(layoutParamsRightView);
                mRightView.setBackgroundResource(R.drawable.phone_tube_big_green);

                // middle expanded circle button
                mSlidingButton = new View(context);
                LayoutParams layoutParamsSlidingButton = new LayoutParams(sizeSlider, sizeSlider);
                layoutParamsSlidingButton.topMargin = getHeight() / 2 - sizeSlider / 2;
                // Starts the slider centred in this view; a width of 1080 gives a left margin of
                // 540 - 90 = 450.
                layoutParamsSlidingButton.leftMargin = getWidth() / 2 - sizeSlider / 2;
                mSlidingButton.setLayoutParams(layoutParamsSlidingButton);
                mSlidingButton.setOnTouchListener(SwipeButton.this);
                mSlidingButton.setBackgroundResource(R.drawable.phone_tube_big_white_black_bg);

                // arrows
                int leftAlphaDelay = 0;
                int rightAlphaDelay = 0;

                // space between middle expanded button and left/right circles (the free space around it)
                int freeSpace = (layoutParamsSlidingButton.leftMargin - layoutParamsLeftView.leftMargin - sizeLeft);

                // With the example, freeSpace is 450 - 58 - 100 = 292, and the left-side gap sizes
                // the right arrows too. Three arrows and two gaps fill 80% of it: (int)(0.8 * 292)
                // = 233, so each arrow is 233 / 4 = 58 px and the spacing is (233 - 174) / 2 = 29.
                int arrowSize = (int) (0.8 * freeSpace) / 4;
                int arrowSpacing = ((int) (0.8 * freeSpace) - 3 * arrowSize) / 2;

                // The first left arrow ends half of the unused 20% short of the slider, at 450 -
                // 29 - 58 = 363; the next ones step left by 87, to 276 and then 189.
                int startLeftX = layoutParamsLeftView.leftMargin + sizeLeft + freeSpace - (freeSpace - (int) (0.8 * freeSpace)) / 2 - arrowSize;
                // The first right arrow starts the same 29 px past the slider's right edge, at 450
                // + 180 + 29 = 659, then steps right to 746 and 833.
                int startRightX = layoutParamsSlidingButton.leftMargin + sizeSlider + (freeSpace - (int) (0.8 * freeSpace)) / 2;

                for (int i = 0; i < 3; i++) {
                    View arrowLeftView = new View(context);
                    // Arrow height is width / 0.6, so 58 / 0.6 = 96 px after truncation;
                    // CENTER_VERTICAL lines the arrows up with this view's middle.
                    RelativeLayout.LayoutParams layoutParams = new LayoutParams(arrowSize, (int) ((double) arrowSize / 0.6));
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.leftMargin = startLeftX;
                    arrowLeftView.setLayoutParams(layoutParams);
                    arrowLeftView.setBackgroundResource(R.drawable.left_arrow_red);

                    SwipeButton.this.addView(arrowLeftView);
                    startLeftX -= arrowSize + arrowSpacing;

                    // Delays of 0, 200 and 400 ms start the endless fades out of step; on each
                    // side the first arrow is the one nearest the slider, so the pattern runs
                    // outward.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animations.assignAlphaAnimationInfinite(arrowLeftView, 600, 0.1f, 1.0f, null);
                        }
                    }, leftAlphaDelay);
                    leftAlphaDelay += 200;

                }

                for (int i = 0; i < 3; i++) {
                    View arrowRightView = new View(context);
                    LayoutParams layoutParams = new LayoutParams(arrowSize, (int) ((double) arrowSize / 0.6));
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.leftMargin = startRightX;
                    arrowRightView.setLayoutParams(layoutParams);
                    arrowRightView.setBackgroundResource(R.drawable.right_arrow_green);

                    SwipeButton.this.addView(arrowRightView);
                    startRightX += arrowSize + arrowSpacing;

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animations.assignAlphaAnimationInfinite(arrowRightView, 600, 0.1f, 1.0f, null);
                        }
                    }, rightAlphaDelay);
                    rightAlphaDelay += 200;
                }

                // push out in order
                addView(mLeftView);
                // Children draw in the order they are added, so the slider, added last, sits above
                // both targets and all the arrows.
                addView(mRightView);
                addView(mSlidingButton);

                // button animations
                mButtonsAnimations = new ButtonsAnimations(mSlidingButton, mLeftView, mRightView, mScaleFactor);
                mButtonsAnimations.startPulsation();
            }
        });
    }

    public void setListener(SwipeButtonListener listener) {
        mListener = listener;
    }

    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mSlidingButton.getLayoutParams();
                // Example: a margin of 450 and a raw x of 500 give a delta of 50, so a later move
                // to raw x 400 proposes a margin of 350.
                mXDelta = (int) (event.getRawX() - lParams.leftMargin);
                mYDelta = (int) (event.getRawY() - lParams.topMargin);

                mDragState = DragState.OUTSIDE;
                mAnswered = false;

                mButtonsAnimations.endPulsation();
                mButtonsAnimations.animateStartDrag();

                break;
            case MotionEvent.ACTION_UP:
            // Hover exit and cancel end the drag the same way a release does; the margins stay
            // where the drag left them.
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_CANCEL:

                mButtonsAnimations.animateEndDrag();

                if (mDragState == DragState.INSIDE_LEFT) {
                    mButtonsAnimations.animateOutLeft();
                } else if (mDragState == DragState.INSIDE_RIGHT) {
                    mButtonsAnimations.animateOutRight();
                }
                mDragState = DragState.IDLE;

                break;
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSlidingButton.getLayoutParams();

                int xDiff = (X - mXDelta);
                int yDiff = (Y - mYDelta);

                // Each axis is checked on its own, so a move blocked on one axis can still slide
                // along the other in the last branch.
                boolean allowedX = leftMarginAllowed(xDiff);
                boolean allowedY = topMarginAllowed(yDiff);

                // Both checks read the slider's position from before this move is applied; left
                // wins, because right is tested only when left fails.
                boolean isInsideLeft = checkInsideLeft();
                boolean isInsideRight = !isInsideLeft && checkInsideRight();

                animateAccordingToState(isInsideLeft, isInsideRight);

                // Callbacks fire only while the drag is blocked at a horizontal bound over a
                // target, and once per gesture: further move events there fire nothing.
                if (!allowedX && isInsideLeft) {
                    Logger.d(TAG, "reached left");
                    if (mListener != null && !mAnswered) {
                        mAnswered = true;
                        mListener.onDecline();
                    }
                } else if (!allowedX && isInsideRight) {
                    Logger.d(TAG, "reached right");
                    if (mListener != null && !mAnswered) {
                        mAnswered = true;
                        mListener.onAccept();
                    }
                } else {
                    // A blocked axis keeps its old margin; the bottom and right margins are zeroed
                    // so that only the left and top margins place the slider.
                    layoutParams.leftMargin = !allowedX ? layoutParams.leftMargin : xDiff;
                    layoutParams.topMargin = !allowedY ? layoutParams.topMargin : yDiff;
                    layoutParams.bottomMargin = 0;
                    layoutParams.rightMargin = 0;
                    mSlidingButton.setLayoutParams(layoutParams);
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Keeps a scaled copy of the slider, centred on it, inside this view. Example: a width of 180
     * scales to 216 with padding 18, so in a 1080-wide view only margins from 19 to 881 pass; both
     * ends are strict.
     */
    private boolean leftMarginAllowed(int newMargin) {
        int parentWidth = getWidth();
        int buttonWidth = mSlidingButton.getWidth();
        int sizeWithHighlight = (int) (buttonWidth * mScaleFactor);

        int paddingWidth = (sizeWithHighlight - buttonWidth) / 2;

        return newMargin > paddingWidth && newMargin + sizeWithHighlight - paddingWidth < parentWidth;
    }

    private boolean topMarginAllowed(int newMargin) {
        int parentHeight = getHeight();
        int buttonHeight = mSlidingButton.getHeight();
        int sizeWithHighlight = (int) (buttonHeight * mScaleFactor);

        int paddingHeight = (sizeWithHighlight - buttonHeight) / 2;

        return newMargin > paddingHeight && newMargin + sizeWithHighlight - paddingHeight < parentHeight;
    }

    /**
     * Inside when the slider's left edge is left of the left view's right edge and its vertical
     * centre lies within the left view's height; in the example layout this means a slider x below
     * 158.
     */
    private boolean checkInsideLeft() {
        int xButton = (int) mSlidingButton.getX();
        int yButton = (int) mSlidingButton.getY() + mSlidingButton.getHeight() / 2;

        int xTaskLeft = (int) mLeftView.getX();
        int yTaskLeft = (int) mLeftView.getY();
        int widthLeft = mLeftView.getWidth();
        int heightLeft = mLeftView.getHeight();

        return xButton < xTaskLeft + widthLeft && yButton > yTaskLeft && yButton < yTaskLeft + heightLeft;
    }

    /**
     * Inside when the slider's right edge has passed the right view's left edge and its vertical
     * centre lies within the right view's height.
     */
    private boolean checkInsideRight() {
        int xButton = (int) mSlidingButton.getX() + mSlidingButton.getWidth();
        int yButton = (int) mSlidingButton.getY() + mSlidingButton.getHeight() / 2;

        int xTaskRight = (int) mRightView.getX();
        int yTaskRight = (int) mRightView.getY();
        int heightRight = mRightView.getHeight();

        return xButton > xTaskRight && yButton > yTaskRight && yButton < yTaskRight + heightRight;
    }

    /**
     * Fires a reached animation only on entering a target, not on each move inside it; leaving
     * both targets plays the matching out animation and sets the state back to OUTSIDE.
     */
    private void animateAccordingToState(boolean isInsideLeft, boolean isInsideRight) {
        if (mDragState != DragState.INSIDE_LEFT && isInsideLeft) {
            mDragState = DragState.INSIDE_LEFT;
            mButtonsAnimations.animateReachedLeft();
        } else if (mDragState != DragState.INSIDE_RIGHT && isInsideRight) {
            mDragState = DragState.INSIDE_RIGHT;
            mButtonsAnimations.animateReachedRight();
        } else if (!isInsideLeft && !isInsideRight) {
            if (mDragState == DragState.INSIDE_LEFT) {
                mButtonsAnimations.animateOutLeft();
            } else if (mDragState == DragState.INSIDE_RIGHT) {
                mButtonsAnimations.animateOutRight();
            }
            mDragState = DragState.OUTSIDE;
        }
    }

    /**
     * OUTSIDE while dragging clear of both targets, INSIDE_* while over one, and IDLE once the
     * gesture ends; the field is null until the first ACTION_DOWN.
     */
    private enum DragState {
        OUTSIDE, INSIDE_LEFT, INSIDE_RIGHT, IDLE
    }

    /**
     * onDecline answers reaching the left target and onAccept the right one; together they make at
     * most one call per gesture.
     */
    public interface SwipeButtonListener {
        void onDecline();
        void onAccept();
    }
}
