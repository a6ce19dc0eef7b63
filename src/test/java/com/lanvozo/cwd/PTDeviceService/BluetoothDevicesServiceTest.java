/*
 * Drives BluetoothDevicesService against a paired Outlet object that answers the service's
 * Bluetooth traffic, then checks the results in the provider and in the outlet's fields. Commands
 * reach the service as "SendCommand" broadcasts whose Uri names the device and column with an
 * o_update suffix. The service reports changes as "data updated" broadcasts whose Uri ends in
 * <column>/i_update. Each test starts the service, waits on these effects through
 * AppHost.runUntil, and the @After method stops it.
 */
package com.lanvozo.cwd.PTDeviceService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import com.lanvozo.cwd.PTDeviceProvider.PTDBConstants;
import com.lanvozo.cwd.stubs.AppHost;
import com.lanvozo.cwd.stubs.Outlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class BluetoothDevicesServiceTest implements PTDBConstants {

	static final String ADDR = "00:11:22:33:44:01";

	Outlet outlet;
	ContentResolver resolver;

	@Before
	public void pairOutlet() {
		outlet = Outlet.pair("Kitchen", ADDR, 2);
		outlet.power = 1;
		// Protection code 2 is expected to read back as ground_status 1 and protect_status 0 after
		// the handshake.
		outlet.protection = 2;
		outlet.pinEnable = 1;
		outlet.pin = new byte[] { 4, 3, 2, 1 };
		// The arguments are read back by the timers test as tag 1, repeat byte 0x82, start 7:30,
		// stop 22:45, enable 1 and the name.
		outlet.timers.add(Outlet.timer(1, 0x82, 7, 30, 22, 45, 1, "Morning"));
		outlet.timers.add(Outlet.timer(2, 0, 23, 0, 1, 15, 0, "Night"));
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@After
	public void stopService() {
		AppHost.stop();
	}

	void startService() throws Exception {
		// Clears earlier broadcasts so that broadcastSeen matches only ones sent after this start.
		shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().clear();
		// The controller is kept in AppHost so that @After can stop it and tests can reach the
		// service instance.
		AppHost.service = Robolectric.buildService(BluetoothDevicesService.class).create().startCommand(0, 1);
		// Returns once the handshake has both stored device_ready=1 and announced it.
		AppHost.runUntil(() -> deviceInt("device_ready") == 1 && broadcastSeen("device_ready/i_update"));
	}

	/**
	 * Matches only "data updated" broadcasts whose Uri ends with ADDR, a slash and the tail, for
	 * example ADDR + "/device_ready/i_update".
	 */
	boolean broadcastSeen(String tail) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("data updated".equals(i.getAction()) && i.getParcelableExtra("Uri").toString().endsWith(ADDR + "/" + tail))
				return true;
		return false;
	}

	Cursor device() {
		Cursor c = resolver.query(Uri.withAppendedPath(DB_URI, ADDR), null, null, null, null);
		c.moveToNext();
		return c;
	}

	int deviceInt(String column) {
		return deviceInt(ADDR, column);
	}

	int deviceInt(String address, String column) {
		Cursor c = resolver.query(Uri.withAppendedPath(DB_URI, address), null, null, null, null);
		c.moveToNext();
		// Returns -1 when the row is absent, which lets tests wait for a device to be deleted.
		int value = c.getCount() == 0 ? -1 : c.getInt(c.getColumnIndex(column));
		c.close();
		return value;
	}

	/**
	 * Asks the service to push one stored column to the outlet; the value itself is not in the
	 * intent.
	 */
	void sendCommand(String tail) {
		Intent i = new Intent("SendCommand");
		i.putExtra("Uri", Uri.withAppendedPath(DB_URI, ADDR + "/" + tail));
		RuntimeEnvironment.getApplication().sendBroadcast(i);
	}

	/**
	 * Writes one column straight to the provider; the outlet sees the change only after a matching
	 * sendCommand.
	 */
	void setDevice(String column, int value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		resolver.update(Uri.withAppendedPath(DB_URI, ADDR), cv, null, null);
	}

	@Test
	public void handshakeFillsTheRowAndCommandsReachTheOutlet() throws Exception {
		startService();
		Cursor c = device();
		assertEquals("Kitchen", c.getString(c.getColumnIndex("device_name")));
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, c.getBlob(c.getColumnIndex("PIN_code")));
		assertEquals(1, c.getInt(c.getColumnIndex("PIN_enable")));
		assertEquals(2, c.getInt(c.getColumnIndex("product_id")));
		// Outlet power 1 is stored as nf_outletStatus 1.
		assertEquals(1, c.getInt(c.getColumnIndex("nf_outletStatus")));
		assertEquals(1, c.getInt(c.getColumnIndex("ground_status")));
		assertEquals(0, c.getInt(c.getColumnIndex("protect_status")));
		assertEquals("cwd1.25", c.getString(c.getColumnIndex("V000")));
		c.close();

		// The value is stored first and the command sent second, so the service finds 0 in the row
		// and switches the outlet off, then reports i_update.
		setDevice("nf_outletStatus", 0);
		sendCommand("nf_outletStatus/o_update");
		AppHost.runUntil(() -> outlet.power == 0 && broadcastSeen("nf_outletStatus/i_update"));
		assertEquals(0, outlet.power);
		assertTrue(broadcastSeen("nf_outletStatus/i_update"));

		BluetoothDevicesService svc = AppHost.service.get();
		// The service is expected to hold a foreground notification while it is connected.
		assertNotNull(shadowOf(svc).getLastForegroundNotification());
		// Called through the bound IService interface, stopConnection must clear device_ready
		// before it returns, since the next assert reads the row without waiting.
		IService.Stub.asInterface(svc.onBind(new Intent())).stopConnection(ADDR);
		assertEquals(0, deviceInt("device_ready"));

		// An unpair notice (BOND_NONE) for the outlet's device is expected to delete its row, so
		// deviceInt gives -1, and to broadcast i_delete.
		Intent bond = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		bond.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
		bond.putExtra(BluetoothDevice.EXTRA_DEVICE, outlet.device);
		RuntimeEnvironment.getApplication().sendBroadcast(bond);
		AppHost.runUntil(() -> deviceInt("device_ready") == -1);
		assertEquals(-1, deviceInt("device_ready"));
		assertTrue(broadcastSeen("i_delete"));
	}

	@Test
	public void timersComeFromTheAllStatusReply() throws Exception {
		startService();
		// The timers come from the outlet's all-status reply during the handshake and are sorted
		// here by timer_index.
		Cursor t = resolver.query(Uri.withAppendedPath(DB_URI, ADDR + "/timers/*"), null, null, null, "timer_index ASC");
		assertEquals(2, t.getCount());
		t.moveToNext();
		Time start = new Time();
		// start and stop are stored as millisecond times, and only their hour and minute are
		// compared.
		start.set(t.getLong(t.getColumnIndex("start")));
		Time stop = new Time();
		stop.set(t.getLong(t.getColumnIndex("stop")));
		assertEquals("Morning", t.getString(t.getColumnIndex("timer_name")));
		// Masking with 0xff turns a repeat byte stored as signed -126 back into 0x82, which is
		// 130.
		assertEquals(0x82, t.getInt(t.getColumnIndex("repeat")) & 0xff);
		assertEquals("7:30-22:45", start.hour + ":" + start.minute + "-" + stop.hour + ":" + stop.minute);
		assertEquals(1, t.getInt(t.getColumnIndex("enable")));
		t.moveToNext();
		assertEquals("Night", t.getString(t.getColumnIndex("timer_name")));
		assertEquals(0, t.getInt(t.getColumnIndex("enable")));
		t.close();
	}

	@Test
	public void settingsAndTimerCommandsAreFramedForTheOutlet() throws Exception {
		startService();
		ContentValues cv = new ContentValues();
		cv.put("device_name", "Desk Lamp By The Window");
		cv.put("PIN_code", new byte[] { 9, 8, 7, 6 });
		cv.put("PIN_enable", 0);
		cv.put("nfc_enable", 1);
		cv.put("timer_outletStatus", 1);
		// All five settings are stored in one update and then pushed to the outlet with one
		// command per column.
		resolver.update(Uri.withAppendedPath(DB_URI, ADDR), cv, null, null);
		sendCommand("device_name/o_update");
		sendCommand("PIN_code/o_update");
		sendCommand("PIN_enable/o_update");
		sendCommand("nfc_enable/o_update");
		sendCommand("timer_outletStatus/o_update");
		// Timer 1 is removed from the store first; the o_delete command then removes it on the
		// outlet.
		resolver.delete(Uri.withAppendedPath(DB_URI, ADDR + "/timers/1"), null, null);
		sendCommand("timers/1/o_delete");
		// Waits until the timer outlet flag, the outlet's timer count and the stored nfc_enable
		// all reflect the commands.
		AppHost.runUntil(() -> outlet.timerOutlet == 1 && outlet.timers.size() == 1 && deviceInt("nfc_enable") == 1);
		// the outlet keeps 16 bytes of a name
		assertEquals("Desk Lamp By The", outlet.name);
		assertArrayEquals(new byte[] { 9, 8, 7, 6 }, outlet.pin);
		assertEquals(0, outlet.pinEnable);
		assertEquals(1, outlet.nearField);
		assertEquals(1, outlet.timerOutlet);
		assertEquals(1, deviceInt("timer_outletStatus"));
		// the rest are renumbered from 1, in the store and on the outlet
		assertEquals(1, outlet.timers.get(0)[0]);
		// Night, which had tag 2, is now found under tag 1.
		Cursor t = resolver.query(Uri.withAppendedPath(DB_URI, ADDR + "/timers/1"), null, null, null, null);
		t.moveToNext();
		assertEquals("Night", t.getString(t.getColumnIndex("timer_name")));
		t.close();
	}

	@Test
	public void reportsFromTheOutletReachTheStore() throws Exception {
		startService();
		// a head alone, with no report, is passed over
		outlet.write(new byte[] { (byte) 0xcc, 0x55, 1, 2 });
		// Protection code 1 is expected to store protect_status 1 and ground_status 0.
		outlet.sendProtection(1);
		AppHost.runUntil(() -> deviceInt("protect_status") == 1 && broadcastSeen("protect_status/i_update"));
		assertEquals(1, deviceInt("protect_status"));
		assertEquals(0, deviceInt("ground_status"));
		assertTrue(broadcastSeen("protect_status/i_update"));

		outlet.firmware = "cwd2.07";
		// o_update on the firmware column makes the service ask the outlet for its version, and
		// the outlet's new string then arrives in the store.
		sendCommand("V000/o_update");
		AppHost.runUntil(() -> "cwd2.07".equals(firmware()));
		assertEquals("cwd2.07", firmware());
	}

	@Test
	public void anOutletLostDuringTheHandshakeIsNotReady() throws Exception {
		// hangUpOn makes the outlet drop the link during the handshake, so the service announces
		// device_ready with 0 instead of 1.
		outlet.hangUpOn = 40;
		// Started directly, because startService would wait for a device_ready=1 that never comes.
		AppHost.service = Robolectric.buildService(BluetoothDevicesService.class).create().startCommand(0, 1);
		AppHost.runUntil(() -> broadcastSeen("device_ready/i_update"));
		assertEquals(0, deviceInt("device_ready"));
	}

	String firmware() {
		Cursor c = device();
		String v = c.getString(c.getColumnIndex("V000"));
		c.close();
		return v;
	}

	@Test
	public void proximityFollowsTheOutletsRssiReports() throws Exception {
		outlet.power = 0;
		outlet.rssiAct = 1;
		startService();
		// each report is smoothed with the last value: far, far, far
		for (int smoothed : new int[] { -60, -90, -105 }) {
			outlet.sendRssi(-120);
			AppHost.runUntil(() -> deviceInt("RSSI_value") == smoothed);
		}
		// After three far readings, nfc_act is expected to be 0.
		assertEquals(0, deviceInt("nfc_act"));
		// out of range for 5 s: the outlet is told
		AppHost.runUntil(() -> outlet.rssiAct == 0);
		assertEquals(0, outlet.rssiAct);
		// back in range: the outlet switches on
		outlet.sendRssi(-30);
		AppHost.runUntil(() -> outlet.power == 1 && deviceInt("nf_outletStatus") == 1);
		assertEquals(1, outlet.power);
		assertEquals(1, deviceInt("nfc_act"));
	}

	void systemBroadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	@Test
	public void followsRefreshTheAdapterAndNewPairings() throws Exception {
		startService();
		outlet.firmware = "cwd3.00";
		// The refresh broadcast is expected to re-run the handshake, which picks up the outlet's
		// new firmware string while the row stays ready.
		systemBroadcast(new Intent("refresh device status"));
		AppHost.runUntil(() -> "cwd3.00".equals(firmware()) && deviceInt("device_ready") == 1);
		outlet.sendProtection(3);
		// Protection code 3 is also expected to store protect_status 1.
		AppHost.runUntil(() -> deviceInt("protect_status") == 1);
		assertEquals(1, deviceInt("device_ready"));
		assertEquals(1, deviceInt("protect_status"));

		// Turning the adapter off is expected to mark the outlet not ready; turning it on again
		// reconnects and re-reads the firmware.
		systemBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_TURNING_OFF));
		AppHost.runUntil(() -> deviceInt("device_ready") == 0);
		assertEquals(0, deviceInt("device_ready"));
		outlet.firmware = "cwd3.01";
		systemBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_ON));
		AppHost.runUntil(() -> "cwd3.01".equals(firmware()) && deviceInt("device_ready") == 1);
		assertEquals(1, deviceInt("device_ready"));

		Outlet desk = Outlet.pair("Desk", "00:11:22:33:44:02", 1);
		Intent bond = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		bond.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
		bond.putExtra(BluetoothDevice.EXTRA_DEVICE, desk.device);
		// A new bond (BOND_BONDED) for a second outlet is expected to add its row and complete a
		// handshake with it, with no refresh.
		systemBroadcast(bond);
		AppHost.runUntil(() -> deviceInt(desk.address, "device_ready") == 1);
		Cursor c = resolver.query(Uri.withAppendedPath(DB_URI, desk.address), null, null, null, null);
		c.moveToNext();
		assertEquals("Desk", c.getString(c.getColumnIndex("device_name")));
		assertEquals(1, c.getInt(c.getColumnIndex("device_ready")));
		c.close();
	}
}
