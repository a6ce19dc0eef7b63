/*
 * Checks the timer setup screen: the default times of a new timer, picking times through the
 * dialog, saving to the local table and to the outlet, and refusing an overlap while editing.
 * openSetup reaches the screen through the main page and the timer list, and pick drives a row's
 * time picker dialog. The outlet keeps start and end as BCD bytes in fields 2 to 5 of a record, so
 * an hour of 21 reads back as 0x21.
 */
package com.lanvozo.cwdV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.lanvozo.cwd.stubs.Outlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimerSetupTest extends ScreenTestBase {

	TimerSetup openSetup() throws Exception {
		MainPage page = openOutlet();
		page.btn_timer_Enter.performClick();
		TimerList list = next(page, TimerList.class);
		return next(list, TimerSetup.class);
	}

	static String shown(TimerSetup setup, int position) {
		ListView rows = (ListView) setup.findViewById(R.id.list);
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(R.id.tx_title)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tx_content)).getText();
	}

	// Picks a time for row 0 (start) or 1 (end) through the time picker and its OK
	static void pick(TimerSetup setup, int position, int hour, int minute) {
		// The tap on the row opens an AlertDialog that holds the time picker; the latest dialog
		// Robolectric recorded is the one taken.
		shadowOf((ListView) setup.findViewById(R.id.list)).performItemClick(position);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.new_act_time_picker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void newTimerIsPickedAndSaved() throws Exception {
		pairOutlet(1);
		TimerSetup setup = openSetup();
		assertEquals(1, setup.currentTag);
		// The defaults follow the clock: the start is now and the end is 300000 ms, or five
		// minutes, later, both shown as HH:MM.
		Time now = new Time();
		now.setToNow();
		assertEquals(String.format("TURN ON AT %02d:%02d", now.hour, now.minute), shown(setup, 0));
		now.set(now.toMillis(true) + 300000L);
		assertEquals(String.format("TURN OFF AT %02d:%02d", now.hour, now.minute), shown(setup, 1));

		// a start past the end pushes the end 5 minutes past it
		pick(setup, 0, 21, 10);
		// 21:10 plus five minutes gives 21:15 for the end.
		assertEquals("TURN ON AT 21:10", shown(setup, 0));
		assertEquals("TURN OFF AT 21:15", shown(setup, 1));
		// toggleButton2 adds 0x02, the Monday bit, as the edit test shows for a 0x02 record, and
		// toggleButton1 adds 0x80, so together they store repeat 0x82.
		setup.findViewById(R.id.toggleButton1).performClick();
		setup.findViewById(R.id.toggleButton2).performClick();
		setup.saveButton.performClick();
		assertTrue(setup.isFinishing());

		Cursor c = timers();
		c.moveToNext();
		// A new timer is saved under the default name "New Timer" and enabled.
		assertEquals("New Timer", c.getString(c.getColumnIndex("timer_name")));
		assertEquals(0x82, c.getInt(c.getColumnIndex("repeat")));
		assertEquals(1, c.getInt(c.getColumnIndex("enable")));
		c.close();
		waitFor(() -> outlet.timers.size() == 1);
		// Start hour 21 travels as BCD 0x21, and end minute 15 as 0x15.
		assertEquals(0x21, outlet.timers.get(0)[2]);
		assertEquals(0x15, outlet.timers.get(0)[5]);
		assertEquals(1, outlet.timers.get(0)[6]);
	}

	@Test
	public void editingLoadsTheTimerAndRefusesAnOverlap() throws Exception {
		pairOutlet(1).timers.add(Outlet.timer(1, 0x82, 7, 30, 8, 45, 1, "Morning"));
		outlet.timers.add(Outlet.timer(2, 0x02, 18, 0, 19, 0, 1, "Evening"));
		MainPage page = openOutlet();
		page.btn_timer_Enter.performClick();
		TimerList list = next(page, TimerList.class);
		list.editButton.performClick();
		shadowOf((ListView) list.findViewById(R.id.listviewApp)).performItemClick(1);
		TimerSetup setup = next(list, TimerSetup.class);
		// Editing loads Evening with repeat 0x02, so only the Monday toggle is on.
		assertEquals("Evening", setup.et_name.getText().toString());
		assertEquals("TURN ON AT 18:00", shown(setup, 0));
		assertEquals("TURN OFF AT 19:00", shown(setup, 1));
		assertTrue(((ToggleButton) setup.findViewById(R.id.toggleButton2)).isChecked());
		assertFalse(((ToggleButton) setup.findViewById(R.id.toggleButton1)).isChecked());

		// Monday 8:00 to 19:00 overlaps Morning
		pick(setup, 0, 8, 0);
		setup.saveButton.performClick();
		assertEquals("The action time overlap other timers", ShadowToast.getTextOfLatestToast());
		assertFalse(setup.isFinishing());

		// The end is picked first and the start last, so the start pick moves the end to five
		// minutes past 23:00. The saved window is 23:00 to 23:05 and the 7:00 end is dropped.
		pick(setup, 1, 7, 0);
		pick(setup, 0, 23, 0);
		setup.saveButton.performClick();
		assertTrue(setup.isFinishing());
		waitFor(() -> outlet.timers.get(1)[2] == 0x23);
		assertEquals(0x23, outlet.timers.get(1)[2]);
		// An end of 23:05 comes out as BCD 0x23 and 0x05.
		assertEquals(0x23, outlet.timers.get(1)[4]);
		assertEquals(0x05, outlet.timers.get(1)[5]);
	}

	@Test
	public void anOvernightWindowEndsTheNextDay() throws Exception {
		pairOutlet(1);
		TimerSetup setup = openSetup();
		pick(setup, 0, 23, 0);
		pick(setup, 1, 1, 30);
		setup.saveButton.performClick();
		Cursor c = timers();
		c.moveToNext();
		// 23:00 to 1:30 is 150 minutes, and the stored stop is that many milliseconds after the
		// start, so the end falls on the next day instead of before the start.
		assertEquals(150 * 60000, c.getInt(c.getColumnIndex("stop")) - c.getInt(c.getColumnIndex("start")));
		c.close();
		waitFor(() -> outlet.timers.size() == 1);
		// The outlet still gets the end as the clock time 01:30.
		assertEquals(0x01, outlet.timers.get(0)[4]);
		assertEquals(0x30, outlet.timers.get(0)[5]);
	}
}
