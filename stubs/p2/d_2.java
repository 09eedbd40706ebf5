// Stand-in for the Firebase Realtime Database value listener (not served).
package p2;

import com.google.firebase.database.DataSnapshot;

public interface d_2 {

    /** The query was cancelled. */
    void a(a_2 error);

    /** The query's data. */
    void b(DataSnapshot snapshot);
}
