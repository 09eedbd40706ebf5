/*
 * Shows a month of lottery ticket groups, the draws covered by one ticket, and that ticket's lines
 * checked against one drawing, in three linked tables. onCreate runs initData, builds the tables,
 * then calls refreshMonths, which fills the month table and clicks the focused row. That click
 * reaches RowClickListener, which sets selectedGroup and selectedDrawing, rebuilds the ticket
 * spinner and calls refreshTickets. refreshTickets fills the draw rows and, for a finished
 * drawing, clicks the first one, which ends in updateTicketNumbers and updatePicks. The month
 * arrows load another month through selectMonths, while the ticket arrows and the spinner change
 * ticketIndex and rerun refreshTickets.
 */
package com.dorvaren.yonkinlib;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import model.CellStyle;
import app.model.LayoutFactory;
import model.Palette;
import app.model.TableBuilder;
import app.model.TicketGroup;
import app.model.ToastPresenter;

import java.util.ArrayList;

/**
 * onClick handles the arrow and help ids and onItemSelected handles spinner 8123; table row clicks
 * are ignored here and are handled by RowClickListener.
 */
public class ActWinningsPicks extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private final String logTag = "ActWinningsPCK";
	private int textColor, spinnerColor, highlightColor;
	private ToastPresenter toaster;
	private ServiceConnector tracker;
	/**
	 * Ticket groups of the shown month. refreshMonths reads them from the last index to the first,
	 * while selectMonths and the fallback in initData take index 0.
	 */
	private SparseArray<TicketGroup> months;
	/**
	 * Creates every view in this screen; onPause drops it only when the activity is finishing.
	 */
	private LayoutFactory factory;
	private TableBuilder picksTable, ticketTable, monthTable;
	private Spinner ticketSpinner;
	/**
	 * selectedGroup, selectedDrawing and selectedTicket are shared by the listeners and refresh
	 * methods; each refresh reads whatever the last click left in them.
	 */
	private TicketGroup selectedGroup = null;
	private Drawing selectedDrawing;
	private Ticket selectedTicket = null;
	private int selectedMonthRow = -1, selectedTicketRow = -1;
	/**
	 * ticketIndex is the position of the shown ticket in selectedGroup. A month-row click resets
	 * it to 0, and the spinner sets it.
	 */
	private int ticketIndex = 0, drawIndex = 0, pickIndex = 0;
	private int firstMonthRow = 2, firstTicketRow = 2;
	/**
	 * One instance serves all three TableBuilders and each month data row; it tells the tables
	 * apart only by row id range.
	 */
	private final RowClickListener rowClickListener = new RowClickListener();
	private boolean firstLoad = true;

	/**
	 * The draw branch is tested before the month branch, because any id of 400 or more would also
	 * pass the test against 300.
	 */
	class RowClickListener implements View.OnClickListener {
		@Override
		public void onClick(View clickedView) {
			int viewId = clickedView.getId();
			// Rows tagged with null or a String are skipped, so only rows carrying a Drawing or a
			// TicketGroup react to a tap.
			if (clickedView.getTag() == null || clickedView.getTag() instanceof String) return;
			TableRow tappedRow = (TableRow) clickedView;
			// rows of the draw table have ids from 400, rows of the month table from 300
			if (viewId >= 400) {
				selectedDrawing = (Drawing) tappedRow.getTag();
				// The old current row gets its unselected colours back before the new row is
				// stored, so the previous selection does not stay lit.
				if (ticketTable.hasCurrentRow())
					highlightTicketRow(ticketTable.getCurrentRow(), false);
				ticketTable.setCurrentRow(tappedRow);
				highlightTicketRow(tappedRow, true);
				// Both calls read the selectedDrawing just set: first the drawn numbers in the
				// header, then each ticket line against them.
				updateTicketNumbers();
				updatePicks(selectedDrawing);
			} else if (viewId >= 300) {
				selectedGroup = (TicketGroup) tappedRow.getTag();
				// selectedDrawing follows the tapped group's draw date, so the picks table and the
				// totals use that date's drawing.
				selectedDrawing = DrawingManager.getDrawing(selectedGroup.getDrawDate().getDayNumber());
				// Reset so that refreshTickets shows the first ticket of the newly tapped group.
				ticketIndex = 0;
				if (monthTable.hasCurrentRow())
					highlightMonthRow(monthTable.getCurrentRow(), false);
				monthTable.setCurrentRow(tappedRow);
				highlightMonthRow(tappedRow, true);
				// The spinner labels are rebuilt for the new group before its tickets are shown.
				updateTicketSpinner();
				refreshTickets();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.setQwertyMode(true);
		// Id 3890 is also handled in onClick, which opens the same help page.
		menu.add(0, 3890, 0, "Help").setAlphabeticShortcut('h');
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Any other item is still reported as handled, since the method returns true on both
		// paths.
		if (item.getItemId() != 3890) return true;
		AppUtils.showHelp(this, "yourwinnings.xhtml", "Your Winnings");
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing())
			factory = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// bind here and unbind in onStop keep the tracker connected only between start and stop.
		tracker.bind(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		tracker.unbind(this);
	}

	/**
	 * Colours the cell by sign and shows the magnitude with no space after the dollar sign. For
	 * example, -15 gives "$15" on the strong negative background, and 0 gives "$0" on neutral.
	 * Used for the picks totals row.
	 */
	private void setAmountText(int amount, TextView view) {
		view.setBackgroundResource(amount > 0? CellStyle.positiveStrong //
			: amount<0? CellStyle.negativeStrong //
		: CellStyle.neutral);
		view.setText("$" + (amount<0? -amount : amount));
	}

	/**
	 * The signed value is kept in the tag for highlightTicketRow, while the text shows the
	 * magnitude. For example, -20 gives "$ 20" on a negative background. darkStyle picks the
	 * strong or the soft shades.
	 */
	private void setNetAmountStyle(int netValue, TextView netTextView, boolean darkStyle) {
		netTextView.setTag(netValue);
		if (netValue < 0) {
			netTextView.setText("$ " + -netValue);
			netTextView.setBackgroundResource(darkStyle? CellStyle.negativeStrong : CellStyle.negativeSoft);
			return;
		}
		if (netValue > 0) {
			netTextView.setText("$ " + netValue);
			netTextView.setBackgroundResource(darkStyle? CellStyle.positiveStrong : CellStyle.positiveSoft);
			return;
		}
		netTextView.setText("$ " + netValue);
		netTextView.setBackgroundResource(darkStyle? CellStyle.neutralSelected : CellStyle.neutralSoft);
	}

	/**
	 * 8724 and 8723 are the month table's < and > buttons. onClick turns one of them red when no
	 * further month exists, and resets both to textColor after a successful move.
	 */
	private void setArrowColors(int prevColor, int nextColor) {
		TextView prevButton = findViewById(8724);
		TextView nextButton = findViewById(8723);
		prevButton.setTextColor(prevColor);
		nextButton.setTextColor(nextColor);
	}

	/**
	 * refreshTickets calls this for rows that have no children yet. The cell starts empty with the
	 * given background, and the caller fills it in.
	 */
	private TextView addCell(TableRow row, int cellId, int backgroundResId) {
		TextView cell = factory.createTextView("", cellId);
		row.addView(cell, TableBuilder.rowParams);
		cell.setBackgroundResource(backgroundResId);
		cell.setMinEms(3);
		cell.setGravity(Gravity.CENTER);
		return cell;
	}

	/**
	 * In both orientations the month table, the draw table and the picks view are added in that
	 * order. Each build method creates its own TableBuilder, so all three must run before
	 * refreshMonths. In landscape the two tables get wrap-content size and a bottom margin of
	 * LayoutFactory.dpPixels[10].
	 */
	private View buildLayout() {
		LinearLayout.LayoutParams innerParams;
		final LinearLayout container = factory.createLayout();
		container.setId(8884);
		// In portrait the layout is vertical, and the month and draw tables each take weight 0.5 to
		// share the height.
		if (factory.isLandscape()) {
			container.setGravity(Gravity.CENTER);
			innerParams = LayoutFactory.createSizedParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			innerParams.gravity = Gravity.CENTER_VERTICAL;
			innerParams.bottomMargin = LayoutFactory.dpPixels[10];
			container.addView(buildMonthTable(), innerParams);
			container.addView(buildTicketTable(), innerParams);
			innerParams = LayoutFactory.createSizedParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			innerParams.gravity = Gravity.CENTER_VERTICAL;
			container.addView(buildPicksView(), innerParams);
		} else {
			container.setOrientation(LinearLayout.VERTICAL);
			container.setGravity(Gravity.CENTER);
			innerParams = LayoutFactory.createWeightedParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0.5f);
			container.addView(buildMonthTable(), innerParams);
			container.addView(buildTicketTable(), innerParams);
			innerParams = LayoutFactory.createSizedParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			container.addView(buildPicksView(), innerParams);
		}
		return container;
	}

	/**
	 * Row 0 is the title, row 1 holds the drawn numbers and column labels, rows 2 to 6 hold one
	 * ticket line each, and row 7 holds the totals. Each line row has ten cells: six numbers, then
	 * Won, Paid, Net and PP. They line up with the header so that updatePicks can address cells by
	 * child index.
	 */
	private final void buildPicksTable() {
		TextView tvTitle;
		int idx;
		int rowIdx = 2, lastRowIdx = 2+5;
		final TableRow row = picksTable.getRow(0);
		final TableRow.LayoutParams params = TableBuilder.createRowParams();
		params.span = 6;
		// updatePicks rewrites this cell, found by id 783, with the drawing's date and multiplier.
		tvTitle = factory.createTextView("May 18", 783);
		row.addView(tvTitle, params);
		tvTitle.setBackgroundResource(CellStyle.headerBackground);
		tvTitle.setGravity(Gravity.CENTER);
		final TableRow trHeader = picksTable.getRow(1);
		trHeader.setBackgroundColor(getResources().getColor(Palette.rowBackground));
		// Header cells 0 to 5 receive the drawn numbers from updateTicketNumbers, and cell 5 is
		// styled as the bonus column. Cells 6 to 9 are the labels over the result columns.
		for (int i = 0; i < 10; i++) {
			tvTitle = factory.createTextView("  ", 18967 + i);
			trHeader.addView(tvTitle, TableBuilder.rowParams);
			tvTitle.setMinEms(2);
			tvTitle.setGravity(Gravity.CENTER);
			switch (i) {
				case 5:
					tvTitle.setBackgroundResource(CellStyle.highlightBackground);
					tvTitle.setTextColor(Color.YELLOW);
					break;
				case 6:
					tvTitle.setText("Won");
					break;
				case 7:
					tvTitle.setText("Paid");
					break;
				case 8:
					tvTitle.setText("Net");
					tvTitle.setId(3287);
					break;
				case 9:
					tvTitle.setText("PP");
					break;
				default:
					tvTitle.setBackgroundResource(CellStyle.accentBackground);
					tvTitle.setTextColor(Color.BLUE);
					break;
			}
			if (i >= 6 && i <= 9) {
				tvTitle.setBackgroundResource(CellStyle.headerBackground);
			}
		}
		// Ids start at 1500 and advance by ten per line row. Rows 2 to 6 use 1500 to 1549, and the
		// totals row uses 1550 to 1553.
		int lastId = 1500;
		// The loop leaves rowIdx at 7, the totals row that updatePicks reads by that index.
		for (rowIdx = 2; rowIdx < lastRowIdx; rowIdx++) {
			final TableRow pickRow = picksTable.getRow(rowIdx);
			pickRow.setId(29832 + (rowIdx - 2));
			pickRow.setOnCreateContextMenuListener(this);
			for (idx=0; idx < 6; idx++) {
				tvTitle = factory.createTextView("  ", lastId);
				tvTitle.setMinEms(2);
				tvTitle.setTextColor(Color.BLACK);
				tvTitle.setGravity(Gravity.CENTER);
				pickRow.addView(tvTitle, TableBuilder.rowParams);
				lastId++;
			}
			// After the inner loop tvTitle is the sixth number cell, the bonus column, so only
			// that cell gets yellow text.
			tvTitle.setTextColor(Color.YELLOW);
			tvTitle = factory.createTextView("", lastId++);
			tvTitle.setMinEms(1);
			tvTitle.setGravity(Gravity.CENTER);
			pickRow.addView(tvTitle, TableBuilder.rowParams);
			tvTitle = factory.createTextView("", lastId++);
			tvTitle.setMinEms(1);
			tvTitle.setGravity(Gravity.CENTER);
			pickRow.addView(tvTitle, TableBuilder.rowParams);
			tvTitle = factory.createTextView("", lastId++);
			tvTitle.setMinEms(1);
			tvTitle.setGravity(Gravity.CENTER);
			pickRow.addView(tvTitle, TableBuilder.rowParams);
			tvTitle = factory.createTextView("", lastId++);
			tvTitle.setMinEms(1);
			tvTitle.setGravity(Gravity.CENTER);
			pickRow.addView(tvTitle, TableBuilder.rowParams);
		}
		// The label spans the six number columns, so the three cells after it are children 1, 2
		// and 3, under Won, Paid and Net.
		final TableRow totalsRow = picksTable.getRow(rowIdx);
		tvTitle = factory.createTextView("Totals", lastId++);
		tvTitle.setBackgroundResource(CellStyle.headerBackground);
		tvTitle.setGravity(Gravity.CENTER);
		TableRow.LayoutParams mlp = TableBuilder.createRowParams();
		mlp.span = 6;
		totalsRow.addView(tvTitle, mlp);
		for (idx=0; idx < 3; idx++) {
			tvTitle = factory.createTextView("", lastId++);
			tvTitle.setBackgroundResource(CellStyle.neutral);
			tvTitle.setGravity(Gravity.CENTER);
			totalsRow.addView(tvTitle, TableBuilder.rowParams);
		}
	}

	/**
	 * The title row holds "<" (678), spinner 8123 spanning four columns, and ">" (688). That makes
	 * six columns, which line up with the six headers below.
	 */
	private View buildTicketTable() {
		ticketTable = new TableBuilder(this, 22100, 44844, 22200, 400, 2, rowClickListener);
		this.ticketTable.createView();
		ticketTable.table.setGravity(Gravity.CENTER_HORIZONTAL);
		ticketTable.table.setStretchAllColumns(false);
		TableRow titleRow = ticketTable.getRow(0);
		TextView titleButton = factory.createButtonWithParams("<", 678, TableBuilder.rowParams);
		titleButton.setMinEms(3);
		titleRow.addView(titleButton, TableBuilder.rowParams);
		ticketSpinner = factory.createSpinner(8123, true, spinnerColor);
		TableRow.LayoutParams rowParams1 = new TableRow.LayoutParams();
		rowParams1.height = TableRow.LayoutParams.MATCH_PARENT;
		rowParams1.span = 4;
		titleButton = factory.createTextView("Ticket 1 No PP", 11224);
		titleButton.setBackgroundResource(CellStyle.headerBackground);
		titleButton.setGravity(Gravity.CENTER);
		titleRow.addView(ticketSpinner, rowParams1);
		titleButton = factory.createButtonWithParams(">", 688, TableBuilder.rowParams);
		titleButton.setMinEms(3);
		titleRow.addView(titleButton, TableBuilder.rowParams);
		TableRow dateRow = ticketTable.getRow(1);
		// These columns match fields 0 to 5 in fillTicketRow and the cells that highlightTicketRow
		// colours.
		String[] strArray = {"Date", "Draw", "Won", "Paid", "Net", "PP"};
		for (int i = 0; i < strArray.length; i++) {
			TextView headerCell = factory.createTextView(strArray[i], 4398 + i);
			headerCell.setBackgroundResource(CellStyle.headerBackground);
			headerCell.setMinEms(3);
			headerCell.setGravity(Gravity.CENTER);
			dateRow.addView(headerCell, TableBuilder.rowParams);
		}
		return this.ticketTable.rootView;
	}

	/**
	 * Totals row of the month table. refreshMonths later overwrites child 1 with the ticket count
	 * and child 2 with the amount paid.
	 */
	private void addTotalsRow(TableRow row) {
		TextView tv = factory.createTextView("Totals", 7482);
		tv.setBackgroundResource(CellStyle.headerBackground);
		tv.setMinEms(3);
		tv.setGravity(Gravity.CENTER);
		// This is the shared static TableBuilder.rowParams, whose height initData sets to
		// MATCH_PARENT.
		TableRow.LayoutParams lp = TableBuilder.rowParams;
		row.addView(tv, lp);
		tv = factory.createTextView("2", 7483);
		tv.setMinEms(3);
		tv.setBackgroundResource(CellStyle.headerBackground);
		tv.setGravity(Gravity.CENTER);
		row.addView(tv, lp);
		tv = factory.createTextView("$120", 7483);
		tv.setMinEms(3);
		tv.setBackgroundResource(CellStyle.headerBackground);
		tv.setGravity(Gravity.CENTER);
		row.addView(tv, lp);
	}

	/**
	 * The title reads selectedDrawing, so initData must already have set it. The arrow ids 8724
	 * and 8723 are the ones onClick and setArrowColors look up.
	 */
	private View buildMonthTable() {
		monthTable = new TableBuilder(this, 22000, 44744, 22100, 300, 2, rowClickListener);
		monthTable.createView();
		monthTable.table.setGravity(Gravity.CENTER_HORIZONTAL);
		monthTable.table.setStretchAllColumns(false);
		TableRow titleRow = monthTable.getRow(0);
		TextView titleButton = factory.createButtonWithParams("<", 8724, TableBuilder.rowParams);
		titleButton.setMinEms(3);
		titleRow.addView(titleButton, TableBuilder.rowParams);
		titleButton = factory.createTextView(selectedDrawing.getDateCopy().getMonthYear(), 11223);
		titleButton.setBackgroundResource(CellStyle.titleBackground);
		titleButton.setGravity(Gravity.CENTER);
		titleRow.addView(titleButton, TableBuilder.rowParams);
		titleButton = factory.createButtonWithParams(">", 8723, TableBuilder.rowParams);
		titleButton.setMinEms(3);
		titleRow.addView(titleButton, TableBuilder.rowParams);
		TableRow dateRow = monthTable.getRow(1);
		String[] strArray = {"Date", "Tickets", "Paid"};
		for (int i = 0; i < strArray.length; i++) {
			TextView headerCell = factory.createTextView(strArray[i], 33 + i);
			headerCell.setBackgroundResource(CellStyle.headerBackground);
			headerCell.setMinEms(3);
			headerCell.setGravity(Gravity.CENTER);
			dateRow.addView(headerCell, TableBuilder.rowParams);
		}
		// fourteen month rows, one for each drawing a month can hold, follow the two header rows
		int rowIndex = 2;
		// Cell ids run from 2593 to 2634, three per row. rowIndex ends at 16, the totals row that
		// refreshMonths reads by that index.
		for (int cellBaseId = 2593; rowIndex < 16; rowIndex++) {
			TableRow dataRow = monthTable.getRow(rowIndex);
			dataRow.setOnClickListener(rowClickListener);
			for (int columnIndex = 0; columnIndex < 3; columnIndex++) {
				TextView dataCell = factory.createTextView("", cellBaseId);
				dataCell.setMinEms(3);
				dataCell.setGravity(Gravity.CENTER);
				dataRow.addView(dataCell, TableBuilder.rowParams);
				cellBaseId++;
			}
		}
		addTotalsRow(monthTable.getRow(rowIndex));
		return this.monthTable.rootView;
	}

	private View buildPicksView() {
		// TableBuilder supplies the rows; buildPicksTable then adds every cell to them.
		picksTable = new TableBuilder(this, 23087, 43561, 22903, 600, 1, rowClickListener);
		this.picksTable.createView();
		picksTable.table.setGravity(Gravity.CENTER_HORIZONTAL);
		picksTable.table.setStretchAllColumns(false);
		buildPicksTable();
		return this.picksTable.rootView;
	}

	/**
	 * Both callers pass selectedDrawing, though the net cells check selectedDrawing directly.
	 * Example: with two lines winning 4 and 0 and getRowCount giving 2, the totals row shows Won
	 * "$4", Paid "$2" and Net "$2" on a positive background.
	 */
	private void updatePicks(Drawing drawing) {
		int totalPrize = 0, totalPayments = 0;
		TextView cellView;
		// An empty group only blanks the line rows. The totals below are still written, with a
		// prize and payment of zero.
		if (!(selectedGroup.size() > 0)) {
			clearPicks();
		} else {
			cellView = findViewById(783);
			cellView.setText(drawing.getDateCopy().getMonthDay() + " Draw  PP " + //
							  (drawing.isFinished()? drawing.getDrawNumber()+"X" : "--"));
			// The group's selected ticket, or its first one, supplies the lines, which fill rows
			// from 2 down.
			selectedTicket = selectedGroup.getSelectedOrFirst();
			int rowIndex=0;
			for (PlayLine ticketLine: selectedTicket.getLines()) {
				// totalPayments comes once from the ticket's getRowCount and is not summed per
				// line.
				if (rowIndex == 0) totalPayments = selectedTicket.getRowCount();
				TableRow pickRow = picksTable.getRow(rowIndex+2);
				// An empty line blanks its row: plain number cells, the miss colour on the bonus
				// cell, and empty result cells.
				if (ticketLine.isEmpty()) {
					int i;
					for (i = 0; i < 5; i++) {
						cellView = (TextView) pickRow.getChildAt(i);
						cellView.setText("");
						cellView.setBackgroundResource(CellStyle.plainBackground);
					}
					cellView = (TextView) pickRow.getChildAt(i++);
					cellView.setText("");
					cellView.setBackgroundResource(CellStyle.missBonusBackground);
					for (; i < 10; i++) {
						cellView = (TextView) pickRow.getChildAt(i);
						cellView.setText("");
						cellView.setBackgroundResource(CellStyle.emptyBackground);
					}
				} else {
					int value = 0;
					byte[] numbers = ticketLine.getNumbers();
					for (int cellIndex = 0; cellIndex < 6; cellIndex++) {
						cellView = (TextView) pickRow.getChildAt(cellIndex);
						cellView.setText(ticketLine.labelAt(cellIndex));
						// Numbers are coloured only for a finished drawing. Cell 5 is checked with
						// hasNumber and the rest with matchesNumber. A hit gets the highlight or
						// accent colour and a miss gets missBonus or plain. Before the draw, every
						// cell is plain black.
						if (drawing.isFinished()) {
							if (cellIndex == 5) {
								if (drawing.hasNumber(numbers[cellIndex])) {
									cellView.setBackgroundResource(CellStyle.highlightBackground);
									cellView.setTextColor(Color.YELLOW);
								} else {
									cellView.setBackgroundResource(CellStyle.missBonusBackground);
									cellView.setTextColor(Color.BLACK);
								}
							} else {
								if (drawing.matchesNumber(numbers[cellIndex])) {
									cellView.setTextColor(Color.BLUE);
									cellView.setBackgroundResource(CellStyle.accentBackground);
								} else {
									cellView.setTextColor(Color.BLACK);
									cellView.setBackgroundResource(CellStyle.plainBackground);
								}
							}
						} else {
							cellView.setTextColor(Color.BLACK);
							cellView.setBackgroundResource(CellStyle.plainBackground);
						}
					}
					cellView = (TextView) pickRow.getChildAt(6);
					// The prize is 0 until the drawing is finished, and it is summed into
					// totalPrize for the totals row.
					value = updateTicketPayout(drawing, ticketLine, cellView);
					totalPrize += value;
					cellView = (TextView) pickRow.getChildAt(7);
					cellView.setText("$" + selectedTicket.getLineStatus(rowIndex));
					// calculates and displays the net profit
					cellView = (TextView) pickRow.getChildAt(8);
					if (selectedDrawing.isFinished()) {
						// The net for a line is its prize minus its paid amount. For example, a
						// prize of 10 with 2 paid shows "$ 8" in the strong positive shade.
						value = value - selectedTicket.getLineStatus(rowIndex);
						setNetAmountStyle(value, cellView, true);
					} else {
						cellView.setBackgroundResource(CellStyle.emptyBackground);
						cellView.setText("");
					}
					cellView = (TextView) pickRow.getChildAt(9);
					// The PP column shows the drawing's number followed by X, but only for a
					// ticket with the extra option enabled.
					cellView.setText(selectedTicket.isExtraEnabled()? selectedDrawing.getDrawNumber()+"X" : "");
				}
				rowIndex += 1;
			}
			// This covers a ticket with no lines, for which the loop never set totalPayments.
			if (rowIndex == 0) totalPayments = selectedTicket.getRowCount();
		}
		TableRow row = picksTable.getRow(7);
		cellView = (TextView) row.getChildAt(2);
		cellView.setText("$" + totalPayments);
		cellView = (TextView) row.getChildAt(1);
		setAmountText(totalPrize, cellView);
		// The net total is shown only for a finished drawing; otherwise the cell is cleared, as
		// the line net cells are.
		if (selectedDrawing.isFinished()) {
			cellView = (TextView) row.getChildAt(3);
			setAmountText((totalPrize - totalPayments), cellView);
		} else {
			cellView = (TextView) row.getChildAt(3);
			cellView.setBackgroundResource(CellStyle.emptyBackground);
			cellView.setText("");
		}
	}

	/**
	 * Returns the prize only for a non-null finished drawing, and 0 otherwise. A positive prize
	 * that AppUtils.isJackpot accepts shows "JACKPOT" instead of the amount.
	 */
	private final int updateTicketPayout(Drawing drawing, PlayLine ticketPlay, TextView payoutCellView) {
		int prize = 0;
		if (drawing != null && //
			drawing.isFinished()) {

			prize = ticketPlay.calcPrize(drawing, selectedTicket.isExtraEnabled());
			if(prize > 0) {
				if (AppUtils.isJackpot(prize)) {
					payoutCellView.setText("JACKPOT");
				} else {
					payoutCellView.setText("$" + prize);
				}
				payoutCellView.setBackgroundResource(CellStyle.positiveSoft);
			} else if (prize == 0){
				payoutCellView.setTextColor(textColor);
				payoutCellView.setText("0");
				payoutCellView.setBackgroundResource(CellStyle.emptyBackground);
			}
		} else {
			payoutCellView.setTextColor(textColor);
			payoutCellView.setText("  ");
			payoutCellView.setBackgroundResource(CellStyle.emptyBackground);
		}
		return prize;
	}

	/**
	 * For a finished drawing, each of its first six bytes is used as an index into PlayLine.LABELS
	 * and written to header cells 0 to 5. Otherwise those cells are blanked and cell 6, the Won
	 * label, shows "--".
	 */
	private final void updateTicketNumbers() {
		TableRow row = picksTable.getRow(1);
		if (selectedDrawing.isFinished()) {
			byte[] bytes = selectedDrawing.getBytes();
			for (int i = 0; i < 6; i++) {
				TextView cell = (TextView) row.getChildAt(i);
				cell.setText(PlayLine.LABELS[bytes[i]]);
			}
		} else {
			for (int i = 0; i < 6; i++) {
				TextView cell = (TextView) row.getChildAt(i);
				cell.setText("  ");
			}
			TextView cell = (TextView) row.getChildAt(6);
			cell.setText("--");
		}
	}

	/**
	 * Fills the draw table's totals row. The winnings go to child 2 and the amount paid to child
	 * 3, matching the Won and Paid headers even though paid comes first in the parameters. The net
	 * in child 4 goes through setNetAmountStyle, so that cell also carries its value as a tag.
	 */
	private void fillTotalsRow(TableRow totalsRow, String ticketPosition, int paidAmount, int winAmount, int netAmount) {
		final TextView labelCell = (TextView) totalsRow.getChildAt(0);
		labelCell.setText("Totals");
		labelCell.setBackgroundResource(CellStyle.headerBackground);
		final TextView posCell = (TextView) totalsRow.getChildAt(1);
		posCell.setText(ticketPosition);
		posCell.setBackgroundResource(CellStyle.headerBackground);
		final TextView winCell = (TextView) totalsRow.getChildAt(2);
		winCell.setText("$" + winAmount);
		winCell.setBackgroundResource(winAmount > 0? CellStyle.positiveStrong : CellStyle.headerBackground);
		final TextView paidCell = (TextView) totalsRow.getChildAt(3);
		paidCell.setText("$" + paidAmount);
		paidCell.setBackgroundResource(CellStyle.headerBackground);
		TextView netCell = (TextView) totalsRow.getChildAt(4);
		// The plain reset is then replaced by setNetAmountStyle, which sets the text, the dark
		// shade and the tag.
		netCell.setText("");
		netCell.setBackgroundResource(CellStyle.headerBackground);
		setNetAmountStyle(netAmount, (TextView) totalsRow.getChildAt(4), true);
	}

	/**
	 * Rebuilds the draw rows for the ticket at ticketIndex, adds a totals row when it covers
	 * several draws, hides any leftover rows, and then moves on to the picks table.
	 */
	private void refreshTickets() {
		int shownDraws, ticketTotal, cellIndex = 0;
		boolean finished;
		Ticket ticket;
		TextView[] cellArray = new TextView[6];
		TableRow row;
		Drawing draw;
		ArrayList<Ticket.Score> scores;
		ticket = selectedGroup.get(ticketIndex);
		// countMatches runs before the ticket's scores list is read below.
		selectedGroup.countMatches();
		// The multiplier is the number of draws the ticket covers, and it is the denominator in
		// the "1/3" draw column.
		ticketTotal = ticket.getMultiplier();
		int cellId = 34965;
		shownDraws = 0;
		finished = true;
		// After resetRowIndex, addRow reuses rows from the start. A row with no children is new
		// and gets six cells, with ids from 34965 upward.
		ticketTable.resetRowIndex();
		scores = ticket.scores;
		// Walks the ticket's draws at offsets 1 to ticketTotal from the group's parent. The walk
		// stops at the first unfinished draw, or past the last drawing, so shownDraws counts only
		// drawn results.
		while (finished && shownDraws < ticketTotal) {
			draw = DrawingManager.getDrawingAtOffset(selectedGroup.parent, shownDraws + 1);
			if(!(draw != null && (finished=draw.isFinished()))) break;
			row = ticketTable.addRow(draw);
			row.setVisibility(View.VISIBLE);
			if (row.getChildCount() == 0) {
				for (cellIndex = 0; cellIndex < 6; cellIndex++) {
					cellArray[cellIndex] = addCell(row, cellId, CellStyle.emptyBackground);
					cellId++;
				}
			} else {
				for (cellIndex = 0; cellIndex < 6; cellIndex++) {
					cellArray[cellIndex] = (TextView) row.getChildAt(cellIndex);
					cellArray[cellIndex].setBackgroundResource(CellStyle.emptyBackground);
				}
			}
			// Example: with lineScore 2, shownDraws 0, a multiplier of 3 and a score value of 5,
			// the row shows "1/3", "$ 5" and "$2". The net column shows the score's difference
			// from the line cost.
			fillTicketRow(cellArray, draw, shownDraws, ticketTotal, //
						   ticket.lineScore, ticket.isExtraEnabled() ? draw.getDrawNumber() : -1, //
						   scores.get(shownDraws).value, scores.get(shownDraws).difference(ticket.lineScore));
			shownDraws += 1;
		}

		// The totals row comes right after the last shown draw row. Example: two of three draws
		// finished with lineScore 2 gives "2/3" and $4 paid.
		row = ticketTable.addRow(null);
		if (ticketTotal > 1) {
			if (row.getChildCount() == 0) {
				for (cellIndex = 0; cellIndex < 6; cellIndex++) {
					cellArray[cellIndex] = addCell(row, cellId, CellStyle.headerBackground);
					cellId++;
				}
			}
			row.setVisibility(View.VISIBLE);
			fillTotalsRow(row, shownDraws+"/"+ticketTotal, shownDraws*ticket.lineScore, ticket.totalScore, ticket.currentScore);
		} else {
			row.setVisibility(View.INVISIBLE);
		}
		// Hides the rows left over from a ticket that had more draws.
		ticketTable.hideRemainingRows();
		// Clicking row 2 selects the first draw row through RowClickListener, which calls
		// updateTicketNumbers and updatePicks. For an unfinished drawing those two are called
		// directly instead.
		if(selectedDrawing.isFinished()) ticketTable.clickRow(2);
		else {
			updateTicketNumbers();
			updatePicks(selectedDrawing);
		}
	}

	/**
	 * Fills one month row per group that has a pending item, writes the ticket and spending totals
	 * to row 16, hides unused rows, then clicks the row that should be focused.
	 */
	private void refreshMonths() {
		TicketGroup group = null;
		TextView tv;
		int valueOfTickets = 0, totalSpent = 0;
		TableRow focusedRow= null, row = null;

		((TextView) findViewById(11223)).setText(selectedDrawing.getDateCopy().getMonthYear());
		int idx, monthCount = months.size();
		int rowIndex= 2;
		for (int monthPos = 0; monthPos < monthCount; monthPos++) {
			// SparseArray keeps its keys in ascending order, so reading from the last index puts
			// the highest key in row 2.
			group = months.valueAt(monthCount - monthPos - 1);
			// Only groups with a pending item get a row. Rows 2 to 15 hold the fourteen groups that
			// a month's drawings can have, and the totals row is at index 16.
			if (group.hasPendingItem()) {
				int rowId = rowIndex;
				rowIndex += 1;
				// RowClickListener later casts this row's tag to TicketGroup, so the row must be
				// tied to this group.
				row = monthTable.getRowWithTag(rowId, group);
				row.setVisibility(View.VISIBLE);
				// Focus goes to the group whose draw day equals selectedDrawing's day.
				if (group.getDrawDate().getDayNumber() == selectedDrawing.getDateCopy().getDayNumber()) {
					focusedRow = row;
				}
				tv = (TextView) row.getChildAt(0);
				tv.setText(group.getDrawDate().getMonthDay());
				tv = (TextView) row.getChildAt(1);
				idx = group.size();
				tv.setText("" + idx);
				// valueOfTickets adds up the ticket counts, and totalSpent adds up
				// getTotalOfItems, for the totals row.
				valueOfTickets = valueOfTickets + idx;
				tv = (TextView) row.getChildAt(2);
				idx = group.getTotalOfItems();
				tv.setText("$" + idx);
				totalSpent = totalSpent + idx;
			}
		}
		row = monthTable.getRow(16);
		row.setVisibility(View.VISIBLE);
		tv = (TextView) row.getChildAt(1);
		tv.setText("" + valueOfTickets);
		tv = (TextView) row.getChildAt(2);
		tv.setText("$" + totalSpent);
		// Rows from the first unused one up to 15 are removed from the layout with GONE.
		for (; rowIndex < 16; rowIndex++) {
			row = monthTable.getRow(rowIndex);
			row.setVisibility(View.GONE);
		}
		// If no group matches, row 2, the first listed group, is clicked instead.
		if (focusedRow == null) focusedRow = monthTable.getRow(2);
		// This click runs the month branch of RowClickListener, which goes on to refreshTickets.
		monthTable.performRowClick(focusedRow);
	}

	/**
	 * Cells 0, 1, 3 and 5 switch between the selected and empty backgrounds. Cells 2 and 4 keep
	 * their sign colour, in the selected or the soft shade. Both must carry Integer tags, which
	 * fillTicketRow sets for wins and setNetAmountStyle sets for the net. Example: a net of -3 on
	 * an active row gives negativeSelected.
	 */
	private void highlightTicketRow(TableRow row, boolean active) {
		if(active) {
			row.getChildAt(0).setBackgroundResource(CellStyle.selectedBackground);
			row.getChildAt(1).setBackgroundResource(CellStyle.selectedBackground);
			row.getChildAt(3).setBackgroundResource(CellStyle.selectedBackground);
			row.getChildAt(5).setBackgroundResource(CellStyle.selectedBackground);

			TextView cellView = (TextView) row.getChildAt(2);
			int cellValue = (int) cellView.getTag();
			if(cellValue > 0) cellView.setBackgroundResource(CellStyle.positiveSelected);
			else if(cellValue < 0) cellView.setBackgroundResource(CellStyle.negativeSelected);
			else cellView.setBackgroundResource(CellStyle.selectedBackground);

			cellView = (TextView) row.getChildAt(4);
			if((int) cellView.getTag() > 0)
				cellView.setBackgroundResource(CellStyle.positiveSelected);
			else if((int) cellView.getTag() < 0)
				cellView.setBackgroundResource(CellStyle.negativeSelected);
			else cellView.setBackgroundResource(CellStyle.selectedBackground);
		} else {
			row.getChildAt(0).setBackgroundResource(CellStyle.emptyBackground);
			row.getChildAt(1).setBackgroundResource(CellStyle.emptyBackground);
			row.getChildAt(3).setBackgroundResource(CellStyle.emptyBackground);
			row.getChildAt(5).setBackgroundResource(CellStyle.emptyBackground);

			TextView cellView = (TextView) row.getChildAt(2);
			if((int) cellView.getTag() > 0)
				cellView.setBackgroundResource(CellStyle.positiveSoft);
			else if((int) cellView.getTag() < 0)
				cellView.setBackgroundResource(CellStyle.negativeSoft);
			else cellView.setBackgroundResource(CellStyle.emptyBackground);

			cellView = (TextView) row.getChildAt(4);
			if((int) cellView.getTag() > 0)
				cellView.setBackgroundResource(CellStyle.positiveSoft);
			else if((int) cellView.getTag() < 0)
				cellView.setBackgroundResource(CellStyle.negativeSoft);
			else cellView.setBackgroundResource(CellStyle.emptyBackground);
		}
	}

	private void highlightMonthRow(TableRow row, boolean active) {
		if(active) {
			row.getChildAt(0).setBackgroundResource(CellStyle.selectedBackground);
			row.getChildAt(1).setBackgroundResource(CellStyle.selectedBackground);
			row.getChildAt(2).setBackgroundResource(CellStyle.selectedBackground);
		} else {
			row.getChildAt(0).setBackgroundResource(CellStyle.emptyBackground);
			row.getChildAt(1).setBackgroundResource(CellStyle.emptyBackground);
			row.getChildAt(2).setBackgroundResource(CellStyle.emptyBackground);
		}
	}

	@Override
	public void onClick(View clickedView) {
		Object tappedRow;
		int buttonId = clickedView.getId();
		if (clickedView instanceof TableRow) {
			tappedRow = clickedView.getTag();
			if(tappedRow == null || tappedRow instanceof String)
				return;
			return;
		}
		switch(buttonId) {
			case 8723:
				{
					// Asks for the groups after this month. Null means there are none, and the >
					// arrow turns red.
					SparseArray<TicketGroup> groups = DrawingCache.getNextDrawings(selectedGroup.getDrawDate().getYearMonthNumber());
					// Loading a month runs selectMonths, which refreshes every table; both arrows
					// then go back to textColor.
					if(groups != null) {
						selectMonths(groups);
						setArrowColors(textColor, textColor);
					} else {
						toaster.showToast("Reached Last Ticket Month.");
						setArrowColors(textColor, Color.RED);
					}
				}
				break;
			case 8724:
			{
				// Asks for the groups before this month. If there are none, the < arrow turns red
				// and nothing changes.
				SparseArray<TicketGroup> groups = DrawingCache.getPreviousDrawings(selectedGroup.getDrawDate().getYearMonthNumber());
				if(groups != null) {
					selectMonths(groups);
					setArrowColors(textColor, textColor);
				} else {
					toaster.showToast("Reached First Ticket Month.");
					setArrowColors(Color.RED, textColor);
				}
			}
				break;
			case 3890:
				AppUtils.showHelp(this, "yourwinnings.xhtml", "Your Winnings");
				break;
			case 678:
				// With a single ticket the arrows do nothing. Otherwise "<" wraps from position 0
				// to the last entry, and the new selection reaches onItemSelected, which refreshes
				// the draw table.
				if (ticketSpinner.getAdapter().getCount() == 1) return;
				int selectedItemPosition = ticketSpinner.getSelectedItemPosition();
				if(selectedItemPosition > 0) ticketSpinner.setSelection(selectedItemPosition-1);
				else ticketSpinner.setSelection(ticketSpinner.getCount()-1);
				break;
			case 688:
				// ">" wraps from the last position back to 0.
				if (ticketSpinner.getAdapter().getCount() == 1) return;
				selectedItemPosition = ticketSpinner.getSelectedItemPosition();
				if(selectedItemPosition < ticketSpinner.getCount() - 1) ticketSpinner.setSelection(selectedItemPosition+1);
				else ticketSpinner.setSelection(0);
		}
	}

	/**
	 * Must run before buildLayout, which needs factory, the colours and selectedDrawing. The date
	 * comes from the "YMD_KEY" extra, with -1 when it is absent.
	 */
	private void initData(Bundle bundle) {
		AppUtils.init(this);
		Prefs.init(this);
		DrawCheckService.initialize(this);
		DrawingManager.getInstance(this);
		DrawingCache.initialize();
		AppUtils.init(this);
		toaster = new ToastPresenter(this);
		selectedDrawing = DrawingManager.getDrawing(bundle.getInt("YMD_KEY", -1));
		// Loads the groups of the selected drawing's month, which refreshMonths later lists.
		months = DrawingCache.getOrCreateMonth(selectedDrawing.getDateCopy().getYearMonthNumber());
		selectedGroup = DrawingCache.getOrCreateDrawing(selectedDrawing.getDateCopy().getDayNumber());
		// With no group for the selected date, the first group of that month is used.
		if (selectedGroup == null) {
			selectedGroup = months.valueAt(0);
		} else {
			if (selectedGroup.size() > 0) {
				// If the group reports no selected ticket, selectFirst makes its first ticket the
				// selected one.
				selectedTicket = selectedGroup.getSelectedOrFirst();
				if (selectedTicket == null) {
					selectedTicket = selectedGroup.selectFirst();
				}
			}
		}
		// selectedTicket is null when the group found has no ticket; refreshMonths then selects the
		// first listed group.
		if (selectedTicket != null) selectedTicket.setLevel(1);
		// This static row layout is changed before any table is built, so every cell added with it
		// fills the row height.
		TableBuilder.rowParams.height = TableRow.LayoutParams.MATCH_PARENT;
		tracker = new ServiceConnector("ActWinningsPicks");
		factory = new LayoutFactory(this);
		setTitle(selectedGroup.getDrawDate().getMonthYear() + " Winnings");
		textColor = getResources().getColor(Palette.plainText);
		spinnerColor = getResources().getColor(Palette.spinnerBackground);
		highlightColor = getResources().getColor(Palette.highlightText);
	}

	/**
	 * Switches to another month. The first group and its first ticket become selected, and
	 * selectedDrawing moves to that group's date, so refreshMonths focuses that group's row.
	 */
	private void selectMonths(SparseArray<TicketGroup> groups) {
		months = groups;
		selectedGroup = months.valueAt(0);
		selectedGroup.selectIndex(0);
		selectedGroup.getSelectedOrFirst().setLevel(1);
		selectedDrawing = DrawingManager.getDrawing(selectedGroup.getDrawDate().getDayNumber());
		refreshMonths();
	}

	/**
	 * Blanks number cells 0 to 5 and the paid cell (child 7) in line rows 2 to 6 and resets their
	 * text colour. Backgrounds and the other result cells are left as they were.
	 */
	private final void clearPicks() {
		for(int i = 2; i < 7; i++) {
			TableRow row = picksTable.getRow(i);
			row.setVisibility(View.VISIBLE);
			for(int j = 0; j < 6; j++) {
				TextView cell = (TextView) row.getChildAt(j);
				cell.setText("  ");
				cell.setTextColor(textColor);
			}
			TextView cell = (TextView) row.getChildAt(7);
			cell.setText("  ");
		}
	}

	@Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		// initData must run first because buildLayout reads factory and selectedDrawing.
		// refreshMonths then needs the built tables.
		initData(getIntent().getExtras());
		setContentView(buildLayout());
		refreshMonths();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()) {
			case 8123:
				// ticketIndex is kept in step with the spinner, because refreshTickets reads the
				// ticket through it.
				ticketIndex = position;
				selectedTicket = selectedGroup.selectIndex(position);
				refreshTickets();
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	/**
	 * The draw column shows the zero-based index plus one over the total, and the PP column shows
	 * "--" for any p of 0 or less. For example, p 3 shows "3X".
	 */
	private void fillTicketRow(TextView[] fields, Drawing draw, int index, int total, int cost, int p, int wins, int net) {
		TextView cellView;
		// Cell 2 gets the wins as its tag and cell 4 gets the net through setNetAmountStyle;
		// highlightTicketRow reads both later. index is zero-based, so index 0 of 3 shows "1/3".
		cellView = fields[0];
		cellView.setText(draw.getDateCopy().getMonthDay());
		cellView = fields[1];
		cellView.setText("" + (index + 1) + "/" + total);
		cellView = fields[2];
		cellView.setText("$ " + wins);
		cellView.setTag(wins);
		cellView.setBackgroundResource(wins > 0 ? CellStyle.positiveSoft : CellStyle.emptyBackground);
		cellView = fields[3];
		cellView.setText("$" + cost);
		cellView = fields[4];
		setNetAmountStyle(net, cellView, false);
		cellView = fields[5];
		// -1 when the ticket has no extra multiplier
		cellView.setText(p<=0? "--" : p+"X");
	}

	/**
	 * Relabels the spinner's ArrayAdapter with one entry per ticket in selectedGroup. For example,
	 * two tickets where only the second has the extra option give "Ticket 1/2 " and "Ticket 2/2
	 * PP".
	 */
	private void updateTicketSpinner() {
		Spinner picsSpinner = findViewById(8123);
		ArrayAdapter adapter = (ArrayAdapter) picsSpinner.getAdapter();
		int ticketCount = selectedGroup.size();
		adapter.clear();
		for(int i = 1; i <= ticketCount; i++) {
			adapter.add("Ticket "+i+"/"+ticketCount+" "
					+(selectedGroup.getItems().get(i - 1).isExtraEnabled()? "PP" : ""));
		}
	}
}
