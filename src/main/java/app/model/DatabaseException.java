/*
 * Checked exception carrying only a message; AppUtils.loadConfig rethrows it unchecked.
 */
package app.model;

/**
 * A database step failed; the message tells which one.
 */
public class DatabaseException extends Exception {

    public DatabaseException(String message) {
        super(message);
    }
}
