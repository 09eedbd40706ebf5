/*
 * Makes tickets on the tickets screen, fills one on the picks screen, and then reads the TKT_CFG
 * table of w8.db straight from the file to check what the screens saved. It follows the app's own
 * route: the main screen starts each screen, the test builds it from the started intent, and the
 * tickets screen is destroyed and its result delivered before the picks screen opens.
 */
package com.dorvaren.powerballpickerlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    @Test
    public void ticketsMadeOnTheTicketsScreenArePickedAndSaved() throws Exception {
        AppHost.prepareWithDraws("$20 Million");
        ActivityController<? extends Activity> main = AppHost.start();

        main.get().findViewById(12000).performClick();
        Intent ticketsIntent = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<ActTkts> tickets = Robolectric.buildActivity(ActTkts.class, ticketsIntent).setup();
        ActTkts screen = tickets.get();
        screen.findViewById(7003).performClick();
        // 7003 with no ticket tapped only shows this toast and changes nothing.
        assertEquals("Tap a ticket first.", ShadowToast.getTextOfLatestToast());
        screen.findViewById(7001).performClick();
        screen.findViewById(7001).performClick();
        TableLayout table = screen.findViewById(7102);
        // Tapping a row of table 7102 selects a ticket, which 7003 needs, as the toast above
        // shows.
        table.getChildAt(1).performClick();
        screen.findViewById(7003).performClick();
        screen.findViewById(7004).performClick();
        // The dialog opened by 7004 gets item index 2; the DRAWCOUNT read below is expected to be
        // 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        table.getChildAt(2).performClick();
        screen.findViewById(7002).performClick();
        tickets.pause().stop().destroy();
        shadowOf(main.get()).receiveResult(ticketsIntent, Activity.RESULT_CANCELED, null);

        main.get().findViewById(12001).performClick();
        Intent picksIntent = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<ActTktPicks> picks = Robolectric.buildActivity(ActTktPicks.class, picksIntent).setup();
        Spinner ticketSpinner = picks.get().findViewById(R.id.tktSpin);
        // The taps on the tickets screen must leave exactly one ticket in the picks screen's
        // spinner.
        assertEquals(1, ticketSpinner.getCount());
        picks.get().findViewById(R.id.ticketQuickPick).performClick();
        picks.pause().stop().destroy();

        // A separate read-only connection sees only what was written to the file, and
        // try-with-resources closes both the cursor and the connection.
        File db = RuntimeEnvironment.getApplication().getDatabasePath("w8.db");
        try (SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = sql.rawQuery("SELECT POWERPLAY, DRAWCOUNT FROM TKT_CFG", null)) {
            // One configuration row is expected, holding POWERPLAY 1 and DRAWCOUNT 3.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(0));
            assertEquals(3, cursor.getInt(1));
        }
        AppHost.jackpot.stop();
    }
}
