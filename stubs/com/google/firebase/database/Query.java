// Stand-in for Firebase's Query (not served): ordering by key, a start key and one-time value
// listeners, answered from the local tree of FirebaseDatabase on the main thread.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String startKey;

    Query(FirebaseDatabase database, String path, String startKey) {
        this.database = database;
        this.path = path;
        this.startKey = startKey;
    }

    /** Orders the children by key; this stand-in always does. */
    public Query orderByKey() {
        // Returns this: read always sorts children by key, whichever order was asked, unlike
        // Firebase.
        return this;
    }

    /** Starts at the given key. */
    public Query startAt(String key) {
        return new Query(database, path, key);
    }

    /** Keeps this location synced; the local tree always is. */
    public void keepSynced(boolean keepSynced) {
        database.keepSynced(path, keepSynced);
    }

    /** Reads the value once and hands it to the listener. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.dispatch(this, listener);
    }

    /** Removes a listener that has not been answered yet. */
    public void removeEventListener(ValueEventListener listener) {
        database.remove(listener);
    }

    DataSnapshot read() {
        Object value = database.valueAt(path);
        if (value instanceof Map) {
            Map<String, Object> children = new TreeMap<>(Query::compareKeys);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = entry.getKey().toString();
                if (startKey == null || compareKeys(key, startKey) >= 0) {
                    children.put(key, entry.getValue());
                }
            }
            value = children;
        }
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), value);
    }

    /** Firebase's key order: keys that are integers first, by value, then the rest as text. */
    static int compareKeys(String a, String b) {
        Long x = asInteger(a), y = asInteger(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    }

    private static Long asInteger(String key) {
        try {
            // Any long counts as an integer here; Firebase orders as integers only keys within the
            // 32-bit range.
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
