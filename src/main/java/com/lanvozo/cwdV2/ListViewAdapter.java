/*
 * Lists the timers of one device, read through a content provider at a path built from the device
 * address, and shows each as a row with its name, on and off times, repeat days and two buttons.
 * getCount and getView each run a fresh query instead of holding a cursor, so rows reflect the
 * provider's current data whenever the list redraws. setEditMode switches which button is visible
 * and whether rows are enabled. Button taps are passed, with the row's timer_index, to the
 * timerSwitchEvent given to setTimerSwitchEvent.
 */
package com.lanvozo.cwdV2;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvozo.cwd.PTDeviceProvider.PTDBConstants;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;

@SuppressLint("DefaultLocale") 
public class ListViewAdapter extends BaseAdapter implements PTDBConstants{
    LayoutInflater inflater = null; 
    /**
     * Device address appended to DB_URI to form every query path.
     */
    private String currentAddress;
    public timerSwitchEvent onClickListener;
    private ContentResolver myContent;
    private Context mContext;
    private Boolean editMode;
    ToggleButton aButton;
    
    /**
     * Callbacks for the row buttons; index is the timer_index column value, not the list position.
     */
    public interface timerSwitchEvent{
    	public void enableButtonListener(View v,boolean value,int index);
    	public void deleteButtonListener(View v,int index);
    }
    
    public ListViewAdapter(Context context, String addr){
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentAddress = addr;
        myContent = context.getContentResolver();
        mContext=context;
        editMode=false;
    }
    
    public void setTimerSwitchEvent(timerSwitchEvent event){
    	onClickListener=event;
    }
    
    @Override
    public int getCount() {
        // On a fresh cursor, moveToNext succeeds only when there is at least one row, so an empty
        // result gives 0; the cursor is closed on both branches.
        int count=0;
        Uri u = Uri.withAppendedPath(PTDBConstants.DB_URI, currentAddress);
		u = Uri.withAppendedPath(u, "timers/*");
		Cursor c = myContent.query(u, null,null, null,null);
		if(c.moveToNext())
		{
			count=c.getCount();
			c.close();
		}else  c.close();
        return count;
    }
    @Override
    public Object getItem(int position) {     return null;}
    @Override
    public long getItemId(int position) {  return 0;  }
    
	/**
	 * Caches a row's child views in the row's tag so a recycled row skips findViewById.
	 */
	class ViewHolder{
		public ViewHolder(View base)
		{
			 tv_name=(TextView) base.findViewById(R.id.tx_name);
			 tv_start=(TextView) base.findViewById(R.id.tx_start);
			 tv_end=(TextView) base.findViewById(R.id.tx_end);
			 tv_week=(TextView) base.findViewById(R.id.tx_week);
             btn_delete=(Button) base.findViewById(R.id.btn_delete);
             btn_enable=(ToggleButton) base.findViewById(R.id.clock_onoff);
		}
		 public TextView  tv_name;
         public TextView  tv_start;
         public TextView  tv_end;
         public TextView  tv_week;
         Button btn_delete;
         ToggleButton btn_enable;
	}
    
