/*
 * Lists the timers stored for one device address and keeps them consistent with the content
 * provider behind DB_URI and with the device. onCreate reads the address from the launching
 * intent, binds the list adapter and registers a receiver for "data updated" broadcasts. It then
 * sweeps the stored timers, turns off any that overlap an earlier one, and opens TimerSetup at
 * once when there are none. Switching a timer on first builds weekly windows with weekDuration and
 * checks them against every other timer with compareRepeat, refusing overlaps. Each store change
 * is sent on as a SendCommand broadcast through postMessage, and the list is redrawn by notifying
 * the adapter.
 */
package com.lanvozo.cwdV2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanvozo.cwd.PTDeviceProvider.PTDBConstants;

@SuppressLint("NewApi") public class TimerList extends Activity implements PTDBConstants
{
	// Debugging
	private static final String TAG = "TimerListActivity";
	private static final boolean D = false;

	private ListView listview = null;
	private ListViewAdapter listViewAdapter = null;
	/**
	 * Maps incoming update URIs to the codes 0 to 3 that the receiver switches on: codes 0, 1 and
	 * 3 refresh the list, and code 2 rechecks device readiness.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static final String DIALOG_HELP = "DialogHelpTimerList";
	
	Button btn;
	Button addButton;
	ImageView backButton;
	ToggleButton editButton;
	String currentAddress;
	
	static {
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/timers/i_update", 3);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/timers/*/i_update", 0);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/timers/#/i_update", 1);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/device_ready/i_update", 2);
	}
	
	/**
	 * One time window in milliseconds. An endTime of 0 marks an unused slot, and compareRepeat
	 * skips such slots.
	 */
	public class TimeStEt {
		int startTime;
		int endTime;
		boolean enable;
		
		TimeStEt() {
			enable = false;
		}
	}
	
	/**
	 * Used by weekOffset as 7 days plus one, so offsets wrap with dayCount - 1.
	 */
	private static final int dayCount = 8;
	int stTms_current;
	
	// Builds one start/stop window per weekday from the repeat bit flags
	private TimeStEt[] weekDuration(int flag, int startTime, int endTime, boolean enable) {
		// Seven slots, one per weekday. Bit 2 of the flag maps to slot 0 and weekday 1, bit 4 to
		// slot 1 and weekday 2, and so on up to bit 128 for slot 6 and weekday 7; bit 1 is never
		// tested.
		TimeStEt[] durations = new TimeStEt[Time.SATURDAY - Time.SUNDAY + 1];
		int flagbit = 2;
		
		for (int i = 0; i < durations.length; i++) {
			durations[i] = new TimeStEt();
		}
		
		// A flag of 0 is a one-off timer: only slot 0 is filled, with the raw times and no day
		// offset, so the other slots keep endTime 0 and are skipped.
		if (flag == 0) {
			durations[0].startTime = startTime;
			durations[0].endTime = endTime;
			durations[0].enable = enable;
		} else {
			for (int i = 0; i < durations.length; i++) {
				if ((flagbit & flag) != 0) {
					int weekOffset = weekOffset(i + 1);
					// Shifts the window into the coming week. Example: today is weekday 5 and bit
					// 2 is set, so weekOffset(1) is 3, and a start of 28800000 becomes 3 *
					// 86400000 + 28800000 = 288000000.
					durations[i].startTime = weekOffset * 86400000 + startTime;
					durations[i].endTime = weekOffset * 86400000 + endTime;
					durations[i].enable = enable;
				}				
				flagbit <<= 1;
			}			
		}
		
		return durations;
	}
	
	/**
	 * Returns true when any enabled, used window of the first set intersects any enabled, used
	 * window of the second. The test is inclusive, so a window ending at 36000000 and one starting
	 * at 36000000 count as overlapping. The break leaves only the inner loop, and the result stays
	 * true once set.
	 */
	private boolean compareRepeat(TimeStEt[] first, TimeStEt[] second) {
		boolean comparefound = false;
		
		for (int i = 0; i < first.length; i++) {
			for (int j = 0; j < second.length; j++) {
				if (first[i].endTime == 0 || second[j].endTime == 0) continue;
				
				if (first[i].enable && second[j].enable) {
					if (first[i].startTime <= second[j].endTime 
						&& first[i].endTime >= second[j].startTime) {
						comparefound = true;
						break;
					}
				}
			}
		}
		
		return comparefound;
	}
	
	// Days from today until the given weekday
	private int weekOffset(int week) {
		Time mTime = new Time();
		mTime.setToNow();
		int currDayOfWeek = mTime.weekDay;
		int offsetweek = 0;
			
		// Gives 0 to 6 for weekdays 0 to 6. Example: today is 5 and week is 1, so 1 + 8 - 1 - 5 =
		// 3. For week 7, used by the last flag bit, the first branch always applies and gives 7 -
		// today, for example 7 when today is 0.
		if (currDayOfWeek <= week) {
			offsetweek = week - currDayOfWeek;
		} else {
			offsetweek = week + dayCount - 1 - currDayOfWeek;
		}
		
		return offsetweek;
	}
	
	/**
	 * Acts only on URIs whose second path segment is this screen's device address; updates for
	 * other devices return at once.
	 */
	private BroadcastReceiver myContentChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("data updated")) {
					Uri uri = intent.getParcelableExtra("Uri");
					String changedAddress = uri.getPathSegments().get(1);
					if (changedAddress.equals(currentAddress) == false) {
						return ;
					}
					Uri u = null;			
					switch (uriMatcher.match(uri))
					{
						case 0:
						case 1:
						case 3: {
							ListViewAdapter la = (ListViewAdapter)listview.getAdapter();
				        	la.notifyDataSetChanged();
							break;
						}
						case 2: {
							// Looks up the device row; the screen closes when the row is missing
							// or its device_ready column is 0.
							u = Uri.withAppendedPath(DB_URI, changedAddress);
							Cursor c = getContentResolver().query(u, null, null, null, null);                    
					        if (c.moveToNext() == false){
					        	c.close();
					            finish();
					            break;
					        } else {
					        	int device_ready = c.getInt(c.getColumnIndex("device_ready"));
					        	if (device_ready == 0)
					        		finish();
					        }
		                    c.close();
					        break;
						}
						default:
						{
							break;
						}
					}
					
				}
			}
		};
	
		/**
		 * Opens TimerSetup in edit mode for the tapped row, passing the 1-based position as the
		 * timer tag.
		 */
		private AdapterView.OnItemClickListener timerListSelected = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(TimerList.this, TimerSetup.class);
			intent.putExtra("device address", currentAddress);
			intent.putExtra("timer tag", position + 1);
			intent.putExtra("edit mode", "edit");
			startActivityForResult(intent, 1);
		}
		
	};
	
	
	/**
	 * Flips the adapter's edit mode and mirrors it in the edit button's selected state.
	 */
	private View.OnClickListener btn_EditTimerClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listViewAdapter.setEditMode(!listViewAdapter.getEditMode());
			editButton.setSelected(listViewAdapter.getEditMode());			
		}
	};
	
	/**
	 * Counts the stored timers. With 6 or more it shows a toast and stops; otherwise it opens
	 * TimerSetup in new mode with tag count + 1 and leaves edit mode.
	 */
	private View.OnClickListener btn_newTimerClicked = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			
			ContentResolver content = TimerList.this.getContentResolver();
			Uri u = Uri.withAppendedPath(DB_URI, currentAddress + "/timers/*");
	        Cursor c = content.query(u, null, null, null, "timer_index ASC");
	        
	        while(c.moveToNext()) {
	        }
	        
			if (c.getCount() >= 6) {
				Toast.makeText(getApplicationContext(), "The number of timer should be less than 6", Toast.LENGTH_SHORT).show();
				c.close();
			} else {
				int position = c.getCount() + 1;
				Intent intent = new Intent(TimerList.this, TimerSetup.class);
				intent.putExtra("device address", currentAddress);
				intent.putExtra("timer tag", position);
				intent.putExtra("edit mode", "new");
				startActivityForResult(intent, 1);
				c.close();
				
				listViewAdapter.setEditMode(false);
				editButton.setSelected(false);
				editButton.setChecked(false);
			}			
		}
	};
	
	/**
	 * Handles the switch and delete buttons of each row, where pos is the 1-based timer position
	 * the adapter reports.
	 */
	private ListViewAdapter.timerSwitchEvent toggleButtonClicked = new ListViewAdapter.timerSwitchEvent() {
		@Override
		public void enableButtonListener(View v, boolean isChecked, int pos) {
			ContentResolver content = TimerList.this.getContentResolver();
			ContentValues cv = new ContentValues();
			Uri u = Uri.withAppendedPath(DB_URI, currentAddress);
	        u = Uri.withAppendedPath(u, "timers");
	        u = Uri.withAppendedPath(u, Integer.toString(pos));
			
			Uri qu = Uri.withAppendedPath(DB_URI, currentAddress + "/timers/*");
			Cursor cursor = content.query(qu, null, null, null, null);
			
			Log.d(TAG, "ischecked button false pos " + pos);
			byte repeat_current;
			int tag_current;
	        // The switched timer's values are read from cursor row pos - 1, while the update URI
	        // above names timer pos.
	        cursor.moveToPosition(pos - 1);
			repeat_current = (byte) cursor.getInt(cursor.getColumnIndex("repeat"));
			int stTms_current = cursor.getInt(cursor.getColumnIndex("start"));
			
			int edTms_current = cursor.getInt(cursor.getColumnIndex("stop"));
			tag_current = cursor.getInt(cursor.getColumnIndex("timer_index"));
			cursor.close();
			
			// A stop earlier than the start means the window runs past midnight, so a day is
			// added. Example: a start of 79200000 and a stop of 7200000 give a stop of 93600000.
			if (stTms_current  > edTms_current) {
				edTms_current += 86400000;
			}
			
			// Only switching on is checked; switching off goes straight to the store. Every other
			// timer is compared using its own enable state, so disabled timers never block, while
			// the switched timer counts as enabled.
			if (isChecked == true) {
				cursor = content.query(qu, null, null, null, null);
				
				while (cursor.moveToNext()) {
					if (cursor.getInt(cursor.getColumnIndex("timer_index")) != tag_current) {
						int repeat = (byte) cursor.getInt(cursor.getColumnIndex("repeat"));
						int stTms = cursor.getInt(cursor.getColumnIndex("start"));
						int edTms = cursor.getInt(cursor.getColumnIndex("stop"));
						int enable = cursor.getInt(cursor.getColumnIndex("enable"));
						
						boolean	state = true;
						if (enable == 0) {
							state = false;
						}
						
						if (stTms > edTms) {
							edTms += 86400000;
						}
						
						// On overlap the switch is set back to off and the method returns before
						// anything is written or broadcast.
						if(compareRepeat(weekDuration(repeat_current, stTms_current, edTms_current, isChecked),weekDuration(repeat, stTms, edTms, state)))
							{
								((ToggleButton) v).setChecked(false);
								Toast.makeText(getApplicationContext(), "The action time overlap other timers", Toast.LENGTH_SHORT).show();
								cursor.close();
								return;
							}
					}
				}
				cursor.close();
		}
			
			// The store write, the list refresh and the o_update broadcast run both when switching
			// on and when switching off.
			cv.put("enable", isChecked ? 1 : 0);
			content.update(u, cv, null, null);
			
			ListViewAdapter la = (ListViewAdapter)listview.getAdapter();
        	la.notifyDataSetChanged();
        	postMessage(Uri.withAppendedPath(u, "o_update"));
		
		}

		@Override
		public void deleteButtonListener(View v, int pos) {
			
			// Deletes timer pos from the store, sends an o_delete URI under that timer, then
			// redraws the list.
			ContentResolver content = TimerList.this.getContentResolver();	
			Uri u = Uri.withAppendedPath(DB_URI, currentAddress + "/timers/" + pos);
			
			content.delete(u, null, null);
			
	        postMessage(Uri.withAppendedPath(u, "o_delete"));
			
			ListViewAdapter la = (ListViewAdapter)listview.getAdapter();
        	la.notifyDataSetChanged();
			
		}
			
		};

		/**
		 * Sends the changed URI as the Uri extra of a SendCommand broadcast; every store change on
		 * this screen goes out through here.
		 */
		private void postMessage(Uri uri) {
			Intent intent = new Intent();
			intent.setAction("SendCommand");
			intent.putExtra("Uri", uri);
			this.sendBroadcast(intent);
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.browse_app_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_test_title_bar);
		
		TextView tView = (TextView)findViewById(R.id.titleitem);
		tView.setText("TIMERS");
		
		addButton = (Button)findViewById(R.id.addButton);
		addButton.setBackgroundResource(R.drawable.add);
		
		TextView tvaddButton = (TextView)findViewById(R.id.tv_addButton);
		tvaddButton.setText("NEW");
		
		editButton = (ToggleButton)findViewById(R.id.Button_Edit);
		editButton.setBackgroundResource(R.drawable.edit_selector);
		
		TextView tvEdit = (TextView)findViewById(R.id.tv_edit);
		tvEdit.setText("EDIT");
		
		backButton = (ImageView) findViewById(R.id.Refreshbutton1);
		backButton.setBackgroundResource(R.drawable.back);
		
		TextView tvBack = (TextView)findViewById(R.id.tv_Refresh);
		tvBack.setText("OUTLETS");

		// The address must arrive as the "device address" extra; every provider URI and the
		// receiver's filtering depend on it.
		currentAddress = (String)getIntent().getExtras().get("device address");
		
		// Set list adapter
		listview = (ListView)findViewById(R.id.listviewApp);
		listViewAdapter = new ListViewAdapter(this, currentAddress);
		listViewAdapter.setTimerSwitchEvent(toggleButtonClicked);
		listview.setAdapter(listViewAdapter);

		// Registered here and unregistered in onDestroy, so updates reach the screen for its whole
		// lifetime.
		registerReceiver(myContentChangeReceiver, new IntentFilter("data updated"));
		
		btn = (Button)findViewById(R.id.facebook);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TimerList.this, Help_Info.class);
				startActivity(intent);
			}
		});
		
		// Sweep over the stored timers: each of the first 6 rows is compared with every row after
		// it, and each later overlapping timer gets enable 0 written and an o_update broadcast.
		// The comparisons use the values read when the query ran.
		ContentValues tc = new ContentValues();
		Uri u = Uri.withAppendedPath(DB_URI, currentAddress + "/timers/*");
		Cursor cursor = getContentResolver().query(u, null, null, null, null);
		byte repeat_current;
		int pos;
		int repeat;
		int stTms;
		int edTms;
		int stTms_current;
		int edTms_current;
		boolean enable_current;
		boolean stateother;
		int tag_current;
		cursor.moveToNext();
		for(pos = 0; pos < 6; pos++)
		{
			// Positions past the end of the cursor are skipped; moveToPosition also rewinds the
			// cursor after the inner loop has run it to the end.
			if (cursor.moveToPosition(pos) == false) {
				continue;
			}
			cursor.moveToPosition(pos);
			tag_current = cursor.getInt(cursor.getColumnIndex("timer_index"));
			repeat_current = (byte) cursor.getInt(cursor.getColumnIndex("repeat"));
			stTms_current = cursor.getInt(cursor.getColumnIndex("start"));
			edTms_current = cursor.getInt(cursor.getColumnIndex("stop"));
			
			int enable = cursor.getInt(cursor.getColumnIndex("enable"));

			if (enable == 1) {
				enable_current = true;
			} else {
				enable_current = false;
			}
			
			if (stTms_current  > edTms_current) {
				edTms_current += 86400000;
			}
				// Walks only the rows after pos, so each pair is checked once and the earlier
				// timer is the one kept.
				while (cursor.moveToNext()) {
					if (cursor.getInt(cursor.getColumnIndex("timer_index")) != tag_current) {
						repeat = (byte) cursor.getInt(cursor.getColumnIndex("repeat"));
						stTms = cursor.getInt(cursor.getColumnIndex("start"));
						edTms = cursor.getInt(cursor.getColumnIndex("stop"));
						int enableresult = cursor.getInt(cursor.getColumnIndex("enable"));
						
						if (enableresult == 1) {
							stateother = true;
						} else {
							stateother = false;
						}
						
						if (stTms > edTms) {
							edTms += 86400000;
						}
						
						if(compareRepeat(weekDuration(repeat_current, stTms_current, edTms_current, enable_current),weekDuration(repeat, stTms, edTms, stateother))){
							tc.put("enable", 0);
							// The later timer is turned off, in the store and on the device
							Uri tu = Uri.withAppendedPath(DB_URI, currentAddress + "/timers/" + cursor.getInt(cursor.getColumnIndex("timer_index")));
							getContentResolver().update(tu, tc, null, null);
							postMessage(Uri.withAppendedPath(tu, "o_update"));
						}
					}
				}
		}
		cursor.close();

		ContentResolver content = TimerList.this.getContentResolver();
		Uri uri = Uri.withAppendedPath(DB_URI, currentAddress + "/timers/*");
        Cursor c = content.query(uri, null, null, null, "timer_index ASC");
        
        while(c.moveToNext()) 
		{
        }
        
		// With no stored timers, the new-timer screen opens at once with tag 1.
		if (c.getCount() == 0) {
			int position = c.getCount() + 1;
			Intent intent = new Intent(this, TimerSetup.class);
			intent.putExtra("device address", currentAddress);
			intent.putExtra("timer tag", position);
			intent.putExtra("edit mode", "new");
			startActivityForResult(intent, 1);
			c.close();
			
			listViewAdapter.setEditMode(false);
			editButton.setSelected(false);
			editButton.setChecked(false);
		} else {
			c.close();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(myContentChangeReceiver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.timer_edit, menu);
		// The menu is inflated, but returning false keeps it from being shown.
		return false;
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// Set the listener
		listview.setOnItemClickListener(timerListSelected);
		addButton.setOnClickListener(btn_newTimerClicked);
		editButton.setOnClickListener(btn_EditTimerClicked);

		// Each start resets edit mode to off, including on return from TimerSetup or the help
		// screen.
		listViewAdapter.setEditMode(false);
		editButton.setSelected(false);
		editButton.setChecked(false);	
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
        // The list is redrawn for every request code and result code.
        ListViewAdapter la = (ListViewAdapter)listview.getAdapter();
		la.notifyDataSetChanged();
	}
}
