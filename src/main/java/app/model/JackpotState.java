/*
 * Keeps the jackpot status text and the day number of the draw it belongs to as static state.
 * applyResponse scans a comma-split response body for a next-draw date and a prize amount, stores
 * the pair through set, and then calls Prefs.saveJackpot. serialize and restore convert the pair
 * to and from a "dayNumber:text" string. isCurrent checks whether the stored key still matches the
 * next draw computed at call time.
 */
package app.model;

import com.dorvaren.yonkinlib.DrawDate;
import com.dorvaren.yonkinlib.Prefs;

import okhttp3.Response;

import java.io.IOException;
import java.util.Calendar;

public final class JackpotState {

    private static int _drawKey;
    /**
     * The placeholder text doubles as a marker: while it is set, isCurrent returns false.
     */
    private static String _statusText = "Updating Jackpot...";
    private static final DrawDate calendar = new DrawDate();

    public static boolean pending = false;

    /**
     * The next draw is recomputed on every call, so a status saved for an earlier draw stops being
     * current once that draw has passed.
     */
    public static boolean isCurrent() {

        boolean current = !_statusText.equals("Updating Jackpot...");
        if (current) {
            calendar.setToNextDraw();
            current = _drawKey == calendar.getDayNumber();
        }
        return current;
    }

    /**
     * A null response or a null body does nothing. Once the body has been read without error,
     * Prefs.saveJackpot runs even when neither field was found and the state is unchanged.
     */
    public static void applyResponse(Response response) {

        if (response != null && response.body() != null) {
            final String content;
            try {
                content = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (content == null) return;

            final String[] parts = content.split(",");
            DrawDate d = null;
            String newStatus = null;

            // The loop stops as soon as both a date and a prize have been found, so any later
            // matching parts are ignored.
            for (int i = 0; i < parts.length && (d == null || newStatus == null); i++) {
                if (parts[i].contains("field_next_draw_date")) {
                    final String[] pieces = parts[i].split(":");
                    // The part must split into exactly four pieces on ':'. In pieces[1], one
                    // leading character is skipped and the next ten are kept, then split on '-'
                    // and read as year, month and day.
                    if (pieces.length == 4) {
                        final String[] dateParts = pieces[1].substring(1, 11).split("-");
                        // DrawDate takes month, day, year in that order, with a zero-based month,
                        // hence the minus one.
                        d = new DrawDate(Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[0]));
                        // dates reported on Thursday, Sunday or Tuesday are moved back one day
                        if (d.getWeekday() == Calendar.THURSDAY ||
                                d.getWeekday() == Calendar.SUNDAY ||
                                d.getWeekday() == Calendar.TUESDAY) {
                            d.add(Calendar.DAY_OF_MONTH, -1);
                        }
                    }
                } else if (parts[i].contains("field_prize_amount\"")) {
                    final String[] pieces = parts[i].split(":");
                    // Only a part with exactly one ':' counts. Quotes are replaced with spaces
                    // rather than removed and a trailing "}]" is dropped, so the stored text can
                    // carry leading and trailing spaces.
                    if (pieces.length == 2) {
                        newStatus = pieces[1].replaceAll("\"", " ").replace("}]", "");
                    }
                }
            }

            if (d != null && newStatus != null) {
                set(""+d.getDayNumber(), newStatus);
            }
            Prefs.saveJackpot();
        }
    }

    /**
     * Only a string whose ninth character is ':' is accepted, with the first eight characters
     * parsed as the day number. Anything else, null included, resets to the next draw with the
     * placeholder text, which leaves isCurrent false.
     */
    public static void restore(String saved) {
        if (saved != null && saved.length() > 8 && saved.charAt(8) == ':') {
            _statusText = saved.substring(9);
            _drawKey = Integer.parseInt(saved.substring(0, 8));
        } else {
            calendar.setToNextDraw();
            _drawKey = calendar.getDayNumber();
            _statusText = "Updating Jackpot...";
        }
    }

    /**
     * key must parse as an int; otherwise NumberFormatException propagates before either field is
     * changed.
     */
    public static void set(final String key, final String status) {

        _drawKey = Integer.parseInt(key);
        _statusText = status;
    }

    public static String getStatusText() {
        return _statusText;
    }

    /**
     * restore reads this back only when the day number takes exactly eight characters.
     */
    public static String serialize() {
        return _drawKey + ":" + _statusText;
    }
}
