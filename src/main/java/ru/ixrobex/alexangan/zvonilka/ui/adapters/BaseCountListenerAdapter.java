/*
 * Base list adapter that reports changes in item count to one optional listener and holds a search
 * string for subclasses. Each notifyDataSetChanged call runs the normal refresh and then compares
 * getCount with the last count it saw, calling the listener only when they differ.
 */
package ru.ixrobex.alexangan.zvonilka.ui.adapters;

import android.widget.BaseAdapter;

public abstract class BaseCountListenerAdapter extends BaseAdapter {

    private OnCountChangedListener mOnCountChangedListener;
    protected String mSearchMatch;

    /**
     * -1 means no count has been seen yet, so the first manageCount call with a listener set
     * reports any count, even 0.
     */
    private int mCurrentCount = -1;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        manageCount();
    }

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    public void setOnCountChangedListener(OnCountChangedListener onCountChangedListener) {
        mOnCountChangedListener = onCountChangedListener;
    }

    public void manageCount() {
        int newCount = getCount();
        if (newCount != mCurrentCount && mOnCountChangedListener != null) {
            mOnCountChangedListener.onCountChanged(newCount);
        }
        // The count is recorded even when no listener is set, so a listener set later hears
        // nothing until the count changes again.
        mCurrentCount = newCount;
    }

    //Search
    public String getSearchMatch() {
        return mSearchMatch;
    }

    public void setSearchMatch(String searchMatch) {
        mSearchMatch = searchMatch;
    }
}
