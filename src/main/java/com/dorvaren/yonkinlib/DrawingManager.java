/*
 * Builds and indexes the full list of drawings and computes number statistics over it, all through
 * static state. generateDrawings walks a seed date forward by the draw rule up to the next draw,
 * adding a Drawing per step with positions from 1. buildIndex then files recent drawings by
 * year-month and day key. updateDrawing and extendDrawings grow the list and the index as time
 * passes. initCurrent reads the first and last drawings, so it runs after generation. The selected
 * drawing, current, drives getMainRange, getBonusRange and getMainPoolSize, which Ticket reads
 * when generating numbers.
 */
package com.dorvaren.yonkinlib;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.model.BaseScreen;
import app.model.JackpotState;
import app.model.UpdateMode;

public class DrawingManager extends BaseScreen {

	public static int startYear = 1992;

	private static DrawingManager instance = null;
	/**
	 * Capacity is 100 per year since startYear, so 30 years give 3000 slots. getDrawingCount and
	 * extendDrawings lock on the list itself.
	 */
	public static final List<Drawing> drawings =
			Collections.synchronizedList(new ArrayList<>(((Calendar.getInstance().get(Calendar.YEAR)
					- DrawingManager.startYear) * 100)));

	/**
	 * Filled by buildIndex and extendDrawings and read by getDrawing; the outer key is a
	 * year-month number and the inner key a day key.
	 */
	public static final SparseArray<SparseArray<Drawing>> drawingsByYearMonth = new SparseArray<>();

	private static Drawing current = null;
	public static int mainMax = 69;
	public static int bonusMax = 26;

	/**
	 * Indexed directly by the drawn number, so numbers must stay below 100. After
	 * computeStatistics each nonzero entry holds a percentage of drawings.
	 */
	private static final float[] numberFrequency = new float[100];
	private static final float[] bonusFrequency = new float[100];
	private static int maxNumber = 0;
	public static int maxBonus = 0;
	private static int evenCount = 0;
	private static int evenBonusCount = 0;
	/**
	 * The index is how many of a drawing's six numbers (five main plus the bonus) are even, 0 to
	 * 6. After computeStatistics each entry is a rounded percentage.
	 */
	private static final int[] groupCounts = new int[7];


	/**
	 * Reused scratch dates shared by generateDrawings, extendDrawings and isRecent.
	 */
	private static final DrawDate seedDate = new DrawDate();
	private static final DrawDate today = new DrawDate();


	private DrawingManager() {
		Drawing.init();
	}


	// Indexes drawings after 2018 by year-month, walking back from the latest one.
	private static void buildIndex() {
		drawingsByYearMonth.clear();

		// The walk needs a non-empty list and starts from the last drawing.
		int index = drawings.size() - 1;
		Drawing current = drawings.get(index--);
		DrawDate currentDate = current.date;

		// Stops at the first drawing dated 2018 or earlier, so getDrawing returns null for older
		// drawings.
		while (currentDate.getYear() > 2018) {
			int month = currentDate.getMonth();

			SparseArray<Drawing> monthDrawings = new SparseArray<>();
			drawingsByYearMonth.put(currentDate.getYearMonthNumber(), monthDrawings);
			monthDrawings.put(currentDate.getDayNumber(), current);

			// Pulls earlier drawings into this month's array until the month changes; that drawing
			// then starts the next outer pass.
			while (true) {
				current = drawings.get(index--);
				int nextMonth = current.date.getMonth();

				if (nextMonth != month) {
					break;
				}

				monthDrawings.put(current.date.getDayNumber(), current);
			}
			currentDate = current.date;
		}
	}

	static void initCurrent() {
		// Needs a non-empty list. A saved selection of -1 means none and falls back to the latest
		// drawing.
		DrawDate.setRange(DrawingManager.drawings.get(0).getDateCopy(), DrawingManager.drawings.get(DrawingManager.drawings.size() - 1).getDateCopy());

		final int selectedDrawId = Prefs.getSelectedDrawId();

		if (selectedDrawId != -1) {
			current = DrawingManager.selectDrawing(selectedDrawId);
		} else {
			current = DrawingManager.selectLatest();
		}
	}

