/*
 * Holds five PlayLines and the play options (extra flag and multiplier) for one ticket, and scores
 * them against a drawing. generateNumbers fills every line from DrawingManager's current pool
 * sizes, so a drawing must be selected there first. scoreAgainst keeps one Score per ticketCost
 * slot and adds to totalScore across calls, resetting it when the cost is 1. The multiplier and
 * extra setters mark the item dirty only when the value changes.
 */
package com.dorvaren.yonkinlib;

import java.util.ArrayList;
import java.util.Iterator;

public class Ticket extends KeyedItem {

	/**
	 * difference subtracts the cost from the stored prize value.
	 */
	public static class Score {
		public int value;

		public final int difference(final int ticketCost) {
			return this.value - ticketCost;
		}
	}

	private boolean extraEnabled = false;
	private int multiplier = 1;
	private int level = 1;
	private int selectedIndex = 0;
	private final ArrayList<PlayLine> lines = new ArrayList<>();

	public int totalScore = 0;
	public int currentScore = 0;
	public int baseScore = 0;
	public int lineScore = 0;
	public final ArrayList<Score> scores;


	public Ticket() {
		super();

		this.scores = new ArrayList<>();
		this.initLines();
	}

	/**
	 * True when any line is not empty, scanning from the last line back.
	 */
	public final boolean hasOpenLine() {
		int index = this.lines.size() - 1;

		while (index != -1 && this.lines.get(index).isEmpty()) {
			--index;
		}

		return index != -1;
	}

	public final void resetAll() {
		int index = this.lines.size();

		while (index != 0) {
			--index;
			this.lines.get(index).clear();
		}
	}

	public final ArrayList<PlayLine> generateNumbers() {
		int index = this.lines.size() - 1;

		while (index >= 0) {
			PlayLine line = this.lines.get(index);
			byte[] numbers = line.getNumbers();
			// A range of pool plus the +1 below gives 1 to pool. For example, a pool of 69 gives 0
			// to 68, shifted to 1 to 69.
			float range = DrawingManager.getMainPoolSize();
			int count = 0;

			// A candidate that repeats an earlier pick is dropped and drawn again, so each line
			// gets five distinct numbers.
			while (count < 5) {
				byte candidate = (byte) (((int) (Math.random() * range)) + 1);
				int pos = 0;

				while (pos < count && candidate != numbers[pos]) {
					++pos;
				}

				if (pos == count) {
					numbers[pos] = candidate;
					++count;
				}
			}

			// The bonus falls in 1 to the bonus range and is not checked against the main numbers;
			// normalize runs afterwards.
			line.setBonus(((byte) (((int) (Math.random() * DrawingManager.getBonusRange())) + 1)));
			line.normalize();
			--index;
		}

		return this.lines;
	}

	/**
	 * ticketCost doubles as a 1-based slot in scores. A cost past the end of the list appends one
	 * Score at the end; otherwise the existing Score is reused. With lineScore 4 and cost 3,
	 * baseScore is 12, and a total of 20 leaves currentScore 8.
	 */
	public void scoreAgainst(final Drawing result, final int ticketCost) {
		if (ticketCost == 1) {
			this.totalScore = 0;
		}

		Score ticketScore;

		if (ticketCost > this.scores.size()) {
			ticketScore = new Score();

			this.scores.add(ticketScore);
		} else {
			ticketScore = this.scores.get(ticketCost - 1);
			ticketScore.value = 0;
		}

		// updatePending also stores the same count in lineScore itself.
		this.lineScore = this.updatePending();

		final Iterator<PlayLine> lineIt = this.lines.iterator();

		while (lineIt.hasNext()) {
			// This adds to the stored value, which an existing Score has zeroed above.
			ticketScore.value += lineIt.next().calcPrize(result, this.extraEnabled);
		}

		this.totalScore += ticketScore.value;
		this.baseScore = this.lineScore * ticketCost;
		this.currentScore = this.totalScore - this.baseScore;
	}

	/**
	 * Returns 0 for a missing or non-full line, otherwise 2, or 3 when extra is enabled.
	 */
	public final int getLineStatus(final int lineIndex) {
		return lineIndex < this.lines.size() && this.lines.get(lineIndex).isFull() ? (this.isExtraEnabled() ? 1 : 0) + 2 : 0;
	}

