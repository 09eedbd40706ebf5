// Stand-in for the Firebase Realtime Database error (not served): a code and a message.
package com.google.firebase.database;

public final class DatabaseError {

    private final int code;
    private final String message;

    public DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
