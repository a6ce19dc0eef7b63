/*
 * Lets the user edit a name of up to 16 characters and returns it as bytes. onCreate fills the
 * field from the "namedata" extra, or with a fixed default when that extra is blank, and limits
 * its length. onStart attaches the back, Enter-key and text listeners. Pressing Enter calls
 * endTimerNameEdit, which finishes with result code 1 only for a non-blank name whose characters
 * each encode to one byte.
 */
package com.lanvozo.cwdV2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class TimerNameEdit extends Activity {
	private static final boolean D = true;
	
	ImageButton btn_home;
	ImageView backButton;
	Button btn;
	EditText et_name;
	TextWatcher nameWatcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Semibold.otf");
				
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		
	
		this.setContentView(R.layout.timer_name_edit);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_test_title_bar);
	
		TextView tView = (TextView)findViewById(R.id.titleitem);
		tView.setText("NAME EDIT");
		tView.setTypeface(tf);
		
		backButton = (ImageView) findViewById(R.id.Refreshbutton1);
		backButton.setBackgroundResource(R.drawable.back);
		
		TextView tvBack = (TextView)findViewById(R.id.tv_Refresh);
		tvBack.setText("OUTLETS");
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_name.setTypeface(tf);
		Intent intent = getIntent();	
		// A blank or all-space incoming name is replaced by the default text.
		if (intent.getStringExtra("namedata").trim().equals("")) {
			et_name.setText("Plugwell");
		} else {
				et_name.setText(intent.getStringExtra("namedata"));
			}
		et_name.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	
		InputFilter[] filter = new InputFilter[1];  
	    // The length filter stops edits that would take the name past 16 characters.
	    filter[0] = new InputFilter.LengthFilter(16);  
	    et_name.setFilters(filter);

	    btn = (Button)findViewById(R.id.facebook); // Help
    	this.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                intent.setClass(TimerNameEdit.this, Help_Info.class);
                startActivity(intent);
			}

        });
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Selecting all the text lets the first keystroke replace the shown name.
		this.et_name.selectAll();
		
		backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
					
        et_name.setOnKeyListener(new EditText.OnKeyListener() {
        	
    		@Override
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			boolean handled = false;
    			
    			Log.d("Key Event Log", "Keyevent = " + event +
    	                 "\nKeyCode = " + event.getKeyCode());
    			
    			// Only the key-up of Enter is consumed; every other event, including Enter's
    			// key-down, goes to the default handling.
    			if (event.getAction() == KeyEvent.ACTION_UP)
    			{
    				switch (event.getKeyCode())
    				{
    					case KeyEvent.KEYCODE_ENTER:
    						endTimerNameEdit();
    						handled = true;
    						break;
    					default:
    						break;
    				}
				}
    			
    			return handled;
    		}
        	
        });
        
        // onStart runs again after the help screen: the watcher of the last start goes first
        et_name.removeTextChangedListener(nameWatcher);
        et_name.addTextChangedListener(nameWatcher = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("Input Char", "Char : " + s +
						"\nCount : " + count);
				
				// Do not allow a name to start with a space
				if (et_name.length() == 1 && s.charAt(0) == 0x20)
				{
					et_name.setText("");
				}
			}
        	
        });
		
	}
	
	private void endTimerNameEdit()
	{
		// Only accept non-blank, single-byte (ASCII) names
		if (et_name.getText().toString().trim().equals("") == false) {
			// The length test compares the character count with the byte count in the platform's
			// default encoding. When either check fails nothing happens and the screen stays open.
			if (et_name.getText().toString().length() == et_name.getText().toString().getBytes().length) {
            	Intent result = new Intent();
    		    // The caller receives the name as a byte array in the "namedata" extra, with
    		    // result code 1.
    		    result.putExtra("namedata", et_name.getText().toString().getBytes());
    		    setResult(1, result);
    			finish();
            }							
		}
	}
}
