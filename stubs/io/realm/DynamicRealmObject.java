// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    private final Map<String, Object> mValues = new HashMap<>();

    public void set(String fieldName, Object value) {
        mValues.put(fieldName, value);
    }

    public String getString(String fieldName) {
        return (String) mValues.get(fieldName);
    }
}
