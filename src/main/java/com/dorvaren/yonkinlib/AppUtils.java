/*
 * Static state shared by all screens of the process. init fills the colour fields from resources
 * each time a screen starts. loadConfig creates the single store and loads the data once. store
 * stays null until loadConfig has run.
 */
package com.dorvaren.yonkinlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import app.model.DatabaseException;

/**
 * Shared helpers of the screens: the table colours, the one database store and starting the help
 * and other screens.
 */
public final class AppUtils {

	public static int plainRowColor;
	public static int selectedRowColor;
	public static int winColor;
	public static int dataTextColor;
	public static int spinnerTextColor;
	/**
	 * Created by loadConfig; the screens save tickets through it.
	 */
	public static DrawDatabase store;

	/**
	 * Overwrites the colour fields on every call, after which all screens read the same values.
	 */
	public static void init(Context context) {
		Resources res = context.getResources();
		plainRowColor = res.getColor(R.color.plainrow);
		selectedRowColor = res.getColor(R.color.selectedrow);
		winColor = res.getColor(R.color.win);
		dataTextColor = res.getColor(R.color.datatext);
		spinnerTextColor = res.getColor(R.color.spinnertext);
	}

	/**
	 * Loads drawings and tickets from the database once per process. A failure reaches the
	 * caller's error path.
	 */
	public static synchronized void loadConfig(Context context) {
		// Uses the application context, so the store does not hold on to the calling screen.
		if (store == null) {
			store = new DrawDatabase(context.getApplicationContext());
		}
		if (!DrawDatabase.isLoaded()) {
			try {
				DrawDatabase.init(context.getAssets());
			} catch (DatabaseException e) {
				// Rethrown as an unchecked exception with the same message, keeping the original
				// as the cause.
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
	}

	public static void showHelp(Activity activity, String fileName, String title) {
		Intent intent = new Intent(activity, HelpActivity.class);
		intent.putExtra("HELPFILENAME", fileName);
		intent.putExtra("TITLE", title);
		activity.startActivity(intent);
	}

	public static void openActivity(Activity activity, String className, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// An explicit class name with a VIEW action. The result comes back to the caller's
		// onActivityResult together with requestCode.
		intent.setClassName(activity, className);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * True for the top prize that PlayLine.calcPrize pays, five numbers and the bonus.
	 */
	public static boolean isJackpot(int prize) {
		return prize == 100000000;
	}
}
