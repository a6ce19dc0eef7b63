/*
 * Runs as a foreground Android service that keeps RFCOMM links to bonded devices whose names match
 * the name constants, and mirrors each device's state into a content provider keyed by its MAC
 * address. Outgoing links come from one ConnectThread per device and incoming ones from a
 * server-socket accept task. Either way, a ConnectedThread runs a fixed handshake (clock, name,
 * PIN, PIN flag, full status, firmware) and then turns report frames into database writes. Changes
 * made elsewhere arrive as ACTIONS_SEND broadcasts; their Uri is matched to a command code and
 * sent as a frame through setDeviceState. The svcDevices list doubles as the lock for all
 * connection bookkeeping, and each device_ready change is announced with an ACTIONS_UPDATED
 * broadcast.
 */
package com.lanvozo.cwd.PTDeviceService;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.Time;
import android.util.Log;

import com.lanvozo.cwd.PTDeviceProvider.PTDBConstants;
import com.lanvozo.cwd.PTDeviceProvider.PTDevicesConstants;
import com.lanvozo.cwdV2.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements the provider constant interfaces so DB_URI, the ACTIONS_* broadcast names and the
 * command codes can be used unqualified.
 */
public class BluetoothDevicesService extends Service implements PTDBConstants, PTDevicesConstants {

	/**
	 * D gates debug logging; E gates the extra records written through Logger.addRecordToLog and
	 * the stop message in onDestroy.
	 */
	private static final boolean D = true;
	private static final boolean E = true;

	private static final String TAG = "PTBluetoothDevicesService";

	private static final boolean G = true;
	private static final boolean I = true;

	// Name for the SDP record when creating server socket
	private static final String NAME_INSECURE = "PTBluetoothServer";

	// BT Name
	private static final String BT_DEVICE_NAME = "Nyrius Outlet";
	private static final String BT_DEVICE_NAME_1 = "Nyrius ";
	private static final String BT_DEVICE_NAME_2 = "Nyrius ";