	static void generateDrawings() {
		DrawingManager.seedDate.resetToStart();
		// Positions start at 1, which matches getDrawingByIndex subtracting 1.
		int count = 1;

		final Drawing d = new Drawing(count++, DrawingManager.seedDate);

		// today becomes the next draw after now, and its day key bounds the loop below.
		DrawingManager.today.setToNow();
		DrawingManager.today.setToNextDraw();

		final int nowDay = DrawingManager.today.getDayNumber();
		DrawingManager.drawings.add(d);

		while (true) {
			DrawingManager.seedDate.advanceByDrawRule();

			final Drawing next = new Drawing(count++, DrawingManager.seedDate);

			DrawingManager.drawings.add(next);

			// Breaks only after appending the first drawing whose day key reaches the next draw
			// day, so the list ends with the upcoming drawing.
			if (nowDay <= next.getDateCopy().getDayNumber()) {
				break;
			}
		}

		buildIndex();
	}

	/**
	 * An unknown key triggers extendDrawings and a second lookup. A drawing that already has a
	 * full result is left alone and false is returned. Integer.parseInt throws
	 * NumberFormatException on a non-numeric key.
	 */
	static boolean updateDrawing(final String drawKey, final String data) {
		final int ymdKey = Integer.parseInt(drawKey);
		Drawing item = DrawingManager.getDrawing(ymdKey);

		if (item == null) {
			DrawingManager.extendDrawings();
			item = DrawingManager.getDrawing(ymdKey);
		}

		if (!item.isFinished()) {
			item.loadData(data);
			return true;
		}

		return false;
	}

	/**
	 * The key is a 1-based position, not a ymd key, and -1 clears the selection.
	 */
	public static Drawing selectDrawing(final int key) {
		if (key == -1) {
			current = null;
			return null;
		}

		current = DrawingManager.getDrawingByIndex(key);

		return current;
	}

	/**
	 * The countTrailing result picks the mode. 0 leaves UpdateMode reset. 1 sets a state only
	 * while isRecent holds. A larger count passes the day key of the oldest pending drawing: with
	 * 3 pending among 500 drawings it reads index 497.
	 */
	public static void refreshNotifications() {
		final int pendingCount = DrawingManager.countTrailing();
		final Drawing lastResult = getLatestDrawing();

		UpdateMode.reset();

		switch (pendingCount) {

			case 0:
				break;

			case 1:
				if (DrawingManager.isRecent()) {
					UpdateMode.setState(1, lastResult.getDateCopy().getDayNumber());
				} else {
					UpdateMode.reset();
				}

				break;

			default:
				UpdateMode.setState(pendingCount, DrawingManager.drawings.get(DrawingManager.drawings.size() - pendingCount).getDateCopy().getDayNumber());
				break;

		}

		UpdateMode.setPending(!JackpotState.isCurrent());
	}

	/**
	 * drawingsByYearMonth keeps its entries until buildIndex clears it.
	 */
	public static void clearAll() {
		DrawingManager.instance = null;
		DrawingManager.current = null;

		DrawingManager.drawings.clear();
	}

	public static int getDrawingCount() {
		synchronized (DrawingManager.drawings) {
			return DrawingManager.drawings.size();
		}
	}

	/**
	 * Appends drawings after the latest one, each one draw-rule step later and one position
	 * higher, until the latest reaches the next draw day. When the two are equal, the loop goes on
	 * while isDrawTime holds. Each addition is filed in the month index under the list's lock, and
	 * an existing day entry is kept.
	 */
	private static void extendDrawings() {
		Drawing lastResult = DrawingManager.getLatestDrawing();
		DrawDate lastResultDate = lastResult.getDateCopy();
		int lastDateNumber = lastResultDate.getDayNumber();
		DrawingManager.today.setToNow();
		DrawingManager.today.setToNextDraw();
		int nextDrawDayNumber = DrawingManager.today.getDayNumber();

		while (lastDateNumber < nextDrawDayNumber || (lastDateNumber == nextDrawDayNumber && DrawingManager.today.isDrawTime())) {
			final DrawDate nextDate = new DrawDate(lastResultDate);
			nextDate.advanceByDrawRule();

			synchronized (DrawingManager.drawings) {
				lastResult = new Drawing(lastResult.getPosition() + 1, nextDate);
				DrawingManager.drawings.add(lastResult);

				SparseArray<Drawing> monthDrawings = drawingsByYearMonth.get(lastResult.date.getYearMonthNumber());

				if (monthDrawings == null) {
					monthDrawings = new SparseArray<>();
					drawingsByYearMonth.put(lastResult.date.getYearMonthNumber(), monthDrawings);
					monthDrawings.put(lastResult.date.getDayNumber(), lastResult);
				} else if (monthDrawings.get(lastResult.date.getDayNumber()) == null) {
					monthDrawings.put(lastResult.date.getDayNumber(), lastResult);
				}

			}

			lastResultDate = lastResult.getDateCopy();
			lastDateNumber = lastResultDate.getDayNumber();
		}
	}

