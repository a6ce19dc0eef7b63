/*
 * Builds the rows of both settings lists, chosen by settingField. The info list has three rows:
 * device name, app version and the "V000" value. The security list has two rows: a toggle and a
 * masked PIN. Every getView call queries the device's provider row again, so a
 * notifyDataSetChanged from Setting shows newly stored values. Rows reuse recycled views through
 * holder objects kept in the view tag, and toggle clicks are forwarded to the EventListener set by
 * the activity.
 */
package com.lanvozo.cwdV2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvozo.cwd.PTDeviceProvider.PTDBConstants;

public class Setting_ListViewAdapter extends BaseAdapter implements PTDBConstants{
	public static final int DEVICE_INFO_FIELD = 1;
	public static final int DEVICE_PIN_FIELD = 2;
	private EventListener eventListener = null;
	private String currentAddress = null;
	/**
	 * Stays 0 until setSettingField is called, and 0 yields an empty list.
	 */
	private int settingField = 0;
	LayoutInflater inflater = null;
	private Context myContext;
	public Setting_ListViewAdapter(Context context,String devAddr) {
		this.inflater = (LayoutInflater) context
	              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.myContext = context;
		this.currentAddress = devAddr;
	}
	
	public void setSettingField(int field){
		settingField = field;
	}
	public void setButtonOnChangedListener(EventListener listener)
    {
        eventListener = listener;
    }
	/**
	 * For example, DEVICE_INFO_FIELD gives getView the positions 0 to 2.
	 */
	public int getCount() {
		switch(settingField){
		case DEVICE_INFO_FIELD:
			return 3;
		case DEVICE_PIN_FIELD:
			return 2;
			default:
				return 0;
		}
	}
	/**
	 * Rows have no backing objects; they are built from the provider in getView, and clicks are
	 * handled by position.
	 */
	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * The security row has its own layout, so it is only given a recycled row of its own kind.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		// In the info list every position is type 0. In the PIN list, position 0 is type 1 and
		// position 1 is type 0.
		return (settingField == DEVICE_PIN_FIELD && position == 0) ? 1 : 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
		    // Applies only when the recycled row itself is a TextView; any failure is swallowed so
		    // the row is still built.
		    if(convertView instanceof TextView){
		    	Typeface tf = Typeface.createFromAsset(myContext.getAssets(),"DroidNaskh.ttf");
		        ((TextView)convertView).setTypeface(tf);
		    }
		}catch (Exception e){
		}
		View convView = null;
		// One query per row bind; moveToNext moves the cursor to the first row.
		Cursor c = myContext.getContentResolver().query(
				Uri.withAppendedPath(DB_URI,currentAddress), null, null, null, null);
		c.moveToNext();
		// For new views, inflate the layout and create a holder, whose constructor sets
		// placeholder texts, then overwrite those texts with real values.
		if(convertView == null){
			switch(settingField){
			case DEVICE_INFO_FIELD:
				switch(position){
				case 0:
					convView = inflater.inflate(R.layout.string_item,null);
					viewHolder2 hd = new viewHolder2(convView);
					hd.tv_1.setText("DEVICE NAME");
			// A blank or whitespace-only name shows fixed default text instead; a null name would
			// throw here.
			if(c.getString(c.getColumnIndex("device_name")).trim().equals("")){
				hd.tv_2.setText("Acme");
			}else{
				hd.tv_2.setText(c.getString(c.getColumnIndex("device_name")));
			}

					convView.setTag(hd);
					break;
				case 2:
					convView = inflater.inflate(R.layout.string_item,null);
					viewHolder2 hd1 = new viewHolder2(convView);
					hd1.tv_1.setText("FM VERSION");
					
					String FM_VERSION = c.getString(c.getColumnIndex("V000"));

					// Removes every "cwd" substring from the stored value, so "cwd1.2" shows as
					// "1.2".
					FM_VERSION = FM_VERSION.replace("cwd", "");
					hd1.tv_2.setText(FM_VERSION);
					
					convView.setTag(hd1);
					break;
				case 1:
					convView = inflater.inflate(R.layout.string_item,null);
					viewHolder2 hd4 = new viewHolder2(convView);					
					// Read from the static DeviceListActivity.versionName each time the row is
					// drawn.
					String apk_version = DeviceListActivity.versionName;
					hd4.tv_1.setText("VERSION");
					hd4.tv_2.setText(apk_version);

					convView.setTag(hd4);
					break;
				}
				
				break;
			case DEVICE_PIN_FIELD:
				switch(position){
				case 0:
					convView = inflater.inflate(R.layout.toggle_item,null);
					viewHolder1 hd2 = new viewHolder1(convView);		
					hd2.tv_1.setText("ENABLE SECURITY");
					hd2.tv_2.setText("");

	  				// Only exactly 1 counts as enabled; any other value shows the switch off.
	  				boolean enableFlag = (c.getInt(c.getColumnIndex("PIN_enable")) == 1);
					hd2.btn_switch.setChecked(enableFlag);
					// Each bind creates a new listener, and setOnClickListener replaces the old
					// one.
					if(eventListener!=null){
	  				    hd2.btn_switch.setOnClickListener(new ItemCheck_Change());
					}

					convView.setTag(hd2);
					break;
				case 1:
					convView = inflater.inflate(R.layout.string_item,null);
					viewHolder1 hd3 = new viewHolder1(convView);
					hd3.tv_1.setText("PIN CODE");
					hd3.tv_2.setText("code");
					// Masks the placeholder text so the row shows dots; the stored PIN is never
					// read here.
					hd3.tv_2.setTransformationMethod(PasswordTransformationMethod.getInstance());
					convView.setTag(hd3);
					break;
				}			
				break;
			}
		}else{
			// For recycled views, reuse the holder from the tag and rewrite only the texts and
			// switch state.
			switch(settingField){
			case DEVICE_INFO_FIELD:
				switch(position){
				case 0:
					viewHolder2 hd2 = (viewHolder2)convertView.getTag();
					hd2.tv_1.setText("DEVICE NAME");
				if(c.getString(c.getColumnIndex("device_name")).trim().equals("")){
					hd2.tv_2.setText("Acme");
				}else{
					hd2.tv_2.setText(c.getString(c.getColumnIndex("device_name")));
				}

					convView = convertView;
					convertView.setTag(hd2);
					break;
				case 1:
					viewHolder2 hd3 = (viewHolder2)convertView.getTag();		
					String apk_version = DeviceListActivity.versionName;
					hd3.tv_1.setText("VERSION");
					hd3.tv_2.setText(apk_version);
					convView = convertView;
					convertView.setTag(hd3);
					break;
				case 2:
					// This position inflates a new row instead of reusing convertView.
					convView = inflater.inflate(R.layout.string_item,null);
					viewHolder2 hd4 = new viewHolder2(convView);
					hd4.tv_1.setText("FM VERSION");
					String FM_VERSION = c.getString(c.getColumnIndex("V000"));
					FM_VERSION = FM_VERSION.replace("cwd", "");
					hd4.tv_2.setText(FM_VERSION);
					convView.setTag(hd4);
					break;
				}				
				break;
			case DEVICE_PIN_FIELD:
				switch(position){
				case 0:
					viewHolder1 hd5 = (viewHolder1)convertView.getTag();
					hd5.tv_1.setText("ENABLE SECURITY");
					hd5.tv_2.setText("");
	  				boolean enableFlag = (c.getInt(c.getColumnIndex("PIN_enable")) == 1);
					hd5.btn_switch.setChecked(enableFlag);
	  				if(eventListener!=null){
	  				    hd5.btn_switch.setOnClickListener(new ItemCheck_Change());
	  				}//end if
					convView = convertView;
					convertView.setTag(hd5);
					break;
				case 1:
					viewHolder1 hd6 = (viewHolder1)convertView.getTag();
					hd6.tv_1.setText("PIN CODE");
					// In this list, type 0 is only ever position 1, so the reused view keeps the
					// mask set when it was first inflated.
					hd6.tv_2.setText("code");
					
					convView = convertView;
					convertView.setTag(hd6);
					break;
				}				
				break;	
			}
		}
		// The cursor is closed before returning on every path that reaches here.
		c.close();
		c = null;
		return convView;
	}
	/**
	 * Implemented by Setting; it receives the toggle view and its new checked state.
	 */
	public interface EventListener
	{
		public void buttonChangedListener(View v,boolean isChecked);
	}
	class ItemCheck_Change implements View.OnClickListener
    {
     	@Override
        public void onClick(View v) {
     	    // ToggleButton flips its state before onClick runs, so isChecked already gives the new
     	    // state.
     	    ToggleButton btn = (ToggleButton)v;
    	    if(eventListener!=null)
		    {
    	        eventListener.buttonChangedListener(btn,btn.isChecked());
		    }   	    
        }     
    }
	private class viewHolder4 {
		TextView tv_1;
		TextView tv_2;
		viewHolder4(View itemView) {
			tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
			tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
			tv_1.setText("VERSION");
			tv_2.setText("Computer");
		}
	}
	private class viewHolder3 {
		TextView tv_1;
		TextView tv_2;
		viewHolder3 (View itemView) {
			tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
			tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
			tv_1.setText("PIN CODE");
			tv_2.setText("....");
		}
	}
	/**
	 * Holds the two text views of string_item; getView overwrites the placeholder texts set here.
	 */
	private class viewHolder2 {
		TextView tv_1;
		TextView tv_2;
		viewHolder2(View itemView) {
			tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
			tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
			tv_1.setText("DEVICE NAME");
			tv_2.setText("Computer");
		}
	}
	/**
	 * Used for both PIN rows; btn_switch is looked up in whichever layout was inflated.
	 */
	public class viewHolder1 {
		ToggleButton btn_switch;
		TextView tv_1;
		TextView tv_2;
		viewHolder1(View itemView) {
			btn_switch = (ToggleButton) itemView.findViewById(R.id.btn_switch);
			tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
			tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
			tv_1.setText("ENABLE SECURITY");
		}
	}
	
}
