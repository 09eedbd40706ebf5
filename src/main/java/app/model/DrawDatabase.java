/*
 * Holds a single process-wide Firebase Realtime Database handle, created lazily with offline
 * persistence turned on, and gives access to the "draws" node under its root. getDatabase must
 * have run first, because setOnline and getDrawsReference use the stored handle without creating
 * it.
 */
package app.model;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.FirebaseApp;

public final class DrawDatabase {

    private static FirebaseDatabase _database = null;

    public static FirebaseDatabase getDatabase(final Context context) {

        if (DrawDatabase._database == null) {
            FirebaseApp.initializeApp(context);
            DrawDatabase._database = FirebaseDatabase.getInstance();
            // Persistence is switched on right after getInstance and before any reference is
            // taken, since Firebase only accepts this setting before the database is first used.
            DrawDatabase._database.setPersistenceEnabled(true);
        }
        return DrawDatabase._database;
    }

    public static final void setOnline(final boolean b) {

        if (b) DrawDatabase._database.goOnline();
        else
            DrawDatabase._database.goOffline();
    }

    /**
     * The context argument is not read; the reference comes from the handle stored by getDatabase.
     */
    public static DatabaseReference getDrawsReference(final Context context)
    {
        return DrawDatabase._database.getReference().child("draws");
    }
}
