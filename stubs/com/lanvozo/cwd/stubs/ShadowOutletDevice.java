/*
 * Joins each requested socket to the outlet paired at that address; unlike Android, this ignores
 * the uuid argument.
 */
package com.lanvozo.cwd.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

/**
 * Host stand-in: Robolectric does not shadow createInsecureRfcommSocketToServiceRecord. This one
 * hands out a socket of the device and joins it to the stand-in outlet paired at that address.
 */
@Implements(BluetoothDevice.class)
public class ShadowOutletDevice extends ShadowBluetoothDevice {

	@RealObject
	BluetoothDevice realDevice;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		ReflectionHelpers.setField(socket, "mDevice", realDevice);
		Outlet outlet = Outlet.find(realDevice.getAddress());
		if (outlet != null)
			outlet.attach(socket);
		return socket;
	}
}
