/*
 * Gathers one-byte command codes, action strings and outlet and mode numbers as plain constants
 * with no logic. The command values are not declared in numeric order: SET_REMOTE_RTC 0x09 follows
 * GET_REMOTE_RTC 0x0a, and SET_ADD_TIMER 0x20 follows 0x21 and 0x22. Values such as 0x14, 0x1a to
 * 0x1f and 0x26 are not defined, so check the whole list before choosing a new code.
 */
package com.lanvozo.cwd.PTDeviceProvider;

public interface PTDevicesConstants {
	// Device commands
	public static final byte SET_REMOTE_POWER = 0x01;
	public static final byte GET_REMOTE_POWER = 0x02;
	
	public static final byte SET_REMOTE_TIMER = 0x03; //set current timer
	public static final byte GET_REMOTE_TIMER = 0x04; //get current timer
	public static final byte RESET_REMOTE_TIMER = 0x05;//reset current timer
	public static final byte SET_REMOTE_TIMER_OFFSET = 0x06;

	public static final byte REMOTE_ECHO = 0x07;
	public static final byte REPORT_MASTER_LOW_BAT = 0x08;
	public static final byte GET_REMOTE_RTC = 0x0a;
	public static final byte SET_REMOTE_RTC = 0x09;
	public static final byte SYNC = 0x0b;
	public static final byte SET_NEAR_FIELD = 0x0c; 
	public static final byte GET_NEAR_FIELD = 0x0d; 
	public static final byte SET_PIN_ENABLE = 0x0e; 
	public static final byte GET_PIN_ENABLE = 0x0f; 
	public static final byte SET_PIN = 0x10; 
	public static final byte GET_PIN = 0x11; 
	public static final byte GET_ALL_STATUS = 0x12; 
	public static final byte SET_DIM_LEVEL = 0x13;
	public static final byte GET_PID = 0x15; 
	public static final byte GET_PROTECTION_STATUS = 0x16; 
	public static final byte SET_DEVICE_NAME = 0x17; 
	public static final byte GET_DEVICE_NAME = 0x18; 
	public static final byte SET_DELETE_TIMER = 0x19; 
	public static final byte SET_TIMER_OUTLET_ST = 0x21; 
	public static final byte GET_TIMER_OUTLET_ST = 0x22; 
	public static final byte SET_ADD_TIMER = 0x20; 
	public static final byte GET_DISABLE_TIMERS = 0x23; 
	public static final byte GET_ENABLE_TIMERS = 0x24; 
	public static final byte GET_RSSI_DATA = 0x25; 
	public static final byte SET_RSSI_ACT = 0x27; 
	public static final byte READ_FIRMWARE_VERSION = 0x28;


	// Actions	
	public static final String ACTIONS_UPDATED = "data updated";
	public static final String ACTIONS_REFRESH = "refresh device status";
	public static final String ACTIONS_SEND= "SendCommand";
	/**
	 * OUTLET_* and OUTLET_MODE_* are separate sets whose values both run from 0 to 2, so an int
	 * alone does not tell which set it belongs to.
	 */
	public static final int OUTLET_NFC = 0;
	public static final int OUTLET_TIMER = 1;
	public static final int OUTLET_NFC_1 = 2;

	public static final int OUTLET_MODE_INSTANT = 0;
	public static final int OUTLET_MODE_NFCONTROL = 1;
	public static final int OUTLET_MODE_TIMER = 2;
}
