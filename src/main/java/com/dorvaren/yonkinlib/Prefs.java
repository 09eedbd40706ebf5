package com.dorvaren.yonkinlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.model.JackpotState;
import app.model.TicketGroup;

/** Save and retrieve persistent state, to and from SharedPreferences
 */
public final class Prefs {
	/**
	 * init must run before any read or write, because every accessor goes through this field.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;

	public static final void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
	}

	public static final int getSelectedDrawId() {
		return readInt("SELECTED_DRAW_ID", -1);
	}

    /** Read the Jackpot data from Preferences. */
	public static final void refreshJackpot() {
		String savedJPot = readString("JPOT_VALUE", "Updating Jackpot...");
		JackpotState.restore(savedJPot);
	}

	/**
	 * Restore the previously saved drawing selection.
	 */
	public static final void restoreSelections() {
		// The stored format is "drawing,position,index,count", where "-1" in a slot means none.
		String selections = readString("SELECTIONS", "-1,-1,-1,-1");
		String[] parts = selections.split(",");
		
		if (parts[0].equals("-1")) {
			resetSelections();
			// This path returns without refreshing the jackpot. The catch path below falls through
			// and still refreshes it.
			return;
		} else {
			try {
				// Got a valid selection index: establish it as default and
				// proceed
				
				DrawingManager.selectDrawing(Integer.parseInt(parts[0]));
				if (!parts[1].equals("-1")) {
					int pos = Integer.parseInt(parts[1]);
					TicketGroup set = DrawingCache.selectDrawing(pos);
					if (set != null && !parts[2].equals("-1")) {
						pos = Integer.parseInt(parts[2]);
						int count = 0;
						// The index is applied only when it lies inside the group. The count
						// becomes 0 when its slot is "-1".
						if (set.size() > pos) {
							set.selectIndex(pos).setLevel(
									!parts[3].equals("-1") ? Integer.parseInt(parts[3]) : count);
						}
					}
				}
			} catch (Exception someError) {
				// A string with fewer than four parts, a non-number, or any failure from the
				// selection calls falls back to the latest drawing.
				resetSelections();
			}
		}

		// Now that a valid drawing and selection are established,
		// refresh the jackpot
		refreshJackpot();
	}

	/**
	 * Save the jackpot so that it can be recovered if the user returns to the
	 * app.
	 */
	public static final void saveJackpot() {
		/* Save the Jackpot data */
		writeString("JPOT_VALUE", JackpotState.serialize());
	}

	/**
	 * Save the selected draw id.
	 */
	public static final void saveSelectedDrawId(int drawId) {
		writeInt("SELECTED_DRAW_ID", drawId);
	}

	// worker get and put methods
	private static int readInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	private static String readString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	private static void resetSelections() {
		DrawingManager.selectLatest();
	}

	private static void writeInt(String key, int value) {
		// apply() commits to memory at once and writes to disk in the background.
		prefs.edit().putInt(key, value).apply();
	}

	private static void writeString(String key, String data) {
		prefs.edit().putString(key, data).apply();
	}
}
