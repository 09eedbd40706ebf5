// Stand-in for Firebase's DataSnapshot (not served): a key and its value, where a leaf is a
// String, Long, Double or Boolean and an object is a Map of its children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The children, in the map's order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey().toString(), entry.getValue()));
            }
        }
        return children;
    }

    /** The number of children. */
    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0L;
    }

    public String getKey() {
        return key;
    }

    /**
     * Objects always come back as a Map; Firebase's getValue returns a List when the keys are
     * mostly sequential integers from 0.
     */
    public Object getValue() {
        return value;
    }
}
