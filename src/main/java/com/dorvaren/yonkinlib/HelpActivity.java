package com.dorvaren.yonkinlib;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.model.LayoutFactory;
import app.model.PickerActivity;

/**Show an application's help text in a WebView.
 * 
 * <p>A simple WebView implementation, to show application help
 * offline (and not necessarily from the web)</p>
 */
public class HelpActivity extends PickerActivity {

	/** Panel display layout helper */
	private LayoutFactory helper;

	private final String tag = "HelpActivity";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutFactory.logDebug(tag, false, "OnCreate");

		helper = new LayoutFactory(this);
		// Both branches pass the same sizes, so orientation does not change the pane layout.
		if (helper.landscape) {
			helper.buildPanes(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		} else {
			helper.buildPanes(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		}
		// The intent must carry TITLE and HELPFILENAME extras. getExtras() returns null when an
		// intent has no extras at all.
		Bundle b = getIntent().getExtras();
		setTitle("Help : " + b.getString("TITLE"));
		String helpFileName = b.getString("HELPFILENAME");
		WebView webView = new WebView(this);
		// The file is read from the APK's assets folder, so HELPFILENAME is a path relative to
		// assets.
		webView.loadUrl("file:///android_asset/" + helpFileName);

		helper.firstPane.addView(webView);

		setContentView(helper.root);
	}

}
