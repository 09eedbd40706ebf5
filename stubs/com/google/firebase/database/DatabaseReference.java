// Stand-in for Firebase's DatabaseReference (not served): a path in the local tree.
package com.google.firebase.database;

public final class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null);
    }

    public DatabaseReference child(String name) {
        // Names go unchecked; Firebase rejects '.', '#', '$', '[' and ']' in a child name.
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }
}
