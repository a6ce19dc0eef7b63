/*
 * Checks the launcher with the app started as Android would start it. The tests cover the names of
 * ready outlets, a tap that opens MainPage with that outlet's MAC, the empty label when there are
 * no outlets, and redraws after a refresh or after the service loses an outlet.
 */
package com.lanvozo.cwdV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.lanvozo.cwd.stubs.AppHost;
import com.lanvozo.cwd.stubs.Outlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest extends ScreenTestBase {

	@Test
	public void listsTheReadyOutletsAndOpensTheTappedOne() throws Exception {
		pairOutlet(1);
		Outlet.pair("Desk", "00:11:22:33:44:02", 2);
		DeviceListActivity list = startApp(2);
		assertEquals("Desk\nKitchen\n", AppHost.shown(list));
		assertEquals(View.GONE, list.findViewById(R.id.no_device).getVisibility());
		// versionName is expected to be filled from the package info in onCreate.
		assertEquals("2.0", DeviceListActivity.versionName);

		ListView rows = (ListView) list.findViewById(R.id.deviceList);
		// The row index is taken from the shown text rather than assumed, so the click targets
		// Kitchen in whichever order the rows come.
		int kitchen = AppHost.shown(list).startsWith("Kitchen") ? 0 : 1;
		shadowOf(rows).performItemClick(kitchen);
		MainPage page = next(list, MainPage.class);
		assertEquals(ADDR, page.getIntent().getStringExtra("device addr"));

		list.findViewById(R.id.facebook).performClick();
		next(list, Help_Info.class);
	}

	@Test
	public void showsNoDeviceWithoutOutlets() throws Exception {
		DeviceListActivity list = startApp(0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_device).getVisibility());
		assertEquals(0, ((ListView) list.findViewById(R.id.deviceList)).getCount());
	}

	@Test
	public void refreshReadsTheOutletsAgain() throws Exception {
		pairOutlet(1);
		DeviceListActivity list = startApp(1);
		outlet.name = "Porch";
		// The list follows only after the service's update broadcast, hence the wait.
		list.findViewById(R.id.Refreshbutton2).performClick();
		waitFor(() -> AppHost.shown(list).equals("Porch\n"));
		assertEquals("Porch\n", AppHost.shown(list));

		// the outlet is lost: the list follows the service's broadcast
		AppHost.service.get().stopAll();
		waitFor(() -> AppHost.shown(list).startsWith("No device"));
		assertTrue(AppHost.shown(list).startsWith("No device"));
	}
}
