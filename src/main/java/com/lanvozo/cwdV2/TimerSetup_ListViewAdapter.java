/*
 * Formats the startTime and endTime fields of a TimeDataSet into two fixed rows as zero-padded
 * hours and minutes. Each row view is inflated once and recycled through a ViewHolder kept in its
 * tag.
 */
package com.lanvozo.cwdV2;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The two rows of the timer setup screen: position 0 shows the start time and position 1 the end
 * time of the timer being edited. Both are read from the data set on every getView, so a picked
 * time shows at once.
 */
public class TimerSetup_ListViewAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	/**
	 * Kept by reference, not copied; startTime and endTime must be non-null before the list draws.
	 */
	private TimerSetup.TimeDataSet setupdata;

	public TimerSetup_ListViewAdapter(Context context, TimerSetup.TimeDataSet data) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setupdata = data;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// There are no item objects or ids; rows are addressed only by their position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		View view = convertview;
		ViewHolder holder;
		// A recycled view already carries its ViewHolder in the tag, so findViewById runs only
		// when a view is first inflated.
		if (null == convertview) {
			view = inflater.inflate(R.layout.timer_setup_list, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		Time t = (position == 0) ? setupdata.startTime : setupdata.endTime;
		holder.tx_title.setText(position == 0 ? "TURN ON AT" : "TURN OFF AT");
		// %02d pads to two digits, so hour 7 and minute 5 show as 07:05; Time.hour runs from 0 to
		// 23.
		holder.tx_content.setText(String.format("%02d:%02d", t.hour, t.minute));
		return view;
	}

	class ViewHolder {
		TextView tx_title;
		TextView tx_content;

		public ViewHolder(View base) {
			tx_title = (TextView) base.findViewById(R.id.tx_title);
			tx_content = (TextView) base.findViewById(R.id.tx_content);
		}
	}
}
