// Stand-in for the Firebase Realtime Database client (not served). Its tree is the JSON file that
// the system property "firebase.database.file" names (no file: an empty database). Queries are
// answered on the main thread while the client is online, and held until it goes online again.
// FirebaseApp is the real one; without the project's options it stays uninitialized, which this
// stand-in does not need.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FirebaseDatabase {

    public static final String FILE_PROPERTY = "firebase.database.file";

    private static FirebaseDatabase instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> held = new ArrayList<>();
    private final Set<ValueEventListener> removed = new HashSet<>();
    private final Set<String> synced = new HashSet<>();
    private boolean online = true;
    private boolean used;
    private boolean persistence;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public synchronized void setPersistenceEnabled(boolean enabled) {
        if (used) {
            // Firebase throws DatabaseException here rather than IllegalStateException.
            throw new IllegalStateException("setPersistenceEnabled must come before any other use");
        }
        // Only stored: nothing here reads it, so no disk cache is kept, unlike Firebase with
        // persistence on.
        persistence = enabled;
    }

    public synchronized DatabaseReference getReference() {
        used = true;
        return new DatabaseReference(this, "");
    }

    /** Goes online: held queries are answered. */
    public synchronized void goOnline() {
        online = true;
        for (Runnable r : held) mainHandler.post(r);
        held.clear();
    }

    /** Goes offline: queries are held. */
    public synchronized void goOffline() {
        online = false;
    }

    synchronized void keepSynced(String path, boolean keep) {
        // The set is kept but never read, so keepSynced changes nothing here, while Firebase keeps
        // such paths cached for offline reads.
        if (keep) synced.add(path);
        else synced.remove(path);
    }

    synchronized void remove(ValueEventListener listener) {
        removed.add(listener);
    }

    synchronized void dispatch(final Query query, final ValueEventListener listener) {
        removed.remove(listener);
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (removed.remove(listener)) return;
                }
                DataSnapshot snapshot;
                try {
                    snapshot = query.read();
                } catch (RuntimeException e) {
                    listener.onCancelled(new DatabaseError(-1, e.toString()));
                    return;
                }
                listener.onDataChange(snapshot);
            }
        };
        // Offline, every answer waits for goOnline, even on a synced path, where Firebase would
        // answer from its cache.
        if (online) mainHandler.post(answer);
        else held.add(answer);
    }

    /** The file is read at each query, as the server's data may change between them. */
    synchronized Object valueAt(String path) {
        Object value = load();
        if (path.isEmpty()) return value;
        for (String name : path.split("/")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(name);
        }
        return value;
    }

    private static Object load() {
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null || !Files.exists(Paths.get(file))) return new LinkedHashMap<String, Object>();
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return toValue(new JSONObject(text));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't read " + file + ": " + e.getMessage(), e);
        }
    }

    private static Object toValue(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        if (json instanceof Integer) return ((Integer) json).longValue();
        return json;
    }
}