    @SuppressLint("DefaultLocale") 
	@Override
    public View getView(int position, View convertview, ViewGroup parent) {
        View view = convertview;
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so only new rows are inflated.
        if(null==convertview)
        {
        	view = inflater.inflate(R.layout.browse_app_item, null);
        	holder=new ViewHolder(view);
        	view.setTag(holder);
        }else{
        	holder=(ViewHolder)convertview.getTag();
        }
        // short weekday names are always taken in English
        Locale locale = new Locale("en");
        // getShortWeekdays returns a 1-based array, from index 1 for Sunday to 7 for Saturday with
        // index 0 unused, so its length is 8.
        String weekday_short[] = new DateFormatSymbols(locale).getShortWeekdays();

       Uri u = Uri.withAppendedPath(PTDBConstants.DB_URI, currentAddress +"/"+ "timers/*");
		Cursor c = myContent.query(u, null,null, null,null);
		// Starting from the first row, the cursor is moved forward one step per list position to
		// reach this row.
		if (c.moveToFirst()) {
			int n = 0;
			while (n != position) {
				n++;
				if (!c.moveToNext())
					break;
			}
			c.getInt(c.getColumnIndex("timer_index"));
			holder. tv_name.setText(c.getString(c.getColumnIndex("timer_name")));
			DateFormat dateFormat = android.text.format.DateFormat
					.getTimeFormat(mContext);
			// start and stop are read as ints, used as epoch milliseconds and formatted with the
			// device's 12- or 24-hour time format.
			Date date = new Date(c.getInt(c.getColumnIndex("start")));
			String str = String.format("TURN ON AT  %s",
					dateFormat.format(date));
			holder.tv_start.setText(str);
			date.setTime(c.getInt(c.getColumnIndex("stop")));
			str = String.format("TURN OFF AT %s", dateFormat.format(date));
			holder.tv_end.setText(str);
			str = "";
			// repeat is a day bitmask cut down to a byte: -2 is 0b11111110 (bits 1 to 7, every
			// day), -64 is 0b11000000 (bits 6 and 7, Saturday and Sunday), and 0 means no repeat.
			byte repeat = (byte) c.getInt(c.getColumnIndex("repeat"));
			switch (repeat) {
			case 0:
				str = "One time";
				break;
			case -2:
				str = "Every day";
				break;
			case -64:
				str = "Weekend";
				break;
			default:
				// bit 1 is Monday ... bit 7 is Sunday
				int i = 1, bit = 2;
				// Bit i maps to weekday_short[i+1], so Monday (bit 1) reads index 2, while bit 7
				// wraps to index 1 for Sunday; for example, repeat 6 (bits 1 and 2) gives " Mon
				// Tue" with a leading space.
				for (; i < weekday_short.length; i++) {
					if ((repeat & bit) != 0) {
						if (i < 7)
							str = String.format(str + " %s",
									weekday_short[i + 1]);
						else
							str = String.format(str + " %s", weekday_short[1]);
					}
					bit = bit << 1;
				}
				break;
			}
			// In edit mode the delete button shows and the toggle is hidden; making the delete
			// button unfocusable lets the row itself still take item clicks.
			if (editMode) {
				holder.btn_delete.setVisibility(View.VISIBLE);
				holder.btn_enable.setVisibility(View.INVISIBLE);
				holder.btn_delete.setFocusable(false);
				holder.tv_week.setText(str);
				holder.btn_enable.setChecked((c.getInt(c.getColumnIndex("enable")) == 1) ? true : false);
				// Listeners are rebuilt on every bind because a recycled row would otherwise keep
				// the previous timer's index.
				holder.btn_enable.setOnClickListener(new ItemCheck_Change(c.getInt(c.getColumnIndex("timer_index"))));
				holder.btn_delete.setOnClickListener(new ItemButton_Click(c.getInt(c.getColumnIndex("timer_index"))));
			} else {
				holder.btn_delete.setVisibility(View.INVISIBLE);
				holder.btn_enable.setVisibility(View.VISIBLE);
				holder.tv_week.setText(str);
				holder.btn_enable.setChecked((c.getInt(c.getColumnIndex("enable")) == 1) ? true : false);
				holder.btn_enable.setOnClickListener(new ItemCheck_Change(c.getInt(c.getColumnIndex("timer_index"))));
				holder.btn_delete.setOnClickListener(new ItemButton_Click(c.getInt(c.getColumnIndex("timer_index"))));
			}
		}
		// The cursor is closed on both paths, including an empty result.
		c.close();
        return view;
    }
    
    /**
     * notifyDataSetChanged redraws the visible rows so their button visibility follows the new
     * mode.
     */
    public void setEditMode(boolean mode)
    {
    	if(mode){
    		editMode=true;
    		notifyDataSetChanged();
    	}else{
    		editMode=false;
    		notifyDataSetChanged();
    	}
    }
    
    public boolean getEditMode()
    {
    	return editMode;
    }
    
    @Override  
    public boolean isEnabled(int position) {  
        if(editMode){
        return true;  
        }else{
        return false;
        }
    }
    
    class ItemButton_Click implements OnClickListener
    {
    	private int index;
    	ItemButton_Click(int pos)
    	{
    		index=pos;
    	}
    	
		@Override
		public void onClick(View v) {
			// Clicks do nothing until setTimerSwitchEvent has supplied a handler.
			if(onClickListener!=null){
				onClickListener.deleteButtonListener(v,index);
			}
		}
    }
    class ItemCheck_Change implements OnClickListener
    {
    	private int index;
    	ItemCheck_Change(int pos)
    	{
    		index=pos;
    	}
    	
		@Override
		public void onClick(View v) {
			// By the time onClick runs, the toggle's checked state has already flipped, so
			// isChecked gives the new value.
			aButton=(ToggleButton)v;
			if(onClickListener!=null){
				onClickListener.enableButtonListener(v,aButton.isChecked(),index);
			}
		}
    }
}
