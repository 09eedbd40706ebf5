/*
 * Drives the ticket picks screen through Robolectric and checks what taps, arrows, quick picks and
 * menu items do to the selected line, and what a pause writes to the database. Every test starts
 * with openPicks, which goes through the main screen and the tickets screen to make two tickets
 * for the current drawing. openPicks then keeps the picks controller and that drawing's
 * TicketGroup in fields. tap clicks a view and drains the main looper, and line reads the selected
 * line of the selected ticket, so each assertion sees the state left after all posted work has
 * run.
 */
package com.dorvaren.powerballpickerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.dorvaren.yonkinlib.AppReload;
import com.dorvaren.yonkinlib.DrawingCache;
import com.dorvaren.yonkinlib.DrawingManager;
import com.dorvaren.yonkinlib.HelpActivity;
import com.dorvaren.yonkinlib.PlayLine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;


import app.model.TicketGroup;

@RunWith(RobolectricTestRunner.class)
public class PicksTest {

    /**
     * Kept so a test can pause and resume this same screen, which is when its picks are written to
     * the database.
     */
    private ActivityController<ActTktPicks> picks;
    /**
     * Found from the YMD_KEY the tickets screen was started with, so it is the group the picks
     * screen edits.
     */
    private TicketGroup group;

    /** From the main screen: two tickets for the selected drawing, then the Picks screen. */
    private ActTktPicks openPicks() throws Exception {
        AppHost.prepareWithDraws("$20 Million");
        Activity main = AppHost.start().get();
        // The tests of this class share one process: each starts with no tickets.
        DrawingCache.removeDrawing(DrawingManager.getCurrentDrawing().getDateCopy().getDayNumber());
        // The click on 12000 starts the tickets screen; its intent is read back and built with
        // Robolectric, which does not launch it on its own.
        main.findViewById(12000).performClick();
        Intent ticketsIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<ActTkts> tickets = Robolectric.buildActivity(ActTkts.class, ticketsIntent).setup();
        tickets.get().findViewById(7001).performClick();
        tickets.get().findViewById(7001).performClick();
        // The tickets screen is taken through its ending callbacks and a cancelled result is
        // handed to the main screen before the main screen is clicked again.
        tickets.pause().stop().destroy();
        shadowOf(main).receiveResult(ticketsIntent, Activity.RESULT_CANCELED, null);
        main.findViewById(12001).performClick();
        picks = Robolectric.buildActivity(ActTktPicks.class, shadowOf(main).getNextStartedActivity()).setup();
        // The -1 default is used only when the extra is absent.
        group = DrawingCache.getOrCreateDrawing(ticketsIntent.getIntExtra("YMD_KEY", -1));
        return picks.get();
    }

    @After
    public void stopServer() {
        AppHost.jackpot.stop();
    }

    private void tap(int id) {
        picks.get().findViewById(id).performClick();
        // Idling runs what the click posted to the main thread, so the code and views read next
        // show its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PlayLine line() {
        return group.getSelectedOrFirst().getSelectedLine();
    }

    @Test
    public void whiteBallsToggleSortedThenThePowerBallIsPicked() throws Exception {
        ActTktPicks screen = openPicks();
        tap(10);
        tap(3);
        tap(7);
        tap(7);
        // Taps 10, 3, 7, 7: the second 7 unpicks it, and the picked whites are kept ascending,
        // giving 03 then 10 and four empty "00" pairs.
        assertEquals("031000000000", line().toCode());
        tap(7);
        tap(60);
        // 7 goes back between 03 and 10 and 60 goes after it; the sixth pair is still empty with
        // only four whites picked.
        assertEquals("030710600000", line().toCode());
        tap(20);
        // Once five whites are picked the grid offers the power ball: button 26 is expected
        // visible and 27 hidden.
        assertEquals(View.VISIBLE, screen.findViewById(26).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(27).getVisibility());
        tap(5);
        // The power ball takes the last pair, here 05 after the sorted whites 03 07 10 20 60.
        assertEquals("030710206005", line().toCode());
        tap(R.id.all_white_balls_button);
        assertEquals(View.VISIBLE, screen.findViewById(69).getVisibility());
        tap(40);
        // A sixth white is refused with a toast and the line is left as it was.
        assertEquals("Unpick a white ball number first", ShadowToast.getTextOfLatestToast());
        assertEquals("030710206005", line().toCode());
    }

