/*
 * Shows one device's control page and keeps it in step with a content provider row found by the
 * MAC address passed in the launching intent. onCreate reads that row's product_id to pick one of
 * two layouts and bind its toggles, and registers the update receiver. onStart then attaches the
 * click handlers. Each click flips a column in the provider, broadcasts a send request carrying
 * the changed uri, and redraws through setModeString. Provider update broadcasts come back through
 * controlMessageReceiver, which matches the uri and refreshes only the affected toggles, or
 * returns to the device list when the device becomes unready or is deleted.
 */
package com.lanvozo.cwdV2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanvozo.cwd.PTDeviceProvider.PTDBConstants;
import com.lanvozo.cwd.PTDeviceProvider.PTDevicesConstants;

public class MainPage extends Activity implements PTDBConstants, PTDevicesConstants {
	
	private static final String TAG = "DetailView";
	private static final boolean D = false;
	
	static final String DIALOG_HELP = "DialogHelpMain";
	/**
	 * Resolver obtained in onCreate and cleared in onDestroy; every query and update in the class
	 * goes through it, so handlers rely on it being set between those two calls.
	 */
	private ContentResolver myContent = null;
	/**
	 * MAC address from the launching intent; it is the provider path segment for this device's row
	 * and the value compared against segment 1 of incoming update uris.
	 */
	private String currentAddr = null;
	/**
	 * Set once a jump back to the device list has started, so further device_ready or delete
	 * updates that arrive before the activity finishes do not start the list again.
	 */
	private boolean startingDeviceList = false;
	LinearLayout layout;
	
	Typeface tf;
	
	/**
	 * product_id read in onCreate; 1 and 2 select the two layouts, and it stays 0 when no row
	 * matches the address.
	 */
	int pid;
	