	// Serial Port Profile UUID
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Maps the o_update, o_delete and o_insert Uris carried by ACTIONS_SEND broadcasts to the case
	 * numbers in myContentChangedReceiver. Each * matches exactly one path segment: the device
	 * address and, for timer paths, the timer index.
	 */
	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider",
				"PTDeviceCache/*/timer_outletStatus/o_update", 0);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider",
				"PTDeviceCache/*/nf_outletStatus/o_update", 1);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider",
				"PTDeviceCache/*/nfc_enable/o_update", 2);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider",
				"PTDeviceCache/*/device_name/o_update", 3);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider",
				"PTDeviceCache/*/PIN_enable/o_update", 4);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider",
				"PTDeviceCache/*/PIN_code/o_update", 5);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider",
				"PTDeviceCache/*/timers/*/o_update", 6);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider",
				"PTDeviceCache/*/timers/*/o_delete", 7);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider",
				"PTDeviceCache/*/timers/*/o_insert", 8);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider",
				"PTDeviceCache/*/nfc_act/o_update", 9);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider",
				"PTDeviceCache/*/V000/o_update", 10);
	}

	// Member fields
	private AsyncTask ServerThread;
	/**
	 * Opened in onPreExecute and closed by onCancelled or stopServeThread; stays null when
	 * listening failed.
	 */
	private BluetoothServerSocket mmServerSocket = null;

	/**
	 * Shared by every ConnectedThread and used by the RSSI proximity logic. A cancelled Timer
	 * cannot schedule again, so inRangeCntTimer and outRangeCntTimer replace these objects each
	 * time.
	 */
	Timer inRangetimer=new Timer();
	Timer outRangetimer=new Timer();
	 /**
	  * outRangeCntTimerFlag is true once an out-of-range task has been armed. intRangeEnable
	  * records that the signal fell below the lower threshold, so the next strong reading fires
	  * the in-range task exactly once.
	  */
	 boolean  outRangeCntTimerFlag=false;
	 boolean intRangeEnable=false;
	 
	 int count=0;
	 
	int nfcEnable=0;

    /**
     * Set when a near-field update is sent with both outlet status and nfc_enable at 0; the next
     * RSSI report is then discarded and the flag cleared.
     */
    boolean nfcAckFlag=false;
    /**
     * Held by ConnectThread.run around the whole connect-and-retry loop, so only one outgoing
     * connection attempt proceeds at a time across all devices.
     */
    private Object syncToken=new Object();
	private BluetoothAdapter btAdapter = null;
	private ContentResolver myContent = null;
	/**
	 * Holds one entry per matching bonded device; the list object is also the monitor for each
	 * entry's thread fields and state. It is set to null in onDestroy, which findSvcDevice
	 * tolerates.
	 */
	private List<SvcDevice> svcDevices = null;

	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_LISTEN = 1; // now listening for incoming
												// connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing
													// connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote
													// device

	public BluetoothDevicesService() {
		// The adapter and list are created here, so both exist before onCreate registers the
		// receivers that use them.
		super();
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		svcDevices = new ArrayList<SvcDevice>();
	}

	/**
	 * Every client receives the same mBinder stub.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "Bind be called");
		// Return the communication channel to the service.
		return mBinder;

	}

	/**
	 * Each start command re-scans bonded devices, adding new ones and starting connections for
	 * idle ones; startServeThread does nothing while an accept task already exists. START_STICKY
	 * asks the system to recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		enumeratePairedDevice();

		startServeThread();

		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	/**
	 * Receivers are unregistered first, so no broadcast reaches them while connections and the
	 * server socket are being closed; the list and resolver are nulled last.
	 */
	@Override
	public void onDestroy() {

		if (E)
			Log.d(TAG, "Hi !!!! I am stopping!!!!");

		unregisterReceiver(systemBTStatusReceiver);
		unregisterReceiver(myContentChangedReceiver);

		stopAll();

		stopServeThread();

		svcDevices = null;
		myContent = null;
		super.onDestroy();

	}

	/**
	 * Registers for system Bluetooth events and for the app's own ACTIONS_SEND and ACTIONS_REFRESH
	 * broadcasts, then promotes the service to the foreground. The notification channel, keyed by
	 * TAG, is created only on Android O and later, where a channel is required.
	 */
	@Override
	public void onCreate() {

		super.onCreate();

		IntentFilter ift = new IntentFilter();
		ift.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		ift.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		ift.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		ift.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(systemBTStatusReceiver, ift);
		myContent = this.getContentResolver();
		registerAppReceiver(myContentChangedReceiver, new IntentFilter(
				ACTIONS_SEND));
		registerAppReceiver(myContentChangedReceiver, new IntentFilter(
				ACTIONS_REFRESH));
		Notification.Builder notice = new Notification.Builder(this)
				.setSmallIcon(R.drawable.product_a)
				.setContentTitle(getString(R.string.app_name));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			notice.setChannelId(TAG);
		}
		startForeground(1, notice.build());
	}

	/**
	 * On Android 13 and later a runtime receiver must declare whether it is exported; these
	 * app-internal actions are registered as not exported.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	/**
	 * Converts one packed BCD byte to its value: 0x45 gives 4 * 10 + 5 = 45. Used for the timer
	 * hours and minutes read from the device.
	 */
	private byte bcd_to_num(byte num) {
		byte r = 0, i = 0, j = 0;
		i = (byte) ((num & 0xf0) >> 4);
		j = (byte) (num & 0x0f);
		r = (byte) (i * 10 + j);
		return r;
	}

	/**
	 * Packs a value from 0 to 99 into BCD by adding 6 for each ten: 45 / 10 * 6 + 45 = 69, which
	 * is 0x45. Used for the clock and timer fields sent to the device.
	 */
	private byte asc_to_bcd(byte decimal) {
		return (byte) (decimal / 10 * 6 + decimal);
	}

	/**
	 * Counts only rows for the address whose device_ready is 1, so a row that exists but is not
	 * ready also yields 0.
	 */
	private int dbisContentDevice(BluetoothDevice dev) {
		Uri u = Uri.withAppendedPath(DB_URI, dev.getAddress());
		Cursor c = myContent.query(u, null, "device_ready=?",
				new String[] { "1" }, null);
		int cnt = c.getCount();
		c.close();
		return cnt;
	}

	/**
	 * Inserts a row that holds only the MAC address; the handshake fills in the other columns
	 * later.
	 */
	private Uri insertNewRecord(BluetoothDevice dev) {
		ContentValues cv = new ContentValues();
		Uri u = Uri.withAppendedPath(DB_URI, dev.getAddress());
		cv.put("MAC_Addr", dev.getAddress());
		return myContent.insert(u, cv);
	}

	private int deleteRecord(BluetoothDevice device) {

		Uri u = Uri.withAppendedPath(DB_URI, device.getAddress());
		int res = myContent.delete(u, null, null);

		return res;

	}

	private int updateRecord(BluetoothDevice device, ContentValues values) {

		Uri u = Uri.withAppendedPath(DB_URI, device.getAddress());
		return myContent.update(u, values, null, null);

	}
	
	/**
	 * Millisecond start and end of one weekday slot; a startTime of 0 marks an unused slot in
	 * compareRepeat.
	 */
	public class TimeStEt {

		int startTime,endTime;

	}

		public class TimeDataSet {

			Time startTime, endTime;

			int tag;

			byte repeatflags = 0;

			String name = null;

			boolean enable = false;

		}

	/**
	 * Expands a timer into at most seven slots. With no repeat flags, only slot 0 gets the given
	 * times. Otherwise bit value 2 selects weekOffset(1), 4 selects weekOffset(2), and so on up to
	 * 128, and each selected slot is shifted by that many whole days. Example: flag 2, today
	 * weekDay 3, start 3600000 gives slot 0 a start of 5 * 86400000 + 3600000 = 435600000.
	 */
	private TimeStEt[] weekDuration(int flag, int startTime, int endTime) {

		TimeStEt[] timeSlots = new TimeStEt[7];

		for (int i = 0; i < timeSlots.length; i++) {

			timeSlots[i] = new TimeStEt();

		}

		if (flag == 0) {
			timeSlots[0].startTime = startTime;

			timeSlots[0].endTime = endTime;

		} else {

			int j = 2;

			for (int i = 0; i < timeSlots.length; i++) {

				if ((j & flag) != 0) {

					int weekOffset = weekOffset(i + 1);

					// The day offset is at most 7, so it adds no more than 7 * 86400000 =
					// 604800000 ms.
					timeSlots[i].startTime = 24 * 3600 * 1000 * weekOffset
							+ startTime;

					timeSlots[i].endTime = 24 * 3600 * 1000 * weekOffset
							+ endTime;

				}

				j <<= 1;

			}
		}

		return timeSlots;

	}

	/**
	 * Returns true as soon as any used slot of one timer overlaps any used slot of the other;
	 * touching ends count as an overlap. Slots whose startTime is 0 are skipped, so a
	 * non-repeating timer starting at 0 ms never reports an overlap.
	 */
	private boolean compareRepeat(
			TimeStEt[] timeSlots,
			TimeStEt[] otherSlots) {		

		boolean test = false;

		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 7; j++) {

				if (timeSlots[i].startTime != 0 && otherSlots[j].startTime != 0) {

					if ((timeSlots[i].startTime <= otherSlots[j].endTime)
							&& (timeSlots[i].endTime >= otherSlots[j].startTime)) {

						test = true;
						return test;

					}
				}

			}
		}
		return test;
	}

	/**
	 * Counts days from today forward to the given weekday, using Time.weekDay numbering where 0 is
	 * Sunday, so week 7 means the coming Sunday. Example: today 3 and week 1 give 1 + 7 - 3 = 5;
	 * today equal to week gives 0.
	 */
	private int weekOffset(int week) {

		int offsetweek;

		Time mTime = new Time();
		mTime.setToNow();

		int currDayOfWeek = mTime.weekDay;

		if (currDayOfWeek <= week) {

			offsetweek = week - currDayOfWeek;
		}

		else {

			offsetweek = week + 7 - currDayOfWeek;

		}
		return offsetweek;
	}
	
	/**
	 * Announces a provider change with ACTIONS_UPDATED; listeners read the changed row from the
	 * Uri extra.
	 */
	private void postMessage(Uri uri)
	{
    	Intent i = new Intent();  
	    i.setAction(ACTIONS_UPDATED);
	    i.putExtra("Uri", uri); 
	    sendBroadcast(i);  
	}
    
	/**
	 * The proximity timers use this form to post ACTIONS_SEND. That broadcast is handled by this
	 * service's own myContentChangedReceiver, so a database write becomes a command frame.
	 */
	private void postMessage(String action, Uri uri)
	{
    	Intent i = new Intent();  
	    i.setAction(action);
	    i.putExtra("Uri", uri); 
	    sendBroadcast(i);  
	}

	/**
	 * Turns provider changes into device commands. ACTIONS_REFRESH rebuilds the device list;
	 * ACTIONS_SEND carries a Uri whose second path segment is the device address. The device row
	 * is read first, and nothing is sent when the row is missing or device_ready is 0, so commands
	 * only go to devices that finished the handshake.
	 */
	BroadcastReceiver myContentChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refresh drops every connection, marks each row not ready and empties the list. It
			// then re-enumerates, which creates fresh SvcDevice entries and starts new connect
			// attempts.
			if (intent.getAction().equals(ACTIONS_REFRESH)) {
				stopAllDeviceConnections();
				Log.d(TAG,"alex stopAll");			
				svcDevices.clear();
				Log.d(TAG,"alex svcDevices ");
				Log.d(TAG,"alex startServeThread ");
				enumeratePairedDevice();
				Log.d(TAG,"alex enumeratePairedDevice ");
				return;
			}

			if (!intent.getAction().equals(ACTIONS_SEND))
				return;

			Uri uri = intent.getParcelableExtra("Uri");
			// Segment 0 is PTDeviceCache and segment 1 the address, matching the uriMatcher
			// patterns.
			String updateAddress = uri.getPathSegments().get(1);

			ContentResolver content = getContentResolver();
			Uri u = Uri.withAppendedPath(DB_URI, updateAddress);
			// c stays open through the whole switch and is closed after it; the two early returns
			// close it themselves.
			Cursor c = myContent.query(u, null, null, null, null);

			if (!c.moveToNext()) {
				c.close();
				return;
			}

			if (c.getInt(c.getColumnIndex("device_ready")) == 0) {
				c.close();
				return;
			}

			if (D)
				Log.d(TAG, "Changed Uri ==> " + uri);

			switch (uriMatcher.match(uri)) {
			// Only rows with product_id 2 get this command; a timer_outletStatus of 1 is sent as
			// 3, anything else as 2.
			case 0:

				if (c.getInt(c.getColumnIndex("product_id")) == 2)
				{
					int switchState;
					if (c.getInt(c.getColumnIndex("timer_outletStatus")) == 1)
						switchState = 3;
					else {
						switchState = 2;

					}

					setDeviceState(updateAddress,
							SET_TIMER_OUTLET_ST, new byte[] { (byte) switchState});
					Log.d(TAG,"alex sent SET_TIMER_OUTLET_ST");
				}
				break;
			case 1:
				// The stored nf_outletStatus goes out as a single payload byte.
				int sw = c.getInt(c.getColumnIndex("nf_outletStatus"));

				setDeviceState(updateAddress, SET_REMOTE_POWER, new byte[] {
						(byte) sw});
				Log.d(TAG,"alex sent SET_REMOTE_POWER " +sw);
				break;

			case 2:
				// When outlet status and nfc_enable are both 0, nfcAckFlag is armed so the next
				// RSSI report is ignored; this happens even if the device has no entry.
				int outletState = c.getInt(c.getColumnIndex("nf_outletStatus"));
				int nfcState = c.getInt(c.getColumnIndex("nfc_enable"));
		
				if((outletState == 0)&(nfcState==0)){
				  nfcAckFlag=true;
				}
				
				Log.d(TAG,"alex sent SET_NEAR_FIELD NFC_ENABLE " +nfcState + " ol_STATUS  "+outletState);
				
				// Both proximity counters of the connected thread are reset before SET_NEAR_FIELD
				// is sent; with no entry for the address, nothing is sent.
				SvcDevice sd = findSvcDevice(updateAddress);
				
				if (sd != null) {
					sd.btConnectedThread.outRangeCnt = 0;
					sd.btConnectedThread.inRangeCnt = 0;
					setDeviceState(updateAddress, SET_NEAR_FIELD, new byte[] {
							(byte) nfcState });
					nfcEnable=0;
				}

				break;
			case 3:
				// The name is cut or zero-padded to exactly 16 bytes in the platform default
				// charset; a 20-byte name loses its last 4 bytes.
				byte[] nameBuff = c.getString(c.getColumnIndex("device_name"))
						.getBytes();
				byte[] output = new byte[16];
				System.arraycopy(nameBuff, 0, output, 0, Math.min(nameBuff.length, output.length));
				setDeviceState(updateAddress, SET_DEVICE_NAME, output);
				Log.d(TAG,"alex sent SET_DEVICE_NAME");
				break;
			case 4:
				// PIN_enable is sent as its low byte only.
				byte[] flag = new byte[1];
				flag[0] = (byte) c.getInt(c.getColumnIndex("PIN_enable"));
				setDeviceState(updateAddress, SET_PIN_ENABLE, flag);
				Log.d(TAG,"alex sent SET_PIN_ENABLE");
				break;
			case 5:
				// The stored blob is sent unchanged; setDeviceState leaves this payload out of its
				// log.
				byte[] pinbuffer = c.getBlob(c.getColumnIndex("PIN_code"));
				setDeviceState(updateAddress, SET_PIN, pinbuffer);
				Log.d(TAG,"alex sent SET_PIN");
				break;					
			case 6:
				// Segment 3 is the timer index. The timer row and the device row are both read,
				// and the code needs a first row in each.
				Uri lu = Uri.withAppendedPath(DB_URI, updateAddress +
					"/timers/" + uri.getPathSegments().get(3));
					Uri du = Uri.withAppendedPath(DB_URI, updateAddress);
					Cursor lc = content.query(lu, null, null, null, null);
					Cursor dc = content.query(du, null, null, null, null);
				
					lc.moveToNext();
					dc.moveToNext();
				
					// Only weekday, hour, minute and second are copied from now into curTime
					// before its millisecond value is compared with the timer window.
					Time t = new Time();
					t.setToNow();
					Time curTime = new Time();
					curTime.weekDay = t.weekDay;
				curTime.hour = t.hour;
				curTime.minute = t.minute;
				curTime.second = t.second;
				Time startTime = new Time();
				Time endTime = new Time();
				startTime.set(lc.getInt(lc.getColumnIndex("start")));
				endTime.set(lc.getInt(lc.getColumnIndex("stop")));

				// A stop earlier than the start means the window crosses midnight, so one day,
				// 86400000 ms, is added: start 23:00 and stop 01:00 compare as 23:00 to 25:00.
				int setupstTms= (int) startTime.toMillis(true);
				int	setupedTms = (int) endTime.toMillis(true);

				   if (setupstTms > setupedTms)
					   setupedTms += 24 * 60 * 60 * 1000;

				// Today's repeat bit: Monday (1) gives 2 and Saturday (6) gives 64. Sunday,
				// weekDay 0, is moved to 7 and gives 128, which as a byte is -128 but still
				// matches bit 7 of repeat.
				byte week = (byte) Math.pow(2, (t.weekDay == 0 ? 7 : t.weekDay));

				byte repeat = (byte) (lc.getInt(lc.getColumnIndex("repeat")) & 0xff);

				byte bIn;

				// bIn is 1 when the outlet should be on now. An enabled non-repeating timer only
				// checks the time window; a repeating one also needs today's bit. A disabled timer
				// copies the current outlet status: nf_outletStatus for product 1,
				// timer_outletStatus otherwise.
				if (lc.getInt(lc.getColumnIndex("enable")) == 1) {
				if (repeat == 0) {
					bIn = (byte) ((((curTime.toMillis(true) >= setupstTms)) && (curTime
							.toMillis(true) < setupedTms)) ? 1: 0);

					} else {
						bIn = (byte) ((((repeat & week) != 0)
								&& ((curTime.toMillis(true) >= setupstTms)) && (curTime
								.toMillis(true) < setupedTms)) ? 1: 0);
						}

					} else {
						if (dc.getInt(dc.getColumnIndex("product_id")) == 1)
							bIn = (byte) ((dc.getInt(dc.getColumnIndex("nf_outletStatus")) == 1) ? 1
								: 0);
						else
							bIn = (byte) ((dc.getInt(dc
									.getColumnIndex("timer_outletStatus")) == 1) ? 1
									: 0);
					}
					byte[] nametemp = lc.getString(lc.getColumnIndex("timer_name")).getBytes();
					byte[] nameBuf = new byte[16];
					System.arraycopy(nametemp, 0, nameBuf, 0, Math.min(nametemp.length, nameBuf.length));

					// 24-byte timer payload: index, repeat, BCD start hour and minute, BCD stop
					// hour and minute, enable, 16 name bytes, then bIn. This is the 23-byte record
					// layout parsed in getAllStatus plus the trailing bIn.
					byte[] od = new byte[24];
					od[0] = (byte) lc.getInt(lc.getColumnIndex("timer_index"));
					od[1] = (byte) lc.getInt(lc.getColumnIndex("repeat"));
					od[2] = asc_to_bcd((byte) startTime.hour);
					od[3] = asc_to_bcd((byte) startTime.minute);
					od[4] = asc_to_bcd((byte) endTime.hour);
					od[5] = asc_to_bcd((byte) endTime.minute);
					od[6] = (byte) lc.getInt(lc.getColumnIndex("enable"));
					od[7] = nameBuf[0];	
					od[8] = nameBuf[1];	
					od[9] = nameBuf[2];	
					od[10] = nameBuf[3];	
					od[11] = nameBuf[4];	
					od[12] = nameBuf[5];	
					od[13] = nameBuf[6];	
					od[14] = nameBuf[7];	
					od[15] = nameBuf[8];	
					od[16] = nameBuf[9];	
					od[17] = nameBuf[10];	
					od[18] = nameBuf[11];	
					od[19] = nameBuf[12];	
					od[20] = nameBuf[13];	
					od[21] = nameBuf[14];	
					od[22] = nameBuf[15];	
					od[23] = bIn;

					setDeviceState(updateAddress, SET_REMOTE_TIMER, od);
					Log.d(TAG,"alex sent SET_REMOTE_TIMER");
					lc.close();
					dc.close();
					break;
			case 7:
				// Reads the remaining timers in timer_index order and renumbers them 1, 2, 3 and
				// so on, updating each by its _id; after deleting index 2 from 1, 2, 3, the timers
				// become 1, 2.
				lu = Uri.withAppendedPath(DB_URI, updateAddress+ "/timers/*");
				lc = content.query(lu, null, null, null, "timer_index ASC");

				int j = 1;
				while (lc.moveToNext()) {
					ContentValues cvs = new ContentValues();
					cvs.put("timer_index", j);
					cvs.put("dev_Addr", uri.getPathSegments().get(1));
					cvs.put("enable", lc.getInt(lc.getColumnIndex("enable")));
					cvs.put("timer_name", lc.getString(lc
							.getColumnIndex("timer_name")));
					cvs.put("repeat", lc.getInt(lc.getColumnIndex("repeat")));

					cvs.put("start", lc.getInt(lc.getColumnIndex("start")));
					cvs.put("stop", lc.getInt(lc.getColumnIndex("stop")));

					lu = Uri.withAppendedPath(DB_URI, uri.getPathSegments().get(
							1) + "/timers/" + "_id"
							+ "/"
							+ lc.getInt(lc.getColumnIndex("_id")));
					content.update(lu, cvs, null, null);
					j++;
				}
				// Payload: the deleted index from path segment 3, parsed with Byte.valueOf so it
				// must lie in -128..127, then the count of timers left.
				od = new byte[2];
				od[0] = Byte.valueOf(uri.getPathSegments().get(3));
				od[1] = (byte) lc.getCount();
				setDeviceState(updateAddress, SET_DELETE_TIMER, od);
				Log.d(TAG,"alex sent SET_DELETE_TIMER");
				// An i_update on the timers path tells listeners that the renumbered list changed.
				lu = Uri.withAppendedPath(DB_URI,
						uri.getPathSegments().get(1) + "/timers/i_update");
				postMessage(lu);
				lc.close();
				break;
			case 8:					
				// Builds the same 24-byte frame as the update case but sends SET_ADD_TIMER. Here
				// the time window uses the stored start and stop values directly rather than
				// startTime.toMillis.
				lu = Uri.withAppendedPath(DB_URI, updateAddress +
					"/timers/" + uri.getPathSegments().get(3));
					du = Uri.withAppendedPath(DB_URI, updateAddress);
					lc = content.query(lu, null, null, null, null);
					dc = content.query(du, null, null, null, null);
				
					lc.moveToNext();
					dc.moveToNext();
				
					t = new Time();
					t.setToNow();
					curTime = new Time();
					curTime.weekDay = t.weekDay;
					curTime.hour = t.hour;
					curTime.minute = t.minute;
					curTime.second = t.second;
				
					startTime = new Time();
					endTime = new Time();
					startTime.set(lc.getInt(lc.getColumnIndex("start")));
					endTime.set(lc.getInt(lc.getColumnIndex("stop")));
				
					int stTms = lc.getInt(lc.getColumnIndex("start"));
					int edTms = lc.getInt(lc.getColumnIndex("stop"));

					if (stTms > edTms)
						edTms += 24 * 60 * 60 * 1000;

					week = (byte) Math
							.pow(2, (t.weekDay == 0 ? 7 : t.weekDay));

					if (lc.getInt(lc.getColumnIndex("enable")) == 1) {
					if (lc.getInt(lc.getColumnIndex("repeat")) == 0) {
						bIn = (byte) ((((curTime.toMillis(true) >= stTms)) && (curTime
								.toMillis(true) < edTms)) ? 1 : 0);

					} else {
						bIn = (byte) (((lc.getInt(lc
								.getColumnIndex("repeat")) & week) != 0)
								&& ((curTime.toMillis(true) >= stTms)) && (curTime
								.toMillis(true) < edTms) ? 1 : 0);
					}

				} else {
					if (dc.getInt(dc.getColumnIndex("product_id")) == 1)
						bIn = (byte) ((dc.getInt(dc.getColumnIndex("nf_outletStatus")) == 1) ? 1
								: 0);
					else
						bIn = (byte) ((dc.getInt(dc
								.getColumnIndex("timer_outletStatus")) == 1) ? 1
								: 0);
					}
					
					nametemp = lc.getString(lc.getColumnIndex("timer_name")).getBytes();
					nameBuf = new byte[16];
					System.arraycopy(nametemp, 0, nameBuf, 0, Math.min(nametemp.length, nameBuf.length));

					od = new byte[24];
					od[0] = (byte) lc.getInt(lc.getColumnIndex("timer_index"));
					od[1] = (byte) lc.getInt(lc.getColumnIndex("repeat"));
					od[2] = asc_to_bcd((byte) startTime.hour);
					od[3] = asc_to_bcd((byte) startTime.minute);
					od[4] = asc_to_bcd((byte) endTime.hour);
					od[5] = asc_to_bcd((byte) endTime.minute);
					od[6] = (byte) lc.getInt(lc.getColumnIndex("enable"));

					od[7] = nameBuf[0];	
					od[8] = nameBuf[1];	
					od[9] = nameBuf[2];	
					od[10] = nameBuf[3];	
					od[11] = nameBuf[4];	
					od[12] = nameBuf[5];	
					od[13] = nameBuf[6];	
					od[14] = nameBuf[7];	
					od[15] = nameBuf[8];	
					od[16] = nameBuf[9];	
					od[17] = nameBuf[10];	
					od[18] = nameBuf[11];	
					od[19] = nameBuf[12];	
					od[20] = nameBuf[13];	
					od[21] = nameBuf[14];	
					od[22] = nameBuf[15];	
					od[23] = bIn;

					setDeviceState(updateAddress, SET_ADD_TIMER, od);
					Log.d(TAG,"alex sent SET_ADD_TIMER");
					lc.close();
					dc.close(); 
					
					break;
			case 9:
				
				// The first payload byte stays 0 and the second carries nfc_act.
				od = new byte[2];

				od[1] = (byte) c.getInt(c.getColumnIndex("nfc_act"));
				setDeviceState(updateAddress, SET_RSSI_ACT, od);
				Log.d(TAG,"alex sent SET_RSSI_ACT " +c.getInt(c.getColumnIndex("nfc_act")));
			
				break;
			case  10:
				
				// A firmware read has no payload, so setDeviceState builds its short 6-byte frame;
				// the reply is handled in ConnectedThread.run.
				setDeviceState(updateAddress, READ_FIRMWARE_VERSION, null);
				Log.d(TAG,"alex sent READ_FIRMWARE_VERSION");
				
				break;
			}
			c.close();
		}
	};

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	private void enumeratePairedDevice() {

		// Keeps each bonded device whose name equals BT_DEVICE_NAME or contains BT_DEVICE_NAME_1
		// or BT_DEVICE_NAME_2. For each one it ensures a SvcDevice and a provider row exist,
		// refreshes device_ready and starts a connection. With no bonded devices, only a fixed
		// message is printed.
		Set<BluetoothDevice> devices = btAdapter.getBondedDevices();

		if (devices.size() > 0) {
			for (BluetoothDevice bd : devices) {
				if (bd.getName().contentEquals(BT_DEVICE_NAME)
						|| bd.getName().contains(BT_DEVICE_NAME_1)
						|| bd.getName().contains(BT_DEVICE_NAME_2)) {
					synchronized (svcDevices) {
						SvcDevice sd = findSvcDevice(bd.getAddress());
						if (sd == null) {
							if (I)
								Log.d(TAG, "Paired Device : " + bd.getAddress()
										+ " Device Name : " + bd.getName());
							sd = new SvcDevice();
							sd.btdev = bd;
							svcDevices.add(sd);						
						}

						// When no ready row exists, a record is inserted and announced with
						// i_insert. Otherwise device_ready is set from whether a connected thread
						// already exists.
						if (dbisContentDevice(bd) == 0) {
							insertNewRecord(bd);
							postMessage(Uri.withAppendedPath(DB_URI, bd.getAddress()+ "/i_insert"));
						} else {
							ContentValues cv = new ContentValues();
							if (sd.btConnectedThread ==null){
								cv.put("device_ready", 0);
							}else{
								cv.put("device_ready", 1);
							}
							updateRecord(bd, cv);
							postMessage(Uri.withAppendedPath(DB_URI, bd.getAddress()+ "/"+ "device_ready"+"/i_update"));							
						}
						// connect does nothing while a connect or connected thread exists, so
						// repeated scans never start a second attempt for the same device.
						connect(sd);
					}
				}
			}

		}

		else {

			System.out.println("\u5699\u8ab6\u6c92\u5699\u8e1d\u856d\u5699\u7de9\u5699\u7de3\u5699\u8e1d\u7684\u5699\u8e1d\u856d\u5699\u8e1d\u856d\u5699\u8910\u6b79\u856d\u5699\u7a3d\u5699\u8907\uff01");
		}

	}

	/**
	 * Looks up an address under the list lock; findSvcDevice does the same lookup but returns the
	 * entry.
	 */
	private boolean isContains(String Addr) {
		synchronized (svcDevices) {
			for (SvcDevice d : svcDevices) {
				if (d.btdev.getAddress().equals(Addr))
					return true;
			}
		}
		return false;
	}

	private SvcDevice findSvcDevice(String Addr) {
		if (svcDevices == null)
			return null;

		synchronized (svcDevices) {
			for (SvcDevice d : svcDevices) {
				if (d.btdev.getAddress().equals(Addr)) {
					return d;
				}
			}
		}
		return null;

	}

	// Start a server thread to accept incoming connections
	public void startServeThread() {
		// Only one accept task exists at a time. onPreExecute opens the listening socket on the
		// calling thread before doInBackground starts accepting.
		if (ServerThread == null) {
			ServerThread = new AsyncTask<Object, Object, Object>() {
				// Started when the accept loop ends, so stopServeThread runs on its own thread and
				// clears ServerThread; a later startServeThread can then create a new task.
				final Thread cancelThread = new Thread(new Runnable() {
					@Override
					public void run() {
						stopServeThread();
					}
				});

				@Override
				protected Object doInBackground(Object... params) {
					if (D)
						Log.d(TAG, "BEGIN mAcceptThread" + this);

					BluetoothSocket socket = null;

					// Listen to the server socket while Bluetooth is enabled
					while (btAdapter.isEnabled()) {
						try {
							// This is a blocking call and will only return on a
							// successful connection or an exception
							socket = mmServerSocket.accept();
						} catch (IOException e) {
							Log.e(TAG, "Socket accept() failed", e);
							break;
						}

						// If a connection was accepted
						if (socket != null
								&& isContains(socket.getRemoteDevice()
										.getAddress())) {
							synchronized (svcDevices) {
								SvcDevice sd = findSvcDevice(socket
										.getRemoteDevice().getAddress());
								connected(socket, sd);
							}
						}
					}

					Log.i(TAG, "END mAcceptThread");
					cancelThread.start();
					return null;

				}

				@Override
				protected void onCancelled() {
					if (D)
						Log.d(TAG, "Socket cancel " + this);
					try {
						if (mmServerSocket != null) {
							mmServerSocket.close();
						}
					} catch (IOException e) {
						Log.e(TAG, "Socket close() of server failed", e);
					}
				}

				@Override
				protected void onPreExecute() {
					// Create a new listening server socket

					BluetoothServerSocket tmp = null;
					try {
						tmp = btAdapter
								.listenUsingInsecureRfcommWithServiceRecord(
										NAME_INSECURE, SPP_UUID);
					} catch (IOException e) {
						Log.e(TAG, "Socket listen() failed", e);
					}
					mmServerSocket = tmp;
				}
			};
			ServerThread.execute();
		}
	}

	// Stop the server thread
	public void stopServeThread() {
		// Cancels the task and forgets it, so startServeThread can create a new one; onCancelled
		// also tries to close the same socket.
		if (ServerThread != null) {
			ServerThread.cancel(true);
			ServerThread = null;
			// accept() does not heed the interrupt: closing its socket ends the wait
			try {
				if (mmServerSocket != null)
					mmServerSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "Socket close() of server failed", e);
			}
		}
	}

	// Stop Connect Thread and Connected Thread
	public void stopAllDeviceConnections() {
		// Connect Thread Part
		synchronized (svcDevices) {
			// cancel() on either thread calls connectionFailed or connectionLost, which re-enter
			// this lock on the same thread and reset the device. The fields are cleared here as
			// well, and every row is set to device_ready 0 and announced.
			for (SvcDevice sd : svcDevices) {
				if (sd.btConnectThread != null) {
					sd.btConnectThread.cancel();
					sd.btConnectThread = null;
				}

				// Connected Thread Part
				if (sd.btConnectedThread != null) {
					sd.btConnectedThread.cancel();
					sd.btConnectedThread = null;
				}

				sd.setState(STATE_NONE);

				Uri u = Uri.withAppendedPath(DB_URI, sd.btdev.getAddress());
				ContentValues cv = new ContentValues();
				cv.put("device_ready", 0);
				myContent.update(u, cv, null, null);
				postMessage(Uri.withAppendedPath(DB_URI, sd.btdev.getAddress()+ "/"+ "device_ready"+"/i_update"));
				System.gc();
			}
		}
	}

	/**
	 * Device links are closed before the server socket.
	 */
	public void stopAll() {

		stopAllDeviceConnections();
		stopServeThread();
	}

	/**
	 * Runs under the svcDevices lock. Each cancel() reaches connectionFailed or connectionLost on
	 * this same thread, and they clear the matching field, so each wait loop finds null. The row
	 * is then marked not ready and announced, even if nothing was running.
	 */
	public void disconnect(SvcDevice device) {
		synchronized (svcDevices) {
			if (D)
				Log.d(TAG, device.btdev.getAddress() + " Disconnect");

			if (device.btConnectThread != null) {
				device.btConnectThread.cancel();
				while (device.btConnectThread != null)
					;
			}

			if (device.btConnectedThread != null) {
				device.btConnectedThread.cancel();
				while (device.btConnectedThread != null)
					;
			}

			device.setState(STATE_NONE);

			ContentValues cv = new ContentValues();
			cv.put("device_ready", 0);
			Uri u = Uri.withAppendedPath(DB_URI, device.btdev.getAddress());
			myContent.update(u, cv, null, null);
			postMessage(Uri.withAppendedPath(DB_URI, device.btdev.getAddress()+ "/"+ "device_ready"+"/i_update"));
		}
	}

	/**
	 * Starts an outgoing attempt only when the device has neither a connect thread nor a connected
	 * thread; the state then moves to STATE_CONNECTING.
	 */
	public void connect(SvcDevice device) {
		synchronized (svcDevices) {
			if (device.btConnectThread == null
					&& device.btConnectedThread == null) {
				if (D)
					Log.d(TAG, "connect to: " + device.btdev);

				device.btConnectThread = new ConnectThread(device.btdev);
				device.btConnectThread.start();
				device.setState(STATE_CONNECTING);
			}
		}
	}

	// Start the ConnectedThread to begin managing a Bluetooth connection
	public void connected(BluetoothSocket socket, SvcDevice device) {
		// Both the accept loop and a finished ConnectThread end up here; the first socket for a
		// device wins and later ones are ignored.
		synchronized (svcDevices) {
			if (device.btConnectedThread == null) {
				if (D)
					Log.d(TAG, device.btdev.getAddress() + " connected....");

				// Start the thread to manage the connection and perform
				// transmissions
				device.btConnectedThread = new ConnectedThread(socket);
				device.btConnectedThread.start();
				device.setState(STATE_CONNECTED);
			}
		}
	}

	/**
	 * Write to the ConnectedThread in an unsynchronized manner
	 * 
	 * @param out
	 *            The bytes to write
	 * @see ConnectedThread#write(byte[])
	 */
	public void write(SvcDevice device, byte[] out) {
		// Create temporary object
		ConnectedThread btConnectedThread;

		// Synchronize a copy of the ConnectedThread
		synchronized (this) {
			// Drops the bytes without error unless the device is in STATE_CONNECTED.
			if (device.mState != STATE_CONNECTED)
				return;
			btConnectedThread = device.btConnectedThread;
		}
		// Perform the write unsynchronized
		btConnectedThread.write(out);
	}

	/**
	 * Per-device bookkeeping: the bonded device, its STATE_* value, and at most one ConnectThread
	 * and one ConnectedThread, all changed under the svcDevices lock.
	 */
	private class SvcDevice {

		BluetoothDevice btdev;
		protected int mState;
		ConnectThread btConnectThread;
		ConnectedThread btConnectedThread;


		/**
		 * Every transition is logged, and also recorded through Logger when E is set.
		 */
		public void setState(int state) {
			if (D)
				Log.d(TAG, btdev.getAddress() + " setState() " + mState
						+ " -> " + state);
			if (E)
				Logger.addRecordToLog(btdev.getAddress() + " setState() "
						+ mState + " -> " + state);

			mState =state;
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}

	}

	/**
	 * This thread runs while attempting to make an outgoing connection with a
	 * device. It retries a limited number of times; the connection either
	 * succeeds or fails.
	 */
	private class ConnectThread extends Thread {
		/**
		 * mmSocket is replaced on every retry, so cancel() closes the latest socket.
		 */
		private BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		@SuppressLint("NewApi")
		public ConnectThread(BluetoothDevice device) {
			BluetoothSocket tmp = null;

			String address = device.getAddress();
			// The device is looked up again from the default adapter by its address, but the first
			// socket is created from the device that was passed in.
			mmDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
					address);

			// Ask the remote device for its service UUIDs
			mmDevice.fetchUuidsWithSdp();

			try {
				tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Socket create() failed", e);
			}
			mmSocket = tmp;
		}

		public void run() {
			Log.i(TAG, "BEGIN mConnectThread");
			setName("ConnectThread" + mmDevice.getAddress());
			// Cancel discovery because it will slow down a connection
			btAdapter.cancelDiscovery();

			// Allows 10 retries after the first try, 2 seconds apart: up to 11 attempts and 20
			// seconds of waiting.
			int retryCount = 10;

			// Make a connection to the BluetoothSocket
			synchronized(syncToken){
			while (true) {
				{
					try {
						// This is a blocking call and will only return on a
						// successful connection or an exception
						if (btAdapter.isEnabled())
							mmSocket.connect();
						break;
					} catch (IOException e) {
						// After each failure the old socket is closed and replaced by a new one,
						// rather than retrying the failed socket.
						if (retryCount > 0) {
							retryCount--;
							try {
								// Make a clean work for next tour. 
								mmSocket.close();
								mmSocket = mmDevice
										.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
							} catch (Exception ex) {
								Log.e(TAG, "Socket recreate() failed", ex);
							}
							try {
								Thread.sleep(2000); // 2s sleep
							} catch (Exception ex) {

							}
							continue;
						} else {
							// Out of retries: the socket is closed and stopThread calls cancel(),
							// which through connectionFailed clears btConnectThread and marks the
							// row not ready.
							Log.e(TAG, "connect thread "
									+ mmDevice.getAddress()
									+ " connection failure", e);
							try {
								mmSocket.close();
							} catch (IOException e2) {
								Log.e(TAG, "unable to close() "
										+ mmDevice.getAddress()
										+ " socket during connection failure",
										e2);
							}
							new stopThread(this).start();
							return;
						}
					}

		}
			}
			}
			// Reset the ConnectThread because we're done
			if (BluetoothDevicesService.this.svcDevices != null) {
				// On success, the connect thread reference is cleared before connected() starts
				// the ConnectedThread, so the device does not hold both. If the device was removed
				// in the meantime, the socket is not handed on.
				synchronized (BluetoothDevicesService.this.svcDevices) {
					SvcDevice sd = BluetoothDevicesService.this
							.findSvcDevice(mmDevice.getAddress());
					if (sd != null) {
						sd.btConnectThread = null;
						connected(mmSocket, sd);
					}
				}
			}

		}

		/**
		 * Closing the socket makes a blocking connect() throw an IOException; connectionFailed
		 * then resets the device.
		 */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect " + this.mmDevice.getAddress()
						+ " socket failed", e);
			}
			BluetoothDevicesService.this.connectionFailed(mmSocket);
		}

		/**
		 * Runs cancel() on a separate thread.
		 */
		private class stopThread extends Thread {
			ConnectThread thread = null;

			public stopThread(ConnectThread t) {
				thread = t;
			}

			public void run() {
                thread.cancel();
			}

		}
	}

	/**
	 * This thread runs during a connection with a remote device. It handles all
	 * incoming and outgoing transmissions.
	 */
	private class ConnectedThread extends Thread {
		/**
		 * The streams stay null if getting them failed. inRangeCnt and outRangeCnt are reset by
		 * the near-field command in myContentChangedReceiver.
		 */
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		
		public int inRangeCnt;
		public int outRangeCnt;
	
		public ConnectedThread(BluetoothSocket socket) {
			Log.d(TAG, "create ConnectedThread: "
					+ socket.getRemoteDevice().getAddress());
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// Get the BluetoothSocket input and output streams
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
			inRangeCnt = 0;			
			outRangeCnt = 0;
		}
		
		
		/**
		 * Replaces the shared in-range timer and runs its task at once. The task writes nfc_act 1
		 * and nf_outletStatus 1, then posts ACTIONS_SEND for nf_outletStatus, which makes
		 * myContentChangedReceiver send SET_REMOTE_POWER with 1.
		 */
		private void inRangeCntTimer(){
			
BluetoothDevicesService.this.inRangetimer.cancel();
			
			 inRangetimer=new Timer();
			
			 TimerTask task1 = new TimerTask() {			
			    	  @Override			
			    	  public void run() {		
			    		  ContentValues cv = new ContentValues();
			    		  cv.clear();
			    			cv.put("nfc_act", 1);
			    			cv.put("nf_outletStatus", 1);
			    			myContent.update(Uri.withAppendedPath(DB_URI, mmSocket.getRemoteDevice().getAddress()),
			    	                    cv, null, null);
			    			postMessage(ACTIONS_SEND, Uri.withAppendedPath(DB_URI, mmSocket.getRemoteDevice().getAddress()+"/"+"nf_outletStatus"+"/o_update"));
				}
			    		 
			   };
			   
			   inRangetimer.schedule(task1, 0);
			}
		
        /**
         * Replaces the shared out-of-range timer and arms a task for 5000 ms later. The task
         * writes nfc_act 0 and posts ACTIONS_SEND for nfc_act, which myContentChangedReceiver
         * sends as SET_RSSI_ACT. A strong reading before then cancels it.
         */
        private void  outRangeCntTimer(){
        	
        	
        	BluetoothDevicesService.this.outRangetimer.cancel();
			
			 outRangetimer=new Timer();
			
			 TimerTask task1 = new TimerTask() {			
			    	  @Override			
			    	  public void run() {
			    		  ContentValues cvv = new ContentValues();
			    		  cvv.clear();
			    		  cvv.put("nfc_act", 0);
			    		  myContent.update(Uri.withAppendedPath(DB_URI, mmSocket.getRemoteDevice().getAddress()),
			    				  cvv, null, null);
			    		  postMessage(ACTIONS_SEND, Uri.withAppendedPath(DB_URI, mmSocket.getRemoteDevice().getAddress()+"/"+"nfc_act"+"/o_update")); 		                 
				}
			    		 
			   };
			   
			   outRangetimer.schedule(task1, 5000);
		}
        

		/**
		 * The handshake steps run strictly in this order; each sends a request and blocks until
		 * its reply frame arrives. Any IOException hands cancel() to a killSelf thread and ends
		 * run. getAllStatus sets device_ready to 1, then the ready update is posted and the report
		 * loop starts.
		 */
		public void run() {

			Log.i(TAG, "BEGIN mConnectedThread");

			try {
				Log.d(TAG,"alex InitRemoteRTC");
				InitRemoteRTC();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG,
						mmSocket.getRemoteDevice().getAddress()
								+ " set RTC fail!!", e);
				new killSelf(this).start();
				return;
			}

			try {
				Log.d(TAG,"alex getDeviceName()");
				getDeviceName();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG,
						mmSocket.getRemoteDevice().getAddress()
								+ " get device name fail!!", e);
				new killSelf(this).start();
				return;
			}
			
			try {
				Log.d(TAG,"alex getPinCode()");
				getPinCode();
			} catch (IOException e) {
				e.printStackTrace();
				new killSelf(this).start();
				return;
			}
			
			try {
				Log.d(TAG,"alex getPinStatus()");
				getPinStatus();
			} catch (IOException e) {
				e.printStackTrace();
				new killSelf(this).start();
				return;
			}
			
			try {
				Log.d(TAG,"alex getAllStatus()");
				getAllStatus();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG,
						mmSocket.getRemoteDevice().getAddress()
								+ " get all status fail!!", e);
				new killSelf(this).start();
				return;
			}
			
			try {
				Log.d(TAG,"alex getFirmWareVersion()");
				getFirmwareVersion();
			} catch (IOException e) {
				new killSelf(this).start();
				return;
			}
			

            postMessage(Uri.withAppendedPath(DB_URI, mmSocket.getRemoteDevice().getAddress()+ "/"+ "device_ready"+"/i_update"));
			// Incoming frames start with 0xcc 0x55, followed by a length byte and a command byte.
			// The inner loop reads 4-byte chunks until one begins with that pair.
			byte head[] = new byte[4];

			while (true) {
				try {
					while (true) {
						if (mmInStream.read(head, 0, head.length) <= 0)
							continue;
						if (head[0] != (byte) 0xcc)
							continue;
						if (head[1] != 0x55)
							continue;
						break;
					}
				} catch (IOException e) {
					Log.e(TAG, " Connected thread stop!!", e);
					e.printStackTrace();
					new killSelf(this).start();
					return;
				}

				// The length counts the command byte, so length - 1 bytes follow. They are read
				// into realdata, whose first byte, the 01 byte, is then overwritten with the
				// command, leaving the payload from index 1. Example: length 3 reads [01, v] and
				// yields [command, v].
				int realdatalen = (head[2] & 0xff) - 1;

				byte[] realdata = null;
				if (realdatalen > 0)
					realdata = new byte[realdatalen];
				else
					continue; // A head alone carries no report

				for (int k = 0; k < realdatalen; k++)
					try {
						realdata[k] = (byte) mmInStream.read();
					} catch (IOException e) {
						Log.e(TAG, "disconnected", e);
						new killSelf(this).start();
						return;
					}

				realdata[0] = head[3];

				switch (realdata[0]) {
				case GET_REMOTE_POWER:
					Log.d(TAG,"alex recevie GET_REMOTE_POWER ");
					Uri u = Uri.withAppendedPath(DB_URI, mmSocket
							.getRemoteDevice().getAddress());
					ContentValues cv = new ContentValues();
					System.out.println("GET_REMOTE_POWER  realdata[1] //////////////////////////////////"+realdata[1]);
					
					// Any value other than 1 is stored as off.
					cv.put("nf_outletStatus", realdata[1] == 1 ? 1 : 0);
					
					myContent.update(u, cv, null, null);
                    
					postMessage(Uri.withAppendedPath(DB_URI, mmSocket
							.getRemoteDevice().getAddress()+"/"+"nf_outletStatus"+"/i_update"));
					break;
				case READ_FIRMWARE_VERSION:{
				 String dataStringFV = "";				
				 // Copies characters from index 1 up to a zero byte, stopping before the last two
				 // bytes; the text is stored in V000 without an update broadcast.
				 for (int k = 1; k < realdatalen-2; k++)
				{					
					 if (realdata[k] ==0x00) break;
					 dataStringFV+=String.format( "%c", realdata[k]);
				}

			   cv = new ContentValues();
			   cv.put("V000", dataStringFV);
			   myContent.update(Uri.withAppendedPath(DB_URI, mmSocket
						.getRemoteDevice().getAddress()), cv, null, null);
			   Log.d(TAG,"alex recevie READ_FIRMWARE_VERSION "+ dataStringFV);
				}
						break;

				case GET_RSSI_DATA: // RSSI value report
					// An armed nfcAckFlag swallows exactly one RSSI report.
					if (nfcAckFlag) {

						nfcAckFlag = false;

						Log.d(TAG,"alex nfcACKFlaf is true "+ nfcAckFlag);

					} else {

						Cursor c = myContent
								.query(Uri.withAppendedPath(DB_URI, mmSocket
										.getRemoteDevice().getAddress()),
										null, null, null, null);

					if (c != null) {

							c.moveToNext();

							// Only rows that finished the handshake take part in proximity
							// tracking.
							if (c.getInt(c.getColumnIndex("device_ready")) == 1) {

							  int temp = realdata[1];
							  											
								// Each reading is averaged half and half with the stored value:
								// stored -80 and reading -60 give (int)(-30) + (-40.0) = -70.
								int lvalue = c.getInt(c.getColumnIndex("RSSI_value"));
								
								// Smooth the RSSI with the previous value
								lvalue = (int) ((int) (temp * 0.5) + lvalue* 0.5);
								ContentValues rcv = new ContentValues();
								rcv.put("RSSI_value",lvalue);
											
								myContent.update(Uri.withAppendedPath(DB_URI, mmSocket.getRemoteDevice().getAddress()),rcv, null, null);
								
								// Above -70 counts as near. The pending out-of-range task is
								// cancelled, the in-range task runs once if the device was far
								// before, and the out-of-range arming is reset. Values from -75 to
								// -70 change nothing, so small swings do not flip the state.
								if (lvalue > -70)
									{	
									outRangetimer.cancel();
									if(intRangeEnable)
									{
									        inRangeCntTimer();
									        intRangeEnable=false;
										
									}
									outRangeCntTimerFlag=false;
							       }
				
							 // Below -75 counts as far. The first far reading arms the 5-second
							 // out-of-range task; later far readings write nfc_act 0 directly,
							 // without a broadcast.
							 if (lvalue < -75)
								 { 
								 intRangeEnable=true;
								 
								 inRangetimer.cancel();
								   if (!outRangeCntTimerFlag) 
								   { 
								     outRangeCntTimerFlag=true;
								     outRangeCntTimer();
								   } 
								   else
								   { 
								     ContentValues cv1 = new ContentValues();						        
								     cv1.clear();
								     cv1.put("nfc_act", 0); 
								     myContent.update(Uri.withAppendedPath(DB_URI, mmSocket.getRemoteDevice().getAddress()),cv1, null, null);									 					 								   
									} 
								}
							   	 
							}
							c.close();
						}
					}
					break;

                /** near field	*/	
				case SET_NEAR_FIELD:
					Log.d(TAG,"alex recevie SET_NEAR_FIELD");					
					// Only records the near-field echo; nothing is written to the database.
					nfcEnable =1;
				
					break;
				case GET_NEAR_FIELD:
					Log.d(TAG,"alex recevie GET_NEAR_FIELD");					
					cv = new ContentValues();
					// The raw byte is stored, so values above 127 become negative.
					cv.put("nfc_enable", (int) realdata[1]);

					myContent.update(Uri.withAppendedPath(DB_URI, mmSocket
							.getRemoteDevice().getAddress()), cv, null, null);

					postMessage(Uri.withAppendedPath(DB_URI, mmSocket
							.getRemoteDevice().getAddress()+"/"+"nfc_enable"+  "/i_update"));
                 
					break;

				// Sets enable to 0 on the timer whose index is in payload byte 1, then announces
				// that timer.
				case GET_ENABLE_TIMERS:
					Log.d(TAG,"alex recevie GET_ENABLE_TIMERS ");
					
					u = Uri.withAppendedPath(DB_URI, mmSocket
							.getRemoteDevice().getAddress());
					u = Uri.withAppendedPath(u, "timers/" + realdata[1]);
		            				
					System.out.println("realdata[1] 10//////////////////////////////////"+realdata[1]);
					
					cv = new ContentValues();
					cv.put("enable", 0);
						System.out.println("realdata[2] 10//////////////////////////////////"+realdata[2]);
					
					myContent.update(u, cv, null, null);

					postMessage(Uri.withAppendedPath(u, "i_update"));

					break;

				// Sets enable to 0 on every timer of the device.
				case GET_DISABLE_TIMERS:
					Log.d(TAG,"alex recevie GET_DISABLE_TIMERS");
					
					
					u = Uri.withAppendedPath(DB_URI, mmSocket
							.getRemoteDevice().getAddress());
					u = Uri.withAppendedPath(u, "timers/*");

					cv = new ContentValues();
					cv.put("enable", 0);

					myContent.update(u, cv, null, null);

					postMessage(Uri.withAppendedPath(u, "i_update"));

					break;

				case GET_TIMER_OUTLET_ST:
					Log.d(TAG,"alex recevie GET_TIMER_OUTLET_ST ");					
					u = Uri.withAppendedPath(DB_URI, mmSocket
							.getRemoteDevice().getAddress());
					cv = new ContentValues();
					cv.put("timer_outletStatus", realdata[1] == 1 ? 1 : 0);

					myContent.update(u, cv, null, null);
					postMessage(Uri.withAppendedPath(DB_URI, mmSocket
							.getRemoteDevice().getAddress()+"/"+"timer_outletStatus"+"/i_update"));
					
					break;

				case SET_PIN:
					Log.d(TAG,"alex recevie SET_SET_PIN");
					
					break;

				case GET_PROTECTION_STATUS:					
					Log.d(TAG,"alex recevie GET_PROTECTION_STATUS ");
					
					u = Uri.withAppendedPath(DB_URI, mmSocket
							.getRemoteDevice().getAddress());
					cv = new ContentValues();
					// Bit 1 of the payload gives ground_status and bit 0 protect_status; each
					// column gets its own update broadcast.
					cv.put("ground_status", (realdata[1] & 0x02) != 0 ? 1 : 0);
					cv.put("protect_status", (realdata[1] & 0x01) != 0 ? 1 : 0);

					myContent.update(u, cv, null, null);

					postMessage(Uri.withAppendedPath(DB_URI, mmSocket
							.getRemoteDevice().getAddress()+"/"+"ground_status"+ "/i_update"));
					postMessage(Uri.withAppendedPath(DB_URI, mmSocket
							.getRemoteDevice().getAddress()+"/"+"protect_status"+ "/i_update"));

					break;

				// Other commands are dropped after their payload has been read.
				default:
					break;
				}
			}
		}

		/**
		 * Runs cancel() on a separate thread; cancel closes the socket and calls connectionLost.
		 */
		private class killSelf extends Thread {
			ConnectedThread thread = null;

			public killSelf(ConnectedThread t) {
				thread = t;
			}

			public void run() {
				thread.cancel();
			}

		}
		
		/**
		 * Sends READ_FIRMWARE_VERSION and discards input 4 bytes at a time until a header for that
		 * command arrives. It then drops the 01 byte and reads length - 2 bytes as text; the &
		 * applies after the subtraction, so length 10 gives 8 bytes.
		 */
		private void getFirmwareVersion() throws IOException
		{
			writeData(READ_FIRMWARE_VERSION);
			byte[] buf = new byte[4];
			while (true) {

				try {
					if (mmInStream.read(buf, 0, buf.length) <= 0)
						continue; // Skip unknown data
					if (buf[0] != (byte) 0xcc)
						continue;
					if (buf[1] != 0x55)
						continue;
					if (buf[3] != READ_FIRMWARE_VERSION)
						continue;

					int len = buf[2] - 2 & 0xff; // Data length after the 01 byte
					byte indata[] = new byte[len];
				    	
					mmInStream.read(); // The 01 byte
					mmInStream.read(indata);
					// trim() also removes trailing zero bytes, because they sort below the space
					// character.
					String namedata = new String(indata).trim();

					ContentValues cv = new ContentValues();
					cv.put("V000", namedata);
					updateRecord(mmSocket.getRemoteDevice(), cv);

					Log.d(TAG,
							mmSocket.getRemoteDevice().getAddress()
									+ " get Firmware Version finish");
					break;

				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}

			}
		}
		
		/**
		 * Write to the connected OutStream.
		 * 
		 * @param buffer
		 *            The bytes to write
		 */
		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		/**
		 * Closing the socket makes a blocked read throw, which ends run(); connectionLost then
		 * clears btConnectedThread and marks the row not ready.
		 */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
			BluetoothDevicesService.this.connectionLost(mmSocket);
		}

		/**
		 * Builds a request without parameters: 0xcc 0xaa, length 3, then the command, a 1 byte and
		 * a checksum equal to the low byte of command + 1. For command 0x10 the frame is cc aa 03
		 * 10 01 11.
		 */
		private void writeData(byte cmdName) {
			byte cmd[] = { cmdName, 1, 0 };
			int sum = 0;
			for (byte d : cmd) {
				sum += d;
			}
			cmd[cmd.length - 1] = (byte) (sum & 0xff);

			byte od[] = new byte[cmd.length + 2 + 1];
			od[0] = (byte) 0xcc;
			od[1] = (byte) 0xaa;
			od[2] = (byte) cmd.length;
			int j = 3;
			for (byte d : cmd)
				od[j++] = d;

			write(od);

			String rawData = "";
			for (int i = 0; i < od.length; i++) {
				rawData = rawData + String.format("%02x", od[i]) + " ";
			}
			Log.d(TAG, "alex  rawData " + rawData);
		}

		/**
		 * Sends the phone's current clock in BCD: year minus 2000, month converted from 0-based to
		 * 1-based, day, hour, minute, second, and weekday with Sunday as 7. The length byte is
		 * filled in afterwards as 12 - 3 = 9, and no checksum is added.
		 */
		private void writeRemoteRTCData() {

			Time t = new Time();
			t.setToNow();

			byte weekDay = (byte) (t.weekDay == 0 ? 7 : t.weekDay);
			byte cmd[] = { (byte) 0xcc, (byte) 0xaa, 0x00, SET_REMOTE_RTC, 1,
					asc_to_bcd((byte) (t.year - 2000)),
					asc_to_bcd((byte) (t.month + 1)),
					asc_to_bcd((byte) t.monthDay), asc_to_bcd((byte) t.hour),
					asc_to_bcd((byte) t.minute),
					asc_to_bcd((byte) t.second), asc_to_bcd(weekDay) };

			cmd[2] = (byte) (cmd.length - 3);
			write(cmd);
		}

		/**
		 * Waits for the clock acknowledgement. Meanwhile RSSI reports are skipped without logging,
		 * and other headers are logged as raw hex.
		 */
		private void InitRemoteRTC() throws IOException {

			writeRemoteRTCData(); // write data

			byte[] buf = new byte[4];
			while (true) {
				try {
					if (mmInStream.read(buf, 0, buf.length) <= 0)
						continue;
					if (buf[0] != (byte) 0xcc)
						continue;
					if (buf[1] != 0x55)
						continue;
					if (buf[3] == SET_REMOTE_RTC) {
						Log.d(TAG,
								mmSocket.getRemoteDevice().getAddress()
										+ " Set Remote RTC finish");
						return;
					} else {
						if (buf[3] == GET_RSSI_DATA)
							continue;

						String rawData = "";
						for (int i = 0; i < buf.length; i++) {
							rawData = rawData + String.format("%02x", buf[i])
									+ " ";
						}
						Log.d(TAG, "alex setDeviceState " + rawData);

					}

				} catch (IOException e) {
					Log.e(TAG, "read data error", e);
					throw e;

				}
			}

		}

		/** Get our device name */
		private void getDeviceName() throws IOException {

			// After the 01 byte it reads 16 name bytes. A 0xff byte stops the read and leaves the
			// stored name unchanged. Bytes after the first zero are stored as zeros, and the 17th
			// byte of indata is always 0, so the string ends there.
			writeData(GET_DEVICE_NAME);
			byte[] buf = new byte[4];
			while (true) {

				try {
					if (mmInStream.read(buf, 0, buf.length) <= 0)
						continue; // Skip unknown data
					if (buf[0] != (byte) 0xcc)
						continue;
					if (buf[1] != 0x55)
						continue;
					
					if (buf[3] == GET_DEVICE_NAME) {
						byte indata[] = new byte[17];
						int dataSize = indata.length-1;
						boolean hasnullend = false;
						
						boolean bIsHasData = false;
						mmInStream.read(); // The 01 byte
						bIsHasData = true;

						for (int k = 0; k < dataSize; k++){
						    byte v= (byte) mmInStream.read();
						    if (v == (byte)0xff){
						    	bIsHasData = false;
						    	Log.d(TAG,"alex getDeviceName = 0xff");
						    	break;
						    }
							if(!hasnullend ) indata[k] =v;
							else
								indata[k] =0;
							if (v ==0) hasnullend =true;
							bIsHasData = true;
						}
						if (bIsHasData) {
							String namedata = new String(indata).trim();
							Log.d(TAG,"alex namedata" + namedata);
							ContentValues cv = new ContentValues();
							cv.put("device_name", namedata);
							updateRecord(mmSocket.getRemoteDevice(), cv);
						    Log.d(TAG,
									mmSocket.getRemoteDevice().getAddress()
											+ " Device name : " + namedata);
						}

						break;

					} else {

						if (buf[3] == GET_RSSI_DATA)
							continue;

						String rawData = "";
						for (int i = 0; i < buf.length; i++) {
							rawData = rawData + String.format("%02x", buf[i])
									+ " ";
						}
						Log.d(TAG, "alex setDeviceState " + rawData);
					}

				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}

		}

		/** Get PIN Code */
		private void getPinCode() throws IOException {

			// The payload is length - 1 bytes, starting with the 01 byte. Bytes 1 to 4 become the
			// 4-byte PIN_code blob, so the reply must carry at least 5 bytes. Headers for other
			// commands are skipped without logging.
			writeData(GET_PIN);
			byte[] buf = new byte[4];
			while (true) {

				try {
					if (mmInStream.read(buf, 0, buf.length) <= 0)
						continue; // Skip unknown data
					if (buf[0] != (byte) 0xcc)
						continue;
					if (buf[1] != 0x55)
						continue;
					if (buf[3] == GET_PIN) {
						int len = buf[2] - 1 & 0xff; // Data length
						byte indata[] = new byte[len];

						for (int i = 0; i < indata.length; i++) {
							indata[i] = (byte) mmInStream.read();
						}

						byte pin[] = new byte[4];
						System.arraycopy(indata, 1, pin, 0, pin.length);

						ContentValues cv = new ContentValues();
						cv.put("PIN_code", pin);
						updateRecord(mmSocket.getRemoteDevice(), cv);

						if (D)
							Log.d(TAG,
									mmSocket.getRemoteDevice().getAddress()
											+ " get PIN Code finish");
						if (E)
							Logger.addRecordToLog(mmSocket.getRemoteDevice()
									.getAddress()
									+ " get PIN Code finish");
						break;

					}

				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}

		}

		/** Get PIN enable status */
		private void getPinStatus() throws IOException {

			// Stores payload byte 1, the byte after the 01 byte, as PIN_enable.
			writeData(GET_PIN_ENABLE);
			byte[] buf = new byte[4];
			while (true) {

				try {
					if (mmInStream.read(buf, 0, buf.length) <= 0)
						continue; // Skip unknown data
					if (buf[0] != (byte) 0xcc)
						continue;
					if (buf[1] != 0x55)
						continue;
					if (buf[3] == GET_PIN_ENABLE) {
						int len = buf[2] - 1 & 0xff; // Data length
						byte indata[] = new byte[len];
						for (int i = 0; i < indata.length; i++) {
							indata[i] = (byte) mmInStream.read();
						}

						ContentValues cv = new ContentValues();
						cv.put("PIN_enable", indata[1]);
						updateRecord(mmSocket.getRemoteDevice(), cv);

						if (D)
							Log.d(TAG,
									mmSocket.getRemoteDevice().getAddress()
											+ " get PIN Code finish");
						if (E)
							Logger.addRecordToLog(mmSocket.getRemoteDevice()
									.getAddress()
									+ " get PIN Code finish");
						break;

					}

				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}

		}

		// Compare each stored timer with the others for overlapping time slots
		private void checkTimer() {

			ContentValues tc = new ContentValues();

			Uri u = Uri.withAppendedPath(DB_URI, mmSocket.getRemoteDevice()
					.getAddress());
			u = Uri.withAppendedPath(u, "timers/*");

			Cursor cursor = myContent.query(u, null, null, null, null);

			int tag_current;
			int repeat_current;
			int stTms_current;
			int edTms_current;

			cursor.moveToNext();

			for (int pos = 0; pos < 6; pos++) {

				if (cursor.moveToPosition(pos)) {

					cursor.moveToPosition(pos);
					tag_current = (cursor.getInt(cursor
							.getColumnIndex("timer_index")));
					repeat_current = (byte) (cursor.getInt(cursor
							.getColumnIndex("repeat")));
					stTms_current = (cursor.getInt(cursor
							.getColumnIndex("start")));
					edTms_current = (cursor.getInt(cursor
							.getColumnIndex("stop")));

					if (stTms_current > edTms_current)
						edTms_current += 24 * 60 * 60 * 1000;

					// Only rows after the current position are compared, so each pair is tested
					// once, from the earlier row.
					while (cursor.moveToNext()) {

						if (cursor.getInt(cursor
								.getColumnIndex("timer_index")) != tag_current) {

							byte repeat = (byte) cursor.getInt(cursor
									.getColumnIndex("repeat"));
							int stTms = cursor.getInt(cursor
									.getColumnIndex("start"));
							int edTms = cursor.getInt(cursor
									.getColumnIndex("stop"));

							if (stTms > edTms)
								edTms += 24 * 60 * 60 * 1000;

							boolean result = compareRepeat(
									weekDuration(repeat_current,
											stTms_current,
											edTms_current),
									weekDuration(repeat,
											stTms,
											edTms));
							
							if (result) {
								tc.put("enable", 0);
							}
							
						}

					}
				}
			}

			cursor.close();
		}

		/** Get states from our device. */
		private void getAllStatus() throws IOException {
			// Unlike the other handshake readers, it consumes the payload of every header it finds
			// before checking the command, so frames for other commands are skipped whole.
			// Payload: the 01 byte, product_id, nfc_enable, nf_outletStatus, timer_outletStatus
			// and a protection byte, then 23-byte timer records from index 6.
			writeData(GET_ALL_STATUS);
			byte[] buf = new byte[4];
			while (true) {

				try {
					if (mmInStream.read(buf, 0, buf.length) <= 0)
						continue; // Skip unknown data
					if (buf[0] != (byte) 0xcc)
						continue;
					if (buf[1] != 0x55)
						continue;

					int len = buf[2] - 1 & 0xff; // Data length

					byte indata[] = new byte[len];

					for (int i = 0; i < len; i++) {
						indata[i] = (byte) mmInStream.read();
					}

					if (buf[3] == GET_ALL_STATUS) {

						int timerlen = 0;
						int timerset = 0;

						ContentValues cv = new ContentValues();
						cv.put("product_id", indata[1]);
						cv.put("nfc_enable", indata[2]);
						cv.put("nf_outletStatus", indata[3]);
						cv.put("timer_outletStatus", indata[4]);
						cv.put("ground_status", (indata[5] & 0x02) != 0 ? 1 : 0);
						cv.put("protect_status", (indata[5] & 0x01) != 0 ? 1
								: 0);

						/** Clear old timer database */
						Uri u = Uri.withAppendedPath(DB_URI, mmSocket
								.getRemoteDevice().getAddress()
								+ "/timers/*");
						// All stored timers are removed before the device's list is written back,
						// so the table matches what the device reported.
						myContent.delete(u, null, null);

						// Each timer record is 23 bytes long
						if ((indata.length - 6) % 23 != 0)
							timerlen = indata.length - 7;
						else
							timerlen = indata.length - 6;

						// Example: a 53-byte payload leaves 47 bytes after the header; 47 % 23 is
						// 1, so the last byte is dropped and 46 bytes hold 2 timers.
						if (timerlen == 0) {
							cv.put("device_ready", 1);
							updateRecord(mmSocket.getRemoteDevice(), cv);
							if (D)
								Log.d(TAG,
										mmSocket.getRemoteDevice().getAddress()
												+ " get all status finish");
							if (E)

								Logger.addRecordToLog(mmSocket
										.getRemoteDevice().getAddress()
										+ " get all status finish");
							break;
						} /** Timer Handling */
						else {
							// Record layout: index, repeat, BCD start hour and minute, BCD stop
							// hour and minute, enable, 16 name bytes.
							timerset = timerlen / 23;

							/** Timer information */
							byte timerdata[] = new byte[timerlen];
							System.arraycopy(indata, 6, timerdata, 0,
									timerdata.length);

							Time t = new Time();

							byte[] namebuf = new byte[17];

							for (int timerIndex = 0; timerIndex < timerset; timerIndex++) {

								int tag = 0;

								ContentValues tcv = new ContentValues();

								tag = timerdata[timerIndex * 23 + 0];
								tcv.put("dev_Addr",
										mmSocket.getRemoteDevice().getAddress());
								tcv.put("timer_index", tag);
								tcv.put("repeat",
										timerdata[timerIndex * 23 + 1]);

								t.hour = bcd_to_num(timerdata[timerIndex
										* 23 + 2]);
								
								t.minute = bcd_to_num(timerdata[timerIndex
										* 23 + 3]);

								// The same Time object is reused for start and stop and only its
								// hour and minute are changed, so the two values differ only by
								// time of day.
								tcv.put("start", t.toMillis(false));

								t.hour = bcd_to_num(timerdata[timerIndex
										* 23 + 4]);

								t.minute = bcd_to_num(timerdata[timerIndex
										* 23 + 5]);

								tcv.put("stop", t.toMillis(false));

								tcv.put(
										"enable",
										timerdata[timerIndex * 23 + 6] == 1 ? 1 : 0);

								// Name bytes after the first zero are forced to 0, and the 17th
								// byte is always 0, so trim() leaves only the name.
								boolean hasNullEnd = false;
								for (int j = 0; j < 16; j++) {
									namebuf[j] = timerdata[j+ 7+ timerIndex* 23];
									if (namebuf[j] == 0)
										hasNullEnd = true;
									if (hasNullEnd)
										namebuf[j] = 0;
								}

								namebuf[namebuf.length - 1] = 0;

								tcv.put("timer_name", new String(namebuf)
										.trim());

								u = Uri.withAppendedPath(DB_URI, mmSocket
										.getRemoteDevice().getAddress());
								u = Uri.withAppendedPath(u, "timers/"+ Integer.toString(tag));
								// Inserts when no row exists for this tag, otherwise updates the
								// existing row.
								Cursor c = myContent.query(u, null, null, null,null);
								// Add / Update Timer Database

								if (c.getCount() > 0) {
									myContent.update(u, tcv, null, null);
								} else {
									myContent.insert(u, tcv);
								}

								c.close();
							}

							
							checkTimer();
						}

						// device_ready 1 is written together with the status values; from then on
						// myContentChangedReceiver sends commands to this device.
						cv.put("device_ready", 1);
						updateRecord(mmSocket.getRemoteDevice(), cv);
						if (D)
							Log.d(TAG,
									mmSocket.getRemoteDevice().getAddress()
											+ " get all status finish");
						if (E)
							Logger.addRecordToLog(mmSocket.getRemoteDevice().getAddress() + " get all status finish");
						break;
					}

				} catch (Exception e) {
					// IOExceptions go back to run(), which ends the connection. Any other
					// exception thrown before the final update ends this step quietly and leaves
					// device_ready unset.
					e.printStackTrace();
					if (e instanceof IOException)
						throw (IOException) e;
					return;
				}
			}

		}

	}

	/**
	 * Indicate that the connection attempt failed and notify the UI Activity.
	 */
	private void connectionFailed(BluetoothSocket socket) {
		// Acts only while a connect thread is recorded, so a second cancel of the same attempt
		// changes nothing.
		synchronized (svcDevices) {
			SvcDevice sd = findSvcDevice(socket.getRemoteDevice().getAddress());
			if (sd != null) {

				if (sd.btConnectThread != null) {
					sd.btConnectThread = null;
					sd.setState(STATE_NONE);

					ContentValues cv = new ContentValues();
					cv.put("device_ready", 0);
					Uri u = Uri.withAppendedPath(DB_URI, socket
							.getRemoteDevice().getAddress());
					myContent.update(u, cv, null, null);
					postMessage(Uri.withAppendedPath(DB_URI, socket
							.getRemoteDevice().getAddress()+"/"+"device_ready"+"/i_update"));
				}
			}
		}
	}

	/**
	 * Indicate that the connection was lost and notify the UI Activity.
	 */
	private void connectionLost(BluetoothSocket socket) {

		// Unlike connectionFailed, the row is marked not ready and announced even when no
		// connected thread was recorded.
		synchronized (svcDevices) {
			SvcDevice sd = findSvcDevice(socket.getRemoteDevice().getAddress());
			if (sd != null) {
				if (sd.btConnectedThread != null) {
					sd.btConnectedThread = null;
					sd.setState(STATE_NONE);
				}

				ContentValues cv = new ContentValues();
				cv.put("device_ready", 0);
				updateRecord(socket.getRemoteDevice(), cv);
				postMessage(Uri.withAppendedPath(DB_URI, socket
						.getRemoteDevice().getAddress()+"/"+"device_ready"+"/i_update"));
			}
		}
	}

	// Build a command frame and send it to the device's connected thread
	private void setDeviceState(String addr, int cmd, byte[] data) {
		// Without payload the frame is cc aa 02, command, 01, followed by a 0 byte. With payload
		// the length byte is payload length + 2 and the data follow the 01 byte: a 1-byte payload
		// gives cc aa 03, command, 01, data. No checksum is appended. The device must have a
		// connected thread.
		SvcDevice sd = findSvcDevice(addr);
		if (sd == null)
			return;

		byte[] od;
		if (data == null) {
			od = new byte[6];
			od[0] = (byte) 0xcc;
			od[1] = (byte) 0xaa;
			od[3] = (byte) (cmd & 0xff);
			od[4] = 1;
			od[2] = (byte) (od.length - 4 & 0xff);
			sd.btConnectedThread.write(od);
		} else {
			od = new byte[data.length + 5];
			od[0] = (byte) 0xcc;
			od[1] = (byte) 0xaa;
			od[2] = (byte) (od.length - 3 & 0xff);
			od[3] = (byte) (cmd & 0xff);
			od[4] = 1;
			System.arraycopy(data, 0, od, 5, data.length);
			sd.btConnectedThread.write(od);
		}

		// Keep the PIN payload out of the log
		if (cmd == SET_PIN)
			return;

		String rawData = "";
		for (int i = 0; i < od.length; i++) {
			rawData = rawData + String.format("%02x", od[i]) + " ";
		}
		Log.d(TAG, "alex setDeviceState " + rawData);
	}

	/**
	 * Calls for an unknown address do nothing. setActionCommand 1 connects every device, 2
	 * disconnects every device, and other values are ignored.
	 */
	private IService.Stub mBinder = new IService.Stub() {
		@Override
		public void startConnection(String addr) {
			SvcDevice sd = findSvcDevice(addr);
			if (sd != null)
				connect(sd);
		}

		@Override
		public void stopConnection(String addr) {
			SvcDevice sd = findSvcDevice(addr);
			if (sd != null)
				disconnect(sd);
		}

		@Override
		public void setCurrentActivity() throws RemoteException {

		}

		@Override
		public void getDevices() throws RemoteException {

		}

		@Override
		public void setActionCommand(int cmd) throws RemoteException {
			switch (cmd) {
			case 1: // start all connections
				synchronized (svcDevices) {
					for (SvcDevice d : svcDevices) {
						connect(d);
					}
				}
				break;
			case 2: // stop all connections
				synchronized (svcDevices) {
					for (SvcDevice d : svcDevices) {
						disconnect(d);
					}
				}
				break;
			}
		}

	};

	private final BroadcastReceiver systemBTStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle extras = intent.getExtras();

			Log.d(TAG, "" + action);

			// ACL connections are only logged.
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int st = extras.getInt(BluetoothDevice.EXTRA_BOND_STATE);
				BluetoothDevice btd = extras
						.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				// A newly bonded matching device is added, given a row and connected, as in
				// enumeratePairedDevice, except that an existing row is always marked not ready.
				if (st == BluetoothDevice.BOND_BONDED) {
					if (!isContains(btd.getAddress())) {
						if (btd.getName().contentEquals(BT_DEVICE_NAME)
								|| btd.getName().contains(BT_DEVICE_NAME_1)
								|| btd.getName().contains(BT_DEVICE_NAME_2)) {
							if (D)
								Log.d(TAG, "Paired Device : " + btd.getAddress()
										+ " Device Name : " + btd.getName());
							SvcDevice newDevice = new SvcDevice();
							newDevice.btdev = btd;
							synchronized (svcDevices) {
								svcDevices.add(newDevice);
								if (dbisContentDevice(btd) == 0) {
									insertNewRecord(btd);
									postMessage(Uri.withAppendedPath(DB_URI, btd.getAddress()+ "/i_insert"));
								} else {
									ContentValues cv = new ContentValues();
									cv.put("device_ready", 0);
									updateRecord(btd, cv);
									postMessage(Uri.withAppendedPath(DB_URI, btd.getAddress()+ "/"+ "device_ready"+"/i_update"));
								}
								connect(newDevice);
							}
						}
					}
				} else if (st == BluetoothDevice.BOND_NONE) {
					// When a known matching device loses its bond, its links are closed, it leaves
					// the list, and its row is deleted and announced with i_delete.
					if (isContains(btd.getAddress())) {
						if (btd.getName().contentEquals(BT_DEVICE_NAME)
								|| btd.getName().contains(BT_DEVICE_NAME_1)
								|| btd.getName().contains(BT_DEVICE_NAME_2)) {
							Log.d(TAG, "Device : " + btd.getAddress()+ " Device Name : " + btd.getName()+ " no paired!");

							synchronized (svcDevices) {
								SvcDevice svcD = findSvcDevice(btd.getAddress());
								disconnect(svcD);
								svcDevices.remove(svcD);
								deleteRecord(btd);
								postMessage(Uri.withAppendedPath(DB_URI, btd.getAddress()+ "/i_delete"));
							}
						}
					}

				}

			} else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED
					.equals(action)) {

				int st = extras.getInt(BluetoothAdapter.EXTRA_CONNECTION_STATE);
				BluetoothDevice btd = extras
						.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				// A disconnect reported for a known device tears down both of its threads and
				// marks its row not ready.
				if (isContains(btd.getAddress())) {
					if (st == BluetoothAdapter.STATE_DISCONNECTED) {
						synchronized (svcDevices) {
							SvcDevice sd = findSvcDevice(btd.getAddress());
							disconnect(sd);
						}
					}

				}

			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

				int st = extras.getInt(BluetoothAdapter.EXTRA_STATE);
				// Turning off closes everything and empties the list; turning on restarts
				// listening and rebuilds the list from bonded devices.
				if (st == BluetoothAdapter.STATE_TURNING_OFF) {
					synchronized (svcDevices) {
						stopAll();
						svcDevices.clear();
					}
				} else if (st == BluetoothAdapter.STATE_ON) {
					startServeThread();
					enumeratePairedDevice();
				}
			}
		}
	};

}
