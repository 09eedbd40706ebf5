/*
 * Shows drawing statistics in a full-screen WebView, as an HTML page built from values that
 * DrawingManager has computed. onCreate runs initState, which loads preferences, restores the
 * saved drawing selection and computes the statistics. buildHtml then fills the reused html buffer
 * once, and onResume hands that buffer to the WebView each time the activity returns to the
 * foreground. The tracker ServiceConnector is created in initState, bound in onStart and unbound
 * in onStop.
 */
package com.dorvaren.yonkinlib;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.LayoutFactory;

import java.io.File;

/**A class to display frequencies and even/odd statistics from current drawing data.
 */
public class ActWinningStats extends AppCompatActivity {

	/**
	 * Created in initState during onCreate, so it exists before onStart binds it; onStart and
	 * onStop bind and unbind it in pairs.
	 */
	private ServiceConnector tracker;

	/**
	 * Created in onCreate; onPause and onResume dereference it, so they rely on onCreate having
	 * run first.
	 */
	private WebView webView;
	/**
	 * Holds the whole page text between buildHtml and onResume, with room for 28000 characters
	 * before it has to grow.
	 */
	private final StringBuffer html = new StringBuffer(28000);

	/********************wrap up historical data to its output*************/

	private File buildHtml() {
		// Empties the buffer so that a rebuild replaces the page instead of appending a second
		// copy after the first.
		html.delete(0, html.length());
		// Read at indexes 0 through 6 below, one entry per split of six white balls, from 0 even/6
		// odd up to 6 even/0 odd, so the array needs at least seven elements.
		int[] groupCounts = DrawingManager.getGroupCounts();
		html.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>");
		html.append("<meta content=\"text/html; charset=UTF-8\" http-equiv=\"content-type\"><title>Listing</title></head><body style=\"color: rgb(255, 255, 102); background-color: rgb(80, 10, 10);\" alink=\"#000099\" link=\"#000099\" vlink=\"#990099\">");
		html.append("<table style=\"margin-left: auto; font-weight: bold; margin-right: auto; text-align: left;\"");
		html.append("text-align=\"center\" vertical-align=\"middle\" title=\"Total Even Odd\"");
		html.append("border=\"1\" cellpadding=\"2\" cellspacing=\"2\">");
		html.append("<tbody> <tr> <th style=\"text-align: center; font-style: italic; background-color: rgb(0, 102, 0);\">");
		html.append("<span style=\"color: rgb(255, 255, 153);\">Ball</span><br />");
		html.append("</th> <th style=\"vertical-align: top; font-style: italic; background-color: rgb(0, 102, 0);\">");
		html.append("<span style=\"color: rgb(255, 255, 153);\">Even</span><br />");
		html.append("</th> <th style=\"vertical-align: top; font-style: italic; background-color: rgb(0, 102, 0); color: rgb(255, 255, 153);\">Odd<br />");
		html.append("</th></tr> <tr style=\"color: rgb(255, 255, 153);\">");
		html.append("<td style=\"background-color: rgb(0, 51, 0);\">White Ball<br /> </td>");
		// "%2d%%" pads to two columns: 7 becomes " 7%" and 45 becomes "45%".
		html.append("<td style=\"background-color: rgb(0, 51, 0);\">"
				+ String.format("%2d%%", DrawingManager.getEvenPercent())
				+ "<br /> </td> <td style=\"background-color: rgb(0, 51, 0);\">"
				+ String.format("%2d%%", DrawingManager.getOddPercent())
				+ "<br />");
		html.append("</td></tr><tr><td style=\"background-color: rgb(0, 51, 0); color: rgb(255, 255, 153);\">Power Ball<br />");

		html.append("</td><td style=\"background-color: rgb(0, 51, 0); color: rgb(255, 255, 153);\">"
				+ String.format("%2d%%", DrawingManager.getEvenBonusPercent())
				+ "<br /></td>");
		html.append("<td style=\"background-color: rgb(0, 51, 0); color: black;\">"
				+ "<span style=\"color: rgb(255, 255, 153);\">"
				+ String.format("%2d%%", DrawingManager.getOddBonusPercent())
				+ "</span><br /> </td></tr></tbody></table><br>");
		html.append(" <table style=\"text-align: left; color: black; margin-left: auto; margin-right: auto;\" ");
		html.append("title=\"Even Odd Frequency\" border=\"1\" cellpadding=\"2\" cellspacing=\"2\"> <tbody> <tr> <th colspan=\"3\" ");
		html.append("style=\"vertical-align: middle; text-align: center; background-color: yellow;\"><span style=\"font-style: italic;\">White Balls</span><br /> </th> </tr> ");
		html.append("<tr> <td colspan=\"2\" style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">0 Even 6 Odd<br /> ");
		// Group counts are appended as raw integers followed by a percent sign, with no width
		// formatting.
		html.append("</td> <td style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">"
				+ groupCounts[0] + "%<br /> ");
		html.append("</td> </tr> <tr> <td colspan=\"2\" style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">1 Even 5 Odd<br /> </td> <td ");
		html.append("style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">"
				+ groupCounts[1] + "%<br /> </td> </tr> <tr> <td colspan=\"2\" ");
		html.append("style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">2 Even 4 Odd<br /> </td> <td ");
		html.append("style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">"
				+ groupCounts[2] + "%<br /> </td> </tr> <tr> <td colspan=\"2\" ");
		html.append("style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">3 Even 3 Odd<br /> </td> <td ");
		html.append("style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">"
				+ groupCounts[3] + "%<br /> </td> </tr> <tr> <td colspan=\"2\" ");
		html.append("style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">4 Even 2 Odd<br /> </td> <td ");
		html.append("style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">"
				+ groupCounts[4] + "%<br /> </td> </tr> <tr> <td colspan=\"2\" ");
		html.append("style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">5 Even 1 Odd<br /> </td> <td ");
		html.append("style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">"
				+ groupCounts[5] + "%<br /> </td> </tr> <tr> <td colspan=\"2\" ");
		html.append("style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">6 Even 0 Odd<br /> </td> <td ");
		html.append("style=\"vertical-align: top; background-color: rgb(255, 204, 51); font-weight: bold;\">"
				+ groupCounts[6] + "%<br /> </td> </tr> </tbody> </table> ");

		/*****************************The big table with three columns ****/

		html.append("<br /><table style=\"text-align: left; margin-left: auto; margin-right: auto; color: rgb(0,0,0);\" ");
		html.append("title=\"Frequency\" border=\"1\" cellpadding=\"2\" cellspacing=\"2\"> <tbody> <tr> <th colspan=\"3\" ");
		html.append("style=\"vertical-align: middle; text-align: center; background-color: rgb(255, 255, 153);\">Frequency<br /> ");
		html.append("</th> </tr> <tr> <th style=\"vertical-align: top; background-color: rgb(255, 255, 51);\">White Ball</th> ");
		html.append("<th colspan=\"1\" style=\"vertical-align: middle; text-align: center; background-color: rgb(102, 204, 204);\">Number<br /> </th> <th colspan=\"1\" ");
		html.append("style=\"vertical-align: middle; background-color: rgb(255, 102, 102); text-align: center;\">PowerBall<br /> </th> </tr> ");
		// Both arrays are read by ball number starting at 1, so element 0 is never shown;
		// numberFreq must reach index mainMax.
		float[] numberFreq = DrawingManager.getNumberFrequency();
		float[] bonusFreq = DrawingManager.getBonusFrequency();

		// One row per white ball number; for example, number 5 with frequency 12.5 shows "12.50%"
		// in the first cell and "05" in the second.
		for (int i = 1; i <= DrawingManager.mainMax; i++) {
			html.append("<tr><td style=\"vertical-align: middle; background-color: rgb(255, 255, 51); text-align: center; font-weight: bold;\">"
					+ String.format("%.2f%%", numberFreq[i])
					+ " <br /> </td> ");
			html.append("<td style=\"background-color: rgb(102, 204, 204); text-align: center; vertical-align: middle; font-weight: bold;\">"
					+ String.format("%02d", i) + "<br /> </td>");
			// The power ball cell is written only on rows up to bonusMax; within that range,
			// numbers above maxBonus get a blank cell instead of a frequency.
			if (i <= DrawingManager.bonusMax) {
				html.append("<td style=\"vertical-align: middle; background-color: rgb(255, 102, 102); text-align: center; font-weight: bold;\">"
						+ ((i <= DrawingManager.maxBonus) ? String.format(
								"%.2f%%", bonusFreq[i]) : " ")
						+ "<br /> </td></tr>");
			}
		}
		html.append("</tbody> </table> ");

		return null;
	}

	/** Initializes state data for the app */
	public void initState() {
		// Created here so that it exists before onStart calls bind on it.
		tracker = new ServiceConnector("ActWinningStats");
		// Stores the SharedPreferences that restoreSelections reads below, so this call must come
		// before it.
		Prefs.init(this);
		// Sets up DrawingManager before restoreSelections selects a drawing through it.
		DrawingManager.getInstance(this);
		// Sets up DrawingCache before restoreSelections selects a position from it.
		DrawingCache.initialize();

		// Recover the last series of input settings on show, if any
		Prefs.restoreSelections();

		// Runs last, once preferences and drawing data are set up; buildHtml reads the values it
		// produces.
		DrawingManager.computeStatistics();
	}

	/** Called when the activity is first initialized */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * The next statement initializes a single shared copy of the major
		 * drawing types
		 */
		initState();

		LayoutFactory.logDebug("WinningStatsActivity", false, "OnCreate");
		setTitle("Winning Numbers Statistics");

		// Created before buildHtml runs and later set as the whole content view, with no other
		// layout around it.
		webView = new WebView(this);
		/*
		 * The html page with the statistics is built; it is loaded in onResume
		 */
		buildHtml();

		// Shows the WebView while it is still empty; the page text is loaded into it in onResume.
		setContentView(webView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LayoutFactory.logDebug("WinningStatsActivity", false, "OnPause");
		// Removes the WebView's child views; the page itself is loaded again from html in
		// onResume.
		webView.removeAllViews(); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		LayoutFactory.logDebug("WinningStatsActivity", false, "OnResume");
		// Reloads the page built in onCreate; the buffer is not rebuilt here, so the figures stay
		// as computed when the activity was created.
		webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8",
				null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unbind in onStop, so the connection is held only while the activity is
		// started.
		tracker.bind(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		tracker.unbind(this);
	}

	/** Save the current instance state */
	@Override
	public void onSaveInstanceState(Bundle state) {
		// Saves nothing of its own, so after recreation onCreate rebuilds the state and the page
		// from scratch.
		super.onSaveInstanceState(state);
	}

}