	/**
	 * Two rows per non-empty line, plus one more each with extra, times the multiplier: 3 lines
	 * with extra and multiplier 2 give (6 + 3) * 2 = 18.
	 */
	public final int getRowCount() {
		final Iterator<PlayLine> lineIt = this.lines.iterator();
		int lineCount = 0;


		int rowCount = 0;

		while (lineIt.hasNext()) {
			if (!lineIt.next().isEmpty()) {
				++lineCount;
			}
		}

		if (lineCount != 0) {
			rowCount = lineCount * 2 + (this.extraEnabled ? lineCount : 0);
		}

		rowCount *= this.multiplier;

		return rowCount;
	}

	/**
	 * Gives the same count as countUnfinished but also stores it in lineScore.
	 */
	public final int updatePending() {
		int index = this.lines.size() - 1;
		int fullLines = 0;

		while (index != -1) {
			if (!this.lines.get(index).isEmpty()) {
				++fullLines;
			}

			--index;
		}

		if (fullLines != 0) {
			this.lineScore = fullLines * 2 + (this.extraEnabled ? fullLines : 0);
			return this.lineScore;
		} else {
			this.lineScore = 0;
			return this.lineScore;
		}
	}

	public final int countUnfinished() {
		int index = this.lines.size() - 1;
		int fullLines = 0;

		while (index != -1) {
			if (!this.lines.get(index).isEmpty()) {
				++fullLines;
			}

			--index;
		}

		return fullLines != 0 ? fullLines * 2 + (this.extraEnabled ? fullLines : 0) : 0;
	}

	/**
	 * True only when every line is empty, or when there are no lines.
	 */
	public boolean allComplete() {
		boolean complete = true;

		final Iterator<PlayLine> lineIt = lines.iterator();

		while (lineIt.hasNext()) {
			complete = lineIt.next().isEmpty();

			if (!complete) {
				break;
			}
		}

		return complete;
	}

	public final void setMultiplier(final int value) {
		if (this.multiplier != value) {
			this.dirty = true;
			this.multiplier = value;
		}
	}

	public final void setExtraEnabled(final boolean enable) {
		if (this.extraEnabled != enable) {
			this.dirty = true;
			this.extraEnabled = enable;
		}
	}

	/**
	 * Copies the extra flag, the multiplier and each line's contents into fresh lines. The new
	 * ticket is built with super() and starts with empty scores, level 1 and the first line
	 * selected.
	 */
	public Ticket(final Ticket copyFrom) {
		super();

		this.scores = new ArrayList<>();

		this.initLines();

		this.extraEnabled = copyFrom.extraEnabled;
		this.multiplier = copyFrom.multiplier;

		int lineCount = copyFrom.getLineCount() - 1;

		while (lineCount != -1) {
			final PlayLine srcLine = copyFrom.lines.get(lineCount);
			final PlayLine destLine = this.lines.get(lineCount);

			destLine.copyFrom(srcLine);

			--lineCount;
		}
	}

	/**
	 * level is stored as the multiplier, and the level field stays 1.
	 */
	public Ticket(final int pos, final boolean extraEnabled, final int level) {
		super(pos);
		this.scores = new ArrayList<>();


		this.extraEnabled = extraEnabled;
		this.multiplier = level;
		this.initLines();
	}

	private final void initLines() {
		for (int lineCount = 0; lineCount < 5; ++lineCount) {
			this.lines.add(new PlayLine());
		}
	}

	/**
	 * Tickets compare by serial, and the argument is cast to Ticket.
	 */
	@Override
	public boolean equals(final Object other) {
		return this.getSerial() == ((Ticket) other).getSerial();
	}

	public PlayLine getLine(final int row) {
		return this.lines.get(row);
	}

	public ArrayList<PlayLine> getLines() {
		return this.lines;
	}

	public final int getMultiplier() {
		return this.multiplier;
	}

	public PlayLine getSelectedLine() {
		return this.lines.get(this.selectedIndex);
	}

	public final boolean isExtraEnabled() {
		return this.extraEnabled;
	}

	/**
	 * selectedIndex is set before the lookup, so an out-of-range index throws from ArrayList.get
	 * with the index already stored.
	 */
	public PlayLine selectLine(final int index) {
		this.selectedIndex = index;

		return this.lines.get(index);
	}

	public final void setLevel(final int level) {
		this.level = level;
	}

	public int getLineCount() {
		return this.lines.size();
	}
}
