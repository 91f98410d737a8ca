/*
 * The constructor and updateData attach one shared change listener to the collection, and
 * updateData detaches it from the old one first. Only RealmResults and RealmList get the listener;
 * any other OrderedRealmCollection is shown, but its changes never redraw the list. Reads go
 * through isDataValid, so a null or invalidated collection looks empty.
 */
package ru.ixrobex.alexangan.zvonilka.ui.adapters;

import io.realm.OrderedRealmCollection;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * List adapter over a live Realm collection (RealmResults or RealmList): every change of the
 * collection redraws the list and reports the new count.
 */
public abstract class RealmBaseAdapter<T extends RealmModel> extends BaseCountListenerAdapter {

    protected OrderedRealmCollection<T> adapterData;

    /**
     * Kept as a single instance because removal needs the same object that was added.
     */
    private final RealmChangeListener<OrderedRealmCollection<T>> mListener = results -> notifyDataSetChanged();

    public RealmBaseAdapter(OrderedRealmCollection<T> data) {
        adapterData = data;
        addListener(data);
    }

    @Override
    public int getCount() {
        // Zero rows when the collection is null or no longer valid, so the list never reads it.
        return isDataValid() ? adapterData.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return isDataValid() ? adapterData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted.
        return position;
    }

    /**
     * Moves the change listener to the new collection and redraws.
     */
    public void updateData(OrderedRealmCollection<T> data) {
        // Detaching before reassigning keeps the old collection from redrawing the list
        // afterwards.
        removeListener();
        adapterData = data;
        addListener(data);
        notifyDataSetChanged();
    }

    /**
     * Leaves adapterData in place; the list still reads it but no longer redraws on its changes.
     */
    public void removeListener() {
        if (adapterData instanceof RealmResults) {
            ((RealmResults<T>) adapterData).removeChangeListener((RealmChangeListener) mListener);
        } else if (adapterData instanceof RealmList) {
            ((RealmList<T>) adapterData).removeChangeListener((RealmChangeListener) mListener);
        }
    }

    private void addListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener((RealmChangeListener) mListener);
        } else if (data instanceof RealmList) {
            ((RealmList<T>) data).addChangeListener((RealmChangeListener) mListener);
        }
    }

    private boolean isDataValid() {
        return adapterData != null && adapterData.isValid();
    }
}
