/*
 * Collects a PIN twice in one text field and returns it to the calling activity. A TextWatcher on
 * et_password drives a two-step state held in bRepeat. The first entry of four or more characters
 * is stored in firstPass and the field is cleared; the second is compared with it on the first
 * four bytes. A match returns the digits with result code 3, while a mismatch zeroes both arrays
 * and restarts entry.
 */
package com.lanvozo.cwdV2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class PasswActivity extends Activity {
	ImageView backButton;
	public static EditText et_password;
	public byte[] firstPass;
	public byte[] secondPass;
	public TextView tv_title;
	/**
	 * False while waiting for the first entry, true while waiting for the confirming entry.
	 */
	public boolean bRepeat = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of zero reacts only to the initial press, not to auto-repeats of a held
		// key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent i = new Intent();
			i.putExtra("enableFlag", false);
			setResult(2, i);
			finish();// 退出当前的Activity
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg01) {
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		String TTF_PATH = "fonts/SourceSansPro-Semibold.otf";
		Typeface tf = Typeface.createFromAsset(getAssets(), TTF_PATH);
		// 设置加载自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.passw_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_test_title_bar);
		TextView tView = (TextView) findViewById(R.id.titleitem);
		tView.setText("PIN CODE");
		tView.setTypeface(tf);
		backButton = (ImageView) findViewById(R.id.Refreshbutton1);
		backButton.setBackgroundResource(R.drawable.back);
		TextView tv_refresh = (TextView) findViewById(R.id.tv_Refresh);
		tv_refresh.setText("OUTLETS");
		et_password = (EditText) findViewById(R.id.et_password);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setTypeface(tf);

		et_password.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				// Shorter text is ignored, so the setText("") calls below, which re-enter this
				// watcher with length 0, fall through harmlessly.
				if(et_password.getText().length() >=4) {
					if (bRepeat == true) {

						secondPass = et_password.getText().toString().getBytes();
						if (secondPass[0] == firstPass[0]
								&& secondPass[1] == firstPass[1]	
								&& secondPass[2] == firstPass[2]
								&& secondPass[3] == firstPass[3]) {
							for(int i=0;i<secondPass.length;i++) {
								// getNumericValue turns each character byte into its digit, e.g.
								// the byte 55 for '7' becomes 7, so pindata holds digit values
								// rather than character codes.
								secondPass[i] = (byte)Character.getNumericValue(firstPass[i]);
							}
							Intent i = new Intent();
							i.putExtra("enableFlag", true);
							i.putExtra("pindata", secondPass);
							// Code 3 marks success, unlike code 2 sent by the back key.
							setResult(3, i);
							finish();// 退出当前的Activity
						} else {
							tv_title.setText("PIN ERROR");
							bRepeat = false;
							et_password.setText("");
							for(int i=0;i<4;i++) {
								firstPass[i] =0;
								secondPass[i] =0;
							}
						}		
					} else {
						// Saved before clearing, since setText("") immediately re-runs this
						// watcher.
						firstPass = et_password.getText().toString().getBytes();
						et_password.setText("");

						tv_title.setText("RE-ENTER 4 DIGIT PIN");

						bRepeat = true;
					}

				}
			}
		});
	}
}
