/*
 * Lays out one overlapping round view per call of a conference, centred horizontally in a
 * FrameLayout. mCalls keeps the calls in left-to-right order, starting with the model given to the
 * constructor. addCall and removeCall change the list and then call layoutCircles again.
 * layoutCircles creates a CallCircle for any model that lacks one, gives its avatar views to that
 * model's InCallController and adds a click handler. Z-order puts the last added call on top, and
 * a clicked circle is raised and reported to CallCircleSelectedListener. The layout reads the
 * container's current size, so it needs the container to be measured first.
 */
package ru.ixrobex.alexangan.zvonilka.ui.call;

import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.calls.CallCircle;

public class ConfCallCirclesController {

    private FrameLayout mCirclesContainer;
    private List<CallCircleModel> mCalls = new ArrayList<>();
    private CallCircleSelectedListener mListener;
    private String mLastAddedCallIdentifier;

    public ConfCallCirclesController(FrameLayout circlesContainer, CallCircleModel confModel, CallCircleSelectedListener listener) {
        mCirclesContainer = circlesContainer;
        mCalls.add(confModel);
        mListener = listener;
        mLastAddedCallIdentifier = confModel.mIdentifier;
    }

    public void layoutCircles() {

        int callsCount = mCalls.size();

        // With fewer than two calls nothing is repositioned, so a lone remaining circle keeps its
        // previous layout params.
        if (callsCount < 2)
            return;

        int containerHeight = mCirclesContainer.getHeight();
        int containerWidth = mCirclesContainer.getWidth();
        // Each circle is a square of side containerHeight, and step is how much neighbours
        // overlap, clamped to [h/4, h/2]. For example, h=100, w=250 and 3 calls give delta 50 and
        // step 25. The group is then 300-50=250 wide, and the start margin is 125-100+125=150. The
        // loop places circles at 150, 75 and 0, which fills 0..250 centred in the container. The
        // count is at least 2 here, so the division is safe.
        int minVisibleVerticalOffset = containerHeight / 4;
        int maxVisibleVerticalOffset = containerHeight / 2;
        int requiredWidth = callsCount * containerHeight;
        int delta = requiredWidth - containerWidth;
        int step = delta / (callsCount - 1);

        if (step < minVisibleVerticalOffset) {
            step = minVisibleVerticalOffset;
        } else if (step > maxVisibleVerticalOffset) {
            step = maxVisibleVerticalOffset;
        }

        int requiredWidthForVertical = containerHeight * callsCount - step * (callsCount - 1);
        int totalOffsetToAddForElements = requiredWidthForVertical / 2;

        int leftMargin = totalOffsetToAddForElements - containerHeight + containerWidth / 2;

        // The rightmost circle is placed first and the margin moves left by one side minus the
        // overlap; the adjustment after i=0 is never used.
        for (int i = callsCount - 1; i >= 0; i--) {

            CallCircleModel currentModel = mCalls.get(i);

            CallCircle callCircle = currentModel.mCallCircle;

            FrameLayout.LayoutParams newParams =
                    new FrameLayout.LayoutParams(containerHeight, containerHeight);
            newParams.gravity = Gravity.TOP | Gravity.START;
            newParams.leftMargin = leftMargin;
            newParams.topMargin = 0;

            if (callCircle != null) {
                callCircle.setLayoutParams(newParams);
            } else {

                callCircle = new CallCircle(ZvonilkaApplication.sApplicationContext);
                callCircle.setLayoutParams(newParams);
                currentModel.setCallCircle(callCircle);

                // The new circle's initials and avatar views become the controller's, and
                // setUserInfo then fills them from the call.
                currentModel.mInCallController.mTvInitials = callCircle.mTvInitials;
                currentModel.mInCallController.mIvAvatar = callCircle.mIvAvatar;
                currentModel.mInCallController.setUserInfo();

                callCircle.setOnClickListener(v -> {
                    // the position may have shifted since the circle was created
                    int index = mCalls.indexOf(currentModel);
                    if (index < 0)
                        return;
                    currentModel.mCallCircle.bringToFront();
                    bringToFrontBeforePosition(index);
                    if (mListener != null) {
                        CallCircleModel model = mCalls.get(index);
                        mListener.onConfCallCircleSelected(model.mIdentifier, model.mInCallController);
                    }
                });

                mCirclesContainer.addView(callCircle);
            }

            leftMargin -= (containerHeight - ((i != 0) ? step : 0));
        }

        // Runs after every relayout, so adding or removing a call always restores the last added
        // one as topmost.
        bringToFrontLastAdded();
    }

