// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package futures;

/** A result that is set once. */
public class PendingResult {
    private Object value;
    private boolean done;

    public synchronized void set(Object result) {
        if (done) return;
        value = result;
        done = true;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized Object get() {
        return value;
    }
}
