/*
 * Builds a scrolling table of rows and reuses existing rows on each refresh instead of recreating
 * them. createView nests a new table in a vertical ScrollView inside a HorizontalScrollView and
 * returns the outer view. A refresh calls addRow from a cursor starting at initialRow, then
 * hideRemainingRows to hide rows left over, then resetRowIndex before the next pass. New rows take
 * ids counting up from rowInit and, when a listener was given, all share it.
 */
package app.model;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvaren.powerballpickerlite.R;

import java.util.ArrayList;

public final class TableBuilder {

    /**
     * Shared by every builder. addRow attaches new rows with it, and createView sets its height to
     * MATCH_PARENT when it loads the colour.
     */
    public static final TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
    private static int cachedColor = Color.WHITE;
    private final int scrollViewId;
    public View rootView;
    private final int hScrollViewId;
    private final int tableId;
    /**
     * Incremented once per created row, so ids run rowInit, rowInit + 1, and so on across the
     * builder's life.
     */
    private int nextRowId = 0;
    public TableLayout table;
    private ArrayList<TextView> cells = new ArrayList<>();
    private Context context;
    private int initialRowIndex;
    /**
     * rowIndex is the addRow cursor. rowCount counts rows this builder has created, which is what
     * decides between appending and reusing.
     */
    private int rowIndex;
    private int rowCount = 0;
    private View.OnClickListener rowClickListener;
    private TableRow currentRow;

    public TableBuilder(Context context, int scrollId, int hScrollId, int tableId, int rowInit, int initialRow, View.OnClickListener onClickListener) {

        this.context = context;
        this.rowIndex = initialRow;
        this.initialRowIndex = initialRow;
        this.table = new TableLayout(this.context);
        this.scrollViewId = scrollId;
        this.hScrollViewId = hScrollId;
        this.tableId = tableId;
        this.nextRowId = rowInit;

        // With a null listener, rows are created without click handling.
        if (onClickListener != null) this.rowClickListener = onClickListener;
    }

    /**
     * An index equal to rowCount appends a new row; a smaller index returns the existing child.
     * Unlike addRow, this adds the row with default parameters and leaves the cursor unchanged.
     */
    private TableRow getOrCreateRow(int rowIndex) {

        TableRow row;

        if (rowIndex == this.rowCount) {
            row = new TableRow(this.context);

            if (this.rowClickListener != null)
                row.setOnClickListener(this.rowClickListener);

            table.addView(row);
            row.setId(this.nextRowId++);
            ++this.rowCount;
        } else {
            row = (TableRow) this.table.getChildAt(rowIndex);
        }

        return row;
    }

    /**
     * Returns a fresh object each call, unlike the shared rowParams field.
     */
    public static final TableRow.LayoutParams createRowParams() {
        final TableRow.LayoutParams rowParams  = new TableRow.LayoutParams();
        // Rows fill the table's height.
        rowParams.height = TableRow.LayoutParams.MATCH_PARENT;
        return rowParams;
    }

    /**
     * Builds the three nested views (HorizontalScrollView > ScrollView > TableLayout)
     * with vertical and horizontal scrolling, fading edges, and scrollbars enabled.
     */
    public final View createView() {

        // White marks the colour as not loaded, so the first call loads the resource colour. If
        // that colour is also opaque white, it is reloaded on every call.
        if (TableBuilder.cachedColor == Color.WHITE) {
            TableBuilder.cachedColor = this.context.getResources().getColor(R.color.tblbg);
            rowParams.height = TableRow.LayoutParams.MATCH_PARENT;
        }
        final ScrollView scrollView = new ScrollView(this.context);
        scrollView.setId(this.scrollViewId);
        scrollView.setBackgroundColor(TableBuilder.cachedColor);
        scrollView.setFillViewport(true);
        scrollView.setVerticalFadingEdgeEnabled(true);
        scrollView.setScrollContainer(true);
        scrollView.setScrollbarFadingEnabled(true);
        scrollView.setVerticalScrollBarEnabled(true);
        final HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this.context);
        horizontalScrollView.setId(this.hScrollViewId);
        // The horizontal view is outermost, so it is both stored in rootView and returned.
        this.rootView = horizontalScrollView;
        horizontalScrollView.setFillViewport(true);
        horizontalScrollView.setVerticalFadingEdgeEnabled(true);
        horizontalScrollView.setScrollContainer(true);
        horizontalScrollView.setScrollbarFadingEnabled(true);
        horizontalScrollView.setVerticalScrollBarEnabled(true);
        horizontalScrollView.addView(scrollView);
        (this.table = new TableLayout(this.context)).setScrollContainer(true);
        scrollView.addView(this.table);
        this.table.setVerticalFadingEdgeEnabled(true);
        this.table.setVerticalScrollBarEnabled(true);
        this.table.setScrollbarFadingEnabled(true);
        this.table.setHorizontalFadingEdgeEnabled(true);
        this.table.setHorizontalScrollBarEnabled(true);
        this.table.setId(this.tableId);
        this.table.setGravity(Gravity.CENTER_HORIZONTAL);
        this.table.setStretchAllColumns(false);
        return this.rootView;
    }

    /**
     * Reuses or appends the row at rowIndex and tags it, without moving the addRow cursor.
     */
    public final TableRow getRowWithTag(int rowIndex, Object tag) {
        TableRow row = this.getOrCreateRow(rowIndex);
        row.setTag(tag);
        return row;
    }

    /**
     * Appends when the cursor equals the number of created rows and reuses the row at the cursor
     * otherwise; either way the cursor advances. After three rows and a reset to 0, five calls
     * reuse rows 0 to 2 and then append rows 3 and 4.
     */
    public final TableRow addRow(Object tag) {

        TableRow row;
        if (this.rowIndex == this.rowCount) {
            row = new TableRow(this.context);
            row.setId(this.nextRowId++);

            if (this.rowClickListener != null)
                row.setOnClickListener(this.rowClickListener);

            ++this.rowCount;
            this.table.addView(row, rowParams);
        } else {
            row = (TableRow) this.table.getChildAt(this.rowIndex);
        }
        ++this.rowIndex;
        row.setTag(tag);
        return row;
    }

    /**
     * Hides each row from the cursor to the end and leaves the cursor at the child count, so the
     * next addRow appends.
     */
    public final void hideRemainingRows() {

        int rowCount = this.table.getChildCount();

        while (this.rowIndex < rowCount) {
            final View row = this.table.getChildAt(this.rowIndex++);
            row.setVisibility(View.GONE);
        }
    }

    /**
     * An index past the last child makes getChildAt return null, and performClick then throws
     * NullPointerException.
     */
    public final void clickRow(int index) {
        final TableRow button = (TableRow) this.table.getChildAt(index);
        button.performClick();
    }

    public final void performRowClick(TableRow row) {
        row.performClick();
    }

    public final TableRow getRow(int index) {
        return this.getOrCreateRow(index);
    }

    public final int getRowCount() {
        return this.table.getChildCount();
    }

    /**
     * Holds only what setCurrentRow stored; no other method in this class sets it.
     */
    public final TableRow getCurrentRow() {
        return this.currentRow;
    }

    public final boolean hasCurrentRow() {
        return this.currentRow != null;
    }

    /**
     * Rewinds the cursor to the starting row so the next addRow pass reuses rows from the top.
     */
    public final void resetRowIndex() {
        this.rowIndex = this.initialRowIndex;
    }

    public final void setCurrentRow(TableRow row) {
        this.currentRow = row;
    }
}
