/*
 * Drives the settings screen under Robolectric against a paired outlet and checks what its two
 * lists show and what reaches the outlet. Each test enters through openSettings, which pairs an
 * outlet and walks in from the main page. It then taps rows or switches, follows the activity that
 * was started with next, and calls returnResult on the finishing activity before it reads the
 * screen's rows again. Changes that go over the link arrive on another thread, so outlet fields
 * are asserted only after waitFor has seen them.
 */
package com.lanvozo.cwdV2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends ScreenTestBase {

	Setting openSettings() throws Exception {
		pairOutlet(1);
		MainPage page = openOutlet();
		// the screen asks the outlet for its firmware version again
		outlet.firmware = "cwd1.30";
		page.btn_setting.performClick();
		return next(page, Setting.class);
	}

	static View row(Setting setting, int list, int position) {
		ListView rows = (ListView) setting.findViewById(list);
		// Builds a fresh row view from the adapter with no recycled view, so the text reflects the
		// adapter's current data even when the list itself has not been laid out again.
		return rows.getAdapter().getView(position, null, rows);
	}

	static String shown(Setting setting, int position) {
		View row = row(setting, R.id.list1, position);
		// Joins the row's label and value with one space, so "DEVICE NAME" and "Kitchen" give
		// "DEVICE NAME Kitchen".
		return ((TextView) row.findViewById(R.id.tv_1)).getText() + " " + ((TextView) row.findViewById(R.id.tv_2)).getText();
	}

	static void layOut(ListView rows, int height) {
		// Measures and lays out the list at exactly its own width and the given height, so only
		// the rows that fit in that height become child views.
		rows.measure(MeasureSpec.makeMeasureSpec(rows.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		rows.layout(0, 0, rows.getWidth(), height);
	}

	static void enter(TimerNameEdit edit) {
		// Sends only the key-up of Enter; the tests rely on the name editor accepting or refusing
		// the name on that event.
		edit.et_name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void showsTheOutletAndRenamesIt() throws Exception {
		Setting setting = openSettings();
		assertEquals("DEVICE NAME Kitchen", shown(setting, 0));
		assertEquals("VERSION 2.0", shown(setting, 1));
		// The firmware row fills in only when the outlet's reply has come back, so the test polls
		// for it before asserting.
		waitFor(() -> shown(setting, 2).equals("FM VERSION 1.30"));
		assertEquals("FM VERSION 1.30", shown(setting, 2));

		((ListView) setting.findViewById(R.id.list1)).performItemClick(null, 0, 0);
		TimerNameEdit edit = next(setting, TimerNameEdit.class);
		assertEquals("Kitchen", edit.et_name.getText().toString());
		edit.et_name.setText("Porch");
		enter(edit);
		// A valid name finishes the editor; after returnResult the settings row shows the new name
		// at once, while the outlet's copy changes later.
		assertTrue(edit.isFinishing());
		returnResult(setting, edit);
		assertEquals("DEVICE NAME Porch", shown(setting, 0));
		waitFor(() -> "Porch".equals(outlet.name));
		assertEquals("Porch", outlet.name);
	}

	@Test
	public void nameEditKeepsToItsRules() throws Exception {
		Intent start = new Intent().putExtra("namedata", "Kitchen");
		// Started directly with the "namedata" extra rather than through settings, so this test
		// needs no outlet.
		TimerNameEdit edit = Robolectric.buildActivity(TimerNameEdit.class, start).setup().get();
		edit.et_name.setText("ABCDEFGHIJKLMNOPQRST");
		// Input is capped at 16 characters: the 20 letters typed leave only the first 16.
		assertEquals("ABCDEFGHIJKLMNOP", edit.et_name.getText().toString());
		edit.et_name.setText(" ");
		// A lone space is dropped, which leaves empty text, and Enter on empty text keeps the
		// editor open.
		assertEquals("", edit.et_name.getText().toString());
		enter(edit);
		assertFalse(edit.isFinishing());
		// A name with a non-ASCII letter is refused on Enter as well.
		edit.et_name.setText("K\u00fcche");
		enter(edit);
		assertFalse(edit.isFinishing());
	}

	@Test
	public void pinTypedTwiceEnablesSecurity() throws Exception {
		Setting setting = openSettings();
		row(setting, R.id.list2, 0).findViewById(R.id.btn_switch).performClick();
		PasswActivity pin = next(setting, PasswActivity.class);
		pin.et_password.setText("1234");
		// Four digits move the PIN screen on to its confirm step; a different second entry shows
		// PIN ERROR.
		assertEquals("RE-ENTER 4 DIGIT PIN", pin.tv_title.getText().toString());
		pin.et_password.setText("1243");
		assertEquals("PIN ERROR", pin.tv_title.getText().toString());
		// After the error, the PIN has to be typed twice more, once as a first entry and once to
		// confirm, before the screen finishes.
		pin.et_password.setText("1234");
		pin.et_password.setText("1234");
		assertTrue(pin.isFinishing());
		returnResult(setting, pin);
		// The setting is kept locally as PIN_enable, and the outlet receives both the enable flag
		// and the digits, the last of which is waited on.
		assertEquals(1, deviceInt("PIN_enable"));
		waitFor(() -> outlet.pinEnable == 1 && outlet.pin[3] == 4);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, outlet.pin);

		// with security on, the switch turns it off
		row(setting, R.id.list2, 0).findViewById(R.id.btn_switch).performClick();
		waitFor(() -> outlet.pinEnable == 0);
		assertEquals(0, outlet.pinEnable);
	}

	@Test
	public void backOnThePinScreenTurnsSecurityOff() throws Exception {
		Setting setting = openSettings();
		ListView rows = (ListView) setting.findViewById(R.id.list2);
		rows.performItemClick(null, 1, 0);
		PasswActivity pin = next(setting, PasswActivity.class);
		pin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pin.isFinishing());
		// on a short screen the list below shows the PIN CODE row alone
		int height = rows.getChildAt(0).getHeight() / 2;
		rows.setSelection(1);
		layOut(rows, height);
		returnResult(setting, pin);
		assertEquals(0, deviceInt("PIN_enable"));
		// Laid out again so that the list takes up the refreshed data while the security row is
		// still scrolled away.
		layOut(rows, height);
		// scrolled back, the refreshed list draws the security row again, with its switch
		rows.setSelection(0);
		layOut(rows, height);
		// Runs the pending main-looper work so that any posted list update has happened before the
		// switch is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((ToggleButton) rows.getChildAt(0).findViewById(R.id.btn_switch)).isChecked());
	}
}