	private static boolean isRecent() {
		DrawingManager.today.setToNow();

		// True once now is within ten minutes (600000 ms) of the latest drawing's time, and still
		// true after that time has passed.
		return DrawingManager.today.getTimeInMillis() > DrawingManager.getLatestDrawing().getDateCopy().getTimeInMillis() - 600000L;
	}

	/**
	 * Counts everything in one pass, then converts the counts to percentages. Each byte array
	 * holds five main numbers at indexes 0 to 4 and the bonus at 5. A number seen in 150 of 1500
	 * drawings gets 10.0.
	 */
	static void computeStatistics() {
		final int totalCount = DrawingManager.getDrawingCount();
		final Iterator<Drawing> it = DrawingManager.drawings.iterator();
		final double vGameTotal = totalCount * 5;
		Arrays.fill(DrawingManager.numberFrequency, 0.0f);
		Arrays.fill(DrawingManager.bonusFrequency, 0.0f);
		Arrays.fill(DrawingManager.groupCounts, 0);
		DrawingManager.evenCount = DrawingManager.evenBonusCount = 0;

		while (it.hasNext()) {
			final Drawing drawing = it.next();
			final byte[] numbers = drawing.getBytes();
			byte number = numbers[5];
			int evenInDrawing = 0;

			if (number % 2 == 0) {
				++DrawingManager.evenBonusCount;
				++evenInDrawing;
			}

			// maxBonus and maxNumber are not reset here, so they keep the highest value seen
			// across calls.
			if (number > DrawingManager.maxBonus) {
				DrawingManager.maxBonus = number;
			}

			++DrawingManager.bonusFrequency[number];
			int i = 0;

			while (i < 5) {
				number = numbers[i];

				if (number > DrawingManager.maxNumber) {
					DrawingManager.maxNumber = number;
				}

				if (number % 2 == 0) {
					++DrawingManager.evenCount;
					++evenInDrawing;
				}

				++DrawingManager.numberFrequency[number];
				++i;
			}

			++DrawingManager.groupCounts[evenInDrawing];
		}

		final float fTotalCount = DrawingManager.getDrawingCount();
		int index;

		for (index = 0; index < DrawingManager.groupCounts.length; ++index) {
			DrawingManager.groupCounts[index] = Math.round(DrawingManager.groupCounts[index] / fTotalCount * 100f);
		}

		// Index 0 is skipped for main numbers but included for bonus numbers; entries that are
		// zero stay zero either way.
		for (index = 1; index < DrawingManager.numberFrequency.length; ++index) {
			if (DrawingManager.numberFrequency[index] > 0.0f) {
				DrawingManager.numberFrequency[index] = DrawingManager.numberFrequency[index] / fTotalCount * 100.0f;
			}
		}

		// evenCount is a share of all main numbers: 1500 drawings give vGameTotal 7500, and 3750
		// even numbers give 50. evenBonusCount is a share of drawings.
		DrawingManager.evenCount = Math.round((float) (DrawingManager.evenCount / vGameTotal * 100.0));
		DrawingManager.evenBonusCount = Math.round((float) (DrawingManager.evenBonusCount / fTotalCount * 100.0));

		for (index = 0; index < DrawingManager.bonusFrequency.length; ++index) {
			if (DrawingManager.bonusFrequency[index] > 0.0f) {
				DrawingManager.bonusFrequency[index] = DrawingManager.bonusFrequency[index] / fTotalCount * 100.0f;
			}
		}
	}

	/**
	 * Offset 1 returns the drawing itself and 2 the next one, and an index past the end gives
	 * null.
	 */
	static Drawing getDrawingAtOffset(final Drawing drawing, final int offset) {
		final int index = DrawingManager.drawings.indexOf(drawing) + (offset - 1);

		return index < DrawingManager.drawings.size() ? DrawingManager.drawings.get(index) : null;
	}

