/*
 * Creates and migrates the SQLite file behind the device provider. onCreate builds the devices
 * table and the timers table in one transaction, and onUpgrade adds the firmware-version column,
 * stepping up from the old version. Errors are printed and not rethrown, so a failed step leaves
 * the transaction unmarked and endTransaction rolls it back.
 */
package com.lanvozo.cwd.PTDeviceProvider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PTDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "SQLite Helper";
	private static final boolean D = true;

	/**
	 * The version comes from the caller; the provider passes DB_VERSION, and SQLiteOpenHelper
	 * compares it with the file's version on first open to decide between onCreate and onUpgrade.
	 */
	public PTDBHelper(Context context, int version) {
		super(context, PTDBConstants.DB_NAME, null,
				version);
	}

	@SuppressWarnings("finally")
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (D) Log.d(TAG,"Beagin execute onCreate");
		try {
			db.beginTransaction();
			String sql = "CREATE TABLE " + PTDBConstants.TABLE_NAME + "("
					+ PTDBConstants.COLUMN_DEVICE_ID + " INTEGER PRIMARY KEY,"
					+ PTDBConstants.COLUMN_MAC_ADDRESS + " TEXT NOT NULL,"
					+ PTDBConstants.COLUMN_DEV_PID + " INTEGER DEFAULT 1, "
					+ PTDBConstants.COLUMN_DEV_NAME + " TEXT DEFAULT 'Lumora',"
					+ PTDBConstants.COLUMN_DEV_NFC_OL_STATUS + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_DEV_TIMER_OL_STATUS + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_DEV_NFC_ENABLE + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_DEV_NFC_ACT + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_DEV_GROUNDED + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_DEV_PROTECTED + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_DEV_RSSI + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_DEV_RSSI_LEVEL + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_DEV_PIN_ENABLE + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_DEV_PIN + " BLOB,"
					+ PTDBConstants.COLUMN_DEV_READY + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_DEV_FIRMWARE_VERSION + " TEXT DEFAULT 'V000'" + ");";

			// Timer rows link to a device only through the dev_Addr text, with no foreign key, so
			// the provider removes a device's timers itself by matching the same address segment.
			String tsql = "CREATE TABLE " + PTDBConstants.TABLE_TIMER + "("
					+ PTDBConstants.COLUMN_TIMER_ID + " INTEGER PRIMARY KEY,"
					+ PTDBConstants.COLUMN_DEVICE_MAP + " TEXT NOT NULL,"
					+ PTDBConstants.COLUMN_TIMER_TAG + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_TIMER_NAME + " TEXT,"
					+ PTDBConstants.COLUMN_TIMER_REPEAT + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_TIMER_START_TIME + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_TIMER_END_TIME + " INTEGER DEFAULT 0,"
					+ PTDBConstants.COLUMN_TIMER_ENABLE + " INTEGER DEFAULT 0" + ");";

			if (D) Log.d(TAG,"SQL Creat string \"" + sql + "\"");
			db.execSQL(sql);
			db.execSQL(tsql);
			// Reached only when both CREATE statements succeed; otherwise endTransaction rolls
			// back and neither table exists.
			db.setTransactionSuccessful();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (oldVersion<newVersion) {
			if (D) Log.d(TAG,"Database Upgrade...");
			try {
				db.beginTransaction();
				boolean success = false;
				// The cases have no break, so starting from version 1 runs every later step in
				// order; success is set only by a step that ran, so from any other old version the
				// empty transaction ends without being marked successful.
				switch (oldVersion) {
				case 1:
					db.execSQL("ALTER TABLE " + PTDBConstants.TABLE_NAME + " ADD COLUMN " + PTDBConstants.COLUMN_DEV_FIRMWARE_VERSION + "  TEXT DEFAULT 'V000'");
					oldVersion++;
					success = true;
				case 2:
				}
				if (D) Log.d(TAG,"jidao SQL Upgrade ");
				if (success)
					db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} else {
			onCreate(db);
		}
		
	}

}