    @Test
    public void quickPicksFillFromTheDrawingsPools() throws Exception {
        openPicks();
        tap(R.id.pickQuickPick);
        assertTrue(line().isFull());
        assertTrue(group.getSelectedOrFirst().getLine(1).isEmpty());
        int highest = 0;
        for (int i = 0; i < 20; i++) {
            tap(R.id.ticketQuickPick);
            for (PlayLine each : group.getSelectedOrFirst().getLines()) {
                byte[] n = each.getNumbers();
                // Whites are stored sorted, so n[4] is the largest white; it must be at most 69,
                // and the power ball n[5] must be from 1 to 26.
                assertTrue(n[4] <= 69 && n[5] >= 1 && n[5] <= 26);
                highest = Math.max(highest, n[4]);
            }
        }
        // Over twenty quick-picked tickets some white must pass 59, which shows this pool is wider
        // than the one checked below.
        assertTrue(highest > 59);
        // With drawing 1871 selected, every quick-picked line must be full, with whites up to 59
        // and a power ball up to 35.
        DrawingManager.selectDrawing(1871);
        for (int i = 0; i < 20; i++) {
            tap(R.id.ticketQuickPick);
            for (PlayLine each : group.getSelectedOrFirst().getLines()) {
                byte[] n = each.getNumbers();
                assertTrue(each.isFull() && n[4] <= 59 && n[5] <= 35);
            }
        }
    }

    @Test
    public void arrowsAndSpinnersStepThroughTicketsAndLinesWrapping() throws Exception {
        ActTktPicks screen = openPicks();
        Spinner ticketSpinner = screen.findViewById(R.id.tktSpin);
        Spinner pickSpinner = screen.findViewById(R.id.pickSpin);
        tap(R.id.pickLeft);
        assertEquals(4, pickSpinner.getSelectedItemPosition());
        assertEquals(group.getSelectedOrFirst().getLine(4), line());
        tap(R.id.pickRight);
        assertEquals(0, pickSpinner.getSelectedItemPosition());
        // With two tickets, right from ticket 0 goes to 1, right again wraps to 0, and left from 0
        // wraps to 1.
        tap(R.id.ticketRight);
        assertEquals(1, ticketSpinner.getSelectedItemPosition());
        assertEquals(group.get(1), group.getSelectedOrFirst());
        tap(R.id.ticketRight);
        assertEquals(0, ticketSpinner.getSelectedItemPosition());
        tap(R.id.ticketLeft);
        assertEquals(group.get(1), group.getSelectedOrFirst());
    }

    @Test
    public void menuClearsTheTicketOrTheLineAndOpensHelp() throws Exception {
        ActTktPicks screen = openPicks();
        tap(R.id.ticketQuickPick);
        screen.onOptionsItemSelected(new RoboMenuItem(2));
        assertTrue(line().isEmpty());
        assertTrue(group.getSelectedOrFirst().getLine(1).isFull());
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(group.getSelectedOrFirst().allComplete());
        screen.onOptionsItemSelected(new RoboMenuItem(3));
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("TicketPicks.html", help.getStringExtra("HELPFILENAME"));
    }

    @Test
    public void picksAreSavedOnPauseAndComeBackAtTheNextStart() throws Exception {
        openPicks();
        tap(R.id.pickQuickPick);
        String first = line().toCode();
        picks.pause().resume();
        tap(R.id.ticketRight);
        tap(R.id.ticketQuickPick);
        String quickPick = line().toCode();
        picks.pause().resume();
        // The first ticket's second line is saved after the other ticket's lines.
        tap(R.id.ticketLeft);
        tap(R.id.pickRight);
        tap(R.id.pickQuickPick);
        String second = line().toCode();
        picks.pause();
        int ymd = group.getDrawNumber();

        // The reload drops the in-memory drawings and reads them from the database again, so each
        // check below compares with what the pauses wrote.
        AppReload.reloadFromDatabase();
        TicketGroup reloaded = DrawingCache.getOrCreateDrawing(ymd);
        assertEquals(first, reloaded.get(0).getLine(0).toCode());
        assertEquals(second, reloaded.get(0).getLine(1).toCode());
        assertEquals(quickPick, reloaded.get(1).getLine(0).toCode());
        assertTrue(reloaded.get(1).getLine(4).isFull());
    }
}
