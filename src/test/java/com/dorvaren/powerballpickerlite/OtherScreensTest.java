/*
 * Checks the statistics page against counts taken from the drawings. It checks that each help page
 * loads its asset under its title. It also checks that several classes from the ads package
 * produce, for the given inputs, the results the assertions expect.
 */
package com.dorvaren.powerballpickerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvaren.yonkinlib.ActWinningStats;
import com.dorvaren.yonkinlib.Drawing;
import com.dorvaren.yonkinlib.DrawingManager;
import com.dorvaren.yonkinlib.HelpActivity;
import com.google.android.gms.internal.ads.co0;
import com.google.android.gms.internal.ads.cw1;
import com.google.android.gms.internal.ads.ej0;
import com.google.android.gms.internal.ads.l11;
import com.google.android.gms.internal.ads.o00;
import com.google.android.gms.internal.ads.oo0;
import com.google.android.gms.internal.ads.xk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    private static String page(Activity stats) {
        // The page is held by a WebView, the content view's first child. Its HTML is read from the
        // last loadDataWithBaseURL call.
        WebView view = (WebView) ((ViewGroup) stats.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void statisticsAreComputedFromTheDrawings() throws Exception {
        AppHost.prepareWithDraws("$20 Million");
        Activity main = AppHost.start().get();
        main.onOptionsItemSelected(new RoboMenuItem(8000));
        Intent intent = shadowOf(main).getNextStartedActivity();
        String first = page(Robolectric.buildActivity(ActWinningStats.class, intent).setup().get());

        // Counts the even values among the five main numbers of every drawing, and the drawings
        // that contain 7.
        int even = 0, count = 0, with7 = 0;
        for (Drawing drawing : DrawingManager.getDrawings()) {
            byte[] n = drawing.getBytes();
            count++;
            for (int i = 0; i < 5; i++) if (n[i] % 2 == 0) even++;
            if (drawing.matchesNumber(7)) with7++;
        }
        // Rounded to a whole percent. For example, 488 even out of 1000 numbers is 48.8, shown as
        // 49% beside 51%; %2d pads a single digit with a space.
        int evenPercent = Math.round((float) (even / (count * 5.0) * 100.0));
        assertTrue(first.contains(String.format("%2d%%", evenPercent) + "<br /> </td> <td style=\"background-color: rgb(0, 51, 0);\">"
                + String.format("%2d%%", 100 - evenPercent)));
        // Two decimals: 12 drawings containing 7 out of 170 gives 7.06%.
        assertTrue(first.contains(String.format("%.2f%%", with7 * 100f / count) + " <br /> </td> <td style=\"background-color: rgb(102, 204, 204); "
                + "text-align: center; vertical-align: middle; font-weight: bold;\">07<br />"));
        // A second visit shows the same page.
        assertEquals(first, page(Robolectric.buildActivity(ActWinningStats.class, intent).setup().get()));
        AppHost.jackpot.stop();
    }

    @Test
    public void helpPagesOpenWithTheirTitlesFromAssetsThatExist() throws Exception {
        String[][] pages = {{"mainhelp.html", "PowerBall Picker"}, {"TicketPicks.html", "Ticket Picks Editor"}, {"yourwinnings.xhtml", "Your Winnings"}};
        for (String[] help : pages) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                    .putExtra("HELPFILENAME", help[0]).putExtra("TITLE", help[1]);
            HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
            assertEquals("Help : " + help[1], screen.getTitle().toString());
            ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            // The WebView sits two levels below the content view's first child.
            WebView view = (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
            assertEquals("file:///android_asset/" + help[0], shadowOf(view).getLastLoadedUrl());
            // Fails with an IOException if the asset is not packaged.
            screen.getAssets().open(help[0]).close();
        }
    }

    @Test
    public void adsSdkFilesRunAgainstTheirStandIns() throws Exception {
        List<String> calls = new ArrayList<>();
        // The listener records each call it receives as text.
        o00 handler = new o00(new cw1() {
            @Override
            public void b3(String adUnitId, String format, String redirectUrl) {
                calls.add("load " + adUnitId + " " + format + " " + redirectUrl);
            }

            @Override
            public void c3(String adUnitId, String redirectUrl) {
                calls.add("show " + adUnitId + " " + redirectUrl);
            }
        });
        Map<String, String> message = new HashMap<>();
        message.put("adUnitId", "unit");
        message.put("redirectUrl", "http://127.0.0.1/r");
        // Sends load, show and click, then a load with an empty format. The expected list holds
        // only the first load and the show.
        for (String action : new String[]{"load", "show", "click"}) {
            message.put("action", action);
            message.put("format", action.equals("show") ? "" : "banner");
            handler.a(null, message);
        }
        message.put("action", "load");
        message.put("format", "");
        handler.a(null, message);
        assertEquals(List.of("load unit banner http://127.0.0.1/r", "show unit http://127.0.0.1/r"), calls);

        // The value passed in is expected to reach the callback as the third entry.
        new l11(value -> calls.add((String) value)).Z(new xk("value"));
        assertEquals("value", calls.get(2));

        // Expected to return a completed future whose result carries the given URL.
        ej0 future = (ej0) new oo0(RuntimeEnvironment.getApplication(), null, null, null, null, "http://127.0.0.1/ad").zza();
        assertTrue(future.isDone());
        assertEquals("http://127.0.0.1/ad", ((co0) future.get()).getUrl());
    }
}
