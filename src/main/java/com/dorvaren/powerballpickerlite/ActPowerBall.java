/*
 * Shows one month of drawings as a table of rows with a radio button in each, and lets the user
 * move between months, select a drawing and open the tickets, picks and winnings screens for it.
 * In onCreate, initComponents starts an RxJava load of the config on an io thread whose result
 * arrives on the main thread in loadObserver, which then rebuilds the month spinner.
 * refreshMonthSpinner chooses the spinner position, onItemSelected or refreshPicks repaints the
 * rows, and checking a row's radio button routes through onCheckedChanged to onRowSelected. The
 * static selectedDrawing, winningsMap and suppressChecked are shared by these steps. A background
 * thread downloads the jackpot with OkHttp and posts the label update back to the UI thread. Ads
 * are loaded only after a stored consent value exists.
 */
package com.dorvaren.powerballpickerlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvaren.yonkinlib.ActWinningStats;
import com.dorvaren.yonkinlib.ActWinningsPicks;
import com.dorvaren.yonkinlib.AppUtils;
import com.dorvaren.yonkinlib.DrawCheckService;
import com.dorvaren.yonkinlib.Drawing;
import com.dorvaren.yonkinlib.DrawingCache;
import com.dorvaren.yonkinlib.DrawingManager;
import com.dorvaren.yonkinlib.Prefs;
import com.dorvaren.yonkinlib.ServiceConnector;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import app.model.JackpotState;
import app.model.LayoutFactory;
import app.model.LoadingDialog;
import app.model.TableBuilder;
import app.model.TicketGroup;
import app.model.ToastPresenter;
import app.model.UpdateMode;

/**
 * Acts as its own listener: pick-row radio buttons report to onCheckedChanged, view clicks arrive
 * in onClick, and onItemSelected handles the month list.
 */
