package com.dorvaren.yonkinlib;

import android.annotation.SuppressLint;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**Drawing date holder, with methods to advance it to the next drawing
 */
@SuppressLint("DefaultLocale")
public class DrawDate extends GregorianCalendar  {

	/**
	 * SHORT_MONTHS and LONG_MONTHS are indexed by Calendar.MONTH (0 to 11), and SHORT_DAYS by
	 * DAY_OF_WEEK minus 1.
	 */
	public static final String[] SHORT_MONTHS = { "Jan", "Feb", "Mar", "Apr",
		"May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	public static final String[] LONG_MONTHS = { "January", "February",
		"March", "April", "May", "June", "July", "August", "September",
		"October", "November", "December" };

	public static final String[] SHORT_DAYS = { "Sun", "Mon", "Tue", "Wed",
		"Thu", "Fri", "Sat" };

	private static int startYear = 1992;
	private static int startMonth = 3;
	private static int endYear = 0;
	private static int endMonth = 3;

	/**
	 * Empty stub.
	 */
	public static final void noop() {
	}

	/**
	 * Set the date range for all DrawDates
	 */
	public static final void setRange(DrawDate start, DrawDate end) {
		startYear = start.getYear();
		startMonth = start.getMonth();
		endYear = end.getYear();
		endMonth = end.getMonth();
	}

	private static DrawDate defaultDate = new DrawDate();
	/** Used for general purpose date I/O */
	private final Locale curLocale = Locale.getDefault();

	/**Hold current day number computed for this date*/
	private int cachedDayNumber = -1;
	/**
	 * This is computed on the first getYearMonthNumber call and kept until computeDayNumber runs
	 * for a changed date.
	 */
	private int monthNumberTag = -1;

	public DrawDate() {
		super();
		setDrawTime();
	}

	/**Create object for specified month, day, and year */
	public DrawDate(int mon, int day, int year) {
		super();
		setDate(mon, day, year);
	}
	
	public DrawDate(DrawDate from) {
		super();
		setDate(from.getMonth(),from.getDay(),from.getYear());
	}

	/** Copy month, year and day from the argument to (*this) */
	public final DrawDate copyFrom(DrawDate drawDate) {
		// Day 1 fits every month, so no month or year change rolls the date over.
		set(Calendar.DAY_OF_MONTH, 1);
		setMonthFrom(drawDate);
		setYearFrom(drawDate);
		setDayFrom(drawDate);
		return this;
	}

	/**
	 * For example, 1999 gives 99 and 2005 gives 5, which the short date prints as "05".
	 */
	private final int getTwoDigitYear() {
		int twoDigits;
		if (get(Calendar.YEAR) >= 2000) {
			twoDigits = get(Calendar.YEAR) - 2000;
		} else {
			twoDigits = get(Calendar.YEAR) - 1900;
		}
		return twoDigits;
	}

