/*
 * Keeps TicketGroups in a static two-level SparseArray, keyed first by a year-month number and
 * then by a day key, plus a static pair (currentYearMonth, currentDrawingKey) that
 * getCurrentDrawing reads. selectDrawing and removeDrawing set that pair. getNextDrawings and
 * getPreviousDrawings step through months in the outer array's ascending key order.
 * getOrCreateDrawing builds a missing group around DrawingManager.getDrawing. cachedDrawings is a
 * separate list that is only cleared and returned here.
 */
package com.dorvaren.yonkinlib;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

import app.model.BaseScreen;
import app.model.TicketGroup;

public class DrawingCache extends BaseScreen {

	private static int currentYearMonth = -1;
	private static int currentDrawingKey = -1;
	private static final SparseArray<SparseArray<TicketGroup>> drawingsByYearMonth = new SparseArray<>();
	private static final ArrayList<TicketGroup> cachedDrawings = new ArrayList<>();

	/**
	 * The month array is created on first use, and a group with the same day key replaces the
	 * earlier one.
	 */
	public static final void cacheDrawing(final TicketGroup drawing) {
		SparseArray<TicketGroup> monthDrawings = drawingsByYearMonth.get(drawing.getDrawDate().getYearMonthNumber());

		if (monthDrawings == null) {
			monthDrawings = new SparseArray<>();
			drawingsByYearMonth.put(drawing.getDrawDate().getYearMonthNumber(), monthDrawings);
		}

		monthDrawings.put(drawing.getDrawDate().getDayNumber(), drawing);
	}


	/**
	 * True only when a group exists for the date and it still has a pending item.
	 */
	public static final boolean isDrawn(final DrawDate date) {
		if (drawingsByYearMonth.get(date.getYearMonthNumber()) == null) {
			return false;
		} else {
			final SparseArray<TicketGroup> monthArray =
					drawingsByYearMonth.get(date.getYearMonthNumber());

			if (monthArray == null) {
				return false;
			}

			final TicketGroup value = monthArray.get(date.getDayNumber());

			return value != null && value.hasPendingItem();
		}
	}

	/**
	 * True when the drawing's day has a non-empty group; each getDateCopy call here goes through
	 * the drawing's scratch date.
	 */
	public static final boolean hasWinnings(final Drawing drawing) {
		final int yearmo = drawing.getDateCopy().getYearMonthNumber();

		return drawingsByYearMonth.get(yearmo) != null && drawingsByYearMonth.get(yearmo).get(drawing.getDateCopy().getDayNumber()) != null && drawingsByYearMonth.get(yearmo).get(drawing.getDateCopy().getDayNumber()).size() > 0;
	}

	/**
	 * Integer division by 100 gives the month key, so a key of 123456 looks in month 1234.
	 */
	public static final TicketGroup removeDrawing(final int ymdKey) {
		final SparseArray<TicketGroup> monthArray = drawingsByYearMonth.get(ymdKey / 100);
		// The current key is cleared first. After removal it moves to the month's lowest remaining
		// key, and currentYearMonth to that month.
		currentDrawingKey = -1;
		currentYearMonth = ymdKey / 100;

		// currentYearMonth stays set even when the month is missing or is left empty, and
		// getCurrentDrawing then returns null because the key is still -1.
		if (monthArray != null) {
			monthArray.remove(ymdKey);

			if (monthArray.size() > 0) {
				currentDrawingKey = monthArray.valueAt(0).getDrawDate().getDayNumber();
			}
		}

		return getCurrentDrawing();
	}

	public static final SparseArray<TicketGroup> getNextDrawings(final int key) {
		// indexOfKey gives a negative index for a key that is absent.
		final int index = drawingsByYearMonth.indexOfKey(key);
		Log.d("TktDateMgr", "INDE " + index + "/" + drawingsByYearMonth.size());

		// Returns the next month in key order, or null for an unknown key, the last month or an
		// empty next month, as getPreviousDrawings does.
		return index >= 0 && index < drawingsByYearMonth.size() - 1 && drawingsByYearMonth.valueAt(index + 1).size() > 0 ? drawingsByYearMonth.valueAt(index + 1) : null;
	}

	/**
	 * Mirrors getNextDrawings: an absent key (negative index) or index 0 gives null, as does a
	 * missing or empty previous month.
	 */
	public static final SparseArray<TicketGroup> getPreviousDrawings(final int key) {
		final int index = drawingsByYearMonth.indexOfKey(key);

		return index <= 0 ? null : (drawingsByYearMonth.valueAt(index - 1) == null ? null : (drawingsByYearMonth.valueAt(index - 1).size() == 0 ? null : drawingsByYearMonth.valueAt(index - 1)));
	}

