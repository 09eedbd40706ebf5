/*
 * Lists the tickets of one drawing in a table under four buttons and edits the selected ticket.
 * onCreate resolves the drawing's TicketGroup, builds the view once and then fills it. Every edit
 * changes the group or a ticket and then calls refreshTickets, which rewrites all rows. The
 * selection lives in selectedTicket and selectedRow: rows deliver their clicks to onClick, which
 * selects them, and Delete, Power Play and Drawings act only on that ticket. Changes are saved
 * through the shared AppUtils.store when the screen pauses.
 */
package com.dorvaren.powerballpickerlite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvaren.yonkinlib.AppUtils;
import com.dorvaren.yonkinlib.DrawingCache;
import com.dorvaren.yonkinlib.PlayLine;
import com.dorvaren.yonkinlib.Ticket;

import app.model.LayoutFactory;
import app.model.TableBuilder;
import app.model.TicketGroup;

/**
 * The tickets of one drawing: adds and deletes tickets, and sets the Power Play and the number of
 * drawings of the selected one. The drawing comes in extra YMD_KEY.
 */
public class ActTkts extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Column titles. Their count also sets how many cells each ticket row gets, so a new column
	 * needs a matching entry in the texts built by refreshTickets.
	 */
	private static final String[] HEADINGS = {"Ticket", "Lines", "PP", "Draws", "Cost"};
	private TicketGroup ticketGroup;
	/**
	 * Kept by identity across refreshes so the same ticket stays highlighted; null means nothing
	 * is selected.
	 */
	private Ticket selectedTicket;
	private TableRow selectedRow;
	private LayoutFactory layoutHelper;
	private TableBuilder ticketTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before refreshTickets, which colours the cells with AppUtils.dataTextColor.
		AppUtils.init(this);
		layoutHelper = new LayoutFactory(this);
		// A missing extra gives -1, which is passed on unchanged.
		ticketGroup = DrawingCache.getOrCreateDrawing(getIntent().getIntExtra("YMD_KEY", -1));
		setTitle("Tickets " + ticketGroup.getDrawDate().getLongDate());
		setContentView(buildContentView());
		refreshTickets();
	}

	/**
	 * The four buttons above the ticket table.
	 */
	private View buildContentView() {
		layoutHelper.initRoot();
		layoutHelper.root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout buttons = layoutHelper.createLayout();
		String[] labels = {"Add Ticket", "Delete", "Power Play", "Drawings"};
		for (int i = 0; i < labels.length; i++) {
			// Ids run from 7001 to 7004 in label order, and these are the ids onClick switches on.
			// A width of 0 with weight 1 gives each button an equal share of the row.
			buttons.addView(layoutHelper.createButton(labels[i], 7001 + i), LayoutFactory.createWeightedParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}
		layoutHelper.root.addView(buttons, LayoutFactory.createSizedParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ticketTable = new TableBuilder(this, 7100, 7101, 7102, 700, 1, this);
		ticketTable.createView();
		// Row 0 is the header; addRow places the ticket rows after it.
		TableRow header = ticketTable.getRow(0);
		for (String heading : HEADINGS) {
			header.addView(createCell(heading, R.drawable.labeltitle), TableBuilder.createRowParams());
		}
		// A height of 0 with weight 1 lets the table take the space left below the buttons.
		layoutHelper.root.addView(ticketTable.rootView, LayoutFactory.createWeightedParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		return layoutHelper.root;
	}

	private TextView createCell(String text, int background) {
		TextView cell = layoutHelper.createTextView(text, View.NO_ID);
		cell.setBackgroundResource(background);
		cell.setGravity(Gravity.CENTER);
		cell.setMinEms(4);
		int padding = LayoutFactory.dpPixels[5];
		cell.setPadding(padding, padding, padding, padding);
		return cell;
	}

	/**
	 * A row a ticket: its number, the lines that have numbers, Power Play, drawings and cost.
	 */
	private void refreshTickets() {
		// Rows are reused: the index restarts, so addRow hands back existing rows before it makes
		// new ones. A row therefore gets its cells only the first time, which is what the child
		// count check below detects.
		ticketTable.resetRowIndex();
		// Cleared so that selectRow below does not restyle a row from the previous pass. The row
		// still showing the selected ticket is found again by identity.
		selectedRow = null;
		for (int i = 0; i < ticketGroup.size(); i++) {
			Ticket ticket = ticketGroup.get(i);
			TableRow row = ticketTable.addRow(ticket);
			row.setVisibility(View.VISIBLE);
			if (row.getChildCount() == 0) {
				for (int c = 0; c < HEADINGS.length; c++) {
					TextView cell = createCell("", R.drawable.labelstyle);
					cell.setTextColor(AppUtils.dataTextColor);
					row.addView(cell, TableBuilder.createRowParams());
				}
			}
			// Counts the lines that hold numbers; for example, two filled lines of five show as
			// 2/5.
			int lines = 0;
			for (PlayLine line : ticket.getLines()) {
				if (!line.isEmpty()) lines++;
			}
			// The first column is the 1-based position in the group, not the ticket's serial, so
			// the numbers shift after a delete.
			String[] texts = {"" + (i + 1), lines + "/" + ticket.getLineCount(), ticket.isExtraEnabled() ? "Yes" : "No",
					"" + ticket.getMultiplier(), "$" + ticket.getRowCount()};
			for (int c = 0; c < texts.length; c++) {
				((TextView) row.getChildAt(c)).setText(texts[c]);
			}
			setRowStyle(row, R.drawable.labelstyle);
			if (ticket == selectedTicket) selectRow(row);
		}
		// Rows left over from a longer list, for example after a delete, are hidden rather than
		// removed.
		ticketTable.hideRemainingRows();
	}

	/**
	 * Restores the plain style on the previous row, then reads the ticket from this row's tag, so
	 * the tag must hold a Ticket for the cast to work.
	 */
	private void selectRow(TableRow row) {
		if (selectedRow != null) setRowStyle(selectedRow, R.drawable.labelstyle);
		selectedRow = row;
		selectedTicket = (Ticket) row.getTag();
		setRowStyle(row, R.drawable.labelstylefoc);
	}

	private static void setRowStyle(TableRow row, int background) {
		for (int c = 0; c < row.getChildCount(); c++) {
			row.getChildAt(c).setBackgroundResource(background);
		}
	}

	@Override
	public void onClick(View view) {
		// Table rows send their clicks here too, because the table was built with this listener.
		if (view instanceof TableRow) {
			selectRow((TableRow) view);
			return;
		}
		if (view.getId() == 7001) {
			// Adding needs no selection, so it is handled before the selection check below.
			ticketGroup.addNew(1);
			refreshTickets();
			return;
		}
		if (selectedTicket == null) {
			layoutHelper.showShortToast("Tap a ticket first.");
			return;
		}
		switch (view.getId()) {
			case 7002:
				// Removed by serial. The selection is cleared because its ticket is gone.
				ticketGroup.removeItem(selectedTicket.getSerial());
				selectedTicket = null;
				refreshTickets();
				break;
			case 7003:
				selectedTicket.setExtraEnabled(!selectedTicket.isExtraEnabled());
				refreshTickets();
				break;
			case 7004:
				final String[] counts = new String[10];
				// The items read 1 to 10 while which is zero-based, so tapping 3 gives which = 2
				// and sets 3.
				for (int i = 0; i < counts.length; i++) counts[i] = "" + (i + 1);
				new AlertDialog.Builder(this).setTitle("Drawings").setItems(counts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedTicket.setMultiplier(which + 1);
						refreshTickets();
					}
				}).show();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A failed save is shown and not rethrown, as on the picks screen.
		try {
			// This is the shared store created by AppUtils.loadConfig; saving on every pause keeps
			// the edits made on this screen.
			AppUtils.store.save();
		} catch (Exception e) {
			layoutHelper.showLongToast("Error saving tickets: " + e.getMessage());
		}
	}
}
