/*
 * Launches the app as its host would and prints the title and visible text once the jackpot has
 * shown.
 */
package com.dorvaren.powerballpickerlite;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would, with the sample draws in stubs/ and a local jackpot server,
 * and prints the screen it reaches. Run by the README's start command; surefire's default pattern
 * leaves it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The jackpot.estimate property overrides the estimate handed to the local server.
        AppHost.prepare("stubs/draws.json", System.getProperty("jackpot.estimate", "$20 Million"));
        Activity activity = AppHost.start().get();
        AppHost.waitForJackpot(activity);
        System.out.println("== " + activity.getTitle() + " ==");
        System.out.println(AppHost.screenText(activity.getWindow().getDecorView()));
        AppHost.jackpot.stop();
    }
}
