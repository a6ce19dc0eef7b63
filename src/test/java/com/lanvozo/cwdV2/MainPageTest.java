/*
 * Drives MainPage for one paired outlet opened from the device list. Each control is clicked, and
 * the test waits until both the Outlet object's fields and the page's checked states follow. It
 * also checks which screens the buttons start, the protect and ground indicators of product 2, and
 * that a lost outlet sends the page back to the device list.
 */
package com.lanvozo.cwdV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.lanvozo.cwd.stubs.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest extends ScreenTestBase {

	@Test
	public void powerAndProximitySwitchTheOutlet() throws Exception {
		pairOutlet(1);
		MainPage page = openOutlet();
		assertEquals("Kitchen", ((TextView) page.findViewById(R.id.titleitem)).getText().toString());
		assertFalse(page.tv_power_status.isChecked());

		// The power switch is read only after waitFor, because its checked state changes only
		// after the outlet has answered.
		page.btn_NFInstant.performClick();
		waitFor(() -> page.tv_power_status.isChecked());
		assertEquals(1, outlet.power);
		assertTrue(page.tv_power_status.isChecked());

		// The proximity button is expected to change both the outlet and the stored nfc_enable.
		page.btn_nfc_Enter.performClick();
		waitFor(() -> outlet.nearField == 1 && deviceInt("nfc_enable") == 1);
		assertTrue(page.btn_nfc_Enter.isChecked());

		page.btn_NFInstant.performClick();
		waitFor(() -> !page.tv_power_status.isChecked());
		assertEquals(0, outlet.power);
	}

	@Test
	public void opensTimersSettingsAndInfo() throws Exception {
		pairOutlet(1);
		MainPage page = openOutlet();
		outlet.timers.clear();
		page.btn_timer_Enter.performClick();
		// TimerList is only checked through its intent and is never built.
		Intent timers = shadowOf(page).getNextStartedActivity();
		assertEquals(TimerList.class.getName(), timers.getComponent().getClassName());
		assertEquals(ADDR, timers.getStringExtra("device address"));
		page.btn_setting.performClick();
		assertEquals(ADDR, next(page, Setting.class).getIntent().getStringExtra("device address"));
		page.findViewById(R.id.facebook).performClick();
		next(page, Help_Info.class);
		page.backButton.performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void timerOutletAndIndicatorsOfProductTwo() throws Exception {
		// Product 2 with protection code 1 shows protect checked and ground unchecked; a later
		// code 2 flips both.
		pairOutlet(2).protection = 1;
		MainPage page = openOutlet();
		assertTrue(page.iv_protect.isChecked());
		assertFalse(page.iv_ground.isChecked());

		page.btn_TimerInstant.performClick();
		waitFor(() -> page.tv_timer_status.isChecked());
		assertEquals(1, outlet.timerOutlet);
		assertTrue(page.tv_timer_status.isChecked());

		outlet.sendProtection(2);
		waitFor(() -> page.iv_ground.isChecked());
		assertTrue(page.iv_ground.isChecked());
		assertFalse(page.iv_protect.isChecked());
	}

	@Test
	public void goesBackToTheDeviceListWhenTheOutletIsLost() throws Exception {
		pairOutlet(1);
		MainPage page = openOutlet();
		// the service's report after a new handshake: still ready, the page stays
		Intent ready = new Intent("data updated").putExtra("Uri", Uri.withAppendedPath(DB_URI, ADDR + "/device_ready/i_update"));
		RuntimeEnvironment.getApplication().sendBroadcast(ready);
		// Runs the main looper so the page handles the broadcast before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(page.isFinishing());
		// stopAll drops the connection; the page is expected to finish and start
		// DeviceListActivity.
		AppHost.service.get().stopAll();
		waitFor(() -> page.isFinishing());
		assertTrue(page.isFinishing());
		Intent back = shadowOf(page).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), back.getComponent().getClassName());
		// with the outlet's row gone, the proximity switch does nothing
		resolver.delete(Uri.withAppendedPath(DB_URI, ADDR), null, null);
		page.btn_nfc_Enter.performClick();
		// -1 shows the row is still absent, so the click did not recreate it.
		assertEquals(-1, deviceInt("nfc_enable"));
	}
}
