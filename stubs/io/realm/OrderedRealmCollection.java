// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();

    boolean isManaged();
}
