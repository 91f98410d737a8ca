// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Live: it runs its query again when read after the store has changed (on a looper thread, once
 * the looper has run the change). Iterators see the results
 * as they were when they were made.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Store mStore;
    private final Class<E> mClass;
    private final Predicate<Object> mFilter;
    private final String mSortField;
    private final Sort mSortOrder;
    private List<E> mRows;
    private long mVersion = -1;

    RealmResults(Store store, Class<E> cls, Predicate<Object> filter, String sortField, Sort sortOrder) {
        mStore = store;
        mClass = cls;
        mFilter = filter;
        mSortField = sortField;
        mSortOrder = sortOrder;
    }

    private synchronized List<E> rows() {
        long version = mStore.seen();
        if (version != mVersion) {
            List<E> rows = new ArrayList<>();
            for (Object o : mStore.all(mClass)) {
                if (mFilter.test(o)) {
                    rows.add(mClass.cast(o));
                }
            }
            if (mSortField != null) {
                Field field = Store.field(mClass, mSortField);
                Comparator<E> order = (a, b) -> compare(Store.get(field, a), Store.get(field, b));
                rows.sort(mSortOrder == Sort.DESCENDING ? order.reversed() : order);
            }
            mRows = Collections.unmodifiableList(rows);
            mVersion = version;
        }
        return mRows;
    }

    /** Nulls first, strings ignoring case. */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String) {
            return ((String) a).compareToIgnoreCase((String) b);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    public E last() {
        List<E> rows = rows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(rows.size() - 1);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(mStore, mClass, mFilter, fieldName, sortOrder);
    }

    /**
     * No write transaction is needed here, unlike Realm, which throws IllegalStateException when
     * this is called outside one.
     */
    public boolean deleteAllFromRealm() {
        List<E> rows = rows();
        mStore.delete(rows);
        return !rows.isEmpty();
    }

    /**
     * Always true in this stub, unlike Realm, where results stop being valid once their Realm
     * instance is closed.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    /**
     * A null listener is not rejected here, unlike Realm, which throws IllegalArgumentException
     * for it.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        mStore.listen(this, listener, () -> Store.state(this), () -> listener.onChange(this));
    }

    /**
     * A null listener removes every listener these results registered, unlike Realm, which throws
     * IllegalArgumentException for it.
     */
    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Store.unlisten(this, listener);
    }
}
