/*
 * Builds the outlets from system properties, with even and odd positions getting product ids 1 and
 * 2, and waits until the device list holds them all.
 */
package com.lanvozo.cwd.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvozo.cwd.PTDeviceService.BluetoothDevicesService;
import com.lanvozo.cwdV2.DeviceListActivity;
import com.lanvozo.cwdV2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/**
 * The host's part of the start: Robolectric stands in for Android. It pairs stand-in outlets,
 * creates the launcher, runs the service that the launcher asks for (Robolectric records
 * startService but runs nothing), lets the outlets finish their handshake and prints what the
 * device list shows. Run it with: mvn -q test -Dtest=AppHost [-Doutlets=N] [-Dnames=A,B]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	public static ServiceController<BluetoothDevicesService> service;

	/** Creates the launcher and, as Android would, the service that it started. */
	public static ActivityController<DeviceListActivity> launch() {
		ActivityController<DeviceListActivity> launcher = Robolectric.buildActivity(DeviceListActivity.class).setup();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The start is always delivered with flags 0 and start id 1, whereas Android supplies the
		// flags itself and raises the id with each start.
		service = Robolectric.buildService(BluetoothDevicesService.class, started).create().startCommand(0, 1);
		return launcher;
	}

	/** Stops the service as Android does when the app goes away. */
	public static void stop() {
		shadowOf(Looper.getMainLooper()).idle();
		if (service != null)
			service.destroy();
		service = null;
	}

	/** Runs the main looper while the outlets' threads work, until the condition holds. */
	public static void runUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names in the device list as it shows them. */
	public static String shown(DeviceListActivity launcher) {
		ListView list = (ListView) launcher.findViewById(R.id.deviceList);
		ListAdapter adapter = list.getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.tx_devicename)).getText()).append('\n');
		}
		TextView noDevice = (TextView) launcher.findViewById(R.id.no_device);
		if (noDevice.getVisibility() == View.VISIBLE)
			rows.append(noDevice.getText()).append('\n');
		return rows.toString();
	}

	@Test
	public void start() throws Exception {
		int count = Integer.getInteger("outlets", 1);
		String[] names = System.getProperty("names", "").split(",");
		final Outlet[] outlets = new Outlet[count];
		for (int i = 0; i < count; i++) {
			String name = i < names.length && !names[i].isEmpty() ? names[i] : "Outlet " + (i + 1);
			outlets[i] = Outlet.pair(name, String.format("00:11:22:33:44:%02X", i + 1), i % 2 + 1);
		}
		final ActivityController<DeviceListActivity> launcher = launch();
		runUntil(() -> ((ListView) launcher.get().findViewById(R.id.deviceList)).getAdapter().getCount() == count);
		System.out.println("Device list:");
		System.out.print(shown(launcher.get()));
	}
}
