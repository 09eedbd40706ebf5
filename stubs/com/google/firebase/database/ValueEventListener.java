// Stand-in for the Firebase Realtime Database value listener (not served).
package com.google.firebase.database;

public interface ValueEventListener {

    /** The query's data. */
    void onDataChange(DataSnapshot snapshot);

    /** The query was cancelled. */
    void onCancelled(DatabaseError error);
}
