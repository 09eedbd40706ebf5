/*
 * Sets up and starts the app for Robolectric tests and reads back what it shows. prepare, or
 * prepareWithDraws, which first writes generated draws, must run before start. It sets the system
 * properties for the draws file and the jackpot address and registers the service binder. start
 * launches the launcher activity and blocks, through waitFor, until loading ends. screenText then
 * flattens the visible view tree into text.
 */
package com.dorvaren.powerballpickerlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvaren.yonkinlib.DrawCheckService;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import app.model.JackpotState;
import app.model.LoadingDialog;
import jackpot.JackpotServer;

/**
 * The host's part of a start under Robolectric: the settings, the service binding, the start from
 * the launcher activity and the wait for the load.
 */
public final class AppHost {

    /**
     * The server from the latest prepare; each test stops it when it is done.
     */
    public static JackpotServer jackpot;

    /**
     * Points the database stand-in at a draws file and the jackpot setting at a local server, and
     * gives bindService the DrawCheckService binder.
     */
    public static void prepare(String drawsFile, String estimate) throws IOException {
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, drawsFile);
        jackpot = new JackpotServer(estimate);
        System.setProperty("jackpot.url", jackpot.url());
        Application app = RuntimeEnvironment.getApplication();
        // The binder comes from a service built and bound here. Registering it makes the app's
        // bindService call for DrawCheckService receive that binder.
        IBinder binder = Robolectric.setupService(DrawCheckService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DrawCheckService.class), binder);
    }

    /** Draws of every drawing day of the last 400 days before today, keyed by day number. */
    public static Map<Integer, String> writeDraws(File file) throws Exception {
        Map<Integer, String> draws = new TreeMap<>();
        // A fixed seed gives the same numbers in the same order on every run, although which days
        // receive them moves with today's date.
        Random random = new Random(7);
        StringBuilder json = new StringBuilder("{\"draws\": {");
        LocalDate today = LocalDate.now(ZoneId.of("US/Eastern"));
        // Runs from 400 days back up to yesterday; today itself is excluded.
        for (LocalDate d = today.minusDays(400); d.isBefore(today); d = d.plusDays(1)) {
            DayOfWeek w = d.getDayOfWeek();
            if (w != DayOfWeek.MONDAY && w != DayOfWeek.WEDNESDAY && w != DayOfWeek.SATURDAY) continue;
            // ints(1, 70) yields values from 1 to 69. distinct and limit(5) take five different
            // ones, which are then sorted ascending.
            int[] balls = random.ints(1, 70).distinct().limit(5).sorted().toArray();
            // Seven two-digit fields: the five balls, then one value from 1 to 26 and one from 2
            // to 5.
            String code = String.format("%02d%02d%02d%02d%02d%02d%02d", balls[0], balls[1], balls[2], balls[3], balls[4],
                    1 + random.nextInt(26), 2 + random.nextInt(4));
            // The month is zero-based, so day 15 of the third month of year Y gives Y*10000 + 215.
            int key = d.getYear() * 10000 + (d.getMonthValue() - 1) * 100 + d.getDayOfMonth();
            draws.put(key, code);
            // The map already holds the new key at this point, so a size above 1 means an earlier
            // entry exists and needs the comma.
            json.append(draws.size() > 1 ? "," : "").append("\"").append(key).append("\": {\"drawnNumbers\": \"").append(code).append("\"}");
        }
        Files.write(file.toPath(), json.append("}}").toString().getBytes("UTF-8"));
        return draws;
    }

    /** prepare() with the draws of writeDraws in a new file; returns them. */
    public static Map<Integer, String> prepareWithDraws(String estimate) throws Exception {
        File file = File.createTempFile("draws", ".json");
        Map<Integer, String> draws = writeDraws(file);
        prepare(file.getPath(), estimate);
        return draws;
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent resolves to. */
    public static ActivityController<? extends Activity> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start and resume and makes the activity visible before the wait
        // begins.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, main).setup();
        android.widget.Spinner months = controller.get().findViewById(29292);
        // Loading counts as done when the dialog reports ready and the months spinner has items.
        waitFor(() -> LoadingDialog.isReady() && months.getCount() > 0);
        return controller;
    }

    /** Runs the main looper until the condition holds, for at most 30 seconds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Returns without error when the time runs out. The caller's assertions then fail on the
        // stale state.
        long end = System.currentTimeMillis() + 30000;
        do {
            // Runs the main-thread work that background loads have posted; the sleep gives those
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits for the jackpot download to show in the main screen's header. */
    public static void waitForJackpot(Activity main) throws InterruptedException {
        TextView header = main.findViewById(3081);
        // The header ends with Updating... while a fetch is still pending.
        waitFor(() -> JackpotState.isCurrent() && !header.getText().toString().endsWith("Updating..."));
    }

    /** The texts that show on a screen, a line for each view and each table row. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        appendText(view, out);
        return out.toString();
    }

    private static void appendText(View view, StringBuilder out) {
        // Skips hidden and gone views together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Checked before the ViewGroup branch because a TableRow is a ViewGroup. Each row becomes
        // a single line; for example, cells 1, blank and 2/5 give 1 | 2/5.
        if (view instanceof TableRow) {
            TableRow row = (TableRow) view;
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < row.getChildCount(); i++) {
                // Multi-line cell text is joined with the same separator, and empty cells are
                // dropped.
                String cell = screenText(row.getChildAt(i)).trim().replace("\n", " | ");
                if (!cell.isEmpty()) line.append(line.length() > 0 ? " | " : "").append(cell);
            }
            out.append(line).append('\n');
        } else if (view instanceof TextView) {
            // Buttons and radio buttons extend TextView, so their labels print here.
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Other views that are neither text nor groups add nothing.
            for (int i = 0; i < group.getChildCount(); i++) appendText(group.getChildAt(i), out);
        }
    }
}
