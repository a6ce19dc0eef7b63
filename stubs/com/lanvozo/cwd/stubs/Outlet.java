/*
 * Outlets are registered by address when paired. When the service opens a socket, attach starts a
 * daemon thread that holds the connect for CONNECT_TIME, reads frames, dispatches them by command
 * byte in handle, and answers through report or write. Both of those are synchronized, so frames
 * from tests and from the thread are not mixed together. handle locks timers whenever it reads or
 * rewrites them.
 */
package com.lanvozo.cwd.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.lanvozo.cwd.PTDeviceService.BluetoothDevicesService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Bluetooth power outlet, a device that can't be had here. It keeps one outlet's
 * state, reads the service's command frames (cc aa LEN CMD 01 DATA) from Robolectric's socket
 * pipes, answers the handshake from its state, applies the commands and reports back in frames
 * of its own (cc 55 LEN CMD 01 DATA).
 */
public class Outlet {

	private static final Map<String, Outlet> outlets = new ConcurrentHashMap<String, Outlet>();

	// An RFCOMM connect takes a while; the service's code counts on that
	private static final long CONNECT_TIME = 100;

	public final String address;
	public final BluetoothDevice device;
	public volatile int productId;
	public volatile String name;
	public volatile byte[] pin = { 1, 2, 3, 4 };
	public volatile int pinEnable = 0;
	public volatile int power = 0;
	public volatile int timerOutlet = 0;
	public volatile int nearField = 0;
	public volatile int protection = 0;
	public volatile int rssiAct = 0;
	public volatile String firmware = "cwd1.25";
	// A command that the outlet hangs up on instead of answering, as when it goes out of reach
	public volatile int hangUpOn = -1;
	// Timer records as the all-status reply carries them: index, repeat, BCD start hour and
	// minute, BCD end hour and minute, enable, 16 name bytes
	public final List<byte[]> timers = new ArrayList<byte[]>();

	private BluetoothSocket socket;
	private OutputStream toApp;

	private Outlet(String address, BluetoothDevice device, String name, int productId) {
		this.address = address;
		this.device = device;
		this.name = name;
		this.productId = productId;
	}

	/** Pairs an outlet: bonded, named as the service looks for, with the adapter turned on. */
	public static Outlet pair(String name, String address, int productId) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		String prefix = ReflectionHelpers.getStaticField(BluetoothDevicesService.class, "BT_DEVICE_NAME_1");
		shadowOf(device).setName(prefix + name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		shadowOf(adapter).setEnabled(true);
		Outlet outlet = new Outlet(address, device, name, productId);
		outlets.put(address, outlet);
		return outlet;
	}

	static Outlet find(String address) {
		return outlets.get(address);
	}

	/** Takes the socket that the service connects through; an earlier one is dropped. */
	synchronized void attach(final BluetoothSocket newSocket) {
		socket = newSocket;
		shadowOf(newSocket).blockConnect();
		final InputStream fromApp = shadowOf(newSocket).getOutputStreamSink();
		final OutputStream feeder = shadowOf(newSocket).getInputStreamFeeder();
		final InputStream appIn = ReflectionHelpers.getField(shadowOf(newSocket), "inputStream");
		toApp = feeder;
		Thread session = new Thread("Outlet " + address) {
			public void run() {
				serve(newSocket, fromApp);
				// Closed like a real socket: the service's blocked read fails at once
				try {
					appIn.close();
					feeder.close();
				} catch (IOException e) {
				}
			}
		};
		session.setDaemon(true);
		session.start();
	}

	private boolean current(BluetoothSocket s) {
		synchronized (this) {
			return s == socket;
		}
	}

