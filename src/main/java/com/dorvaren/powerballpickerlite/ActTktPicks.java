/*
 * Lets the user fill in the play lines of tickets for one drawing. A row of ticket controls and a
 * row of pick controls choose the ticket and one of its five lines, a button row shows that line's
 * main numbers and bonus ball, and a grid of numbered buttons edits them. The grid has two modes,
 * kept in powerballSelected: main-number mode toggles picks in the line, and bonus mode hides the
 * numbers above the bonus range and sets the single bonus. Every edit goes to the static
 * ticketStore, formatPicks, updateBonusText, refreshBallColors and highlightPicks redraw from it,
 * and onPause saves the store.
 */
package com.dorvaren.powerballpickerlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvaren.yonkinlib.AppUtils;
import com.dorvaren.yonkinlib.DrawingCache;
import com.dorvaren.yonkinlib.DrawingManager;
import com.dorvaren.yonkinlib.PlayLine;
import com.dorvaren.yonkinlib.Prefs;
import com.dorvaren.yonkinlib.ServiceConnector;
import com.dorvaren.yonkinlib.Ticket;

import app.model.LayoutFactory;
import app.model.TicketGroup;

public class ActTktPicks extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private final String logTag = "XXActPicks";
	/**
	 * Static, so it outlives a single instance of the screen. initState replaces it with the
	 * drawing named by the launching intent, and the delete dialog may replace it with the result
	 * of DrawingCache.removeDrawing.
	 */
	private static TicketGroup ticketStore;
	private Spinner ticketSpinner;
	private Spinner pickSpinner;
	/**
	 * Indexed by number minus one, so the button for number n sits at index n - 1.
	 * createNumberGrid fills slots up to DrawingManager.getMainRange().
	 */
	private final Button[] numberButtons = new Button[100];

	private Button whiteBallsButton, powerballButton;
	private ServiceConnector tracker;
	private AdBanner adHelper;
	int warningColor = -1;
	int pickTextColor;
	private int darkYellowColor;
    /**
     * True while the grid edits the bonus ball rather than the main numbers. formatPicks,
     * refreshBallColors, setBallState, togglePick and highlightPicks all branch on it, so it must
     * be set before they run.
     */
    private boolean powerballSelected = false;
	private LayoutFactory layoutHelper;

	/**
	 * Stacks, top to bottom: the ticket navigation, the row with the main-number and bonus
	 * buttons, the number grid, and the ad when ads are enabled.
	 */
	private View buildContentView() {
		layoutHelper.initRoot();
		
		layoutHelper.root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = LayoutFactory.createWrapParams();
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		layoutHelper.root.addView(createTicketTable(), lp);
		
		//White and Power ball row
		LinearLayout ll = layoutHelper.createLayout();
		ll.setGravity(Gravity.CENTER);

		lp = LayoutFactory.createSizedParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = LayoutFactory.dpPixels[10];
		// Placeholder text; refreshView, run from onResume, replaces it with formatPicks output
		// before the screen is used.
		whiteBallsButton =  layoutHelper.createButton("01 02 03 04 05", R.id.all_white_balls_button);
		ll.addView(whiteBallsButton, lp);
		whiteBallsButton.setBackgroundResource(R.drawable.allwbfocusedbtn);
		whiteBallsButton.setMinEms(7);
		whiteBallsButton.setTextColor(Color.BLUE);
		
		lp = LayoutFactory.createSizedParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		powerballButton =  layoutHelper.createButton(" 00 ", R.id.pwb_button_id);
		ll.addView(powerballButton, lp);
		powerballButton.setTextColor(pickTextColor);
		powerballButton.setMinEms(4);
		powerballButton.setBackgroundResource(R.drawable.redball);
		
		lp = LayoutFactory.createMarginParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 5, 0, 5);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		layoutHelper.root.addView(ll, lp);
	
		// Zero height with weight 1 lets the grid take whatever vertical space the other rows
		// leave.
		lp = LayoutFactory.createWeightedParams(LayoutParams.WRAP_CONTENT, 0, 1.0f);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		layoutHelper.root.addView(createNumberGrid(), lp);

        // adHelper must already exist here; onCreate creates it before calling setContentView.
        if (AdBanner.isAdEnabled()) {
            lp = LayoutFactory.createSizedParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = lp.topMargin = LayoutFactory.dpPixels[8];
            layoutHelper.root.addView(adHelper.adView, lp);
        }
		return layoutHelper.root;
	}
	
	private final View createTicketTable() {
		HorizontalScrollView scrollView = new HorizontalScrollView(this);
		scrollView.setId(R.id.tktScroll);

		TableLayout table = new TableLayout(this);
		scrollView.addView(table);
		table.setGravity(Gravity.CENTER_HORIZONTAL);
		table.setId(R.id.tickettable);
		table.setScrollContainer(true);
		table.setStretchAllColumns(false);

		TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
		tableRowParams.height = LayoutParams.MATCH_PARENT;
		// Row 0 navigates tickets and row 1 navigates the lines of the selected ticket. Both rows
		// hold back, forward, a spinner and a quick-pick button in the same order.
		for (int i = 0; i < 2; i++) {
			TableRow tableRow = new TableRow(this);
			table.addView(tableRow);

			if (i == 0) {
				TextView b = layoutHelper.createPaddedButton("<", R.id.ticketLeft, 5);
				tableRow.addView(b, tableRowParams);
				b.setMinEms(3);
				b = layoutHelper.createPaddedButton(">", R.id.ticketRight, 5);
				tableRow.addView(b, tableRowParams);
				b.setMinEms(3);
				ticketSpinner = createTicketSpinner(R.id.tktSpin, "Ticket ",
					ticketStore.size());
				tableRow.addView(ticketSpinner, tableRowParams);
				tableRow.addView(layoutHelper.createPaddedButton("QP", R.id.ticketQuickPick, 5), tableRowParams);
			} else {
				TextView b = layoutHelper.createPaddedButton("<", R.id.pickLeft, 5);
				tableRow.addView(b, tableRowParams);
				b.setMinEms(3);
				b = layoutHelper.createPaddedButton(">", R.id.pickRight, 5);
				tableRow.addView(b, tableRowParams);
				b.setMinEms(3);
				// The pick spinner always has five entries, matching the wrap-around at position 4
				// in onClick.
				pickSpinner = createTicketSpinner(R.id.pickSpin, "Pick ", 5);
				tableRow.addView(pickSpinner, tableRowParams);
				b = layoutHelper.createPaddedButton("QP", R.id.pickQuickPick, 5);
				tableRow.addView(b, tableRowParams);
				b.setMinEms(3);
			}
		}
		// Listeners are attached only after both spinners exist, because onItemSelected for the
		// ticket spinner reads pickSpinner.
		ticketSpinner.setOnItemSelectedListener(this);
		pickSpinner.setOnItemSelectedListener(this);
		return scrollView;
	}
	
	private View createNumberGrid() {
        TableLayout table = new TableLayout(this);
        table.setBackgroundColor(getResources().getColor(R.color.tblbg));
        ScrollView scrollView = new ScrollView(this);
        scrollView.setScrollContainer(true);
        scrollView.setFillViewport(true);
        scrollView.addView(table);
        HorizontalScrollView hscroll = new HorizontalScrollView(this);
        hscroll.setFillViewport(true);
        hscroll.setScrollContainer(true);
        hscroll.addView(scrollView);
        table.setGravity(Gravity.TOP);
        table.setStretchAllColumns(false);
        TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams();
        tableParams.bottomMargin = LayoutFactory.dpPixels[4];
        int startRange = 1;
        int numbers = 0;
        int stopRange = DrawingManager.getMainRange();
        // A new TableRow starts whenever the running count reaches a multiple of the column count.
        // For example, 69 numbers in portrait give 11 rows of six and a last row of three.
        int columnCount = layoutHelper.landscape ? 10 : 6;
        TableRow tableRow = null;
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
        rowParams.rightMargin = LayoutFactory.dpPixels[5];

        for (int i = startRange; i <= stopRange; i++, numbers++) {
            if (numbers % columnCount == 0) {
                tableRow = new TableRow(this);
                tableRow.setBackgroundColor(getResources().getColor(R.color.tblbg));
                table.addView(tableRow, tableParams);
            }
            // Each button's id is the number itself, so onClick's default branch can pass the id
            // straight to onNumberPicked. This holds only while no number equals an R.id handled
            // by an earlier case in that switch.
            numberButtons[i - 1] = layoutHelper.createButton(
                    String.format("%02d", i), i);
            tableRow.addView(numberButtons[i - 1], rowParams);
            numberButtons[i - 1].setTypeface(null, Typeface.BOLD);
            numberButtons[i - 1].setMinEms(2);
            numberButtons[i - 1].setBackgroundResource(R.drawable.wbschema);
            numberButtons[i - 1].setTextColor(Color.BLACK);
        }
        return hscroll;
    }

	/**
	 * Resets the grid to the unpicked look of the current mode: buttons up to the bonus range in
	 * bonus mode, otherwise up to the main pool size. Callers apply highlights again afterwards.
	 */
	private void refreshBallColors() {
		int numRange;
		int txtColor;
		int btnBkColor;		if (this.powerballSelected) {
			numRange = DrawingManager.getBonusRange();
			txtColor = darkYellowColor;
			btnBkColor = R.drawable.pbtnschema;
		} else {
			numRange = DrawingManager.getMainPoolSize();
			txtColor = Color.BLACK;
			btnBkColor = R.drawable.wbschema;
		}
		for (int i = 0; i < numRange; i++) {
			numberButtons[i].setTextColor(txtColor);
			numberButtons[i].setBackgroundResource(btnBkColor);
		}
	}
	private final Spinner createTicketSpinner(int id, String name, int count) {
		Spinner spinner = layoutHelper.createSpinner(id, false, getResources().getColor(
			R.color.bg));
		// The cast assumes LayoutFactory.createSpinner gives the spinner an ArrayAdapter of
		// strings.
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
		fillSpinner(adapter, name, count);
		return spinner;
	}
	
	
	/**
	 * Adds labels of the form header + i + "/" + count, for example "Pick 1/5" to "Pick 5/5". A
	 * count of zero adds nothing.
	 */
	private final void fillSpinner(ArrayAdapter<String> adapter, String header, int count) {
		for (int i = 1; i <= count; i++)
			adapter.add(header + i + "/" + count);
	}
	
	private final void onPicksChanged(PlayLine pl) {
	}
	
	/**
	 * Shows or hides the buttons at indexes getBonusRange() up to getMainPoolSize() - 1, that is,
	 * the numbers above the bonus range. For example, with a bonus range of 26 and a pool of 69,
	 * that is numbers 27 to 69. The first button of that block stands for the whole block, so a
	 * repeated call returns early.
	 */
	private final void setNumbersVisible(boolean visible) {
		int numRange = DrawingManager.getMainPoolSize();	
		int ballNum = DrawingManager.getBonusRange();
		
		if( visible )
		{
			if( numberButtons[ballNum].getVisibility() != View.INVISIBLE )
				return;

			while( ballNum < numRange ) {
				numberButtons[ballNum].setVisibility(View.VISIBLE);
				ballNum++;
			}
		}
		else
		{
			if( numberButtons[ballNum].getVisibility() != View.VISIBLE )
				return;
			
			while( ballNum < numRange ) {
				numberButtons[ballNum].setVisibility(View.INVISIBLE);
				ballNum++;
			}
		}
	}
	
	private final Spanned formatPicks(PlayLine pl) {
		pl.normalize();
		int picks = pl.countFilled();
		// Cyan marks the main numbers while bonus mode is active, and blue while main-number mode
		// is active.
		String color = powerballSelected ? "'#00FFFF'" : "'#0000FF'";

		if( picks == 5 ) {
			return Html.fromHtml(String.format(
				"<body><font color=" + color + "><strong>%s</strong></font></body>", pl.formatMain()));
		} else if( picks == 0 ) {
			return Html.fromHtml(String.format(
				"<body><font color='#000000'><strong>%s</strong></font></body>", pl.formatMain()));
		}
		// Picked numbers in the selection color, the rest in black
		int i = 0;
		String str =  "<body><font color=" + color + "><strong>";
		// Stops at the first empty slot, so only the leading run of filled slots is colored. With
		// numbers 5, 12, 0, 0, 0, labels 0 and 1 are colored and labels 2 to 4 are black.
		for( byte[] arry = pl.getNumbers(); i < 5 && arry[i] != 0; i++ ) {
			str += " " + pl.labelAt(i);
		}
		str += "</font><font color='#000000'>";
		for( ; i < 5; i++) {
			str += " " + pl.labelAt(i);
		}
		return Html.fromHtml(str + "</font></strong></body>");
	}
	
	private void initState(Bundle extras) {
		tracker = new ServiceConnector("ActTktPicks");
		layoutHelper = new LayoutFactory(this);
		Prefs.init(this);
    	DrawingManager.getInstance(this);
		DrawingCache.initialize(); 
		// getExtras() must return a bundle here; a missing YMD_KEY passes -1 to
		// getOrCreateDrawing.
		ticketStore = DrawingCache.getOrCreateDrawing(extras.getInt("YMD_KEY", -1));

		AppUtils.init(this);
				
		warningColor = getResources().getColor(R.color.warning);
		pickTextColor = getResources().getColor(R.color.picktext);
		darkYellowColor = getResources().getColor(R.color.darkyellow);

		//Margin layout parameters
		ViewGroup.MarginLayoutParams lp = LayoutFactory.createWrapParams();
		int margin = LayoutFactory.dpPixels[1];
		lp.setMargins(margin, 0, margin, margin);
	}
	
	private void onNumberPicked(int number) {
		//Number pressed
		if( ticketStore.size() > 0 )		{
			togglePick((byte)number);
			showTicket(ticketStore.getSelectedOrFirst());
		}
		else {
			layoutHelper.showShortToast("Add Ticket Before Picking Numbers.");
		}
	}
	
	/**
	 * Forces main-number mode: clearing powerballSelected and then clicking the white-ball button
	 * runs its onClick branch, which restores the hidden numbers and redraws the grid.
	 */
	private final void refreshTicket() {		//Reload ticket list
		PlayLine pl = ticketStore.getSelectedOrFirst().getSelectedLine();
		whiteBallsButton.setText(formatPicks(pl));
		updateBonusText(pl);
		powerballSelected = false;
		onPicksChanged(pl);
		whiteBallsButton.performClick();
	}
	
	/**
	 * Redraws everything from the selected line. The simulated click also leaves the screen in
	 * main-number mode.
	 */
	private final void refreshView() {
		PlayLine pl = ticketStore.getSelectedOrFirst().getSelectedLine();
		whiteBallsButton.setText(formatPicks(pl));
		updateBonusText(pl);
		onPicksChanged(pl);
		// Modifies powerball color so must call it after updating powerball text;
		whiteBallsButton.performClick();
		highlightPicks();
	}
	
	private final void setBallState(int picked, boolean isOn) {
		// Zero marks an empty slot, which has no button.
		if (picked == 0) {
			return;
		}
        // There are four looks, highlighted or plain, each with a bonus-mode and a main-mode
        // variant; powerballSelected at call time chooses the variant.
        if (isOn) {
            if (powerballSelected) {
                numberButtons[picked - 1].setBackgroundResource(R.drawable.pbfocusedbtn);
                numberButtons[picked - 1].setTextColor(pickTextColor);
            } else {
                //Set view to look like a depressed button that cannot be rolled over or clicked
                numberButtons[picked - 1].setBackgroundResource(R.drawable.wbfocusedbtn);
                numberButtons[picked - 1].setTextColor(Color.BLUE);
            }
        } else {
            if (powerballSelected) {
                numberButtons[picked - 1].setBackgroundResource(R.drawable.pbtnschema);
                numberButtons[picked - 1].setTextColor(pickTextColor);
            } else {
                //Or look like a normal button which can be rolled over and clicked
                numberButtons[picked - 1].setBackgroundResource(R.drawable.wbenabledbtn);
                numberButtons[picked - 1].setTextColor(Color.BLACK);
            }
        }
	}
	
	private void togglePick(byte pick) {
		PlayLine pl = ticketStore.getSelectedOrFirst().getSelectedLine();
		// In bonus mode the pick replaces the bonus, and refreshBallColors clears the old bonus
		// highlight before the new one is applied.
		if (powerballSelected) {
			pl.setBonus(pick);
			refreshBallColors();
			setBallState(pick, true);
			updateBonusText(pl);
			return;
		}
		// The result of toggleNumber picks the look: 0 highlights the ball, 1 restores it, and 2
		// leaves it and shows a toast asking to unpick first. Other values do nothing.
		switch (pl.toggleNumber(pick)) {
			case 0:
				setBallState(pick, true);
				break;
			case 1:
				setBallState(pick, false);
				break;
			case 2:
				layoutHelper.showShortToast("Unpick a white ball number first");
				break;
			default:
				break;
		}
	} 
	
	private final void updateBonusText(PlayLine pl) {
		powerballButton.setText(Html.fromHtml("<body><strong>" + pl.bonusLabel() + "</strong></body>"));
		// A bonus of 0 means none is set, shown in black.
		powerballButton.setTextColor(pl.getBonus() == 0 ? Color.BLACK : pickTextColor);
	}
	
	private void highlightPicks() {
		PlayLine pl = ticketStore.getSelectedOrFirst().getSelectedLine();
		// An empty line only needs the grid reset. Otherwise earlier highlights are not cleared
		// here, so the onClick branches call refreshBallColors first.
		if (pl.isEmpty()) {
			refreshBallColors();
			return;
		}
		byte[] nums = ticketStore.getSelectedOrFirst().getSelectedLine().getNumbers();
		if (powerballSelected) {
			// Index 5 holds the bonus, after the five main numbers at indexes 0 to 4.
			setBallState(nums[5], true);
		} else {
			for (int i = 0; i < 5; i++) {
				if (nums[i] > 0) {
					numberButtons[nums[i] - 1].setBackgroundResource(R.drawable.wbfocusedbtn);
					numberButtons[nums[i] - 1].setTextColor(Color.BLUE);
				}
			}
		}
	}
	
	private final void updateTitle() {
		setTitle("Ticket Picks " + ticketStore.getDrawDate().getLongDate());
	}
	
	private final void showTicket(Ticket ticket) {
		PlayLine pl = ticket.getSelectedLine();
		updateBonusText(pl);
	
		whiteBallsButton.setText(formatPicks(pl));
		if (!powerballSelected) {
			onPicksChanged(pl);	
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
			case R.id.pickRight:
				id = pickSpinner.getSelectedItemPosition();
				// Both pick arrows wrap around the five positions: forward from 4 goes to 0, and
				// back from 0 goes to 4. setSelection fires onItemSelected, which selects the line
				// and redraws.
				pickSpinner.setSelection((id == 4) ? 0: id + 1);
				break;
			case R.id.pickLeft:
				id = pickSpinner.getSelectedItemPosition();
				pickSpinner.setSelection(id == 0 ? 4: id - 1);
				break;
		    case R.id.ticketRight:
				// With one ticket there is nothing to move to.
				if (ticketStore.size() == 1)
					return;

				id = ticketSpinner.getSelectedItemPosition();
				ticketSpinner.setSelection((id == ticketStore.size() - 1) ? 0 : id + 1);
				break;
			case R.id.ticketLeft:
				if (ticketStore.size() == 1)
					return;

				id = ticketSpinner.getSelectedItemPosition();
				// Backward wrap: with three tickets, position 0 becomes 3 - 1 = 2, and position 2
				// becomes 1.
				ticketSpinner.setSelection(((id == 0) ? ticketStore.size() : id) - 1);

				break;
			case R.id.pickQuickPick:
			case R.id.ticketQuickPick:
				if( ticketStore.size() == 0 ) {
					layoutHelper.showShortToast("Add Ticket Before Selecting Quick Pick");
					return;
				}

				// The ticket button regenerates every line of the ticket; the pick button
				// regenerates only the selected line.
				if (id == R.id.ticketQuickPick) {
					ticketStore.getSelectedOrFirst().generateNumbers();
				} else {
					ticketStore.getSelectedOrFirst().getSelectedLine().randomize();
				}
				refreshBallColors();
				highlightPicks();
				showTicket(ticketStore.getSelectedOrFirst());
				break;
			case R.id.pwb_button_id:
				// The flag is set first because formatPicks, refreshBallColors and highlightPicks
				// below all read it.
				powerballSelected = true;
				whiteBallsButton.setBackgroundResource(R.drawable.allwbenabledbtn);
				whiteBallsButton.setText(formatPicks(ticketStore.getSelectedOrFirst().getSelectedLine()));
				powerballButton.setBackgroundResource(R.drawable.redballfocused);
				// Hides the numbers above the bonus range, so only numbers within the bonus range
				// stay on the grid.
				setNumbersVisible(false);
				refreshBallColors();
				highlightPicks();
				break;
			case R.id.all_white_balls_button:
				powerballSelected = false;
				powerballButton.setBackgroundResource(R.drawable.redballenabled);
				whiteBallsButton.setBackgroundResource(R.drawable.allwbfocusedbtn);
				whiteBallsButton.setText(formatPicks(ticketStore.getSelectedOrFirst().getSelectedLine()));
				// Shows again the numbers that bonus mode hid.
				setNumbersVisible(true);
				refreshBallColors();
				highlightPicks();
				break;
			//Clear selected white balls and power ball
			case R.id.pickClrCrtLne:
				if (ticketStore.size() == 0) {
					layoutHelper.showShortToast("No Ticket to Clear");
					return;
				}
				PlayLine pl = ticketStore.getSelectedOrFirst().getSelectedLine();
				// The old bonus button is restored before clear() wipes the value used to find it.
				setBallState(pl.getBonus(), false);
				pl.clear();
				refreshTicket();
				break;
			case R.id.lastButton:
				// Nothing changes when the current month has a single drawing.
				if (DrawingCache.getCurrentMonthCount() == 1)
					return;
				refreshView();
				updateTitle();
				break;
			case R.id.firstButton:
				if (DrawingCache.getCurrentMonthCount() == 1)
					return;
				ticketStore.getSelectedOrFirst().selectLine(0);
				refreshView();
				updateTitle();
				break;
			case R.id.helpBtn:
				AppUtils.showHelp(this, "TicketPicks.html", "Ticket Play Slip");
				break;
			default:
				// Any id not matched above is taken as a grid number, since the grid buttons use
				// their number as their id.
				onNumberPicked(id);
				// When hasOnlyMainNumbers() is true for the line after the pick, the bonus button
				// is clicked programmatically, moving the grid to bonus mode.
				if (!powerballSelected && ticketStore.getSelectedOrFirst().getSelectedLine().hasOnlyMainNumbers()) {
					powerballButton.performClick();
				}
				break;
		}		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initState runs first because the layout reads ticketStore and layoutHelper. adHelper is
		// created before the layout, which adds its view, and the ad request loads once the view
		// is in place.
		initState(getIntent().getExtras());
        adHelper = new AdBanner(this);
 		setContentView(buildContentView());
        adHelper.loadAdRequest();
		updateTitle();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Are you sure you want to permanently delete the selected ticket?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
                                // After removal the first remaining ticket is selected. When none
                                // remain, the drawing itself is removed and ticketStore takes the
                                // returned value.
                                ticketStore.removeSelected();
                                 if (ticketStore.size() > 0) {
                                    ticketStore.selectIndex(0);
                                } else {
                                    ticketStore = 
                                    	DrawingCache.removeDrawing(ticketStore.getDrawNumber());
                                }
                                if (DrawingCache.getCurrentMonthCount() > 0) {
                                	// Leaves the screen once the current month has no drawings
                                	// left.
                                	refreshView();
                                } else {
                                    finish();
                                }
                                 dialog.dismiss();
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								dialog.dismiss();
							}
						});
		return builder.create();
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Qwerty mode makes the alphabetic shortcuts t, p and h usable; item ids 1 to 3 are the
		// cases handled in onOptionsItemSelected.
		menu.setQwertyMode(true);
		menu.add(0, 1, 0, "Clear Selected Ticket").setAlphabeticShortcut('t');
		menu.add(0, 2, 0, "Clear Selected Pick").setAlphabeticShortcut('p');
		menu.add(0, 3, 0, "Help").setAlphabeticShortcut('h');
		return true;
	}
	
	@Override
	protected void onDestroy() {
        adHelper.releaseAdView();
		super.onDestroy();
		layoutHelper = null;
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View selectedView, int listItemPosition, long rowId) {
		if (spinner.getId() == R.id.tktSpin) {
			ticketStore.selectIndex(listItemPosition);
			int pick = pickSpinner.getSelectedItemPosition();
			if( pick == 0 )
			{	//Reload ticket list
				refreshView();
				updateTitle();
			}
			else
				pickSpinner.setSelection(0);
		} else if (spinner.getId() == R.id.pickSpin) {
			ticketStore.getSelectedOrFirst().selectLine(listItemPosition);
			//Reload ticket list
			refreshView();
			updateTitle();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
			case 1:
				//Clear selected ticket
				ticketStore.getSelectedOrFirst().resetAll();
				refreshView();
				break;
		    //Clear currently selected pick line
			case 2:
				ticketStore.getSelectedOrFirst().getSelectedLine().clear();
				refreshView();
				break;
			case 3:
				AppUtils.showHelp(this, "TicketPicks.html", "Ticket Picks Editor");
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> spinner) {
	}

	@Override
	protected void onPause() {
        adHelper.pauseAd();
		super.onPause();
		try {
			// Save failures are shown as a toast rather than thrown, so pausing continues.
			AppUtils.store.save();
		} catch( Exception e) {
			layoutHelper.showLongToast("Error saving picks: " + e.getMessage());
		}
		if( isFinishing() ) {

		}
	}

	@Override
	protected void onResume() {
        adHelper.resumeAd();
		super.onResume();
		// Also runs on first start after onCreate, filling in the placeholder ball text.
		refreshView();
	}

	@Override
	public void onSaveInstanceState( Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Bound in onStart and unbound in onStop, so the connection lasts while the screen is
		// visible.
		tracker.bind(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		tracker.unbind(this);
	}
}
