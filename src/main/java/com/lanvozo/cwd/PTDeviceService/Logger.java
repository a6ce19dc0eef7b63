/*
 * Appends one line per call to the service's log file: a US-locale timestamp, a space, then the
 * message. A failed write is only reported to logcat and is never thrown to the caller.
 */
package com.lanvozo.cwd.PTDeviceService;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Appends time-stamped records to the service's log file on the SD card
public class Logger {

	private static final String TAG = "PTLogger";
	private static final String LOG_FILE = "PTDeviceService.log";

	/**
	 * The class-level lock keeps each record whole against other callers of this method, and the
	 * file is reopened in append mode on every call.
	 */
	public static synchronized void addRecordToLog(String message) {
		String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try {
			FileWriter fw = new FileWriter(BluetoothDevicesService.getSdCardPath() + LOG_FILE, true);
			fw.write(stamp + " " + message + "\n");
			fw.close();
		} catch (IOException e) {
			Log.e(TAG, "write log record fail", e);
		}
	}
}