	private void serve(BluetoothSocket s, InputStream in) {
		try {
			Thread.sleep(CONNECT_TIME);
			shadowOf(s).unblockConnect();
			for (int i = 0; i < 500 && !s.isConnected(); i++)
				Thread.sleep(10);
			while (true) {
				if (readByte(s, in) != 0xcc || readByte(s, in) != 0xaa)
					continue;
				int len = readByte(s, in);
				byte[] frame = new byte[len];
				for (int k = 0; k < len; k++)
					frame[k] = (byte) readByte(s, in);
				handle(frame[0] & 0xff, Arrays.copyOfRange(frame, Math.min(2, len), len));
			}
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
	}

	// Waits for the next byte from the service while its socket stays open
	private int readByte(BluetoothSocket s, InputStream in) throws IOException, InterruptedException {
		while (in.available() == 0) {
			if (!s.isConnected() || !current(s))
				throw new IOException("socket closed");
			Thread.sleep(5);
		}
		return in.read();
	}

	private void handle(int cmd, byte[] data) throws IOException {
		if (cmd == hangUpOn)
			throw new IOException("hung up");
		switch (cmd) {
		case 9: // clock: the bare head
			write(new byte[] { (byte) 0xcc, 0x55, 1, 9 });
			break;
		case 24:
			report(24, nameBytes(name));
			break;
		case 17:
			report(17, pin);
			break;
		case 15:
			report(15, new byte[] { (byte) pinEnable });
			break;
		case 18:
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			all.write(new byte[] { (byte) productId, (byte) nearField, (byte) power, (byte) timerOutlet,
					(byte) protection });
			synchronized (timers) {
				for (byte[] t : timers)
					all.write(t);
			}
			report(18, all.toByteArray());
			break;
		case 40:
			report(40, (firmware + "\r\n").getBytes());
			break;
		case 1:
			power = data[0] == 1 ? 1 : 0;
			report(2, new byte[] { (byte) power });
			break;
		case 33:
			timerOutlet = data[0] == 3 ? 1 : 0;
			report(34, new byte[] { (byte) timerOutlet });
			break;
		case 12:
			nearField = data[0];
			report(12, new byte[0]);
			report(13, new byte[] { (byte) nearField });
			break;
		case 14:
			pinEnable = data[0];
			break;
		case 16:
			pin = Arrays.copyOf(data, 4);
			report(16, new byte[0]);
			break;
		case 23:
			int end = 0;
			while (end < data.length && data[end] != 0)
				end++;
			name = new String(data, 0, end);
			break;
		case 3:
		case 32:
			synchronized (timers) {
				timers.removeIf(t -> t[0] == data[0]);
				timers.add(Arrays.copyOf(data, 23));
				timers.sort((a, b) -> a[0] - b[0]);
			}
			break;
		case 25:
			synchronized (timers) {
				timers.removeIf(t -> t[0] == data[0]);
				for (int i = 0; i < timers.size(); i++)
					timers.get(i)[0] = (byte) (i + 1);
			}
			break;
		case 39:
			rssiAct = data[1];
			break;
		default:
			break;
		}
	}

	static byte[] nameBytes(String text) {
		return Arrays.copyOf(text.getBytes(), 16);
	}

	/** Sends a report frame: cc 55 LEN CMD 01 DATA. */
	public synchronized void report(int cmd, byte[] data) throws IOException {
		byte[] frame = new byte[data.length + 5];
		frame[0] = (byte) 0xcc;
		frame[1] = 0x55;
		frame[2] = (byte) (data.length + 2);
		frame[3] = (byte) cmd;
		frame[4] = 1;
		System.arraycopy(data, 0, frame, 5, data.length);
		write(frame);
	}

	/** Sends bytes as they are, such as a frame that breaks the protocol. */
	public synchronized void write(byte[] frame) throws IOException {
		toApp.write(frame);
		toApp.flush();
	}

	/** The signal strength the outlet measures of the phone (report 37). */
	public void sendRssi(int rssi) throws IOException {
		report(37, new byte[] { (byte) rssi });
	}

	/** A change of the ground and surge bits (report 22). */
	public void sendProtection(int bits) throws IOException {
		protection = bits;
		report(22, new byte[] { (byte) bits });
	}

	/** A timer record as the outlet keeps it. */
	public static byte[] timer(int index, int repeat, int startHour, int startMinute, int endHour,
			int endMinute, int enable, String timerName) {
		byte[] t = new byte[23];
		byte[] head = { (byte) index, (byte) repeat, bcd(startHour), bcd(startMinute), bcd(endHour),
				bcd(endMinute), (byte) enable };
		System.arraycopy(head, 0, t, 0, head.length);
		System.arraycopy(nameBytes(timerName), 0, t, 7, 16);
		return t;
	}

	static byte bcd(int n) {
		return (byte) (n / 10 * 16 + n % 10);
	}
}
