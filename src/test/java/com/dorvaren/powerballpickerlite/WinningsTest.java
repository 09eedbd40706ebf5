/*
 * Checks the winnings screen ActWinningsPicks against tickets whose lines are built to match a
 * drawn result. It reads three tables: 44744 by month, 44844 by drawing for the selected ticket,
 * and 43561 by line. The first test reaches the screen from the main screen after clicking a
 * drawing row, and the second opens it straight from an intent carrying YMD_KEY. row expects each
 * table as the first child of the first child of its scroll view, and the tests read data from row
 * 2 on.
 */
package com.dorvaren.powerballpickerlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvaren.yonkinlib.ActWinningsPicks;
import com.dorvaren.yonkinlib.Drawing;
import com.dorvaren.yonkinlib.DrawingCache;
import com.dorvaren.yonkinlib.DrawingManager;
import com.dorvaren.yonkinlib.HelpActivity;
import com.dorvaren.yonkinlib.Ticket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;


import app.model.TicketGroup;

@RunWith(RobolectricTestRunner.class)
public class WinningsTest {

    private static String text(TableRow row, int cell) {
        return ((TextView) row.getChildAt(cell)).getText().toString();
    }

    private static TableRow row(Activity screen, int scrollId, int index) {
        ViewGroup scroll = screen.findViewById(scrollId);
        TableLayout table = (TableLayout) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        return (TableRow) table.getChildAt(index);
    }