	// Searches all groups from the newest backwards until a ticket with the key is found.
	public static final Ticket findTicket(final int ticketId) {
		Ticket result = null;
		// Months are visited from the highest outer index down, and days within each month from
		// the highest inner index down. The for-update sets searching to false once findByKey
		// returns a ticket, which ends both loops. An empty month leaves searching unchanged.
		int y = drawingsByYearMonth.size() - 1;

		if (drawingsByYearMonth.size() == 0 || y == -1) {
			return null;
		}

		boolean searching = true;

		while (searching && y != -1) {
			final int nextIndex = y - 1;

			final SparseArray<TicketGroup> monthDrawings = drawingsByYearMonth.valueAt(y);

			if (monthDrawings != null) {
				for (int d = monthDrawings.size() - 1; d != -1 && searching; d--, searching = result == null) {
					result = monthDrawings.valueAt(d).findByKey(ticketId);
				}
			}

			y = nextIndex;
		}

		return result;
	}

	/**
	 * A new group wraps DrawingManager.getDrawing(ymdKey), which is null when DrawingManager has
	 * no drawing under that key.
	 */
	public static final TicketGroup getOrCreateDrawing(final int ymdKey) {
		final int yearMonthKey = ymdKey / 100;

		SparseArray<TicketGroup> ticketMap = drawingsByYearMonth.get(yearMonthKey);

		if (ticketMap == null) {
			ticketMap = new SparseArray<>();
			drawingsByYearMonth.put(yearMonthKey, ticketMap);
		}

		TicketGroup ticketGroup = ticketMap.get(ymdKey);

		if (ticketGroup == null) {
			ticketGroup = new TicketGroup(DrawingManager.getDrawing(ymdKey));
			ticketMap.put(ymdKey, ticketGroup);
		}

		return ticketGroup;
	}

	public static final SparseArray<TicketGroup> getOrCreateMonth(final int yearMonthKey) {
		SparseArray<TicketGroup> ticketMap = drawingsByYearMonth.get(yearMonthKey);

		if (ticketMap == null) {
			ticketMap = new SparseArray<>();
			drawingsByYearMonth.put(yearMonthKey, ticketMap);
		}

		return ticketMap;
	}

	/**
	 * Each listed ticket goes through Ticket's copy constructor, so the destination group gets new
	 * Ticket objects. The destination group is created if it is missing.
	 */
	public static final void addTickets(final TicketGroup sourceGroup, final DrawDate destDate, final ArrayList<Integer> ticketIds) {
		final TicketGroup destGroup = DrawingCache.getOrCreateDrawing(destDate.getDayNumber());

		for (final Integer id : ticketIds) {
			destGroup.add(new Ticket(sourceGroup.findById(id)));
		}
	}

	/**
	 * Returns the group whenever it exists. Only a group with a pending item becomes current and
	 * gets selectFirst; otherwise the current pair is left as it was.
	 */
	public static final TicketGroup selectDrawing(final int ymdKey) {
		final int yearMonth = ymdKey / 100;

		if (DrawingCache.drawingsByYearMonth.get(yearMonth) != null && DrawingCache.drawingsByYearMonth.get(yearMonth).get(ymdKey) != null) {
			final TicketGroup selDrawing = DrawingCache.drawingsByYearMonth.get(yearMonth).get(ymdKey);

			if (selDrawing.hasPendingItem()) {
				DrawingCache.currentYearMonth = yearMonth;
				DrawingCache.currentDrawingKey = ymdKey;
				selDrawing.selectFirst();
			}

			return selDrawing;
		} else {
			return null;
		}
	}

	public static final void clearCachedDrawings() {
		DrawingCache.cachedDrawings.clear();
	}

	public static final ArrayList<TicketGroup> getCachedDrawings() {
		return DrawingCache.cachedDrawings;
	}

	public static final TicketGroup getCurrentDrawing() {
		// Returns null unless both the month and the drawing key are set.
		return DrawingCache.currentYearMonth != -1 && DrawingCache.currentDrawingKey != -1 ? DrawingCache.drawingsByYearMonth.get(DrawingCache.currentYearMonth).get(DrawingCache.currentDrawingKey) : null;
	}

	/**
	 * Returns the live outer array, so changes made by callers show in every method here.
	 */
	public static final SparseArray<SparseArray<TicketGroup>> getCache() {
		return DrawingCache.drawingsByYearMonth;
	}

	public static final void initialize() {

	}


	public static final void shutdown() {

	}

	public static final int getCurrentMonthCount() {
		// Returns 0 when there is no current month or it has no month array.
		return DrawingCache.drawingsByYearMonth.get(DrawingCache.currentYearMonth) != null ? DrawingCache.drawingsByYearMonth.get(DrawingCache.currentYearMonth).size() : 0;
	}
}
