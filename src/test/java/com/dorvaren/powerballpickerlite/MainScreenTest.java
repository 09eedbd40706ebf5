/*
 * Drives the main screen by view id after a full start with freshly generated draws in each test.
 * It checks month paging, drawing selection, net winnings, button navigation, the menu and ad
 * consent. The selected drawing carries over between starts in one process, so the helpers set the
 * month themselves instead of trusting the start position. Each test's jackpot server is stopped
 * afterwards.
 */
package com.dorvaren.powerballpickerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvaren.yonkinlib.ActWinningStats;
import com.dorvaren.yonkinlib.AppUtils;
import com.dorvaren.yonkinlib.Drawing;
import com.dorvaren.yonkinlib.DrawingCache;
import com.dorvaren.yonkinlib.DrawingManager;
import com.dorvaren.yonkinlib.HelpActivity;
import com.dorvaren.yonkinlib.PlayLine;
import com.dorvaren.yonkinlib.Ticket;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;


import app.model.TicketGroup;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<? extends Activity> controller;
    private Activity main;

    private Activity start() throws Exception {
        AppHost.prepareWithDraws("$20 Million");
        controller = AppHost.start();
        main = controller.get();
        return main;
    }

    @After
    public void stopServer() {
        AppHost.jackpot.stop();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TableRow row(int index) {
        // Callers use indexes 1 to 14 of table 9820 as the drawing rows.
        return (TableRow) ((TableLayout) main.findViewById(9820)).getChildAt(index);
    }

    private static Drawing drawingOf(TableRow row) {
        // Row tags are 1-based positions in DrawingManager.getDrawings(), so tag 1 gives element
        // 0.
        return DrawingManager.getDrawings().get((Integer) row.getTag() - 1);
    }

    /**
     * Selects the newest drawn drawing, going back a month from the newest when one has none. A
     * start shows the month of the drawing that an earlier test of this process selected.
     */
    private Drawing selectDrawnRow() {
        ((Spinner) main.findViewById(29292)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int r = 1; ; r++) {
            // Past row 14, or at the first hidden row, the month has no drawn drawing left.
            // Clicking 550 steps back one month, and r = 0 becomes 1 after the loop's increment.
            if (r == 15 || row(r).getVisibility() != android.view.View.VISIBLE) {
                click(550);
                r = 0;
                continue;
            }
            // Rows are checked from the top down, so the first finished drawing in the month is
            // the one chosen.
            if (drawingOf(row(r)).isFinished()) {
                row(r).performClick();
                return drawingOf(row(r));
            }
        }
    }

    @Test
    public void monthsStepNewestFirstAndStopAtTheEnds() throws Exception {
        start();
        Spinner months = main.findViewById(29292);
        // Spinner position 0 holds the month of the latest drawing; months run newest first.
        assertEquals(DrawingManager.getLatestDrawing().getDateCopy().getLongMonthYear(), months.getItemAtPosition(0));
        // 560 steps forward; at the newest month it only shows a toast.
        click(560);
        assertEquals("Latest Month Reached", ShadowToast.getTextOfLatestToast());
        click(550);
        assertEquals(1, months.getSelectedItemPosition());
        assertEquals(months.getItemAtPosition(1), drawingOf(row(1)).getDateCopy().getLongMonthYear());
        // The next start in this process comes back to a drawing selected two months back.
        click(550);
        // Row 1 of the month two back becomes the selected drawing that the next start returns to.
        row(1).performClick();
        main = AppHost.start().get();
        months = main.findViewById(29292);
        assertEquals(2, months.getSelectedItemPosition());
        assertEquals(months.getItemAtPosition(2), drawingOf(row(1)).getDateCopy().getLongMonthYear());
        // From the last, oldest month, one more step back is refused.
        months.setSelection(months.getCount() - 1);
        click(550);
        assertEquals("Earliest Month Reached", ShadowToast.getTextOfLatestToast());
        // The first key of drawingsByYearMonth is the oldest month, which is the one still shown.
        assertTrue(DrawingManager.drawingsByYearMonth.keyAt(0) == drawingOf(row(1)).getDateCopy().getYearMonthNumber());
    }

    @Test
    public void aTappedRowOrRadioSelectsItsDrawingAlone() throws Exception {
        start();
        click(550);
        row(3).performClick();
        assertEquals("Selected Drawing : " + drawingOf(row(3)).getDateCopy().getLongDate(), ((TextView) main.findViewById(9283)).getText().toString());
        ((RadioButton) row(2).getChildAt(0)).performClick();
        // Tapping a row's radio button selects the same way as tapping the row.
        assertEquals("Selected Drawing : " + drawingOf(row(2)).getDateCopy().getLongDate(), ((TextView) main.findViewById(9283)).getText().toString());
        // Selection is exclusive: only row 2 is checked and coloured with selectedRowColor, and
        // every other row uses plainRowColor.
        for (int r = 1; r < 15; r++) {
            assertEquals(r == 2, ((RadioButton) row(r).getChildAt(0)).isChecked());
            assertEquals(r == 2 ? AppUtils.selectedRowColor : AppUtils.plainRowColor, ((ColorDrawable) row(r).getBackground()).getColor());
        }
    }

    @Test
    public void netWinningsShowOnWonLostAndEvenBackgrounds() throws Exception {
        start();
        Drawing drawn = selectDrawnRow();
        TicketGroup group = DrawingCache.getOrCreateDrawing(drawn.getDateCopy().getDayNumber());
        byte[] drawnNumbers = drawn.getBytes();
        byte[] miss = new byte[6];
        // Collects the five smallest numbers the drawing does not contain; for example, with 2 and
        // 4 drawn the result is 1, 3, 5, 6, 7.
        for (int n = 1, i = 0; i < 5; n++) {
            if (!drawn.matchesNumber(n)) miss[i++] = (byte) n;
        }
        // This is never the drawn bonus: b % 26 + 1 is b + 1 for b up to 25, and 1 for b = 26.
        miss[5] = (byte) (drawnNumbers[5] % 26 + 1);
        // Expected nets and backgrounds by case. Case 0 is a line copied from the drawing's
        // numbers. Case 1 is a line with nothing matched. Case 2 is a bonus-only line plus a line
        // with no match.
        String[] expected = {"$99999998", "$2", "$0"};
        int[] backgrounds = {R.drawable.playwonschema, R.drawable.playlostschema, R.drawable.playevenschema};
        for (int c = 0; c < 3; c++) {
            // Cleared on each pass so only the ticket added below counts.
            group.getItems().clear();
            group.addNew(1);
            Ticket ticket = group.get(0);
            PlayLine first = ticket.getLine(0);
            first.setAll(0, miss[0], miss[1], miss[2], miss[3], miss[4], miss[5]);
            // Replaces the missing numbers with the drawn ones for the winning case.
            if (c == 0) first.copyFrom(drawn.getNumbers());
            if (c == 2) {
                first.setBonus(drawnNumbers[5]);
                ticket.getLine(1).setAll(0, miss[0], miss[1], miss[2], miss[3], miss[4], miss[5]);
            }
            // A pause and resume makes the screen rebuild its rows with the new ticket.
            controller.pause().resume();
            TableRow shown = null;
            // Finds the selected drawing's row by identity. The shown month holds that row because
            // selectDrawnRow picked it there.
            for (int r = 1; r < 15; r++) if (row(r).getVisibility() == android.view.View.VISIBLE && drawingOf(row(r)) == drawn) shown = row(r);
            // Child 8 is the net cell, and its tag holds the background drawable id that the test
            // compares.
            TextView net = (TextView) shown.getChildAt(8);
            assertEquals(expected[c], net.getText().toString());
            assertEquals(backgrounds[c], net.getTag());
        }
    }

    @Test
    public void buttonsOpenTheirScreensOrSayWhatIsMissing() throws Exception {
        start();
        Drawing drawn = selectDrawnRow();
        // With no tickets yet, the picks button 12001 and the winnings button 12003 only show
        // toasts.
        click(12001);
        assertEquals("Tap 'Tickets' button to create a ticket before setting picks.", ShadowToast.getTextOfLatestToast());
        click(12003);
        assertEquals("No Tickets Played For : " + drawn.getDateCopy().getDisplayDate() + ". Tap 'Tickets' to play.", ShadowToast.getTextOfLatestToast());
        // 12000 opens ActTkts with the drawing's day number in YMD_KEY, the extra that ActTkts
        // reads.
        click(12000);
        Intent tickets = shadowOf(main).getNextStartedActivity();
        assertEquals(ActTkts.class.getName(), tickets.getComponent().getClassName());
        assertEquals(drawn.getDateCopy().getDayNumber(), tickets.getIntExtra("YMD_KEY", -1));

        // The same group the tickets screen edits, so a ticket added here is what the buttons see.
        TicketGroup group = DrawingCache.getOrCreateDrawing(drawn.getDateCopy().getDayNumber());
        group.addNew(1);
        group.get(0).getLine(0).randomize();
        click(12001);
        assertEquals(ActTktPicks.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(12003);
        assertEquals("com.dorvaren.yonkinlib.ActWinningsPicks", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        row(1).performClick();
        Drawing upcoming = drawingOf(row(1));
        // Checked only when row 1 of the month has not been drawn yet; otherwise this part is
        // skipped.
        if (!upcoming.isFinished()) {
            TicketGroup next = DrawingCache.getOrCreateDrawing(upcoming.getDateCopy().getDayNumber());
            next.addNew(1);
            next.get(0).getLine(0).randomize();
            click(12003);
            assertEquals("Drawing Has Not Occured Yet.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void menuOpensStatisticsAdPreferencesAndHelp() throws Exception {
        start();
        // Consumes the screen started at launch, so the reads that follow see only the starts made
        // by the menu.
        shadowOf(main).getNextStartedActivity();
        // Menu ids: 8000 opens statistics, 3 opens consent and 3890 opens help.
        main.onOptionsItemSelected(new RoboMenuItem(8000));
        assertEquals(ActWinningStats.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(3));
        assertEquals(ActGDPR.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(3890));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("mainhelp.html", help.getStringExtra("HELPFILENAME"));
    }

    @Test
    public void adConsentIsAskedStoredAndCarriedByTheAdRequest() throws Exception {
        start();
        // The first screen started at launch asks for ad consent.
        Intent consent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActGDPR.class.getName(), consent.getComponent().getClassName());
        ActGDPR gdpr = Robolectric.buildActivity(ActGDPR.class, consent).setup().get();
        ((RadioButton) gdpr.findViewById(2)).setChecked(true);
        ViewGroup form = (ViewGroup) gdpr.optionGroup.getParent();
        // The form's last child is the button that submits the choice.
        form.getChildAt(form.getChildCount() - 1).performClick();
        // Option 2 was checked above, so 2 is stored.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("GDPR", 0));
        // The result is cancelled in both rounds, so the main screen's reaction is expected to
        // follow the stored value.
        shadowOf(main).receiveResult(consent, Activity.RESULT_CANCELED, null);
        ViewGroup content = main.findViewById(22222);
        // The ad view is the content's last child, and consent 2 is expected to give a
        // non-personalized request.
        AdView ad = (AdView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(ad.getRequest().isNonPersonalized());
        assertFalse(main.isFinishing());

        ActGDPR none = Robolectric.buildActivity(ActGDPR.class, consent).setup().get();
        ((RadioButton) none.findViewById(3)).setChecked(true);
        ViewGroup noneForm = (ViewGroup) none.optionGroup.getParent();
        noneForm.getChildAt(noneForm.getChildCount() - 1).performClick();
        // Option 3 stores -1, after which the main screen is expected to finish.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(main).getInt("GDPR", 0));
        shadowOf(main).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