    @Test
    public void winningsOfAPlayedDrawingAreListedByMonthTicketAndLine() throws Exception {
        AppHost.prepareWithDraws("$20 Million");
        Activity main = AppHost.start().get();
        main.findViewById(550).performClick();
        // The looper is drained so table 9820 shows the effect of the 550 click before row 2 is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TableRow played = (TableRow) ((TableLayout) main.findViewById(9820)).getChildAt(2);
        played.performClick();
        // Row tags are 1-based indexes into getDrawings.
        Drawing drawn = DrawingManager.getDrawings().get((Integer) played.getTag() - 1);
        // Indexing the list with getPosition gives the drawing after drawn, whose date the test
        // expects on the next row of table 44844.
        Drawing next = DrawingManager.getDrawings().get(drawn.getPosition());
        byte[] numbers = drawn.getBytes();

        TicketGroup group = DrawingCache.getOrCreateDrawing(drawn.getDateCopy().getDayNumber());
        group.addNew(2);
        Ticket first = group.get(0);
        first.setExtraEnabled(true);
        first.setMultiplier(2);
        first.getLine(0).copyFrom(drawn.getNumbers());
        first.getLine(1).setAll(0, numbers[0], numbers[1], numbers[2], (byte) 0, (byte) 0, numbers[5]);
        // Slots 3 and 4 take the smallest numbers from 1 up that drawn does not match, so the line
        // matches exactly three whites and the ball; if 1 and 2 are not drawn, they fill the two
        // slots.
        for (int n = 1, slot = 3; slot < 5; n++) {
            if (!drawn.matchesNumber(n)) first.getLine(1).getNumbers()[slot++] = (byte) n;
        }
        // Normalized after the direct writes into its number array.
        first.getLine(1).normalize();
        group.get(1).getLine(0).randomize();

        main.findViewById(12003).performClick();
        ActivityController<ActWinningsPicks> controller =
                Robolectric.buildActivity(ActWinningsPicks.class, shadowOf(main).getNextStartedActivity()).setup();
        ActWinningsPicks screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        TableRow month = row(screen, 44744, 2);
        assertEquals(drawn.getDateCopy().getMonthAbbr() + String.format(" %02d", drawn.getDateCopy().getDay()), text(month, 0));
        assertEquals("2", text(month, 1));
        // The month's cost is expected to be one dollar for each line of both tickets.
        assertEquals("$" + (first.getRowCount() + group.get(1).getRowCount()), text(month, 2));

        int pp = drawn.getDrawNumber();
        TableRow firstDraw = row(screen, 44844, 2);
        assertEquals("1/2", text(firstDraw, 1));
        // Won is 100000000 plus 100 * pp, the three-plus-ball prize also shown in table 43561; net
        // below takes off the $6 cost.
        assertEquals("$ " + (100000000 + 100 * pp), text(firstDraw, 2));
        assertEquals("$6", text(firstDraw, 3));
        assertEquals("$ " + (100000000 + 100 * pp - 6), text(firstDraw, 4));
        // The drawing's draw number is expected as the multiplier label, pp + "X".
        assertEquals(pp + "X", text(firstDraw, 5));
        assertEquals(next.getDateCopy().getMonthAbbr() + String.format(" %02d", next.getDateCopy().getDay()), text(row(screen, 44844, 3), 0));

        TableRow jackpot = row(screen, 43561, 2);
        TableRow threeAndBall = row(screen, 43561, 3);
        assertEquals("JACKPOT", text(jackpot, 6));
        assertEquals("$" + 100 * pp, text(threeAndBall, 6));
        assertEquals("$3", text(threeAndBall, 7));
        // Each white cell is blue when drawn contains its number and black otherwise; cell 5, the
        // matched power ball, is yellow.
        for (int i = 0; i < 5; i++) {
            int number = Integer.parseInt(text(threeAndBall, i));
            assertEquals(drawn.matchesNumber(number) ? Color.BLUE : Color.BLACK, ((TextView) threeAndBall.getChildAt(i)).getCurrentTextColor());
        }
        assertEquals(Color.YELLOW, ((TextView) threeAndBall.getChildAt(5)).getCurrentTextColor());

        Spinner tickets = screen.findViewById(8123);
        // 688 steps to the next ticket, and from the second ticket wraps back to the first.
        screen.findViewById(688).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tickets.getSelectedItemPosition());
        assertEquals(group.get(1), group.getSelectedOrFirst());
        screen.findViewById(688).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tickets.getSelectedItemPosition());

        // Only one month has tickets, so both month buttons stop with a toast.
        screen.findViewById(8724).performClick();
        assertEquals("Reached First Ticket Month.", ShadowToast.getTextOfLatestToast());
        screen.findViewById(8723).performClick();
        assertEquals("Reached Last Ticket Month.", ShadowToast.getTextOfLatestToast());

        screen.onOptionsItemSelected(new RoboMenuItem(3890));
        assertEquals(HelpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        AppHost.jackpot.stop();
    }

    /**
     * Opens the screen straight at a day number and drains the looper so its tables are filled
     * before they are read.
     */
    private static ActWinningsPicks open(int ymd) {
        Intent intent = new Intent().putExtra("YMD_KEY", ymd);
        ActWinningsPicks screen = Robolectric.buildActivity(ActWinningsPicks.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void everyPlayedDrawingOfAMonthIsListedAndATicketRunEndsAtTheLastDrawing() throws Exception {
        AppHost.prepareWithDraws("$20 Million");
        AppHost.start();
        // Ten played drawings of a full month, which no other test plays; opened on one not played.
        SparseArray<Drawing> month = DrawingManager.drawingsByYearMonth.valueAt(DrawingManager.drawingsByYearMonth.size() - 3);
        for (int i = 0; i < 10; i++) {
            TicketGroup group = DrawingCache.getOrCreateDrawing(month.keyAt(i));
            group.addNew(1);
            group.get(0).getLine(0).randomize();
        }
        // Row 2 is expected to show valueAt(9), the last of the ten played drawings, even though
        // the screen is opened on a later unplayed one.
        ActWinningsPicks screen = open(month.keyAt(month.size() - 1));
        assertEquals(month.valueAt(9).getDateCopy().getMonthAbbr() + String.format(" %02d", month.valueAt(9).getDateCopy().getDay()), text(row(screen, 44744, 2), 0));
        // The totals row is expected at index 16, counting the ten played drawings.
        TableRow totals = row(screen, 44744, 16);
        assertEquals("Totals", text(totals, 0));
        assertEquals("10", text(totals, 1));
        assertEquals("$20", text(totals, 2));

        // The last drawing has its result before the list is extended.
        Drawing last = DrawingManager.getLatestDrawing();
        last.loadData("01020304050602");
        TicketGroup group = DrawingCache.getOrCreateDrawing(last.getDateCopy().getDayNumber());
        group.addNew(1);
        // With multiplier 2, rows 2 and 3 of table 44844 are both expected to read "1/2" when the
        // run reaches the newest drawing.
        group.get(0).setMultiplier(2);
        group.get(0).getLine(0).randomize();
        screen = open(last.getDateCopy().getDayNumber());
        assertEquals("1/2", text(row(screen, 44844, 2), 1));
        assertEquals("1/2", text(row(screen, 44844, 3), 1));
        AppHost.jackpot.stop();
    }
}
