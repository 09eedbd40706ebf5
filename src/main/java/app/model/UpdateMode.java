package app.model;

/**
 * Tracks the pending update state and mode, plus a separate pending flag.
 */
public final class UpdateMode {

    private static boolean pending;
    private static int state;
    /**
     * -1 means no mode is set; reset restores it.
     */
    public static  int mode = -1;
    private static final String[] modeNames = {
            "UPD_NONE",
            "UPD_HIST",
            "UPD_LATEST",
            "UPD_JPOT"
    };

    /** Sets the pending update state and mode together. */
    public static void setState(int updateState, int updateMode) {
        // Leaves pending alone; only setPending and reset change it.
        state = updateState;
        mode = updateMode;
    }

    /**
     * Resets pending, state and mode to their defaults.
     */
    public static final void reset() {
        pending = false;
        state = 0;
        mode = -1;
    }

    /** @return {@code true} if an update state is set */
    public static boolean isActive() {
        // Decided by state alone; mode and pending are ignored.
        return state > 0;
    }

    /**
     * Sets the pending flag.
     *
     * @param waiting the new pending value
     */
    public static final void setPending(final boolean waiting) {
        pending = waiting;
    }
}
