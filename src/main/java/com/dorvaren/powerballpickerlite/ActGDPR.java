/*
 * Shows an ad-consent screen built in code: a notice, three radio choices and a Submit button. The
 * last choice saved under the "GDPR" key of the default SharedPreferences preselects choice 1 or
 * 2. Submit stores the checked choice there and in selectedOption, then closes the screen.
 */
package com.dorvaren.powerballpickerlite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ActGDPR extends Activity implements View.OnClickListener {
	RadioGroup optionGroup;
	/**
	 * Last submitted choice: 1, 2, or -1 for "Neither" or no choice. It is static, so other
	 * classes can read it without an instance.
	 */
	public static int selectedOption;
	
	private View createLayout() {

		LinearLayout view = new LinearLayout(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		view.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(this);
		label.setLines(12);
		label.setText("Downloading Winning Numbers...\n"
					+ "Privacy Policy\n"
					+ "I collect no personal information from customers.\n\n"
					+ " Please select from the options below "
					+ "to select personalized or non personalized Admob ads for this app. "
					+ "You may change your option at any time by selecting 'Preferences' from the menu. "
					+ "If you choose not to select either option, you can purchase PowerBallPicker from GooglePlay which contains no ads.");
		view.addView(label);
		//Add buttons
		optionGroup= new RadioGroup(this);
		optionGroup.setOrientation(LinearLayout.VERTICAL);
					
		RadioButton rb1 = new RadioButton(this);
		optionGroup.setGravity(Gravity.CENTER_HORIZONTAL);
		rb1.setGravity(Gravity.LEFT);
		rb1.setText("Personalized Ads");
		rb1.setGravity(Gravity.CENTER_HORIZONTAL);
        // Button ids 1 to 3 are the values onClick stores, so they must stay in step with the
        // checks on the stored value.
        rb1.setId(1);	
        rb1.setTextColor(Color.WHITE);
		optionGroup.addView(rb1);
				
		RadioButton rb2 = new RadioButton(this);
		rb2.setGravity(Gravity.CENTER_HORIZONTAL);
		rb2.setId(2);
		rb2.setGravity(Gravity.CENTER_HORIZONTAL);
		rb2.setText("Non - Personalized Ads");
        rb2.setTextColor(Color.WHITE);
		optionGroup.addView(rb2);
		
		RadioButton rb3 = new RadioButton(this);
		rb3.setGravity(Gravity.LEFT);
        rb3.setId(3);   
        rb3.setGravity(Gravity.CENTER_HORIZONTAL);
        rb3.setText("Neither");
        rb3.setTextColor(Color.WHITE);
		optionGroup.addView(rb3);
		
		view.addView(optionGroup );
		
		Button btn = new Button(this);
		btn.setOnClickListener(this);
		btn.setText("Submit");
		view.addView(btn);
		
		SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(this);
		// The value is -1 when nothing was saved. Only 1 and 2 preselect a button, so a saved -1
		// leaves all three unchecked.
		int val = pf.getInt("GDPR", -1);
        if( val == 1)
            rb1.setChecked(true);
        else if( val == 2)
            rb2.setChecked(true);
		
		return view;
	}

	@Override
  public void onClick(View v) 
	{
    Log.d("ss", "RG " + optionGroup.getCheckedRadioButtonId() );
    // RadioGroup returns -1 when no button is checked.
    selectedOption = optionGroup.getCheckedRadioButtonId();

    // Mapping 3 to -1 stores "Neither" the same way as no choice at all.
    if( selectedOption == 3)
      selectedOption = -1;

	  SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(this);
    // commit() writes synchronously, so the value is stored before finish() closes the screen.
    pf.edit().putInt("GDPR", selectedOption).commit();
    finish();
	}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(createLayout());
  }
}
