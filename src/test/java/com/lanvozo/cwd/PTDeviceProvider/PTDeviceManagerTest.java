/*
 * Exercises the device provider through the application's ContentResolver. A device row is
 * addressed as DB_URI/<MAC>, and its timers as DB_URI/<MAC>/timers/<tag>, with * for all timers
 * and _id/<n> for one timer by row id. The tests check the defaults filled on insert, that an
 * update reaches only the addressed rows, that deleting a device also deletes its timers, that ids
 * and tags of two digits resolve, that unknown paths are refused, and the helper's upgrade step.
 */
package com.lanvozo.cwd.PTDeviceProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PTDeviceManagerTest implements PTDBConstants {

	static final String MAC = "00:11:22:33:44:01";
	static final String OTHER = "00:11:22:33:44:02";

	ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	Uri uri(String path) {
		return Uri.withAppendedPath(DB_URI, path);
	}

	Uri addDevice(String mac) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_MAC_ADDRESS, mac);
		// Inserts through the device's own path; the second test uses the returned Uri to read the
		// new row back.
		return resolver.insert(uri(mac), cv);
	}

	Uri addTimer(String mac, int tag, String name) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_DEVICE_MAP, mac);
		cv.put(COLUMN_TIMER_TAG, tag);
		cv.put(COLUMN_TIMER_NAME, name);
		// The owning MAC is given both in the path and in COLUMN_DEVICE_MAP.
		return resolver.insert(uri(mac + "/timers/*"), cv);
	}

	/**
	 * Joins one column of every row with single spaces and closes the cursor; an empty cursor
	 * gives an empty string, which the deletion checks rely on.
	 */
	String names(Cursor c, String column) {
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(c.getString(c.getColumnIndex(column))).append(' ');
		c.close();
		return s.toString().trim();
	}

	@Test
	public void storesDevicesAndTheirTimers() {
		addDevice(MAC);
		addDevice(OTHER);
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_DEV_READY, 1);
		cv.put(COLUMN_DEV_NAME, "Kitchen");
		// The device path updates exactly one row, while the same values sent to DB_DEVICE_URI are
		// expected to report 0 rows changed.
		assertEquals(1, resolver.update(uri(MAC), cv, null, null));
		assertEquals(0, resolver.update(DB_DEVICE_URI, cv, null, null));

		Cursor c = resolver.query(uri(MAC), null, null, null, null);
		c.moveToNext();
		// A row inserted with only its MAC is expected to read back "V000" in the firmware column
		// and product id 1.
		assertEquals("V000", c.getString(c.getColumnIndex(COLUMN_DEV_FIRMWARE_VERSION)));
		assertEquals(1, c.getInt(c.getColumnIndex(COLUMN_DEV_PID)));
		c.close();
		// Only MAC was marked ready, so the same filter the device list uses returns just that
		// address.
		assertEquals(MAC, names(resolver.query(DB_DEVICE_URI, null, "device_ready=?", new String[] { "1" }, null), COLUMN_MAC_ADDRESS));

		addTimer(MAC, 1, "Morning");
		addTimer(MAC, 2, "Evening");
		addTimer(OTHER, 1, "Other");
		// A numeric last segment selects by tag within the given MAC only, so OTHER's timers are
		// never returned here.
		assertEquals("Evening", names(resolver.query(uri(MAC + "/timers/2"), null, null, null, null), COLUMN_TIMER_NAME));
		Cursor t = resolver.query(uri(MAC + "/timers/1"), null, null, null, null);
		t.moveToNext();
		long id = t.getLong(t.getColumnIndex(COLUMN_TIMER_ID));
		t.close();
		cv = new ContentValues();
		cv.put(COLUMN_TIMER_TAG, 3);
		// _id/<n> addresses one timer by its row id; here Morning moves from tag 1 to tag 3.
		resolver.update(uri(MAC + "/timers/_id/" + id), cv, null, null);
		cv.put(COLUMN_TIMER_ENABLE, 1);
		cv.remove(COLUMN_TIMER_TAG);
		// The * path updates every timer of MAC, so both Morning and Evening become enabled.
		resolver.update(uri(MAC + "/timers/*"), cv, null, null);
		assertEquals("Morning", names(resolver.query(uri(MAC + "/timers/3"), null, "enable=1", null, null), COLUMN_TIMER_NAME));

		resolver.delete(uri(MAC + "/timers/2"), null, null);
		assertEquals("Morning", names(resolver.query(uri(MAC + "/timers/*"), null, null, null, null), COLUMN_TIMER_NAME));
		// Deleting the device is expected to take its timers with it, while OTHER and OTHER's
		// timer remain.
		resolver.delete(uri(MAC), null, null);
		assertEquals(OTHER, names(resolver.query(DB_DEVICE_URI, null, null, null, null), COLUMN_MAC_ADDRESS));
		assertEquals("", names(resolver.query(uri(MAC + "/timers/*"), null, null, null, null), COLUMN_TIMER_NAME));
		assertEquals("Other", names(resolver.query(uri(OTHER + "/timers/*"), null, null, null, null), COLUMN_TIMER_NAME));
	}

	@Test
	public void newRowsAreFoundByTheirUriAndByIdsOfTwoDigits() {
		Uri last = null;
		for (int i = 1; i <= 10; i++)
			last = addDevice(String.format("00:11:22:33:44:%02d", i));
		assertEquals("00:11:22:33:44:10", names(resolver.query(last, null, null, null, null), COLUMN_MAC_ADDRESS));

		Uri morning = addTimer(MAC, 1, "Morning");
		// Tag 12 checks that a two-digit tag is not read as tag 1.
		addTimer(MAC, 12, "Late");
		assertEquals("Morning", names(resolver.query(morning, null, null, null, null), COLUMN_TIMER_NAME));
		assertEquals("Late", names(resolver.query(uri(MAC + "/timers/12"), null, null, null, null), COLUMN_TIMER_NAME));
		// a tag that is no number deletes nothing
		assertEquals(0, resolver.delete(uri(MAC + "/timers/Late"), null, null));
		// Both timers are still present after the delete with a non-numeric tag.
		assertEquals("Morning Late", names(resolver.query(uri(MAC + "/timers/*"), null, null, null, "timer_index ASC"), COLUMN_TIMER_NAME));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAnUnknownUri() {
		// A path that is not one of the provider's tables is expected to throw
		// IllegalArgumentException.
		resolver.query(Uri.parse("content://" + AUTHORITY + "/Other/x"), null, null, null, null);
	}

	@Test
	public void upgradeAddsTheFirmwareColumn() {
		// The helper is built for DB_UPGRADE_VERSION, but onUpgrade is called directly on
		// in-memory databases, so no database file is opened.
		PTDBHelper helper = new PTDBHelper(RuntimeEnvironment.getApplication(), DB_UPGRADE_VERSION);
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// Recreates an older device table with only the id and MAC columns, holding one existing
		// row.
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + COLUMN_DEVICE_ID + " INTEGER PRIMARY KEY," + COLUMN_MAC_ADDRESS + " TEXT NOT NULL)");
		db.execSQL("INSERT INTO " + TABLE_NAME + "(" + COLUMN_MAC_ADDRESS + ") VALUES (?)", new Object[] { MAC });
		// The upgrade must add the firmware column and fill the existing row with "V000".
		helper.onUpgrade(db, DB_VERSION, DB_UPGRADE_VERSION);
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		c.moveToNext();
		assertEquals("V000", c.getString(c.getColumnIndex(COLUMN_DEV_FIRMWARE_VERSION)));
		c.close();

		SQLiteDatabase fresh = SQLiteDatabase.create(null);
		// Run on an empty database with equal old and new versions, the upgrade is expected to
		// create both tables, which sit next to each other in name order.
		helper.onUpgrade(fresh, DB_UPGRADE_VERSION, DB_UPGRADE_VERSION);
		Cursor t = fresh.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[] { "table" });
		assertTrue(names(t, "name").contains(TABLE_NAME + " " + TABLE_TIMER));
	}
}
