// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface RealmClass {
}
