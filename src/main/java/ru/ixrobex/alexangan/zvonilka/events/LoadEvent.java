/*
 * Reports progress of a load identified by id, as a percent and an IN_PROGRESS or COMPLETED state,
 * all set once.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class LoadEvent {

    private String mId;
    /**
     * No range check is made here; UploadCompleteEvent passes 100.
     */
    private int mCurrentPercent;
    private State mState;

    public LoadEvent(String id, int currentPercent, State state) {
        mId = id;
        mCurrentPercent = currentPercent;
        mState = state;
    }

    public String getId() {
        return mId;
    }

    public int getCurrentPercent() {
        return mCurrentPercent;
    }

    public State getState() {
        return mState;
    }

    public enum State {
        IN_PROGRESS, COMPLETED
    }
}
