// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

import java.util.Collections;

/**
 * Has no instance fields, so that Gson can build the models. A managed model is the stored
 * object itself; Store knows which objects are managed.
 */
public abstract class RealmObject implements RealmModel {

    public final boolean isValid() {
        return Store.isValid(this);
    }

    public final void deleteFromRealm() {
        Store.of(this).delete(Collections.singletonList(this));
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        Store.of(this).listen(this, listener, () -> Store.state(Collections.singletonList(this)),
                () -> listener.onChange((E) this, null));
    }

    public final void removeAllChangeListeners() {
        Store.unlisten(this, null);
    }
}
