/*
 * Holds one drawing: a date fixed at construction, a PlayLine of result numbers and a two-digit
 * draw number, both filled from one text code. loadData and loadDataQuick parse the same code, but
 * only loadData marks the drawing loaded. hasResult and isFinished apply the same test: a full
 * PlayLine and a draw number above zero. getDateCopy goes through copyFrom on a scratch DrawDate
 * that each drawing keeps.
 */
package com.dorvaren.yonkinlib;

public class Drawing extends SlotItem {

	private static final String[] MONTH_NAMES = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	private final DrawDate scratchDate;
	public final DrawDate date;
	private final PlayLine numbers;
	private byte drawNumber;
	private boolean loaded;



	/**
	 * Leaves date null and passes no position to SlotItem; only the public constructor sets both.
	 */
	private Drawing() {
		this.scratchDate = new DrawDate();

		this.drawNumber = 0;
		this.loaded = false;
		this.numbers = new PlayLine();
		this.date = null;
	}

	public final void loadData(final String code) {
		this.numbers.parseCode(code);
		// Characters 12 and 13 are read as two decimal digits, so code needs at least 14
		// characters. For example, "07" gives 7.
		this.drawNumber = (byte) ((code.charAt(12) - '0') * 10 + (code.charAt(13) - '0'));
		this.loaded = true;
	}

	/**
	 * Parses the same code as loadData, reading the draw number first, but leaves loaded
	 * unchanged.
	 */
	public final void loadDataQuick(final String code) {
		this.drawNumber = (byte) ((code.charAt(12) - '0') * 10 + (code.charAt(13) - '0'));
		this.numbers.parseCode(code);
	}

	/**
	 * generateDrawings passes one seed date that it advances between calls, so the date is taken
	 * through new DrawDate(drawDate) rather than stored as given.
	 */
	public Drawing(final int pos, final DrawDate drawDate) {
		super(pos, pos);
		this.scratchDate = new DrawDate();
		this.drawNumber = 0;
		this.loaded = false;
		this.date = new DrawDate(drawDate);
		this.numbers = new PlayLine();
	}

	public static void init() {

	}

	public final PlayLine getNumbers() {
		return this.numbers;
	}

	public final DrawDate getDateCopy() {
		return this.scratchDate.copyFrom(this.date);
	}

	/**
	 * Drawings are equal when their positions match, which is what getDrawingAtOffset's indexOf
	 * relies on.
	 */
	@Override
	public boolean equals(final Object obj) {
		return this.getPosition() == ((Drawing) obj).getPosition();
	}

	/**
	 * Pads the draw number to two digits, so 7 ends the label with "07" and 12 with "12".
	 */
	public final String getLabel() {
		return this.numbers.toText() + ((this.drawNumber < 10) ? ("0" + this.drawNumber) : "" + this.drawNumber);
	}

	public final String getNumber(final int i) {
		return this.numbers.labelAt(i);
	}

	public final byte[] getBytes() {
		return this.numbers.getNumbers();
	}

	public final int getDrawNumber() {
		return this.drawNumber;
	}

	public final boolean hasResult() {
		return this.numbers.isFull() && this.drawNumber > 0;
	}

	public final boolean isFinished() {
		return this.numbers.isFull() && this.drawNumber > 0;
	}

	/**
	 * Tests the bonus through hasBonus; matchesNumber tests through containsNumber instead.
	 */
	public final boolean hasNumber(final int desired) {
		return this.numbers.hasBonus(desired);
	}

	public final boolean matchesNumber(final int desired) {
		return this.numbers.containsNumber(desired);
	}

	public final void setDrawNumber(final byte drawNumber) {
		this.drawNumber = drawNumber;
	}

	public void refresh() {
		this.numbers.sortNumbers();
	}
}