	/**
	 * Return the day of month as a number in range 1..31
	 */
	public final int getDayOfMonth() {
		return get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * get printable String defining month and day
	 * 
	 * @return  MMM DD
	 */
	String getMonthDay() {
		return String.format("%s %02d", getMonthAbbr(), getDay());
	}

	/**
	 * Return the day of month as a number in range 1..31
	 * 
	 * @return
	 */
	public final int getDay() {
		return get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Return the day of the week as a number in range 1={Sun}..7={Sat}
	 * 
	 * @return
	 */
	public final int getWeekday() {
		return get(DAY_OF_WEEK);
	}

	/** Return current hour of the day in 12-hour format 1..12
	 * 
	 * @return
	 */
	final int getHour12() {
		// HOUR runs from 0 to 11, so both noon and midnight map to 12.
		return (get(Calendar.HOUR) == 0) ? 12 : get(Calendar.HOUR);
	}

	/**
	 * Return the current minute number 0..59
	 * 
	 * @return
	 */
	public final int getMinute() {
		return get(Calendar.MINUTE);
	}

	/**
	 * Return the month number 0..11
	 * 
	 * @return current month
	 */
	public final int getMonth() {
		return get(Calendar.MONTH);
	}
	
	/**
	 * Make a long date for labeling
	 */
	public final String getLongDate() {
		// A date in year 2099 prints as the placeholder. Otherwise the output looks like "Apr 22
		// 1992".
		return (!isUnset()) ?
				 String.format(curLocale,
						"%3s %02d %d", getMonthAbbr(),
						get(Calendar.DAY_OF_MONTH), getYear()) : "--- -- ----";
	}

	/**
	 * 
	 * Make a short date for labeling
	 */
	public final String getShortDate() {
		return (!isUnset()) ?
				 String.format(curLocale,
						"%3s %2d %02d", getMonthAbbr(),
						get(Calendar.DAY_OF_MONTH), getTwoDigitYear()) : "--- -- --";
	}

	/**
	 * Format month and year as a full month name and four-digit number.
	 * 
	 * @return Month Year
	 */
	public final String getLongMonthYear() {
		return String.format("%s %04d", LONG_MONTHS[getMonth()], getYear());
	}

	/**
	 * Return the month name
	 * 
	 * @return abbreviated name; an element of SHORT_MONTHS
	 */
	public final String getMonthAbbr() {
		return SHORT_MONTHS[get(Calendar.MONTH)];
	}

	/**
	 * 
	 * @return 3-letter month - space - 4-digit year
	 */
	public final String getMonthYear() {
		return String.format("%s %04d", getMonthAbbr(), getYear());
	}

	/**
	 * Return the year number
	 * 
	 * @return current year
	 */
	public final int getYear() {
		return get(Calendar.YEAR);
	}

	public final boolean isAm() {
		return get(Calendar.AM_PM) == Calendar.AM;
	}

	public final boolean isDrawDay() {
		int day = getWeekday();
		return (day == Calendar.MONDAY) || (day == Calendar.SATURDAY) || (day == Calendar.WEDNESDAY);
	}

	/** True if current time is close enough to a draw */
	public final boolean isDrawTime() {
		// This is true for the whole 23:00 to 23:59 hour, read in the calendar's time zone.
		return get(Calendar.HOUR_OF_DAY) == 23;
	}

	/** True if this date is marked unset (year 2099) */
	public final boolean isUnset() {
		return (get(Calendar.YEAR) == 2099);
	}

	/**
	 * Overridden to add the day number computation.
	 */
	@Override
	public void add(int field, int value) {
		// Every add refreshes the cached day number. Plain set() calls do not, so each setter
		// refreshes it itself.
		super.add(field, value);
		computeDayNumber();
	}

	/**
	 * Advance this DrawDate to the next drawing
	 */
	public final void advanceToNextDraw() {
		advanceByDrawRule();
	}

	/**
	 * Advance this date to the next drawing
	 */
	public final void advanceByDrawRule() {
		// From Wednesday, +3 reaches Saturday. Otherwise +4 goes from Saturday to Wednesday, and
		// +2 goes from Saturday to Monday or from Monday to Wednesday. The step assumes the date
		// is already a draw day.
		if (get(Calendar.YEAR) == 2021) {
			if (get(Calendar.MONTH) < 7) {
				// Before August 2021
				add(Calendar.DAY_OF_MONTH, (get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) ? 3 : 4);
			} else if (get(Calendar.MONTH) == 7) {
				// August 2021
				if (get(Calendar.DAY_OF_MONTH) < 21) {
					// Before 21st of August rule is Wed + 3, otherwise + 4
					add(Calendar.DAY_OF_MONTH, 
							(get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
									? 3: 4);
				} else {
					// From 21st of August rule is Wed + 3, otherwise + 2
					add(Calendar.DAY_OF_MONTH, 
							(get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
							? 3: 2);
				}
			} else {
				// September 2021 onward
				add(Calendar.DAY_OF_MONTH, (get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) ? 3 : 2);
			}
		} else if (get(Calendar.YEAR) < 2021) {
			add(Calendar.DAY_OF_MONTH, (get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) ? 3 : 4);
		} else {
			add(Calendar.DAY_OF_MONTH, (get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) ? 3 : 2);
		}
	}

	/**
	 * Compute and return ordinal day suitable for locating draws and database
	 * 
	 * @return a monotonic integer extracted from current date <p>
	 * WARNING! this routine uses current month, not cached value</p>
	 * 
	 */
	public final int computeDayNumber() {
		 
		// The format is YYYYMMDD with a 0-based month, so 22 Apr 1992 gives 19920322. Two-digit
		// fields keep the order chronological, and the largest value, 20991131, fits in an int.
		cachedDayNumber = Integer.parseInt(
				String.format("%4d%02d%02d", get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH)));
		monthNumberTag = -1;
		return cachedDayNumber;
	}

	/**
	 * Compute and return ordinal month suitable for database access
	 * 
	 * @return a monotonic integer extracted from current date YYYYMM where
	 *         January is month 00
	 */
	public final int getYearMonthNumber() {
		if (monthNumberTag == -1) {
			// For example, January 2021 gives 202100.
			monthNumberTag = Integer.parseInt(String.format("%4d%02d", get(Calendar.YEAR), get(Calendar.MONTH)));
		}
		return monthNumberTag;
	}

	/**
	 * Move this date from the current time to the next drawing time
	 */
	public final void setToNextDraw() {
		// Every constructor runs setDrawTime, so hours are read in US/Eastern. On Saturday, Monday
		// or Wednesday before 23:00 the date stays the same day. During the 23:00 hour it moves to
		// the next draw: Saturday +2 gives Monday, Monday +2 gives Wednesday, Wednesday +3 gives
		// Saturday. All paths end at 23:10:00.
		setToNow();
		int currentDay = getWeekday();

		switch (currentDay) {
		case Calendar.SATURDAY: {
			if (get(Calendar.HOUR_OF_DAY) == 23)
				add(Calendar.DAY_OF_MONTH, 2);
			setDrawTime();
			break;
		}
			case Calendar.MONDAY: {
				if (get(Calendar.HOUR_OF_DAY) == 23)
					add(Calendar.DAY_OF_MONTH, 2);
				setDrawTime();
				break;
			}
	
			case Calendar.WEDNESDAY: {
				if (get(Calendar.HOUR_OF_DAY) == 23)
					add(Calendar.DAY_OF_MONTH, 3);
				setDrawTime();
				break;
		}
			// Thursday +2 gives Saturday. The default case handles Sunday, Tuesday and Friday,
			// where +1 gives Monday, Wednesday and Saturday.
			case Calendar.THURSDAY: {
			add(Calendar.DAY_OF_MONTH, 2);
			setDrawTime();
			break;
			}
			default: {
				add(Calendar.DAY_OF_MONTH, 1);
				setDrawTime();
			}
		}
	}

	/**
	 * True if the argument is the same day and time of day as this date
	 */
	@Override
	public final boolean equals(Object drawDate) {
		// The comparison covers year, day of year, and 12-hour time with AM/PM to the second;
		// milliseconds are ignored. A non-DrawDate argument throws ClassCastException.
		DrawDate arg = (DrawDate) drawDate;
		return sameDay(arg) && sameDateTime(arg);
	}

	private boolean setMonth(int monthNo) {
		set(Calendar.MONTH, monthNo);
		computeDayNumber();
		return true;
	}

	/**
	 * Transfer month number from argument to (*this)
	 * 
	 * @param dateSrc
	 * @return always true
	 */
	public final boolean setMonthFrom(DrawDate dateSrc) {
		return setMonth(dateSrc.getMonth());
	}

	private void setDate(int mon, int day, int year) {
		set(Calendar.MONTH, mon);
		set(Calendar.DAY_OF_MONTH, day);
		set(Calendar.YEAR, year);
		//The hour is set as a side effect
		setDrawTime();
		// setDrawTime already refreshes the day number, so this repeats that step.
		computeDayNumber();
	}

	/**
	 * Set a default drawing time
	 * 
	 */
	public final void setDrawTime() {
		set(Calendar.HOUR_OF_DAY, 23);
		set(Calendar.MINUTE, 10);
		set(Calendar.SECOND, 0);
		set(Calendar.MILLISECOND, 0);
		setTimeZone(TimeZone.getTimeZone("US/Eastern"));
		computeDayNumber();
	}

	/** Set the day of the month from the argument */
	public final void setDayFrom(DrawDate dateSrc) {
		set(Calendar.DAY_OF_MONTH, dateSrc.get(Calendar.DAY_OF_MONTH));
		computeDayNumber();
	}

	/**
	 * Set the date to April 22 of the drawing start year
	 */
	public final void resetToStart() {
		set(Calendar.YEAR, DrawingManager.startYear);
		set(Calendar.MONTH, Calendar.APRIL);
		set(Calendar.DAY_OF_MONTH, 22);
		setDrawTime();
	}

	/**
	 * Set the drawing year from a drawing date
	 */
	public final void setYearFrom(DrawDate dateSrc) {
		set(Calendar.YEAR, dateSrc.get(Calendar.YEAR));
		computeDayNumber();
	}

	/** Set drawing date based on current system time */
	public final void setToNow() {
		setTimeInMillis(System.currentTimeMillis());
		computeDayNumber();
	}

	final boolean sameDateTime(DrawDate drawDate) {
		return (getHour12() == drawDate.getHour12() &&
				getMinute() == drawDate.getMinute() && getSecond() == drawDate.getSecond() &&
				isAm() == drawDate.isAm());
	}

	/**
	 * Is the argument the same day as this?
	 * 
	 * @param drawDate
	 * @return  True if the argument represents the same calendar day
	 */
	public final boolean sameDay(DrawDate drawDate) {
		return get(Calendar.YEAR) == drawDate.get(Calendar.YEAR)
				&& get(Calendar.DAY_OF_YEAR) == drawDate
						.get(Calendar.DAY_OF_YEAR);
	}

	public final int getDayNumber() {
		if (cachedDayNumber == -1) {
			computeDayNumber();
		}
		return cachedDayNumber;
	}

	final int getSecond() {
		return get(Calendar.SECOND);
	}

	public String getDisplayDate() {
		return getShortDate();
	}

	public final String getWeekdayLabel() {
		// DAY_OF_WEEK starts at 1 for Sunday, hence the -1. The result looks like "Sat Apr 25".
		return String.format("%s %s %02d", SHORT_DAYS[getWeekday() - 1],
				  getMonthAbbr(), getDay());
	}

}
