/*
 * Unit checks of model rules: DrawDate keys through copies and changes, drawing labels and
 * lookups, moving the selection when tickets and groups are removed, and rescoring a ticket.
 */
package com.dorvaren.yonkinlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.TicketGroup;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void datesKeepTheirDayAndMonthKeysThroughCopiesAndChanges() {
        // Months count from 0: DrawDate(1, 14, 2026) prints "Feb 14", and the month key is year *
        // 100 + month, so February 2026 is 202601.
        DrawDate date = new DrawDate(0, 31, 2026);
        assertEquals("Feb 14", date.copyFrom(new DrawDate(1, 14, 2026)).getMonthDay());
        assertEquals(202601, date.getYearMonthNumber());
        date.add(java.util.Calendar.MONTH, 1);
        assertEquals(202602, date.getYearMonthNumber());
        // setMonthFrom takes only the month: day 14 stays, giving 20260414 as year * 10000 + month
        // * 100 + day.
        date.setMonthFrom(new DrawDate(4, 1, 2026));
        assertEquals(20260414, date.getDayNumber());
    }

    @Test
    public void drawingsLabelTwoDigitDrawNumbersAndUnindexedMonthsFindNone() {
        Drawing drawing = new Drawing(1, new DrawDate(3, 22, 1992));
        drawing.loadData("01020304050612");
        assertEquals("01020304050612", drawing.getLabel());
        assertNull(DrawingManager.getDrawing(20180305));
    }

    @Test
    public void removingTicketsAndGroupsMovesTheSelectionToWhatRemains() {
        TicketGroup first = new TicketGroup(new Drawing(1, new DrawDate(10, 2, 2026)));
        TicketGroup second = new TicketGroup(new Drawing(2, new DrawDate(10, 4, 2026)));
        first.addNew(2);
        // Called before removeSelected so a ticket is selected; after the removal the remaining
        // ticket is the one returned.
        first.getSelectedOrFirst();
        first.removeSelected();
        assertSame(first.get(0), first.getSelectedOrFirst());
        first.removeSelected();
        assertEquals(0, first.size());

        DrawingCache.cacheDrawing(first);
        DrawingCache.cacheDrawing(second);
        // Removing the first group returns the one left, and one group is still counted for the
        // month.
        assertSame(second, DrawingCache.removeDrawing(first.getDrawNumber()));
        assertEquals(1, DrawingCache.getCurrentMonthCount());
    }

    @Test
    public void scoringATicketAgainForACostReplacesItsScore() {
        Drawing drawing = new Drawing(1, new DrawDate(3, 22, 1992));
        drawing.loadData("01020304050602");
        Ticket ticket = new Ticket();
        ticket.getLine(0).setAll(0, (byte) 1, (byte) 2, (byte) 3, (byte) 7, (byte) 8, (byte) 9);
        ticket.scoreAgainst(drawing, 1);
        ticket.scoreAgainst(drawing, 1);
        assertEquals(7, ticket.scores.get(0).value);
    }
}
