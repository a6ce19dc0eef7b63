/*
 * Edits one timer of a device: the launching intent names the device address, the timer tag and
 * whether the timer is "new" or already stored, and onCreate fills the shared setupdata either
 * with a default five-minute window or from the provider row. Toggle buttons flip bits 1 to 7 of
 * setupdata.repeatflags, and list rows open a time picker that edits the start or end time in
 * place. On save the window is turned into millisecond values and expanded per weekday by
 * weekDuration. compareRepeat then checks it against each other timer of the device, and the row
 * is inserted or updated only if no overlap is found. Each write is followed by a "SendCommand"
 * broadcast carrying a provider Uri that ends in an operation name.
 */
package com.lanvozo.cwdV2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanvozo.cwd.PTDeviceProvider.PTDBConstants;

import java.util.Calendar;

public class TimerSetup extends Activity implements PTDBConstants {
    private static final boolean D = true;
	private static final String TAG = "TimerSetupActivity";
    /**
     * Eight slots: one for each of seven weekdays plus slot 7, which weekDuration uses for a copy
     * shifted back to yesterday.
     */
    private static final int dayCount = 8;
    Button btn;
    ImageView cancelButton;
    EditText et_name;
    TimerSetup_ListViewAdapter listAdapter;
    public ListView listview;

	Button saveButton;
	private ContentResolver content = null;
    /**
     * One occurrence of a timer window as millisecond values. An endTime of 0 marks a slot that
     * compareRepeat ignores.
     */
    public class TimeStEt {
        int startTime;
        int endTime;
        boolean enable = false;
    }
    /**
     * The timer being edited, shared with the list adapter and with every listener. Only hour and
     * minute of startTime and endTime are set by the pickers, and repeatflags uses bits 1 to 7.
     */
    public class TimeDataSet {
        Time startTime;
        Time endTime;
        byte repeatflags = 0;
        String name = null;
        int tag;
        boolean enable = false;
    }
    /**
     * "new" selects insert on save; any other value means an existing row addressed by currentAddr
     * and currentTag.
     */
    String editmode = null;
    String currentAddr = null;
    int currentTag = 0;
    int selectionPos = 0;
    TimeDataSet setupdata = null; 
    /**
     * Expands one window into per-day slots of milliseconds. A zero flag fills only slot 0 as a
     * one-shot window. Otherwise bit i+1 (tested with j, which starts at 2 and doubles each pass)
     * fills slot i, shifted forward by the days until weekday i+1. Sign extension of a byte flag
     * leaves bits 1 to 7 intact, so -128 still tests as bit 7.
     */
    private TimeStEt[] weekDuration(int flag, int startTime, int endTime) {
        TimeStEt s[] = new TimeStEt[dayCount];
        for (int i = 0; i < dayCount; i++) {
            s[i] = new TimeStEt();
        }
        if (flag == 0) {
            s[0].startTime = startTime;
            s[0].endTime = endTime;
        } else {
            for (int j = 2, i = 0; i < dayCount - 1; i++) {
                if ((j & flag) == 0) {
                    j <<= 1;
                    continue;
                }
                int weekOffset = weekOffset(i + 1);
                s[i].startTime = 86400000 * weekOffset + startTime;
                s[i].endTime = 86400000 * weekOffset + endTime;
                // A weekday six days ahead is also yesterday, so slot 7 keeps that occurrence one
                // day back to catch a window that ran past midnight. Example: on Wednesday, bit 2
                // gives offset 6, and slot 7 holds start minus 86400000.
                if (6 == weekOffset) {
                    s[7].startTime = startTime - 86400000;
                    s[7].endTime = endTime - 86400000;
                }
                j <<= 1;
            }
        }
        return s;
    }
    /**
     * True when any used slot of s1 intersects any used slot of s2. Bounds are inclusive, so a
     * window ending at 10:00 and one starting at 10:00 count as overlapping. Unused slots, whose
     * endTime is 0, are skipped on either side; a window that starts at midnight still counts.
     */
    private boolean compareRepeat(TimeStEt[] s1, TimeStEt[] s2) {
        boolean result = false;
        for (int i = 0; i < dayCount; i++) {
            for (int j = 0; j < dayCount; j++) {
                if (s1[i].endTime != 0 && s2[j].endTime != 0
                        && s1[i].startTime <= s2[j].endTime
                        && s1[i].endTime >= s2[j].startTime) {
                    result = true;
                    return result;
                }
            }
        }
        return result;
    }
    /**
     * The command travels as the "Uri" extra of a broadcast with action "SendCommand"; the Uri's
     * last segment names the operation, such as o_insert or o_update.
     */
    private void postMessage(Uri command) {
        Intent intent = new Intent();
        intent.setAction("SendCommand");
        intent.putExtra("Uri", command);
        sendBroadcast(intent);
    }
    /**
     * Returns the days from today to weekday week, counted with Time.weekDay where Sunday is 0. A
     * week of 7 is never below today, so it yields 7 minus today, which is 1 to 7. Example: on
     * Friday (5), week 1 gives 1 + 7 - 5 = 3.
     */
    private int weekOffset(int week) {
        int currDayOfWeek;
        int offsetweek;
        Time mTime = new Time();
        mTime.setToNow();
        currDayOfWeek = mTime.weekDay;
        if (currDayOfWeek <= week) {
            offsetweek = week - currDayOfWeek;
        } else {
            offsetweek = week + 7 - currDayOfWeek;
        }
        return offsetweek;
    }    

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Builds the screen, reads the intent extras and loads or creates setupdata before the adapter
     * is attached, so the list shows the loaded values from the start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Typeface tf = null;
        ToggleButton button1, button2, button3, button4, button5, button6, button7;
        tf = Typeface.createFromAsset (getAssets (), "fonts/SourceSansPro-Semibold.otf");
        this.content = getContentResolver();
        // The custom title must be requested before setContentView, and its layout set after it,
        // or the window rejects the feature.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.timersetup);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_test_title_bar);
        TextView tView = (TextView)findViewById(R.id.titleitem);
        tView.setText("EDIT TIMER");
        tView.setTypeface (tf);
		saveButton = (Button) findViewById(R.id.addButton);
		saveButton.setBackgroundResource(R.drawable.save);
		TextView tvSave = (TextView) findViewById(R.id.tv_addButton);
		tvSave.setText("SAVE");
		
