/*
 * Checks the path of drawing results from a draws file through a first start, the main table and
 * the DRAWINGS table of w8.db, then through a second start that reads them back while
 * DrawCheckService fetches the newest one. savedNumbers reads the database file directly, so each
 * check sees what was written rather than what is held in memory.
 */
package com.dorvaren.yonkinlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvaren.powerballpickerlite.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DrawResultsTest {

    /**
     * Returns the NUMBERS of the DRAWINGS row whose ID is the given drawing position, or null when
     * there is no such row.
     */
    private static String savedNumbers(int position) {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("w8.db");
        try (SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = sql.rawQuery("SELECT NUMBERS FROM DRAWINGS WHERE ID = ?", new String[]{"" + position})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The newest result is published after the first start: the first start shows and saves the
     * others, and a second start reads them back from DRAWINGS and fetches and saves the new one.
     */
    @Test
    public void resultsAreFetchedShownSavedAndKeptAcrossStarts() throws Exception {
        File file = File.createTempFile("draws", ".json");
        Map<Integer, String> draws = AppHost.writeDraws(file);
        // The cast needs writeDraws to return a TreeMap; its lastKey is the highest day number.
        int newestKey = ((TreeMap<Integer, String>) draws).lastKey();
        String newest = draws.remove(newestKey);
        String json = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The text removed must match the file's formatting exactly, or replace changes nothing.
        String newestEntry = ",\"" + newestKey + "\": {\"drawnNumbers\": \"" + newest + "\"}";
        Files.write(file.toPath(), json.replace(newestEntry, "").getBytes("UTF-8"));

        AppHost.prepare(file.getPath(), "$20 Million");
        Activity main = AppHost.start().get();
        main.findViewById(550).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TableRow row = (TableRow) ((TableLayout) main.findViewById(9820)).getChildAt(2);
        String code = draws.get(DrawingManager.getDrawings().get((Integer) row.getTag() - 1).getDateCopy().getDayNumber());
        // Cell 6 shows characters 10 and 11 of the code, the power ball pair, and cell 7 shows the
        // power play.
        assertEquals(code.substring(10, 12), ((TextView) row.getChildAt(6)).getText().toString());
        assertEquals(Integer.parseInt(code.substring(12)) + "X", ((TextView) row.getChildAt(7)).getText().toString());
        Drawing newestDrawing = DrawingManager.getDrawing(newestKey);
        // A drawing two list places before the newest one's position, whose result was in the
        // file.
        Drawing older = DrawingManager.getDrawings().get(newestDrawing.getPosition() - 2);
        assertEquals(draws.get(older.getDateCopy().getDayNumber()), savedNumbers(older.getPosition()));
        // The newest drawing already has a row, saved as fourteen zeros until its result is known.
        assertEquals("00000000000000", savedNumbers(newestDrawing.getPosition()));

        // The result is published, and the app starts again.
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        // The full file is written back first, yet the newest drawing is still expected unfinished
        // after the reload.
        AppReload.reloadFromDatabase();
        assertEquals(draws.get(older.getDateCopy().getDayNumber()), DrawingManager.getDrawing(older.getDateCopy().getDayNumber()).getLabel());
        assertFalse(DrawingManager.getDrawing(newestKey).isFinished());
        DrawingManager.refreshNotifications();
        // A destroyed service takes the database offline, and the next bound one brings it back.
        ServiceController<DrawCheckService> service = Robolectric.buildService(DrawCheckService.class).create();
        service.get().onBind(new Intent());
        service.destroy();
        DrawCheckService.requestCheck();
        // Waits up to 50 rounds of 20 ms; with the service destroyed, the check is expected to be
        // still loading afterwards.
        for (int i = 0; i < 50 && DrawCheckService.isLoading(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(DrawCheckService.isLoading());
        // A newly bound service lets the pending check finish, after which the newest result is
        // both in memory and in DRAWINGS.
        Robolectric.buildService(DrawCheckService.class).create().get().onBind(new Intent());
        AppHost.waitFor(() -> !DrawCheckService.isLoading());
        assertEquals(newest, DrawingManager.getDrawing(newestKey).getLabel());
        assertEquals(newest, savedNumbers(newestDrawing.getPosition()));
        AppHost.jackpot.stop();
    }
}
