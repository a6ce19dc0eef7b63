/*
 * Holds the names and numbers that the SQLite helper and the content provider share: database file
 * and versions, table and column names, content URIs and the UriMatcher codes. Nothing here has
 * behaviour, but changing a column string changes the schema PTDBHelper creates, so an existing
 * database file would no longer match.
 */
package com.lanvozo.cwd.PTDeviceProvider;

import android.net.Uri;

public interface PTDBConstants {
	
	String DB_NAME = "PTDeviceCache.db3";
	int DB_VERSION = 1;
	int DB_UPGRADE_VERSION = 2;
	String TABLE_NAME = "TBL_DEVICES";
	String TABLE_TIMER = "TBL_TIMERS";
	

	public static final String AUTHORITY = "com.lanvozo.cwd.PTDeviceProvider";
	/**
	 * Every URI here starts with this base, so the provider always sees "PTDeviceCache" as path
	 * segment 0 and the device address or id as segment 1.
	 */
	public static final Uri DB_URI = Uri.parse("content://" + AUTHORITY + "/" + "PTDeviceCache");
	public static final Uri DB_DEVICE_URI = Uri.parse("content://" + AUTHORITY + "/" + "PTDeviceCache" + "/devices");
	public static final Uri DB_TIMER_URI =Uri.parse("content://" + AUTHORITY + "/" + "PTDeviceCache" + "/timers");
	public static final Uri DB_DEVICE_ACTION_ADD_URI = Uri.parse("content://" + AUTHORITY + "/" + "PTDeviceCache" + "/devices/insert");
	public static final Uri DB_DEVICE_ACTION_DEL_URI = Uri.parse("content://" + AUTHORITY + "/" + "PTDeviceCache" + "/devices/delete");
	public static final Uri DB_DEVICE_ACTION_UPDATE_URI = Uri.parse("content://" + AUTHORITY + "/" + "PTDeviceCache" + "/devices/update");
	
	/**
	 * Both tables use "_id" as an INTEGER PRIMARY KEY, which makes it SQLite's row id, the value
	 * that insert returns.
	 */
	String COLUMN_DEVICE_ID = "_id";

	public static final int DEVICE_ID = 3;
	public static final int TIMER_ID = 4;
	
	String COLUMN_TIMER_ID = "_id";
	String COLUMN_TIMER_TAG = "timer_index";
	String COLUMN_TIMER_NAME = "timer_name";
	String COLUMN_TIMER_REPEAT = "repeat";
	String COLUMN_TIMER_START_TIME = "start";
	String COLUMN_TIMER_END_TIME = "stop";
	String COLUMN_TIMER_ENABLE = "enable";

	
	String COLUMN_MAC_ADDRESS = "MAC_Addr";

	String COLUMN_DEVICE_MAP = "dev_Addr";
	String COLUMN_DEV_PID = "product_id";
	String COLUMN_DEV_NAME  = "device_name";
	String COLUMN_DEV_NFC_OL_STATUS = "nf_outletStatus";
	String COLUMN_DEV_TIMER_OL_STATUS = "timer_outletStatus";
	String COLUMN_DEV_NFC_ENABLE= "nfc_enable";
	String COLUMN_DEV_NFC_ACT=  "nfc_act";
	String COLUMN_DEV_GROUNDED  = "ground_status";
	String COLUMN_DEV_PROTECTED=  "protect_status";
	String COLUMN_DEV_RSSI="RSSI_value";
	String COLUMN_DEV_RSSI_LEVEL="RSSI_level";
	String COLUMN_DEV_PIN_ENABLE="PIN_enable";
	String COLUMN_DEV_PIN="PIN_code";
	String COLUMN_DEV_READY=  "device_ready";
	String COLUMN_DEV_FIRMWARE_VERSION ="V000";


	/**
	 * DEVICE, TIMER, DEVICE_ID and TIMER_ID are the UriMatcher codes the provider switches on, so
	 * they must stay distinct.
	 */
	public static final int DEVICE=1;
	public static final int TIMER = 2;
	
	
	
}
