/*
 * Starts the app on draw data from AppHost and checks the main screen once loading is done: the
 * month spinner 29292 shows the newest drawing's month, and table 9820 shows one visible row for
 * each drawing of that month. Each row's six number cells and power play cell are compared with
 * the code that prepareWithDraws returned for that drawing's day number.
 */
package com.dorvaren.powerballpickerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvaren.yonkinlib.Drawing;
import com.dorvaren.yonkinlib.DrawingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.model.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheNewestMonthWithTheDrawsNumbers() throws Exception {
        Map<Integer, String> draws = AppHost.prepareWithDraws("$20 Million");
        Activity activity = AppHost.start().get();

        assertTrue(LoadingDialog.isReady());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Drawing latest = DrawingManager.getLatestDrawing();
        assertEquals(latest.getDateCopy().getLongMonthYear(), ((Spinner) activity.findViewById(29292)).getSelectedItem());

        TableLayout table = activity.findViewById(9820);
        int shown = 0;
        // Row 0 is skipped; only visible rows from index 1 on are checked and counted.
        for (int r = 1; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            if (row.getVisibility() != android.view.View.VISIBLE) continue;
            shown++;
            // A row's tag is a 1-based index into getDrawings, hence the minus one.
            Drawing drawing = DrawingManager.getDrawings().get((Integer) row.getTag() - 1);
            assertEquals(latest.getDateCopy().getYearMonthNumber(), drawing.getDateCopy().getYearMonthNumber());
            String code = draws.get(drawing.getDateCopy().getDayNumber());
            for (int i = 0; i < 6; i++) {
                // Cells 1 to 6 each show one two-digit pair of the code; a drawing missing from
                // the map shows "00".
                String expected = code == null ? "00" : code.substring(2 * i, 2 * i + 2);
                assertEquals(expected, ((TextView) row.getChildAt(i + 1)).getText().toString());
            }
            // The part of the code after the six pairs is the power play, parsed to drop a leading
            // zero, so "01020304050602" shows "2X".
            String powerPlay = code == null ? "00" : Integer.parseInt(code.substring(12)) + "X";
            assertEquals(powerPlay, ((TextView) row.getChildAt(7)).getText().toString());
        }
        // The visible row count must equal the number of drawings indexed under the newest month.
        assertEquals(DrawingManager.drawingsByYearMonth.get(latest.getDateCopy().getYearMonthNumber()).size(), shown);
        AppHost.jackpot.stop();
    }
}