    public void addCall(String identifier, InCallController controller) {
        mCalls.add(new CallCircleModel(identifier, controller));
        mLastAddedCallIdentifier = identifier;
        layoutCircles();
    }

    /**
     * Only the first model with a matching identifier is removed; an unknown identifier leaves the
     * list and the views unchanged.
     */
    public void removeCall(String callToDisconnect) {

        CallCircleModel callForHangUp;

        int indexOfElementToRemove = -1;
        for (int i = 0; i < mCalls.size(); i++) {
            CallCircleModel callCircleModel = mCalls.get(i);
            if (callCircleModel.mIdentifier.equals(callToDisconnect)) {
                indexOfElementToRemove = i;
                break;
            }
        }

        if (indexOfElementToRemove >= 0) {
            callForHangUp = mCalls.get(indexOfElementToRemove);
            mCirclesContainer.removeView(callForHangUp.mCallCircle);

            mCalls.remove(callForHangUp);
            layoutCircles();
        }
    }

    public int getCallsCount() {
        return mCalls.size();
    }

    public List<InCallController> getAllCallControllers() {
        List<InCallController> controllers = new ArrayList<>();
        for (CallCircleModel model : mCalls) {
            controllers.add(model.mInCallController);
        }
        return controllers;
    }

    public InCallController getCallControllerForIdentifier(String identifier) {
        for (CallCircleModel model : mCalls) {
            if (model.mIdentifier.equals(identifier)) {
                return model.mInCallController;
            }
        }
        return null;
    }

    /**
     * Raises 0..index-1 left to right, then the last circle down to index. The final order from
     * bottom to top is the left part, then the right part, then the selected circle, so circles
     * nearer the selection overlap those farther away.
     */
    private void bringToFrontBeforePosition(int index) {

        for (int i = 0; i < index; i++) {
            CallCircleModel call = mCalls.get(i);
            call.mCallCircle.bringToFront();
        }

        for (int i = mCalls.size() - 1; i >= index; i--) {
            CallCircleModel call = mCalls.get(i);
            call.mCallCircle.bringToFront();
        }
    }

    /**
     * Picks the last model whose identifier matches mLastAddedCallIdentifier. If that call was
     * removed, it falls back to the rightmost circle.
     */
    private void bringToFrontLastAdded() {

        int indexOfObjectToBringInFront = -1;

        if (mLastAddedCallIdentifier != null) {
            for (int i = 0; i < mCalls.size(); i++) {
                CallCircleModel currentCallCircleModel = mCalls.get(i);
                if (currentCallCircleModel.mIdentifier.equals(mLastAddedCallIdentifier)) {
                    indexOfObjectToBringInFront = i;
                }
            }
        }

        if (indexOfObjectToBringInFront < 0)
            indexOfObjectToBringInFront = mCalls.size() - 1;

        bringToFrontBeforePosition(indexOfObjectToBringInFront);
    }

    /**
     * Pairs a call identifier with its controller; mCallCircle stays null until layoutCircles
     * creates it, and the outer class reads the fields directly.
     */
    public static class CallCircleModel {
        String mIdentifier;
        InCallController mInCallController;
        CallCircle mCallCircle;

        public CallCircleModel(String identifier, InCallController inCallController) {
            this.mIdentifier = identifier;
            this.mInCallController = inCallController;
        }

        public String getIdentifier() {
            return mIdentifier;
        }

        public void setIdentifier(String identifier) {
            this.mIdentifier = identifier;
        }

        public InCallController getInCallController() {
            return mInCallController;
        }

        public void setInCallController(InCallController inCallController) {
            this.mInCallController = inCallController;
        }

        public CallCircle getCallCircle() {
            return mCallCircle;
        }

        public void setCallCircle(CallCircle callCircle) {
            this.mCallCircle = callCircle;
        }
    }

    /**
     * uuid receives the model's identifier exactly as it was passed to addCall or the constructor.
     */
    public interface CallCircleSelectedListener {
        public void onConfCallCircleSelected(String uuid, InCallController controller);
    }
}
