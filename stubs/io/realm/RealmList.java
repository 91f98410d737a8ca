// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Iterators see the list as it was when they were made. Adding to a managed list copies an
 * unmanaged object into its store (by primary key, as copyToRealmOrUpdate).
 */
public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final List<E> items = new CopyOnWriteArrayList<>();
    final Store store;

    public RealmList() {
        store = null;
    }

    RealmList(Store store) {
        this.store = store;
    }

    private E managed(E element) {
        return store == null ? element : store.copy(element, true, new IdentityHashMap<>());
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, managed(element));
    }

    @Override
    public void add(int index, E element) {
        items.add(index, managed(element));
    }

    @Override
    public E remove(int index) {
        return items.remove(index);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isManaged() {
        return store != null;
    }

    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) {
        store.listen(this, listener, () -> Store.state(this), () -> listener.onChange(this));
    }

    public void removeChangeListener(RealmChangeListener<RealmList<E>> listener) {
        Store.unlisten(this, listener);
    }
}
