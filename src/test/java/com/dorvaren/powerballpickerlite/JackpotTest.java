/*
 * Follows the jackpot header through a failed fetch, a retry, saving to preferences and a restart
 * without the server.
 */
package com.dorvaren.powerballpickerlite;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dorvaren.yonkinlib.DrawingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import app.model.JackpotState;

@RunWith(RobolectricTestRunner.class)
public class JackpotTest {

    @Test
    public void estimateIsFetchedShownSavedRestoredAndRetriedAfterAFailure() throws Exception {
        AppHost.prepareWithDraws("$345 Million");
        String server = System.getProperty("jackpot.url");
        // A closed local port makes the first fetch fail, while the working address is kept for
        // later.
        System.setProperty("jackpot.url", "http://127.0.0.1:9/closed");
        ActivityController<? extends Activity> controller = AppHost.start();
        // Only gives the failing attempt time to run; the header is expected to still read
        // Updating...
        Thread.sleep(500);
        String date = DrawingManager.getLatestDrawing().getDateCopy().getLongDate();
        TextView header = controller.get().findViewById(3081);
        assertEquals(date + " Jackpot: Updating...", header.getText().toString());

        System.setProperty("jackpot.url", server);
        // A pause and resume triggers a new fetch, now against the working address.
        controller.pause().resume();
        AppHost.waitForJackpot(controller.get());
        // The expected text has a double space after the colon and a trailing space.
        assertEquals(date + " Jackpot:  $345 Million ", header.getText().toString());
        String saved = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("JPOT_VALUE", "");
        // Saved as the drawing's day number, a colon, and the estimate as shown.
        assertEquals(DrawingManager.getLatestDrawing().getDateCopy().getDayNumber() + ": $345 Million ", saved);

        // The next start, with the server gone, shows the saved estimate.
        AppHost.jackpot.stop();
        // Reset before the restart so that the value shown has to come from the saved preference.
        JackpotState.restore(null);
        controller.pause().stop().destroy();
        TextView restarted = AppHost.start().get().findViewById(3081);
        assertEquals(date + " Jackpot:  $345 Million ", restarted.getText().toString());
    }
}
