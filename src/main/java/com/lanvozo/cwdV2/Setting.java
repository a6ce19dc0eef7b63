/*
 * Shows a device's settings screen as two lists, one for name and versions and one for PIN
 * security, both backed by the provider row at DB_URI/<address>. The address comes from the
 * launching intent's "device address" extra and stays fixed for the activity's life. Edits are
 * made in child activities (TimerNameEdit, PasswActivity) or through the security toggle. Results
 * are written to the row with ContentResolver.update and then announced with postMessage. Each
 * write is followed by notifyDataSetChanged so the adapter requeries the row.
 */
package com.lanvozo.cwdV2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvozo.cwd.PTDeviceProvider.PTDBConstants;

public class Setting extends Activity implements PTDBConstants{
	/**
	 * Request code for PasswActivity; onActivityResult switches on the result code, not on this
	 * value.
	 */
	private static final int REQUEST_ENABLE_PIN = 10;
	ImageView backButton;
	public ListView deviceInfo;
	public ListView pinEnable;
	Setting_ListViewAdapter deviceInfoAdp;
	Setting_ListViewAdapter pinEnableAdp;
	ContentResolver myContent;
	String currentAddress;
	Button btn ;
	static final String DIALOG_HELP = "DialogHelpSetting";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/SourceSansPro-Semibold.otf");
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_test_title_bar);
		TextView tView = (TextView)findViewById(R.id.titleitem);
		tView.setText("SETTINGS");
		tView.setTypeface(tf);
		backButton = (ImageView)findViewById(R.id.Refreshbutton1);
		backButton.setBackgroundResource(R.drawable.back);

		TextView tv = (TextView)findViewById(R.id.tv_Refresh);
		tv.setText("OUTLETS");

        Intent it_get_address = getIntent();
		// Throws if the launching intent has no extras; the address keys every provider URI used
		// below.
		currentAddress = (String)it_get_address.getExtras().get("device address");
		myContent = getContentResolver();
		// Posts a "V000" update message when the screen opens; the FM VERSION row later reads the
		// "V000" column from the row.
		postMessage(Uri.withAppendedPath(DB_URI,currentAddress+"/"+"V000"+"/"+"o_update"));	
		deviceInfo = (ListView)findViewById(R.id.list1);
		pinEnable = (ListView)findViewById(R.id.list2);
		// Both adapters read the same provider row. setSettingField must run before the lists
		// draw, because a field of 0 gives a count of 0.
		deviceInfoAdp = new Setting_ListViewAdapter(Setting.this,currentAddress);
		deviceInfoAdp.setSettingField(Setting_ListViewAdapter.DEVICE_INFO_FIELD);
		pinEnableAdp = new Setting_ListViewAdapter(Setting.this,currentAddress);
		pinEnableAdp.setSettingField(Setting_ListViewAdapter.DEVICE_PIN_FIELD);
		deviceInfo.setAdapter(deviceInfoAdp);
		pinEnable.setAdapter(pinEnableAdp);

        btn = (Button)findViewById(R.id.facebook);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final Intent intent = new Intent();
                intent.setClass(Setting.this,  Help_Info.class);
                startActivity(intent);
            }
        });
        deviceInfo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				switch(position){
				case 0:
					// Only position 0, the name row, reacts to a click. moveToNext puts the cursor
					// on the first row for the device, so that row must exist.
					Cursor c = myContent.query(Uri.withAppendedPath(DB_URI,currentAddress), null, null, null, null);
					c.moveToNext();
					Intent it = new Intent(Setting.this,TimerNameEdit.class);
					it.putExtra("namedata", c.getString(c.getColumnIndex("device_name")));
					// Request code 1 is never checked later; TimerNameEdit's result code 1 is what
					// selects the name branch in onActivityResult.
					startActivityForResult(it, 1);
					c.close();
					c = null;
					break;
				}
			}
        });
        pinEnable.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				switch(position){
				// Position 1 is the PIN CODE row; the toggle at position 0 is handled by
				// toggleButtonChanged instead.
				case 1:
					Intent it = new Intent(Setting.this,PasswActivity.class);			
					startActivityForResult(it, REQUEST_ENABLE_PIN);
					break;
				}
			}
        });
        // This must be set before the first getView, because the adapter attaches click handlers
        // only when a listener exists.
        pinEnableAdp.setButtonOnChangedListener(toggleButtonChanged);
	}
	/**
	 * Decides from the stored PIN_enable value, not from the button state. Both branches leave the
	 * button unchecked. Turning on goes through PasswActivity, whose result later sets the stored
	 * flag. Turning off clears the flag at once and posts it.
	 */
	private Setting_ListViewAdapter.EventListener toggleButtonChanged = 
        new Setting_ListViewAdapter.EventListener() {    		
	  @Override
	  public void buttonChangedListener(View v,boolean isChecked) {
		ToggleButton btn = (ToggleButton)v;
		Cursor c = myContent.query(Uri.withAppendedPath(DB_URI,currentAddress), null, null, null, null);
		c.moveToNext();
		if(c.getInt(c.getColumnIndex("PIN_enable"))==0){
		    // PIN is off: let the user set one up first
		    Intent itn = new Intent(Setting.this, PasswActivity.class);
			startActivityForResult(itn, REQUEST_ENABLE_PIN);
			btn.setChecked(false);	
		}else{
			ContentValues cv = new ContentValues();
			cv.put("PIN_enable", 0);
			myContent.update(Uri.withAppendedPath(DB_URI,currentAddress), cv, null, null);
			postMessage(Uri.withAppendedPath(DB_URI,currentAddress+"/"+"PIN_enable"+"/"+"o_update"));
			btn.setChecked(false);
		}
		if(c!=null)c.close();
		c = null;	
	  }
    };
	@Override
	protected void onStart() {
		super.onStart();
		// This is set again on every start, and each call replaces the previous listener.
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Setting.this.finish();
			}			
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 carries a new name as bytes. Result code 2 carries the enable flag only.
		// Result code 3 carries the flag plus new PIN bytes, and posts two separate messages. Any
		// other code, such as cancelled (0) or OK (-1), changes nothing.
		switch(resultCode){
		case 1:
			byte[] nameRes = data.getByteArrayExtra("namedata");
			ContentValues cv1 = new ContentValues();
			// Uses the platform default charset. trim drops surrounding spaces, so bytes for "Lamp
			// " are stored as "Lamp".
			cv1.put("device_name", new String(nameRes).trim());
			myContent.update(Uri.withAppendedPath(DB_URI,currentAddress), cv1, null, null);
			postMessage(Uri.withAppendedPath(DB_URI,currentAddress+"/"+"device_name"+"/"+"o_update"));
			deviceInfoAdp.notifyDataSetChanged();
			break;
		case 2:
			ContentValues cv3= new ContentValues();
			// The boolean is stored as 1 or 0 to match the adapter's "== 1" test.
			cv3.put("PIN_enable", data.getExtras().getBoolean("enableFlag")?1:0);
			myContent.update(Uri.withAppendedPath(DB_URI,currentAddress), cv3, null, null);
			postMessage(Uri.withAppendedPath(DB_URI,currentAddress+"/"+"PIN_enable"+"/"+"o_update"));
			pinEnableAdp.notifyDataSetChanged();
			break;
		case 3:
			ContentValues cv2= new ContentValues();
			cv2.put("PIN_enable", data.getExtras().getBoolean("enableFlag")?1:0);
			cv2.put("PIN_code", data.getExtras().getByteArray("pindata"));
			myContent.update(Uri.withAppendedPath(DB_URI,currentAddress), cv2, null, null);
			postMessage(Uri.withAppendedPath(DB_URI,currentAddress+"/"+"PIN_enable"+"/"+"o_update"));
			postMessage(Uri.withAppendedPath(DB_URI,currentAddress+"/"+"PIN_code"+"/"+"o_update"));
			pinEnableAdp.notifyDataSetChanged();
			break;
		}//end switch
	}
	// Broadcasts the changed attribute so it gets sent to the device
	private void postMessage(Uri uri) {
		// For the field PIN_enable the Uri is DB_URI/<address>/PIN_enable/o_update. It goes to any
		// registered receiver of action "SendCommand".
		Intent intent = new Intent();
        intent.setAction("SendCommand");
        intent.putExtra("Uri",uri);
        sendBroadcast(intent);
	}
}