	public static Drawing getDrawing(final int drawYMDKey) {
		final int key = drawYMDKey / 100;

		// These checks only log misses; the lookup below runs either way.
		if (DrawingManager.drawingsByYearMonth.get(key) == null) {
			Log.d("XXDrawingMgr", "FATAL getDrawingByYMDkey " + drawYMDKey + " " + key);
			Log.d("XXDrawingMgr", "FATAL size " + drawingsByYearMonth.size() + " last " + drawingsByYearMonth.get(drawingsByYearMonth.size() - 1) + " first " + drawingsByYearMonth.get(0));
		} else if (DrawingManager.drawingsByYearMonth.get(key).get(drawYMDKey) == null) {
			Log.d("XXDrawingMgr", "getDrawingByYMDkey getymdkey for " + drawYMDKey + " " + key);
		}

		final SparseArray<Drawing> value = DrawingManager.drawingsByYearMonth.get(key);

		// An unindexed month gives null, as an unknown day does.
		return value == null ? null : value.get(drawYMDKey);
	}

	/**
	 * Created lazily on first call.
	 */
	public static DrawingManager getInstance() {
		if (instance == null) {
			instance = new DrawingManager();
		}

		return DrawingManager.instance;
	}

	public static Drawing getLatestDrawing() {
		return DrawingManager.drawings.size() == 0 ? null : DrawingManager.drawings.get(DrawingManager.drawings.size() - 1);
	}

	// Number of drawings at the end of the list, starting within the last 156, that still lack a result.
	private static int countTrailing() {
		int out;

		// Starts 156 entries from the end and stops at the first drawing without a result, or at
		// the last entry. With 1000 drawings and results up to index 997, out ends at 998 and 2 is
		// returned. The last drawing is never tested, so the count is at least 1.
		for (out = DrawingManager.drawings.size() - 156; out < DrawingManager.drawings.size() - 1 && DrawingManager.drawings.get(out).hasResult(); ++out) {
		}

		return DrawingManager.drawings.size() - out;
	}

	public static Drawing getCurrentDrawing() {
		return DrawingManager.current;
	}

	public static int getCurrentId() {
		return DrawingManager.current != null ? current.getPosition() : -1;
	}

	static float[] getNumberFrequency() {
		return DrawingManager.numberFrequency;
	}

	static Drawing selectLatest() {
		current = DrawingManager.drawings.size() == 0 ? null : DrawingManager.drawings.get(DrawingManager.drawings.size() - 1);

		return current;
	}

	/**
	 * Positions are 1-based, so key 1 is the first list entry.
	 */
	static Drawing getDrawingByIndex(final int drawKey) {
		return DrawingManager.drawings.get(drawKey - 1);
	}

	static List<Drawing> getDrawingList() {
		return DrawingManager.drawings;
	}

	public static List<Drawing> getDrawings() {
		return DrawingManager.drawings;
	}

	static int getEvenBonusPercent() {
		return DrawingManager.evenBonusCount;
	}

	static int getEvenPercent() {
		return DrawingManager.evenCount;
	}

	static int[] getGroupCounts() {
		return DrawingManager.groupCounts;
	}

	/**
	 * The context is not used.
	 */
	public static DrawingManager getInstance(final Context currentActivity) {
		return DrawingManager.getInstance();
	}

	// Drawings from position 1872 on use the newer pool sizes.
	public static int getMainRange() {
		return DrawingManager.current.getPosition() >= 1872 ? 69 : 59;
	}

	/**
	 * The bonus range is 26 from position 1872 on and 35 before it; all three pool methods need
	 * current to be set.
	 */
	public static int getBonusRange() {
		return DrawingManager.current.getPosition() >= 1872 ? 26 : 35;
	}

	public static int getMainPoolSize() {
		return DrawingManager.current.getPosition() >= 1872 ? 69 : 59;
	}

	/**
	 * Complement of the even bonus share, meaningful after computeStatistics has run.
	 */
	static int getOddBonusPercent() {
		return 100 - DrawingManager.evenBonusCount;
	}

	static int getOddPercent() {
		return 100 - DrawingManager.evenCount;
	}

	static float[] getBonusFrequency() {
		return DrawingManager.bonusFrequency;
	}
}