public class ActPowerBall extends AppCompatActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
	/**
	 * These fields are static, so the selection and winnings map are shared by every instance of
	 * this activity and outlive a recreated one.
	 */
	private static Drawing selectedDrawing;
	/**
	 * One-shot flag that makes the next onCheckedChanged call return at once. It is set just
	 * before a programmatic setChecked in resetRowStyle and highlightSelectedRow, so repainting a
	 * row does not re-enter onRowSelected. refreshPicks clears it so that its own setChecked does
	 * reach onRowSelected.
	 */
	private static boolean suppressChecked;
	/**
	 * Row currently painted with the focus drawables; it is reset before another row is
	 * highlighted.
	 */
	private TableRow selectedRow;
	/**
	 * Ticket groups for the selected month keyed by drawing day number, as read in bindDrawRow. It
	 * is reloaded from DrawingCache on month selection and after the tickets or picks screens
	 * return.
	 */
	private static SparseArray<TicketGroup> winningsMap = new SparseArray<>();
	static final Object[] EMPTY_ARRAY = new Object[0];
	private int selectedIndex = -1;
	/**
	 * Non-null and alive only while a jackpot download runs; it is set to null after a request
	 * that throws no IOException.
	 */
	private Thread downloadThread;
	/**
	 * Registered in initComponents and unregistered in onDestroy.
	 */
	private DrawReceiver drawReceiver;
	private ToastPresenter toastPresenter;
	/**
	 * Disposable handed to loadObserver.onSubscribe; disposed in onPause only when the activity is
	 * finishing.
	 */
	private Disposable subscription;

	/**
	 * Bound in onStart and unbound in onStop, so it is bound only while the activity is visible.
	 */
	private ServiceConnector tracker;

	private LayoutFactory viewFactory;
	private TableBuilder picksTable;

	private AdBanner adManager;

	/**
	 * Handles the local broadcast registered in initComponents. Unless the activity is finishing,
	 * it closes the loading state and rebuilds the month spinner, which in turn repaints the rows.
	 */
	public class DrawReceiver
			extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (ActPowerBall.this.isFinishing()) {
				return;
			} else {
				LoadingDialog.onUpdateComplete();
				LoadingDialog.onDataLoaded(false);
				refreshMonthSpinner();
				return;
			}
		}
	}

	/**
	 * Stacks, top to bottom, the month nav bar, the picks table, the button bar and, if enabled,
	 * the ad view. It needs viewFactory and adManager to exist already, which is why onCreate
	 * creates both before calling setContentView.
	 */
	private View createContentView() {
		final LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentParams.gravity = Gravity.CENTER;
		viewFactory.root = viewFactory.createVerticalLayout();
		viewFactory.root.setLayoutParams(contentParams);
		viewFactory.root.setId(22222);
		final LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		margins.gravity = Gravity.CENTER;
		margins.setMargins(LayoutFactory.dpPixels[0], LayoutFactory.dpPixels[4], LayoutFactory.dpPixels[0], LayoutFactory.dpPixels[6]);
		final View navBar = createDrawNavBar();
		viewFactory.root.addView(navBar, contentParams);

		final LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerParams.gravity = Gravity.CENTER_HORIZONTAL;

		final View picksTable = createPicksTable();
		final LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		tableParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Weight 1 lets the table take the vertical space left over by the other children.
		viewFactory.root.addView(picksTable, tableParams);

		final View headerBar = createHeaderBar();
		final LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		statusParams.gravity = Gravity.CENTER_HORIZONTAL;
		viewFactory.root.addView(headerBar, statusParams);
		if (AdBanner.isAdEnabled()) {
			// ad banner when ads are enabled
			final LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			adParams.gravity = Gravity.CENTER_HORIZONTAL;
			adParams.topMargin = adParams.bottomMargin = LayoutFactory.dpPixels[8];
			viewFactory.root.addView(adManager.adView, adParams);
		}
		return viewFactory.root;
	}

	/**
	 * First row holds the label with id 9283, which onRowSelected fills with the selected date.
	 * The second row holds three buttons whose ids 12000, 12001 and 12003 are dispatched by
	 * onClick.
	 */
	private View createHeaderBar() {
		final TableLayout headerTable = new TableLayout(this);
		headerTable.setGravity(Gravity.CENTER);
		// row
		TableRow row = new TableRow(this);
		headerTable.addView(row);
		final TableRow.LayoutParams fullRow2 = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
		final TextView tv1 = viewFactory.createTextView("", 9283);
		tv1.setGravity(Gravity.CENTER);
		tv1.setBackgroundResource(R.drawable.labeltitle);
		row.addView(tv1, fullRow2);
		// next row
		row = new TableRow(this);
		headerTable.addView(row);
		LinearLayout row1Layout = viewFactory.createSizedLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		row.addView(row1Layout, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final Button ticketButton = viewFactory.createButton("Tickets", 12000);
		// Width 0 with weight 1/3 shares the row equally among the three buttons that reuse this
		// same params object.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f / 3f);
		ticketButton.setMinEms(5);
		ticketButton.setSingleLine();
		row1Layout.addView(ticketButton, layoutParams);

		final Button picksButton = viewFactory.createButton("Picks", 12001);
		picksButton.setSingleLine();
		picksButton.setMinEms(5);
		row1Layout.addView(picksButton, layoutParams);

		final Button winningsBtn = viewFactory.createButton("Winnings", 12003);
		winningsBtn.setSingleLine();
		winningsBtn.setMinEms(5);
		final int padding2 = LayoutFactory.dpPixels[6];
		winningsBtn.setPadding(padding2, padding2, padding2, padding2);
		winningsBtn.setGravity(Gravity.CENTER);
		row1Layout.addView(winningsBtn, layoutParams);

		return headerTable;
	}

	/**
	 * Row 0 becomes the header. Rows 1 to 14 each get nine children in a fixed order: radio button
	 * (0), six number cells (1 to 6), power play cell (7) and net winnings cell (8). bindDrawRow,
	 * resetRowStyle and highlightSelectedRow index children by these positions.
	 */
	private View createPicksTable() {
		picksTable = new TableBuilder(this, 1025, 2837, 9820, 400, 1, this);
		picksTable.createView();
		picksTable.table.setGravity(Gravity.CENTER_HORIZONTAL);
		picksTable.table.setStretchAllColumns(false);
		// add 6 cells
		final TableRow.LayoutParams wrapContentRow = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
		int textId = 0;
		for (int i = 0; i < 15; i++) {
			TableRow row = picksTable.getRow(i);
			row.setBackgroundColor(AppUtils.plainRowColor);
			if (i == 0) {
				buildHeaderRow(wrapContentRow, row);
			} else {
				// insert radio button
				final RadioButton radioBtn = new RadioButton(this);
				// Radio ids run from 4233 for row 1 to 4246 for row 14.
				radioBtn.setId(i + 4232);
				radioBtn.setOnCheckedChangeListener(this);
				radioBtn.setTypeface(null, Typeface.BOLD);
				row.addView(radioBtn, wrapContentRow);
				for (int j = 1; j < 7; j++) {
					// drawn pick text
					final TextView pickTxt = viewFactory.createTextView("??", textId++);
					pickTxt.setTypeface(null, Typeface.BOLD);
					row.addView(styleCell(pickTxt, 2), wrapContentRow);
					if (j > 0 && j < 7) {
						// Cells 1 to 5 get the regular style; cell 6 gets the special-ball style.
						if (j < 6) {
							pickTxt.setBackgroundResource(R.drawable.winschema);
							pickTxt.setTextColor(AppUtils.winColor);
						} else {
							// yellow for the power ball (sixth element)
							pickTxt.setBackgroundResource(R.drawable.pbwinschema);
							pickTxt.setTextColor(Color.YELLOW);
						}
					}
				}
				// power play txt
				final TextView powerPlayText = viewFactory.createTextView("??", 500 + textId);
				powerPlayText.setTypeface(null, Typeface.BOLD);
				powerPlayText.setBackgroundResource(R.drawable.pp);
				powerPlayText.setTextColor(AppUtils.winColor);
				row.addView(styleCell(powerPlayText, 2), wrapContentRow);
				// net winnings
				final TextView netProfitText = viewFactory.createTextView("", 10209 + i - 2);
				netProfitText.setTypeface(null, Typeface.BOLD);
				row.addView(styleCell(netProfitText, 3), wrapContentRow);
			}
		}
		return picksTable.rootView;
	}

	/**
	 * The header has only three children: Day, the jackpot label spanning 7 columns (the six
	 * numbers plus power play) and "$ Net", for nine columns in all, matching a pick row. The
	 * three-child count is how resetRowStyle and highlightSelectedRow recognise this row. Id 55234
	 * is ignored in onClick.
	 */
	private void buildHeaderRow(final TableRow.LayoutParams wrapContentRow, TableRow row) {
		row.setId(55234);
		final TextView dayTxt = viewFactory.createTextView("Day", 55235);
		final int padding = LayoutFactory.dpPixels[5];
		dayTxt.setPadding(padding, padding, padding, padding);
		dayTxt.setMinEms(1);
		dayTxt.setBackgroundResource(R.drawable.labeltitle);
		dayTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		row.addView(dayTxt, wrapContentRow);
		// jpot txt spans multiple cells
		final TableRow.LayoutParams spanContentRow = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
		spanContentRow.span = 7;
		// Id 3081 is the view that updateJackpotText looks up.
		final TextView jpotTxt = viewFactory.createTextView(JackpotState.getStatusText(), 3081);
		final int padding2 = LayoutFactory.dpPixels[5];
		jpotTxt.setPadding(padding2, padding2, padding2, padding2);
		jpotTxt.setTypeface(null, Typeface.BOLD_ITALIC);
		jpotTxt.setTextColor(Color.BLACK);
		jpotTxt.setSingleLine();
		jpotTxt.setMinEms(2);
		jpotTxt.setBackgroundResource(R.drawable.jpotlbl);
		jpotTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		row.addView(jpotTxt, spanContentRow);
		final TextView payoutText = viewFactory.createTextView("$ Net", 55236);
		final int padding3 = LayoutFactory.dpPixels[5];
		payoutText.setPadding(padding3, padding3, padding3, padding3);
		payoutText.setMinEms(2);
		payoutText.setBackgroundResource(R.drawable.labeltitle);
		payoutText.setGravity(Gravity.CENTER_HORIZONTAL);
		row.addView(payoutText, wrapContentRow);
	}

	/**
	 * The spinner lists the newest month first, so "<" (id 550) calls moveMonth(1) toward older
	 * months and ">" (id 560) calls moveMonth(-1) toward newer ones.
	 */
	private View createDrawNavBar() {
		final LinearLayout layout = viewFactory.createLayout();
		layout.setGravity(Gravity.CENTER);
		final Spinner monthSpinner;
		final LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final TextView downBtn = viewFactory.createPaddedButton("<", 550, 6);
		layout.addView(downBtn, weightParams);
		downBtn.setMinEms(3);
		monthSpinner = viewFactory.createSpinner(29292, true, AppUtils.spinnerTextColor);
		layout.addView(monthSpinner);
		final TextView upBtn = viewFactory.createPaddedButton(">", 560, 6);
		layout.addView(upBtn, weightParams);
		upBtn.setMinEms(3);
		return layout;
	}

	private void refreshData() {
		DrawingManager.refreshNotifications();
		// Skips a new check request while DrawCheckService is still loading, so requests do not
		// pile up.
		if (UpdateMode.isActive() && !DrawCheckService.isLoading()) {
			DrawCheckService.requestCheck();
		}
		refreshJackpotIfNeeded();
	}

	/**
	 * A stored value of -1 means consent was never given. The consent screen is then opened with
	 * request code 5003, and onActivityResult finishes the activity if the value is still -1 on
	 * return.
	 */
	private void checkGdprConsent() {
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final int gdpr = defaultSharedPreferences.getInt("GDPR", -1);
		if (gdpr == -1) {
			startActivityForResult(createIntent(ActGDPR.class.getName(), 0, 0), 5003);
		} else {
			AdBanner.setConsentState(gdpr);
			adManager.loadAdRequest();
		}
	}

	private void refreshJackpotIfNeeded() {
		// Downloads only when the jackpot is stale and no download thread is alive.
		if (!JackpotState.isCurrent() && !isJackpotDownloading()) {
			startJackpotDownload();
		}
	}

	private void updateJackpotText() {
		final TextView jpotTxt = findViewById(3081);
		// Returns when the header row is not in the layout yet or when no drawings are loaded,
		// since the text needs the current drawing's date.
		if (jpotTxt == null) {
			return;
		}
		if (DrawingManager.getDrawingCount() == 0) {
			return;
		}
		jpotTxt.setText(DrawingManager.getCurrentDrawing().getDateCopy().getLongDate() + " Jackpot: " + (JackpotState.isCurrent() ? JackpotState.getStatusText() : "Updating..."));
	}

	/**
	 * Tags the row with the drawing position; onRowSelected passes that tag to
	 * DrawingManager.selectDrawing, and refreshPicks compares positions to find the selected row.
	 * Child 0 is the radio button, whose text is set to the weekday label.
	 */
	private void bindDrawRow(final Drawing drawing, final TableRow tableRow) {
		tableRow.setTag(drawing.getPosition());
		resetRowStyle(tableRow);
		tableRow.setVisibility(View.VISIBLE);
		// day of the drawing
		final TextView drawdayTxt = (TextView) tableRow.getChildAt(0);
		drawdayTxt.setText(drawing.getDateCopy().getWeekdayLabel());
		drawdayTxt.setTextColor(AppUtils.dataTextColor);
		// Null when no tickets exist for that day; setWinningsCell then leaves the net cell blank.
		final TicketGroup tktGroup = winningsMap.get(drawing.getDateCopy().getDayNumber());
		setWinningsCell(drawing, tktGroup, (TextView) tableRow.getChildAt(tableRow.getChildCount() - 1));

		if (drawing.isFinished()) {
			// drawing had happened
			int i;
			// After the loop i is 7, the power play cell, which shows the drawn multiplier
			// followed by X.
			for (i = 1; i < 7; i++) {
				((TextView) tableRow.getChildAt(i)).setText(drawing.getNumber(i - 1));
			}
			// pp txt
			((TextView) tableRow.getChildAt(i)).setText(drawing.getDrawNumber() + "X");
		} else {
			// no picks yet day not over
			int i;
			// Unfinished drawings show "00" in all six number cells and in the power play cell.
			for (i = 1; i < 7; i++) {
				((TextView) tableRow.getChildAt(i)).setText("00");
			}
			((TextView) tableRow.getChildAt(i)).setText("00"); // PP
		}
	}

	private boolean isJackpotDownloading() {
		return (downloadThread != null && downloadThread.isAlive());
	}

	private void startJackpotDownload() {
		if (isJackpotDownloading()) {
			return;
		}
		// Runs the blocking OkHttp call off the main thread. The URL can be overridden through the
		// system property jackpot.url.
		downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final OkHttpClient client = new OkHttpClient();
				final Request request = new Request.Builder().url(System.getProperty("jackpot.url", "https://www.powerball.com/api/v1/estimates/powerball?_format=json")).build();

				try {
					final Response response = client.newCall(
							request).execute();
					if (response != null) {
						JackpotState.applyResponse(response);
						// Views may be touched only on the main thread, so the label update is
						// posted there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateJackpotText();
							}
						});
					}
					downloadThread = null;
				} catch (final IOException e) {
					// On IOException downloadThread keeps its reference, but the thread then ends,
					// so isJackpotDownloading returns false and a later refreshJackpotIfNeeded can
					// retry.
					e.printStackTrace();
					Log.d("XXActPowerBall", "jpot download fail " + e.getMessage());
				}
			}
		});
		downloadThread.start();
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isFinishing()) {
			return;
		}
		switch (requestCode) {
			case 5001:
				winningsMap = DrawingCache.getOrCreateMonth(selectedDrawing.getDateCopy().getYearMonthNumber());
				break;
			case 5003:
				final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				final int gdpr = defaultSharedPreferences.getInt("GDPR", -1);
				if (gdpr == -1) {
					// user failed consent, close app
					finish();
				} else {
					AdBanner.setConsentState(gdpr);
					adManager.loadAdRequest();
				}
				break;
			case 675:
				winningsMap = DrawingCache.getOrCreateMonth(selectedDrawing.getDateCopy().getYearMonthNumber());
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton source, boolean isChecked) {
		if (suppressChecked) {
			suppressChecked = false;
			return;
		}
		final View selectRow = (View) source.getParent();
		onRowSelected(selectRow);
		suppressChecked = false;
	}

	@Override
	public void onClick(final View view) {
		final int id;
		id = view.getId();
		if (!LoadingDialog.isReady()) {
			return;
		}
		switch (id) {
			case 55234:
				break;
			case 12000:
				if (selectedDrawing == null) {
					toastPresenter.showToast("Tap a Drawing Record Above Before Tickets.");
				} else {
					startActivityForResult(createIntent(ActTkts.class.getName(), selectedDrawing.getDateCopy().getDayNumber(), 0), 5001);
				}
				break;
			case 12001:
				if (selectedDrawing == null) {
					toastPresenter.showToast("Tap a Drawing Record Above Before Picks.");
				} else if (!DrawingCache.hasWinnings(selectedDrawing)) {
					toastPresenter.showToast("Tap 'Tickets' button to create a ticket before setting picks.");
				} else {
					startActivityForResult(createIntent(ActTktPicks.class.getName(), selectedDrawing.getDateCopy().getDayNumber(), 0), 675);
				}
				break;
			case 12003:
				// Winnings open only when tickets were played for the date and the drawing has
				// finished.
				if (!DrawingCache.isDrawn(selectedDrawing.getDateCopy())) {
					toastPresenter.showToast("No Tickets Played For : " + selectedDrawing.getDateCopy().getDisplayDate() + ". Tap 'Tickets' to play.");
					return;
				} else if (!selectedDrawing.isFinished()) {
					toastPresenter.showToast("Drawing Has Not Occured Yet.");
					return;
				} else {
					final Intent i = new Intent(Intent.ACTION_VIEW);
					i.setClassName(this, ActWinningsPicks.class.getName());
					i.putExtra("YMD_KEY", selectedDrawing.getDateCopy().getDayNumber());
					startActivityForResult(i, 349);
				}
				break;
			case 560:
				moveMonth(-1);
				break;
			case 550:
				moveMonth(1);
				break;
			case 3890:
				AppUtils.showHelp(this, "mainhelp.html", "PowerBall Picker");
				break;
			default:
				// resolve row
				onRowSelected(view);
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponents(savedInstanceState);
		this.viewFactory = new LayoutFactory(this);
		initAdManager();
		setContentView(createContentView());
		checkGdprConsent();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.setQwertyMode(true);
		menu.add(0, 8000, 0, "Winning Stats").setAlphabeticShortcut('s');
		menu.add(0, 3, 0, "Ad Preferences").setAlphabeticShortcut('p');
		menu.add(0, 3890, 0, "Help").setAlphabeticShortcut('h');
		return true;
	}

	@Override
	protected void onDestroy() {
		adManager.releaseAdView();
		super.onDestroy();

		if (drawReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(drawReceiver);
			drawReceiver = null;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View arg1, final int position, final long arg3) {
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (!LoadingDialog.isDataLoaded()) {
			return;
		}
		final SparseArray<Drawing> ymdDrawings = DrawingManager.drawingsByYearMonth.valueAt(parent.getCount() - position - 1);
		// always select latest date to manage winnings map
		selectedDrawing = ymdDrawings.valueAt(ymdDrawings.size() - 1);
		winningsMap = DrawingCache.getOrCreateMonth(selectedDrawing.getDateCopy().getYearMonthNumber());
		refreshPicks();
	}

	// menu item selected
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Returns true even when ignoring the item, so the menu event is consumed.
		if (!LoadingDialog.isReady()) {
			return true;
		}
		final int id = item.getItemId();
		switch (id) {
			case 3890:
				AppUtils.showHelp(this, "mainhelp.html", "PowerBall Picker");
				break;
			case 3:
				startActivityForResult(createIntent(ActGDPR.class.getName(), 0, 0), 5003);
				break;
			case 8000:
				AppUtils.openActivity(this, ActWinningStats.class.getName(), 33);
				break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		adManager.pauseAd();
		super.onPause();
		if (this.isFinishing()) {
			if (subscription != null) {
				subscription.dispose();
			}
		}
		// save state in prefs
		Prefs.saveSelectedDrawId(DrawingManager.getCurrentId());
	}

	@Override
	protected void onResume() {
		adManager.resumeAd();
		super.onResume();
		refreshJackpotIfNeeded();
		if (LoadingDialog.isDataLoaded()) {
			refreshPicks();
		}
	}

	/**
	 * onNext is delivered on the main thread after the config loads. It refreshes notifications
	 * and the jackpot, marks data as loaded and rebuilds the spinner, which starts the first
	 * repaint. Errors are only printed, so the loading state stays as it was.
	 */
	final Observer<Boolean> loadObserver =
			new Observer<Boolean>() {
				@Override
				public void onSubscribe(Disposable d) {
					subscription = d;
				}

				@Override
				public void onNext(Boolean t) {
					if (ActPowerBall.this.isFinishing()) {
						return;
					} else {
						ActPowerBall.this.refreshData();
						LoadingDialog.onDataLoaded(UpdateMode.isActive());
						ActPowerBall.this.refreshMonthSpinner();
					}
				}

				@Override
				public void onError(Throwable e) {
					e.printStackTrace();
				}

				@Override
				public void onComplete() {
				}
			};

	@Override
	protected void onStart() {
		super.onStart();
		tracker.bind(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		tracker.unbind(this);
	}

	private void initAdManager() {
		adManager = new AdBanner(this);
	}

	/**
	 * The load starts first, but its onNext is posted to the main thread and so runs after
	 * onCreate returns, when the views it touches already exist.
	 */
	private void initComponents(final Bundle savedInstanceState) {
		// setup loading
		LoadingDialog.start(this, true, "Loading Data.\nThis may take a minute...");
		LoadingDialog.onOnline();
		LoadingDialog.showIfPending();
		loadData(this);
		// continue
		tracker = new ServiceConnector("ActPowerBall");
		AppUtils.init(this);
		Prefs.init(this);
		DrawCheckService.initialize(this);
		toastPresenter = new ToastPresenter(this);
		DrawingManager.getInstance(this);
		DrawingCache.initialize();

		final IntentFilter intentFilter = new IntentFilter(
				"com.dorvaren.powerballpicker.ActPowerBall.DrawReceiver");
		drawReceiver = new DrawReceiver();
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(drawReceiver, intentFilter);
		Prefs.refreshJackpot();
	}

	private void loadData(final Context ctx) {
		// subscribeOn moves loadConfig onto an io thread; observeOn moves the single emitted value
		// back to the main thread for loadObserver.
		final Observable<Boolean> o = Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(final ObservableEmitter<Boolean> emitter) {
				AppUtils.loadConfig(ctx);
				emitter.onNext(true);
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
		o.subscribe(loadObserver);
	}

	/**
	 * Spinner positions run from 0 (newest) to count - 1 (oldest). With 3 months at position 2,
	 * "<" gives 3, which equals the count, so the toast says the earliest month is reached and the
	 * selection is unchanged.
	 */
	private void moveMonth(final int direction) {
		final Spinner drawSelSpinner = findViewById(29292);
		final int position = drawSelSpinner.getSelectedItemPosition() + direction;
		if (position == drawSelSpinner.getAdapter().getCount()) {
			toastPresenter.showToast("Earliest Month Reached");
		} else if (position == -1) {
			toastPresenter.showToast("Latest Month Reached");
		} else {
			drawSelSpinner.setSelection(position);
		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}

	/**
	 * Builds an explicit intent carrying the drawing day number under YMD_KEY.
	 */
	private Intent createIntent(final String clazz, final int ymd, final int flags) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("YMD_KEY", ymd);
		intent.setClassName(this, clazz);
		return intent;
	}

	/**
	 * Refills the adapter newest month first, labelling each month by its first drawing, then
	 * picks the spinner index for selectedDrawing's month, falling back to the current drawing
	 * when none is selected. With 12 months and the selected month at ascending index 11, the
	 * spinner index is 0. A Spinner does not report a reselection of its current position, so in
	 * that case refreshPicks is called directly. Returns the resulting selected position.
	 */
	private int refreshMonthSpinner() {
		final Spinner monthPickSpinner = findViewById(29292);
		final int ycount = DrawingManager.drawingsByYearMonth.size();
		final ArrayAdapter adapter = (ArrayAdapter) monthPickSpinner.getAdapter();
		adapter.clear();
		SparseArray<Drawing> mvalue;
		for (int i = ycount - 1; i != -1; i--) {
			mvalue = DrawingManager.drawingsByYearMonth.valueAt(i);
			adapter.add(mvalue.valueAt(0).getDateCopy().getLongMonthYear());
		}
		int selIdx = monthPickSpinner.getSelectedItemPosition();
		if (selectedDrawing == null) {
			// default to the current drawing
			selectedDrawing = DrawingManager.getCurrentDrawing();
		}
		int ysearch = DrawingManager.drawingsByYearMonth.indexOfKey(selectedDrawing.getDateCopy().getYearMonthNumber());
		ysearch = (DrawingManager.drawingsByYearMonth.size() - 1) - ysearch;
		if (ysearch != -1) {
			// force refresh
			if (selIdx == ysearch) {
				refreshPicks();
			} else {
				monthPickSpinner.setSelection(ysearch, true);
			}
		}
		return monthPickSpinner.getSelectedItemPosition();
	}

	// set a tag w/ pixel padding for selection
	private View styleCell(final TextView text, final int minimumEms) {
		final int padding = LayoutFactory.dpPixels[6];
		text.setPadding(padding, padding, padding, padding);
		text.setGravity(Gravity.CENTER);
		text.setMinEms(minimumEms);
		// Tags each cell with its own id as an Integer.
		text.setTag(text.getId());
		return text;
	}

	/**
	 * The flag is set first so the programmatic uncheck does not select the row again. A
	 * three-child row is the header; a pick row gets the plain drawables on children 0 to 7. The
	 * net cell (8) keeps the background chosen by setWinningsCell.
	 */
	private static void resetRowStyle(final TableRow row) {
		if (row == null) {
			return;
		}
		row.setBackgroundColor(AppUtils.plainRowColor);
		suppressChecked = true;
		((RadioButton) row.getChildAt(0)).setChecked(false);
		if (row.getChildCount() == 3) {
			row.getChildAt(0).setBackgroundResource(R.drawable.labelstyle);
			row.getChildAt(1).setBackgroundResource(R.drawable.jpotlbl);
			row.getChildAt(2).setBackgroundResource(R.drawable.labelstyle);
		} else {
			int i;
			// standard pick row
			row.getChildAt(0).setBackgroundResource(R.drawable.labelstyle);
			for (i = 1; i < 6; i++) {
				row.getChildAt(i).setBackgroundResource(R.drawable.winen);
			}
			row.getChildAt(i).setBackgroundResource(R.drawable.pbwinen); // PB
			row.getChildAt(7).setBackgroundResource(R.drawable.pp); // PP
		}
	}

	/**
	 * Mirrors resetRowStyle with the focus drawables and a checked radio; selectedRow must already
	 * be set.
	 */
	private void highlightSelectedRow() {
		selectedRow.setBackgroundColor(AppUtils.selectedRowColor);
		suppressChecked = true;
		((RadioButton) selectedRow.getChildAt(0)).setChecked(true);
		if (selectedRow.getChildCount() == 3) {
			selectedRow.getChildAt(0).setBackgroundResource(R.drawable.labelstylefoc);
			selectedRow.getChildAt(1).setBackgroundResource(R.drawable.jpotlblfoc);
			selectedRow.getChildAt(2).setBackgroundResource(R.drawable.labelstylefoc);
		} else {
			int i;
			selectedRow.getChildAt(0).setBackgroundResource(R.drawable.labelstylefoc);
			for (i = 1; i < 6; i++) {
				selectedRow.getChildAt(i).setBackgroundResource(R.drawable.winfo);
			}
			selectedRow.getChildAt(i).setBackgroundResource(R.drawable.pbwinfo); // PB
			selectedRow.getChildAt(7).setBackgroundResource(R.drawable.ppfoc); // PP
		}
	}

	private void resetSelectedRow() {
		resetRowStyle(selectedRow);
	}

	/**
	 * Acts only on a TableRow whose tag is a positive drawing position, as set by bindDrawRow. It
	 * selects that drawing, updates the label, repaints the previous row as plain and highlights
	 * the new one.
	 */
	private void onRowSelected(View view) {
		if (view.getTag() == null) {
			return;
		}
		final int id = (Integer) view.getTag();
		if (!(view instanceof TableRow)) {
			return;
		}
		final TableRow row = (TableRow) view;
		if (id <= 0) {
			return;
		}
		selectedDrawing = DrawingManager.selectDrawing(id);
		final TextView topId = findViewById(9283);
		topId.setText("Selected Drawing : " + selectedDrawing.getDateCopy().getLongDate());
		// deselect previous
		if (selectedRow != null) {
			resetSelectedRow();
		}
		selectedRow = row;
		highlightSelectedRow();
	}

	// paint the draw day/row display from Drawing data
	public final void refreshPicks() {
		updateJackpotText();
		// update to show new winner info...
		final SparseArray<Drawing> ymDrawings = DrawingManager.drawingsByYearMonth.get(selectedDrawing.getDateCopy().getYearMonthNumber());
		int adx = ymDrawings.size() - 1;
		int trIdx = 1;
		int newSelectedRowIndex = -1;
		while (adx != -1) {
			final Drawing item = ymDrawings.valueAt(adx);
			if (item.getPosition() == selectedDrawing.getPosition()) {
				newSelectedRowIndex = trIdx;
			}
			bindDrawRow(item, picksTable.getRow(trIdx++));
			adx--;
		}
		while (trIdx < picksTable.getRowCount()) {
			picksTable.getRow(trIdx++).setVisibility(View.INVISIBLE);
		}
		// If the selected drawing is not in the month, row 1, the newest drawing, is used.
		if (newSelectedRowIndex == -1) {
			// if not found, set latest (first) row as selected
			newSelectedRowIndex = 1;
		}
		suppressChecked = false;
		((RadioButton) picksTable.getRow(newSelectedRowIndex).getChildAt(0)).setChecked(true);
	}

	/**
	 * Unfinished drawings, days with no tickets and groups that report allComplete get the plain
	 * style and no text. Otherwise the sign of the net amount picks the won, lost or even style,
	 * and the text shows its absolute value: -4 shows "$4" on the lost style.
	 */
	private static void setWinningsCell(final Drawing drawing, final TicketGroup tktGroup, final TextView winningsText) {
		String text = "";
		int resource;
		if (!drawing.isFinished()) {
			// not run yet
			resource = R.drawable.labelstyle;
		} else if (tktGroup == null || tktGroup.allComplete()) {
			// no tickets played, no data

			resource = R.drawable.labelstyle;
		} else if (tktGroup.size() > 0) {
			final int netWinnings = tktGroup.countMatches();
			if (netWinnings > 0) {
				resource = R.drawable.playwonschema;
			} else if (netWinnings < 0) {
				resource = R.drawable.playlostschema;
			} else {
				resource = R.drawable.playevenschema;
			}
			text = String.format("$%d", Math.abs(netWinnings));
		} else {
			resource = R.drawable.labelstyle;
		}
		winningsText.setTag(resource);
		winningsText.setText(text);
		winningsText.setBackgroundResource(resource);
	}
}