	/**
	 * Maps provider update uris to small codes used in the receiver's switch; "*" matches any one
	 * path segment and "#" only a numeric one, and a uri matching no pattern yields NO_MATCH,
	 * which no case handles.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/nfc_enable/i_update", 0);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/timers/*/i_update", 1);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/devices/update/*/timer_outletStatus", 2);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/device_ready/i_update", 3);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/protect_status/i_update", 4);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/ground_status/i_update", 5);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/i_delete", 6);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/timers/#/i_update", 7);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/timer_outletStatus/i_update", 8);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/nf_outletStatus/i_update", 9);
	}

	// Broadcasts a SendCommand message carrying the changed uri
	private void postMessage(Uri uri) {
		// Callers pass a uri ending in the changed column and o_update, so listeners for
		// ACTIONS_SEND receive the device address and column together.
		Intent intent = new Intent();
		intent.setAction(ACTIONS_SEND);
		intent.putExtra("Uri", uri);
		sendBroadcast(intent);
	}

	/**
	 * Redraws the mode toggles of one outlet from the stored row: cmp1 is nfc_enable, and cmp2 is
	 * true when any of the device's timers has enable equal to 1. OUTLET_NFC sets the power and
	 * NFC toggles, OUTLET_TIMER applies only to product 2, and OUTLET_NFC_1 picks one mode in
	 * priority order. Both cursors are closed on every return path.
	 */
	public void setModeString(int outletNo) {
		Uri u = Uri.withAppendedPath(DB_URI, currentAddr);
		Cursor dc = myContent.query(u, null, null, null, null);
		// The timers of this device are queried with a wildcard last segment so every timer row
		// comes back.
		u = Uri.withAppendedPath(u, "timers" + "/*");
		Cursor tc = myContent.query(u, null, null, null, null);
		if (dc.moveToNext()) {
			boolean cmp3 = false;
			int cmp4;
			boolean cmp1 = (dc.getInt(dc.getColumnIndex("nfc_enable")) == 1) ? true : false;
			boolean cmp2 = false;
			while (tc.moveToNext()) 
				if (tc.getInt(tc.getColumnIndex("enable")) == 1)
					cmp2 = true;
			tc.moveToFirst();
			switch (outletNo) {
			case OUTLET_NFC: {
				if(dc.getInt(dc.getColumnIndex("product_id"))==1){
					btn_timer_Enter.setChecked(cmp2);
				}
				if(btn_NFInstant != null){
					if (dc.getInt(dc.getColumnIndex("nf_outletStatus")) == 1)
						btn_NFInstant.setChecked(true);
					else {
						btn_NFInstant.setChecked(false);
						btn_nfc_Enter.setChecked(false);
					}
				}
				// nfc_enable alone decides the NFC toggle here, overriding the false set just
				// above; with nf_outletStatus 0 and nfc_enable 1 the toggle still ends checked.
				if (cmp1) {
					btn_nfc_Enter.setChecked(true);
				} else {
					btn_nfc_Enter.setChecked(false);
				}
				break;
			}
			case OUTLET_TIMER: {
				if(dc.getInt(dc.getColumnIndex("product_id"))==2){
					// Example: product 2 with one timer enabled gives cmp2 true, so the timer
					// entry toggle is checked and the instant toggle cleared; with no enabled
					// timer the reverse.
					cmp4 = cmp2 ? OUTLET_MODE_TIMER : OUTLET_MODE_INSTANT;
					switch (cmp4) {
					case OUTLET_MODE_TIMER:
						cmp3 = true;
						btn_timer_Enter.setChecked(cmp3);
						btn_TimerInstant.setChecked(!cmp3);
						break;
					case OUTLET_MODE_INSTANT:
						cmp3 = false;
						btn_timer_Enter.setChecked(cmp3);
						btn_TimerInstant.setChecked(!cmp3);
					default:
						break;
					}
				}
				break;
			}
			case OUTLET_NFC_1: {
				// Priority is NFC control when nfc_enable is 1, then timer mode when a timer is
				// enabled on product 1, otherwise instant; for example nfc_enable 0 on product 2
				// with an enabled timer still gives instant.
				cmp4 = cmp1 ? OUTLET_MODE_NFCONTROL : ((cmp2 && dc.getInt(dc.getColumnIndex("product_id"))==1) ? OUTLET_MODE_TIMER : OUTLET_MODE_INSTANT);
				switch (cmp4) {
				case OUTLET_MODE_TIMER:
					if(dc.getInt(dc.getColumnIndex("product_id"))==1){
						btn_timer_Enter.setChecked(true);
					}
					if (btn_NFInstant != null)
						btn_NFInstant.setChecked(dc.getInt(dc.getColumnIndex("nf_outletStatus")) == 1 ? true: false);
					break;
				case OUTLET_MODE_INSTANT:
					if (btn_NFInstant != null)
						btn_NFInstant.setChecked(dc.getInt(dc.getColumnIndex("nf_outletStatus")) == 1 ? true: false);
					if (cmp1) {
						btn_nfc_Enter.setChecked(true);
					} else {
						btn_nfc_Enter.setChecked(false);
					}
					
					if(dc.getInt(dc.getColumnIndex("product_id"))==1){
						btn_timer_Enter.setChecked(false);
						while (tc.moveToNext()) 
							if (tc.getInt(tc.getColumnIndex("enable")) == 1)
								btn_timer_Enter.setChecked(true);
					}
					dc.close();
					tc.close();
					return;
				case OUTLET_MODE_NFCONTROL:
					btn_NFInstant.setChecked(true);
					btn_nfc_Enter.setChecked(true);
					dc.close();
					tc.close();
					return;
				default:
					break;
				}
					dc.close();
					tc.close();
					return;
			}
			}
		}
		dc.close();
		tc.close();
		return;
	}

	private BroadcastReceiver controlMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTIONS_UPDATED is registered, so this check matches the filter; segment 1 of a
			// matched uri is the device address, so updates for other devices are ignored.
			if (intent.getAction().equals(ACTIONS_UPDATED)) {
				Uri uri = intent.getParcelableExtra("Uri");
				String changedAddress = uri.getPathSegments().get(1);
				if (changedAddress.equals(currentAddr)) {
					switch (uriMatcher.match(uri)) {
					case 3: // device_ready updated
						// When the row reports device_ready 0 the page opens the device list with
						// CLEAR_TOP and finishes itself; a ready value clears the guard again, and
						// a missing row simply closes the page.
						if (!startingDeviceList) {
							startingDeviceList = true;
							Uri u = Uri.withAppendedPath(DB_URI, changedAddress);
							Cursor c = myContent.query(u, null, null, null, null);
							if (c.moveToNext()) {
								if (c.getInt(c.getColumnIndex("device_ready")) == 0) {
									Intent ii = new Intent(MainPage.this,DeviceListActivity.class);
									ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
									startActivity(ii);
									finish();
									Toast.makeText(MainPage.this,"This device is lost connection", Toast.LENGTH_SHORT).show();
								} else
									startingDeviceList = false;
							} else {
								c.close();
								finish();
								break;
							}
							c.close();
						}
						break;
					// A deleted device always sends the user back to the list, and only once
					// thanks to startingDeviceList.
					case 6: // device deleted
						if (!startingDeviceList) {
							startingDeviceList = true;
							Intent ii = new Intent(MainPage.this,DeviceListActivity.class);
							ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							startActivity(ii);
							finish();
							Toast.makeText(MainPage.this,"This device is lost connection", Toast.LENGTH_SHORT).show();
						} 
						break;
					case 0: { // nfc_enable updated
						setModeString(OUTLET_NFC);
						break;
					}
					// A timer change can alter both timer mode and the product 1 timer toggle
					// drawn under the NFC case, so both outlets are redrawn.
					case 7: {
						setModeString(OUTLET_TIMER);
						setModeString(OUTLET_NFC);
						break;
					}
					case 1: {
						setModeString(OUTLET_TIMER);
						setModeString(OUTLET_NFC);
						break;
					}
					// Surge and ground indicators exist only on the product 2 layout, and
					// updateSurge and updateGround ignore the call otherwise; an empty query
					// leaves them unchanged.
					case 4: { // protect_status updated
						Uri u = Uri.withAppendedPath(DB_URI, changedAddress);
						Cursor c = myContent.query(u, null, null, null, null);
						if (c.getCount() == 0) {
							c.close();
							break;
						}
						c.moveToNext();
						updateSurge(c.getInt(c.getColumnIndex("protect_status")) == 1 ? true: false);
						c.close();
						break;
					}
					
					case 5: { // ground_status updated
						Uri u = Uri.withAppendedPath(DB_URI, changedAddress);
						Cursor c = myContent.query(u, null, null, null, null);
						if (c.getCount() == 0) {
							c.close();
							break;
						}
						c.moveToNext();
						updateGround(c.getInt(c.getColumnIndex("ground_status")) == 1 ? true: false);
						c.close();
						break;
					}
					// The timer status indicator is null on product 1, so it is null-checked, and
					// the redraw goes through the NFC case there and through the timer case
					// otherwise.
					case 8: { // timer_outletStatus updated
						Uri u = Uri.withAppendedPath(DB_URI, changedAddress);
						Cursor c = myContent.query(u, null, null, null, null);
						if (c.getCount() == 0) {
							c.close();
							break;
						}
						c.moveToNext();
						if(tv_timer_status != null)
							tv_timer_status.setChecked(c.getInt(c.getColumnIndex("timer_outletStatus")) == 1 ? true: false);
						if(c.getInt(c.getColumnIndex("product_id"))==1){
							setModeString(OUTLET_NFC);
						}else{
							setModeString(OUTLET_TIMER);
						}
						
						c.close();
						break;
					}
					
					// The power indicator and the power toggle both mirror nf_outletStatus, and
					// the NFC toggle is refreshed from nfc_enable read in the same query.
					case 9: { // nf_outletStatus updated
						Uri u = Uri.withAppendedPath(DB_URI, changedAddress);
						Cursor c = myContent.query(u, null, null, null, null);
						if (c.getCount() == 0) {
							c.close();
							break;
						}
						c.moveToNext();
						int RelayStatus = c.getInt(c.getColumnIndex("nf_outletStatus"));
						tv_power_status.setChecked(RelayStatus == 1);
						btn_NFInstant.setChecked(RelayStatus == 1);
						btn_nfc_Enter.setChecked(c.getInt(c.getColumnIndex("nfc_enable")) == 1);
						c.close();
						break;
					}
					}
				}
			}
		}
	};

	/**
	 * Manual timer switch: inverts timer_outletStatus (1 becomes 0, anything else 1), first
	 * disables every timer of the device so no schedule stays active, writes the new status,
	 * broadcasts it and redraws the timer outlet. With no row the click does nothing.
	 */
	private View.OnClickListener btnTimerInstantClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Uri du = Uri.withAppendedPath(DB_URI, currentAddr);
			Cursor dc = myContent.query(du, null, null, null, null);
			Uri tu = Uri.withAppendedPath(du, "timers" + "/*");
			if (dc.moveToNext()) {
				int newStatus = (dc.getInt(dc.getColumnIndex("timer_outletStatus")) == 1) ? 0: 1;
				ContentValues cv = new ContentValues();
				cv.put("enable", 0);// disable all timers of this device
				myContent.update(tu, cv, null, null);
				cv.clear();
				cv.put("timer_outletStatus", (newStatus != 0) ? 1 : 0);
				myContent.update(du, cv, null, null);
				postMessage(Uri.withAppendedPath(DB_URI, currentAddr + "/"+ "timer_outletStatus" + "/"+"o_update"));
				setModeString(OUTLET_TIMER);
				dc.close();
			} else
				dc.close();
			return;
		}
	};

	/**
	 * Inverts nf_outletStatus the same way (1 gives 0, anything else 1), stores it, broadcasts the
	 * change and redraws the NFC outlet; unlike the timer switch it leaves the timers untouched.
	 */
	private View.OnClickListener btnNFCInstantButtonClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Uri du = Uri.withAppendedPath(DB_URI, currentAddr);
			Cursor dc = myContent.query(du, null, null, null, null);
			Uri tu = Uri.withAppendedPath(du, "timers" + "/*");
			if (dc.moveToNext()) {
				boolean flag =(dc.getInt(dc.getColumnIndex("nf_outletStatus")) == 1) ? false: true;
				ContentValues cv = new ContentValues();
				cv.put("nf_outletStatus", flag ? 1 : 0);
				myContent.update(du, cv, null, null);
				postMessage(Uri.withAppendedPath(DB_URI, currentAddr + "/"+ "nf_outletStatus" + "/o_update"));
				setModeString(OUTLET_NFC);
				dc.close();
			} else
				dc.close();
			return;
		}
	};
	private View.OnClickListener btnTimerEnterButtonClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MainPage.this, TimerList.class);
			intent.putExtra("device address", currentAddr);
			startActivity(intent);
			// A ToggleButton flips its own state on click; flipping it back keeps the toggle
			// showing stored data rather than the tap while TimerList opens.
			btn_timer_Enter.setChecked(!btn_timer_Enter.isChecked());
			return;
		}
	};
	private View.OnClickListener btnSettingButtonClicked= new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MainPage.this, Setting.class);
			intent.putExtra("device address", currentAddr);
			startActivity(intent);
			((ToggleButton)v).setChecked(false);
			return;
		}
	};
	
	/**
	 * Toggles nfc_enable between 0 and 1 on the device row, broadcasts the change, then redraws;
	 * when no row exists nothing is written.
	 */
	private View.OnClickListener btnNFControlButtonClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Uri u = Uri.withAppendedPath(Uri.withAppendedPath(DB_URI,
					currentAddr), "timers" + "/*");
			ContentValues cv = new ContentValues();
			Cursor c = myContent.query(Uri.withAppendedPath(DB_URI,currentAddr), null, null, null, null);
			if (!c.moveToNext()) {
				c.close();
				return;
			}
			int value = (c.getInt(c.getColumnIndex("nfc_enable")) == 1) ? 0 : 1;
			cv.put("nfc_enable", value);
			myContent.update(Uri.withAppendedPath(DB_URI,currentAddr), cv, null,	null);
			postMessage(Uri.withAppendedPath(DB_URI,currentAddr + "/" + "nfc_enable"+ "/"+"o_update"));
			c.close();
			setModeString(OUTLET_NFC);
			return;
		}
	};
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Unregisters the receiver registered in onCreate and drops the resolver and address
	 * references.
	 */
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(controlMessageReceiver);
		myContent = null;
		currentAddr = null;
	}
	
	/**
	 * On product 1, iv_protect, iv_ground, btn_TimerInstant and tv_timer_status stay null, so each
	 * use of them is either null-checked or limited to product 2.
	 */
	ToggleButton btn_NFInstant,btn_TimerInstant,btn_nfc_Enter,btn_timer_Enter,tv_timer_status,tv_power_status,iv_protect, iv_ground,btn_setting;
	Button btn;
	ImageView backButton;
	
	/**
	 * Redraws the whole page from the stored row each time it becomes visible, so changes made in
	 * TimerList or Setting show on return; with no row the views keep their last state.
	 */
	public void onResume(){	
		super.onResume();
		Uri u = Uri.withAppendedPath(DB_URI, currentAddr);
		Cursor c = myContent.query(u, null, null, null, null);
		if (!c.moveToNext()) {
			c.close();
			return;
		}
		if(tv_timer_status != null)
			tv_timer_status.setChecked(c.getInt(c.getColumnIndex("timer_outletStatus")) == 1 ? true
				: false);
		int RelayStatus = c.getInt(c.getColumnIndex("nf_outletStatus"));
		tv_power_status.setChecked(RelayStatus == 1);
		btn_NFInstant.setChecked(RelayStatus == 1);
		btn_nfc_Enter.setChecked(c.getInt(c.getColumnIndex("nfc_enable")) == 1);
		setModeString(OUTLET_NFC);
		setModeString(OUTLET_TIMER);
		updateGround(c.getInt(c.getColumnIndex("ground_status")) == 1 ? true: false);
		updateSurge(c.getInt(c.getColumnIndex("protect_status")) == 1 ? true: false);
		// Marquee scrolling needs single-line text, horizontal scrolling and focus, so all are set
		// before the name is shown; a blank or whitespace-only name gets a fixed default title.
		TextView title = (TextView)findViewById(R.id.titleitem);
		title.setEllipsize(TextUtils.TruncateAt.MARQUEE );
		title.setSingleLine();
		title.setHorizontallyScrolling(true);
		title.setMarqueeRepeatLimit(100);
		title.setFocusableInTouchMode(true);
		if(c.getString(c.getColumnIndex("device_name")).trim().equals(""))
			title.setText("Nyrius");
		else
			title.setText(c.getString(c.getColumnIndex("device_name")));
		title.setTypeface(tf);
		c.close();
	}

	/**
	 * Listeners are attached on every start; the timer instant button is absent on product 1,
	 * hence the null check.
	 */
	protected void onStart() {
		super.onStart();
		
		if(btn_TimerInstant != null)
			btn_TimerInstant.setOnClickListener(btnTimerInstantClicked);
		btn_nfc_Enter.setOnClickListener(btnNFControlButtonClicked);
		btn_NFInstant.setOnClickListener(btnNFCInstantButtonClicked);
		btn_timer_Enter.setOnClickListener(btnTimerEnterButtonClicked);
		btn_setting.setOnClickListener(btnSettingButtonClicked);
		backButton.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v){
						MainPage.this.finish();
					}
				}
		);
	}

	/**
	 * Any pid other than 1 or 2 sets no content view.
	 */
	private void setMainContentView(int pid){
		switch(pid){
		case 1:
			setContentView(R.layout.grid_layout1);
			break;
		case 2:
			setContentView(R.layout.grid_layout2);	
			break;
		}
	}
	
	/**
	 * Returning false means no options menu is shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * The device row is looked up by MAC_Addr to read product_id before the layout is chosen, and
	 * the custom title feature is requested before setContentView because the window requires that
	 * order.
	 */
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		tf = Typeface.createFromAsset(getAssets(),"fonts/SourceSansPro-Semibold.otf"); 
		myContent = this.getContentResolver();
		currentAddr = (String) getIntent().getExtras().get("device addr");
		Cursor c = myContent.query(PTDBConstants.DB_DEVICE_URI, null,"MAC_Addr= ?",new String[] { currentAddr }, null);
		if (c.moveToNext()) {
			pid = c.getInt(c.getColumnIndex("product_id"));
		}
		c.close();
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setMainContentView(pid);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_test_title_bar);
		
		backButton = (ImageView) this.findViewById(R.id.Refreshbutton1);
		backButton.setBackgroundResource(R.drawable.back);
		TextView Refreshbutton = (TextView)(this.findViewById(R.id.tv_Refresh));
		Refreshbutton.setText("OUTLETS");
		
		// Registered here and unregistered in onDestroy, so updates are received for the whole
		// life of the activity, including while it is stopped.
		registerReceiver(controlMessageReceiver, new IntentFilter(ACTIONS_UPDATED));
		
		// The product 1 layout lacks the surge, ground and timer-instant views, so their fields
		// are nulled; the status indicators are disabled because they only display state.
		if(pid== 1){
			iv_protect= null;
			iv_ground=null;
			btn_TimerInstant=null;
			tv_timer_status=null;
			
			tv_power_status=(ToggleButton)findViewById(R.id.tv_power_status);
			tv_power_status .setEnabled(false);
			btn_NFInstant=(ToggleButton)findViewById(R.id.btn_power);
			btn_nfc_Enter=(ToggleButton)findViewById(R.id.btn_nfc);
			btn_timer_Enter=(ToggleButton)findViewById(R.id.btn_timer);
			btn_setting=(ToggleButton)findViewById(R.id.btn_setting);
		}else{
			iv_ground=(ToggleButton) findViewById(R.id.iv_ground);
			iv_protect=(ToggleButton)findViewById(R.id.iv_protect);
			tv_timer_status=(ToggleButton)findViewById(R.id.tv_timer_status);
			tv_power_status=(ToggleButton)findViewById(R.id.tv_power_status);
			tv_timer_status.setEnabled(false);
			tv_power_status.setEnabled(false);
			btn_NFInstant=(ToggleButton)findViewById(R.id.btn_power);
			btn_nfc_Enter=(ToggleButton)findViewById(R.id.btn_nfc);
			btn_timer_Enter=(ToggleButton)findViewById(R.id.btn_timer);
			btn_TimerInstant=(ToggleButton)findViewById(R.id.btn_timer_enable);
			btn_setting=(ToggleButton)findViewById(R.id.btn_setting);
		}

		
		btn = (Button)this.findViewById(R.id.facebook);
		 btn.setOnClickListener(new View.OnClickListener() {
				
		            @Override
		            public void onClick(View v) {
		      
		              Intent intent = new Intent();
		              intent.setClass(MainPage.this, Help_Info.class);
		              startActivity(intent);
		            }

				});
	}
	
	/**
	 * Both indicator setters skip silently when the layout has no such view.
	 */
	private void updateGround(Boolean checked){
		if(iv_ground!=null){
			iv_ground.setChecked(checked);
		}
	}
	
	private void updateSurge(Boolean checked){
		if(iv_protect!=null){
			iv_protect.setChecked(checked);
		}
	}
}
