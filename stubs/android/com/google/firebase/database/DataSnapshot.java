// Stand-in for the Firebase Realtime Database client: the data at one path of the in-memory
// database (see FirebaseDatabase) at the time a listener callback was posted.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The last path segment, or null for the root. */
    public String getKey() {
        return key;
    }

    /** Plain maps (String keys), String, Boolean, Long or Double; null when nothing is there. */
    public Object getValue() {
        return TreeValues.copy(value);
    }

    /** Maps the data onto valueType (see TreeValues.fromTree); null when nothing is there. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) TreeValues.fromTree(value, valueType);
    }

    /** The children in key order; empty for a missing or leaf value. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
