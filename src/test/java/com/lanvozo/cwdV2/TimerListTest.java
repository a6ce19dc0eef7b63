/*
 * Checks the timer list screen against outlets whose timer records are set up before the screen
 * opens. The records are built with Outlet.timer and read back through detached adapter rows.
 * After each click the test waits for the outlet's copy to change, because the link runs on its
 * own thread, and the local table from timers() is checked after a delete.
 */
package com.lanvozo.cwdV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvozo.cwd.stubs.Outlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimerListTest extends ScreenTestBase {

	TimerList openTimers() throws Exception {
		MainPage page = openOutlet();
		page.btn_timer_Enter.performClick();
		return next(page, TimerList.class);
	}

	View row(TimerList list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.listviewApp);
		return rows.getAdapter().getView(position, null, rows);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsEnablesAndDeletesTimers() throws Exception {
		// In these records, repeat 0x82 shows as " Mon Sun" and 0xfe as "Every day", and 0x02 is
		// Monday alone. Morning and Overlap both start enabled, with field 6 set to 1.
		pairOutlet(1).timers.add(Outlet.timer(1, 0x82, 7, 30, 8, 45, 1, "Morning"));
		outlet.timers.add(Outlet.timer(2, 0x02, 8, 0, 9, 0, 1, "Overlap"));
		outlet.timers.add(Outlet.timer(3, 0xfe, 18, 0, 19, 0, 0, "Evening"));
		TimerList list = openTimers();
		// both were on and overlap: the list turns the later one off
		waitFor(() -> outlet.timers.get(1)[6] == 0);
		assertEquals(0, outlet.timers.get(1)[6]);

		View morning = row(list, 0);
		assertEquals("Morning", text(morning, R.id.tx_name));
		// The pattern allows an hour padded with a space or a zero, and any text after the
		// minutes.
		assertTrue(text(morning, R.id.tx_start).matches("TURN ON AT +0?7:30.*"));
		assertTrue(text(morning, R.id.tx_end).matches("TURN OFF AT +0?8:45.*"));
		assertEquals(" Mon Sun", text(morning, R.id.tx_week));
		assertEquals("Every day", text(row(list, 2), R.id.tx_week));

		// Monday 8:00 to 9:00 overlaps Morning: refused
		ToggleButton overlap = (ToggleButton) row(list, 1).findViewById(R.id.clock_onoff);
		overlap.performClick();
		// The switch is put back off and a toast gives the reason.
		assertFalse(overlap.isChecked());
		assertEquals("The action time overlap other timers", ShadowToast.getTextOfLatestToast());

		// Evening does not overlap anything, so its switch turns it on and the outlet's enable
		// field changes to 1.
		row(list, 2).findViewById(R.id.clock_onoff).performClick();
		waitFor(() -> outlet.timers.get(2)[6] == 1);
		assertEquals(1, outlet.timers.get(2)[6]);

		list.editButton.performClick();
		View inEdit = row(list, 0);
		assertEquals(View.VISIBLE, inEdit.findViewById(R.id.btn_delete).getVisibility());
		inEdit.findViewById(R.id.btn_delete).performClick();
		// Deleting Morning leaves two records, and the outlet renumbers them from 1, so Overlap is
		// index 1 both on the outlet and in the local table.
		waitFor(() -> outlet.timers.size() == 2);
		Cursor c = timers();
		c.moveToNext();
		assertEquals("Overlap", c.getString(c.getColumnIndex("timer_name")));
		assertEquals(1, c.getInt(c.getColumnIndex("timer_index")));
		assertEquals(2, c.getCount());
		c.close();
		assertEquals(1, outlet.timers.get(0)[0]);

		// in edit mode a tap opens the timer's setup
		shadowOf((ListView) list.findViewById(R.id.listviewApp)).performItemClick(1);
		TimerSetup setup = next(list, TimerSetup.class);
		// After the delete, position 1 is Evening, now at index 2, so the setup screen opens on
		// tag 2 in edit mode.
		assertEquals(2, setup.currentTag);
		assertEquals("edit", setup.editmode);
	}

	@Test
	public void refusesASeventhTimer() throws Exception {
		pairOutlet(1);
		for (int i = 1; i <= 6; i++)
			outlet.timers.add(Outlet.timer(i, 0, i, 0, i, 30, 0, "T" + i));
		TimerList list = openTimers();
		// With six timers stored, the add button only shows a toast and starts no activity.
		list.addButton.performClick();
		assertEquals("The number of timer should be less than 6", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}
}