		cancelButton = (ImageView)findViewById(R.id.Refreshbutton1);
		cancelButton.setBackgroundResource(R.drawable.cancel);
		TextView tvCancel = (TextView) findViewById(R.id.tv_Refresh);
		tvCancel.setText("CANCEL");
		
		et_name = (EditText) findViewById(R.id.et_name);//view for timer name set
        Intent dataIt = getIntent();
        // The launching intent must carry "edit mode", "timer tag" and "device address". A missing
        // extras bundle or edit mode would throw here or at the equals check below.
        editmode = dataIt.getExtras().getString("edit mode");
        currentTag = dataIt.getExtras().getInt("timer tag");
        currentAddr = dataIt.getExtras().getString("device address");
        button1 = (ToggleButton) findViewById(R.id.toggleButton1);
        button2 = (ToggleButton) findViewById(R.id.toggleButton2);
        button3 = (ToggleButton)findViewById(R.id.toggleButton3);
        button4 = (ToggleButton)findViewById(R.id.toggleButton4);
        button5 = (ToggleButton)findViewById(R.id.toggleButton5);
        button6 = (ToggleButton)findViewById(R.id.toggleButton6);
        button7 = (ToggleButton)findViewById(R.id.toggleButton7);
        btn = (Button) findViewById(R.id.facebook);
        btn.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent();
        		intent.setClass(TimerSetup.this, Help_Info.class);
        		startActivity(intent);
        	}
        });
        setupdata = new TimeDataSet();
        if (editmode.equals("new")) {
            Time t = new Time();
            t.setToNow();
            setupdata.startTime = new Time();
            setupdata.endTime = new Time();
            setupdata.startTime.hour = t.hour;
            setupdata.startTime.minute = t.minute;
            // The default end is five minutes after now. Near midnight this wraps, so 23:57 gives
            // an end of 00:02, which save treats as crossing midnight.
            t.set(t.toMillis(true) + 300000L);
            setupdata.endTime.hour = t.hour;
            setupdata.endTime.minute = t.minute;
            setupdata.enable = true;
            setupdata.tag = currentTag;
            setupdata.name = "New Timer";
            et_name.setText(setupdata.name);
            setupdata.repeatflags = 0;
        } else {
            // Reads the single row at DB_URI/address/timers/tag; moveToNext is not checked, so the
            // row must exist.
            Uri u = Uri.withAppendedPath(DB_URI, currentAddr + "/" + "timers" + "/" + currentTag);
            Cursor cursor = content.query(u, null, null, null, null);
            cursor.moveToNext();   
            setupdata.startTime = new Time();
            setupdata.endTime = new Time();
            // Stored start and stop are milliseconds in int columns, widened to long by Time.set.
            setupdata.startTime.set(cursor.getInt(cursor.getColumnIndex("start")));
            setupdata.endTime.set(cursor.getInt(cursor.getColumnIndex("stop")));
            setupdata.enable = cursor.getInt(cursor.getColumnIndex("enable")) == 1 ? true: false;
            setupdata.tag = cursor.getInt(cursor.getColumnIndex("timer_index"));
            setupdata.repeatflags = (byte)cursor.getInt(cursor.getColumnIndex("repeat"));
            // Bits 1 to 6 map to button2 to button7 and bit 7 maps to button1; bit 0 has no
            // button.
            if((setupdata.repeatflags&(0x1<<1))!=0){
            	button2.setChecked(true);
            }
            if((setupdata.repeatflags&(0x1<<2))!=0){
            	button3.setChecked(true);
            }
            if((setupdata.repeatflags&(0x1<<3))!=0){
            	button4.setChecked(true);
            }
            if((setupdata.repeatflags&(0x1<<4))!=0){
            	button5.setChecked(true);
            }
            if((setupdata.repeatflags&(0x1<<5))!=0){
            	button6.setChecked(true);
            }
            if((setupdata.repeatflags&(0x1<<6))!=0){
            	button7.setChecked(true);
            }
            if((setupdata.repeatflags&(0x1<<7))!=0){
            	button1.setChecked(true);
            }
            setupdata.name = cursor.getString(cursor.getColumnIndex("timer_name"));
            et_name.setText(setupdata.name);
            et_name.selectAll();
            cursor.close();
        }
        listview = (ListView) findViewById(R.id.list);
        // The adapter holds the same setupdata object, so notifyDataSetChanged after any edit is
        // enough to redraw it.
        listAdapter = new TimerSetup_ListViewAdapter(this,setupdata);
        listview.setAdapter(listAdapter);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(button1.isChecked()) {
                    // (byte)Math.pow(2, 7) is -128, whose low eight bits are 0x80, so the OR sets
                    // bit 7; its complement 0x7F clears only bit 7 in the branch below.
                    setupdata.repeatflags |= (byte)Math.pow(2, 7);
                    Log.d("TAG","jidao 1 weekdata "+ setupdata.repeatflags);
                } else {
                    setupdata.repeatflags &= ~((byte)Math.pow(2, 7));
                    Log.d("TAG","jidao 1 weekdata1 "+ setupdata.repeatflags);
                }
            }
        });
        
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(button2.isChecked()) {
                    setupdata.repeatflags |= (byte)Math.pow(2, 1);
                } else {
                    setupdata.repeatflags &= ~((byte)Math.pow(2, 1));
                }
            }
        });
        
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(button3.isChecked()) {
                    setupdata.repeatflags |= (byte)Math.pow(2, 2);
                } else {
                    setupdata.repeatflags &= ~((byte)Math.pow(2, 2));
                }
            }
        });
        
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(button4.isChecked()) {
                    setupdata.repeatflags |= (byte)Math.pow(2, 3);
                } else {
                    setupdata.repeatflags &= ~((byte)Math.pow(2, 3));
                }
            }
        });
        
        button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(button5.isChecked()) {
                    setupdata.repeatflags |= (byte)Math.pow(2, 4);
                } else {
                    setupdata.repeatflags &= ~((byte)Math.pow(2, 4));
                }
            }
        });
        
        button6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(button6.isChecked()) {
                    setupdata.repeatflags |= (byte)Math.pow(2, 5);
                } else {
                    setupdata.repeatflags &= ~((byte)Math.pow(2, 5));
                }
            }
        });
        
        button7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(button7.isChecked()) {
                    setupdata.repeatflags |= (byte)Math.pow(2, 6);
                } else {
                    setupdata.repeatflags &= ~((byte)Math.pow(2, 6));
                }
            }
        });
    }


    /**
     * Marks the device's outlet status as 1 in its provider row, then broadcasts an o_update
     * command for that column.
     */
    private void setRelayOpen() {
        ContentValues cvs = new ContentValues();
        Uri du = Uri.withAppendedPath(DB_URI, currentAddr);
        
        cvs.put("nf_outletStatus", 1);
   
        content.update(du, cvs, null, null);
        postMessage(Uri.withAppendedPath(DB_URI, currentAddr + "/" +   
                    "nf_outletStatus" + "/" + "o_update"));
        
    }
    
    /**
     * Tells whether a repeating window that started yesterday is still running. Weekdays are
     * renumbered so Sunday is 7, matching repeatflags bit 7, and yesterday of Monday (1) wraps to
     * 7. The result is true only when yesterday's bit is set and the current hour and minute, held
     * in a fresh Time, are not later than endTime's millis.
     */
    private boolean getNowTime() {
        boolean temp = false;
        Time currTime = new Time();
        Time t = new Time();
        t.setToNow();
        int currWeek = t.weekDay;
        if (currWeek == 0) {
            currWeek = 7;
        }
        
        int yesterdayWeek = currWeek - 1;
        if (yesterdayWeek == 0) {
            yesterdayWeek = 7;
        }
        currTime.hour = t.hour;
        currTime.minute = t.minute;
        if ((setupdata.repeatflags & (byte)Math.pow(2, yesterdayWeek)) != 0) {
            if (currTime.toMillis(true) > setupdata.endTime.toMillis(true)) {
                temp = false;
            } else {
                temp = true;
            }
        } else {
            temp = false;
        }
        
        return temp;
        
    }
    
    /**
     * Position 0 edits the start time and position 1 the end time; any other position only seeds
     * the picker with the current time and changes nothing.
     */
    public void showTimePicker(final int position) {
    	
        View view = View.inflate(getApplicationContext(), R.layout.activity_timepicker, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.new_act_time_picker);
        int hour, minute;
        if(position == 0) {
            hour = setupdata.startTime.hour;
            minute = setupdata.startTime.minute;
        }
        else if(position == 1) {
            hour = setupdata.endTime.hour;
            minute = setupdata.endTime.minute;
        }
        else
        {
        	Calendar c = Calendar.getInstance();
        	hour = c.get(Calendar.HOUR_OF_DAY);
        	minute = c.get(Calendar.MINUTE);
        }

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        // Changes are written to setupdata while the wheels move, so cancelling only closes the
        // dialog and leaves any values already written in place.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
        	
        	@Override
        	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        	switch (position) {
        		case 0:
        			Log.v("onTimeChanged", "時:" + String.valueOf(hourOfDay));
        			Log.v("onTimeChanged", "分:" + String.valueOf(minute));
        			Log.v("onTimeChanged", "時:" + view.getCurrentHour());
        			Log.v("onTimeChanged", "時:" + view.getCurrentMinute());
        			setupdata.startTime.hour = hourOfDay;
        	        setupdata.startTime.minute = minute;
        	        // A start at or after the end pushes the end to start plus five minutes.
        	        // Example: start 23:58 with end 10:00 moves the end to 00:03, which save then
        	        // treats as crossing midnight.
        	        if (setupdata.startTime.toMillis(true) >= setupdata.endTime.toMillis(true)) {
        	            Time tt = new Time();
        	            tt.set(setupdata.startTime.toMillis(true) + 300000L);
        	            setupdata.endTime.hour = tt.hour;
        	            setupdata.endTime.minute = tt.minute;

        	        }
        			break;
        		case 1:
        			setupdata.endTime.hour = hourOfDay;
        	        setupdata.endTime.minute = minute;
        			break;
        		default:
        			break;
            }
			listAdapter.notifyDataSetChanged();
        	}
        });
        
        AlertDialog.Builder builder = new AlertDialog.Builder(TimerSetup.this);
        builder.setView(view);
        builder.setNegativeButton(android.R.string.no, null);
        // OK repeats the same writes from the picker's final values, in case no change event
        // fired.
        builder.setPositiveButton(android.R.string.ok, 
        		new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		switch (position) {
        			case 0:
        				
        		        setupdata.startTime.hour = timePicker.getCurrentHour();
        		        setupdata.startTime.minute = timePicker.getCurrentMinute();
        		        if (setupdata.startTime.toMillis(true) >= setupdata.endTime.toMillis(true)) {
        		            Time tt = new Time();
        		            tt.set(setupdata.startTime.toMillis(true) + 300000L);
        		            setupdata.endTime.hour = tt.hour;
        		            setupdata.endTime.minute = tt.minute;
        		        }
       				break;
        			case 1:
            	        setupdata.endTime.hour = timePicker.getCurrentHour();
            	        setupdata.endTime.minute = timePicker.getCurrentMinute();
        				break;
        			default:
        				break;
        		}
        		listAdapter.notifyDataSetChanged();
                timePicker.clearFocus();
        	}
        });
        builder.show();
	}


    /**
     * Listeners are attached here rather than in onCreate; they only read fields that onCreate has
     * already filled.
     */
    @Override
    protected void onStart() {
        super.onStart();
        selectionPos = 0;
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showTimePicker(position);
	}
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }   
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //commit the timer setting and exit the timer setup
    	        if (setupdata.startTime.toMillis(true) != setupdata.endTime.toMillis(true)) {
    	            Uri qu = Uri.withAppendedPath(DB_URI, currentAddr + "/" + "timers" + "/*");
    	            Cursor cursor = content.query(qu, null, null, null, null);
    	            int setupstTms = (int)setupdata.startTime.toMillis(true);
    	            int setupedTms = (int)setupdata.endTime.toMillis(true);
    	            boolean enable = setupdata.enable;
    	            Time now = new Time();
    	            now.setToNow();
    	            now.year = setupdata.startTime.year;
    	            now.month = setupdata.startTime.month;
    	            now.monthDay = setupdata.startTime.monthDay;
    	            now.second = 0;
    	            // CurrentstTms is the current time of day on startTime's date with seconds
    	            // zeroed, so it compares with the window on the same day.
    	            int CurrentstTms = (int)now.toMillis(true);
    	            // A start after the end means the window crosses midnight, so the end moves a
    	            // day ahead: 22:00 to 02:00 becomes a four-hour window. If both ends are
    	            // already past, both move to tomorrow: at 15:00, 08:00 to 09:00 becomes
    	            // tomorrow's window.
    	            if (setupstTms > setupedTms) {
    	                setupedTms += 86400000;
    	            } else if (setupstTms < CurrentstTms && setupedTms < CurrentstTms) {
    	                setupstTms += 86400000;
    	                setupedTms += 86400000;
    	            }
    	            // Every other timer of the device is compared; the row with this timer's own
    	            // tag is skipped so an edit never collides with its old self.
    	            while(cursor.moveToNext()) {
    	                if (cursor.getInt(cursor.getColumnIndex("timer_index")) == setupdata.tag) {
    	                    continue;
    	                }
    	                // The byte cast sign-extends the stored 0 to 255 value; weekDuration tests
    	                // single bits, so this does not change which days are set.
    	                int repeat = (byte)cursor.getInt(cursor.getColumnIndex("repeat"));
    	                int stTms = cursor.getInt(cursor.getColumnIndex("start"));
    	                int edTms = cursor.getInt(cursor.getColumnIndex("stop"));
    	                TimeStEt[] s1 = weekDuration(setupdata.repeatflags, setupstTms, setupedTms);
    	                TimeStEt[] s2 = weekDuration(repeat, stTms, edTms);
    	                boolean b = compareRepeat(s1, s2);
    	                // The first overlap aborts the save, closing the cursor before returning
    	                // and leaving the activity open.
    	                if (b) {
                        Toast.makeText(getApplicationContext(), "The action time overlap other timers", Toast.LENGTH_SHORT).show();
    		            cursor.close();
    		            return;
    		           }
    	            }
                    // For a repeating window that crosses midnight and is still inside yesterday's
                    // occurrence, the outlet is switched on now.
                    if (setupdata.startTime.toMillis(true) > setupdata.endTime.toMillis(true)) {
                        if ((setupdata.repeatflags & 0xff) != 0) {
                            if (getNowTime()) {
                                    setRelayOpen();
                            }
                        }
                    }

    	            cursor.close();
    	            setupdata.name = et_name.getText().toString();
    	            ContentValues cv = new ContentValues();
    	            // Masking with 0xff stores the flags as 0 to 255, so bit 7 alone is saved as
    	            // 128 rather than -128.
    	            int Re = setupdata.repeatflags & 0xff;
    	            cv.put("dev_Addr", currentAddr);
    	            cv.put("timer_index", setupdata.tag);
    	            cv.put("timer_name", setupdata.name);
    	            cv.put("repeat", Re);
    	            cv.put("start", setupstTms);
    	            cv.put("stop", setupedTms);
    	            // A new timer is inserted enabled and announced with o_insert under its tag.
    	            // An existing one is updated at its own row and announced with o_update.
    	            if (editmode.equals("new")) {
    	                cv.put("enable", 1);
    	                Uri u = Uri.withAppendedPath(DB_URI, currentAddr + "/" + "timers" + "/*");
    	                content.insert(u, cv);
    	                
    	                postMessage(Uri.withAppendedPath(DB_URI, currentAddr + "/" + "timers" + "/" + setupdata.tag + "/" + "o_insert"));
    	            } else {
    	                Uri u = Uri.withAppendedPath(DB_URI, currentAddr + "/" + "timers" + "/" + currentTag);
    	                content.update(u, cv, null, null);
    	                postMessage(Uri.withAppendedPath(DB_URI, currentAddr + "/" +   
    	                "timers" + "/" + setupdata.tag + "/" + "o_update"));
    	            }
    	            // RESULT_OK reaches the caller only after a successful write; cancel and
    	            // overlap paths finish without it or stay open.
    	            setResult(Activity.RESULT_OK);
    	    		finish();
    	        }
    	        else
    	        {
    	        	  Toast.makeText(getApplicationContext(), "The action time overlap other timers", Toast.LENGTH_SHORT).show();
    	        }
            }
    	});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(resultCode) {
            case 1://update the name modify
                // The bytes are decoded with the platform default charset and trimmed; a blank
                // result keeps the current name.
                String nameStr = new String(data.getExtras().getByteArray("namedata")).trim();
                if(!nameStr.equals(""))
                    setupdata.name = nameStr;
                break;
            case 2://update the repeat modify
                setupdata.repeatflags = data.getExtras().getByte("weekdata");
                break;
            default:
                break;
        }
        // Runs for every result code so the list always reflects setupdata.
        listAdapter.notifyDataSetChanged();
    }
    
}
