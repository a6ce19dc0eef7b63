/*
 * Shared setup for the screen tests. pairOutlet registers an Outlet under ADDR, startApp launches
 * DeviceListActivity through AppHost and steps until the list shows the expected number of rows,
 * and next builds whichever screen an activity started, from the very intent that activity sent.
 * Tests pair their outlets before startApp, and the @After method stops the app through AppHost.
 */
package com.lanvozo.cwdV2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.lanvozo.cwd.PTDeviceProvider.PTDBConstants;
import com.lanvozo.cwd.stubs.AppHost;
import com.lanvozo.cwd.stubs.Outlet;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does, with a stand-in outlet paired, for the screens' tests. */
public abstract class ScreenTestBase implements PTDBConstants {

	static final String ADDR = "00:11:22:33:44:01";

	Outlet outlet;
	ActivityController<DeviceListActivity> launcher;
	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@After
	public void stopApp() {
		AppHost.stop();
	}

	Outlet pairOutlet(int productId) {
		outlet = Outlet.pair("Kitchen", ADDR, productId);
		return outlet;
	}

	/** Starts the launcher and its service, until the paired outlets are listed. */
	DeviceListActivity startApp(int outlets) throws Exception {
		launcher = AppHost.launch();
		// Waits on the ListView's count rather than the provider, so the wait ends only once the
		// screen has drawn the outlets.
		AppHost.runUntil(() -> ((ListView) launcher.get().findViewById(R.id.deviceList)).getCount() == outlets);
		return launcher.get();
	}

	/** Opens the screen that the given one started last, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Fails unless the last started activity is of the expected class; building it from that
		// intent carries over extras such as the device address.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void returnResult(Activity from, Activity finished) {
		// Delivers the finished screen's result code and intent back to from, passing the finished
		// screen's own intent as the request.
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Starts the app and taps the paired outlet in the device list. */
	MainPage openOutlet() throws Exception {
		DeviceListActivity list = startApp(1);
		// Position 0 is the only row when one outlet is paired.
		shadowOf((ListView) list.findViewById(R.id.deviceList)).performItemClick(0);
		return next(list, MainPage.class);
	}

	int deviceInt(String column) {
		Cursor c = resolver.query(Uri.withAppendedPath(DB_URI, ADDR), null, null, null, null);
		// -1 marks a missing row, which tests rely on after a device is deleted.
		int value = c.moveToNext() ? c.getInt(c.getColumnIndex(column)) : -1;
		c.close();
		return value;
	}

	Cursor timers() {
		return resolver.query(Uri.withAppendedPath(DB_URI, ADDR + "/timers/*"), null, null, null, "timer_index ASC");
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		AppHost.runUntil(condition);
	}
}
