/*
 * Serves the device and timer tables through a ContentProvider. onCreate opens one writable
 * database through PTDBHelper, and every later query, insert, delete and update uses that shared
 * handle. The UriMatcher code routes each request, and the path segments after "PTDeviceCache"
 * choose the rows. Segment 1 is a device MAC address or row id. For timers, segment 3 is a timer
 * index, "_id" followed by a row id, or anything else meaning all of that device's timers.
 */
package com.lanvozo.cwd.PTDeviceProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.sql.SQLException;
import java.util.regex.Pattern;

public class PTDeviceManager extends ContentProvider implements PTDBConstants {

	private static final String TAG = "SQLiteContentProvider";	
	private PTDBHelper dbhelper;
	private SQLiteDatabase sqliteWRDB;
	/**
	 * Both patterns are applied with matches(), so the whole segment must fit: six colon-joined
	 * hex pairs for a MAC, or digits only for an id.
	 */
	final static Pattern MacFilter = Pattern.compile("((?:[0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2})");
	final static Pattern idFilter = Pattern.compile("[0-9]+");
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PTDBConstants.AUTHORITY, "PTDeviceCache/*", DEVICE);
		uriMatcher.addURI(PTDBConstants.AUTHORITY, "PTDeviceCache/*/timers/*", TIMER);
		uriMatcher.addURI(PTDBConstants.AUTHORITY, "PTDeviceCache/*/timers/*/#", TIMER);
		uriMatcher.addURI(PTDBConstants.AUTHORITY, "PTDeviceCache/#", DEVICE_ID);
		uriMatcher.addURI(PTDBConstants.AUTHORITY, "PTDeviceCache/*/timers/#", TIMER_ID);
	}
	
	@Override
	public boolean onCreate() {
		dbhelper=new PTDBHelper(getContext(), DB_VERSION);
		sqliteWRDB = dbhelper.getWritableDatabase();
		return (sqliteWRDB != null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		switch(uriMatcher.match(uri)){
		case DEVICE:
			// With DB_DEVICE_URI the segment is "devices", which neither filter accepts, so the
			// caller's selection and args pass through unchanged; a MAC or a number replaces them.
			if (uri.getPathSegments().size()>=2) {
				if (MacFilter.matcher(uri.getPathSegments().get(1)).matches()) {
					selection = COLUMN_MAC_ADDRESS + "=?";
					selectionArgs = new String[]{uri.getPathSegments().get(1)};
				} else if (idFilter.matcher(uri.getPathSegments().get(1)).matches()) {
					selection = COLUMN_DEVICE_ID + "=?";
					selectionArgs = new String[]{uri.getPathSegments().get(1)};
				}
			}
			cursor = sqliteWRDB.query(TABLE_NAME, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case TIMER:
			    String selectStr ;
			    String[] selectArray;
			   // For ".../<mac>/timers/3" the segments are [PTDeviceCache, mac, timers, 3], which
			   // selects timer_index 3 of that device; ".../<mac>/timers/_id/7" selects row 7,
			   // taken from the last segment.
			   if (idFilter.matcher(uri.getPathSegments().get(3)).matches()) {
				   selectStr = COLUMN_DEVICE_MAP + " = ? and " + COLUMN_TIMER_TAG + " = ? ";
				   selectArray = new String[]{uri.getPathSegments().get(1),uri.getPathSegments().get(3)};
			   } else if (uri.getPathSegments().get(3).equals("_id")) {
				   selectStr = COLUMN_DEVICE_MAP + " = ? and " + COLUMN_TIMER_ID + " = ? ";
				   selectArray = new String[]{uri.getPathSegments().get(1),uri.getLastPathSegment()};
			   } else {
				   selectStr = COLUMN_DEVICE_MAP + " = ? ";
				   selectArray = new String[]{uri.getPathSegments().get(1)};
			   }
			   cursor = sqliteWRDB.query(TABLE_TIMER, projection, selectStr, selectArray, null, null, sortOrder);
			break;
		case DEVICE_ID:
			String deviceId=uri.getPathSegments().get(1);
		    cursor = sqliteWRDB.query(TABLE_NAME, projection, COLUMN_DEVICE_ID + "=" + deviceId, selectionArgs, null, null, sortOrder);
		    break;
		case TIMER_ID:
			String addr = uri.getPathSegments().get(1);
			String tag = uri.getPathSegments().get(3);

			String sStr = COLUMN_DEVICE_MAP + " = ? and " + COLUMN_TIMER_TAG + " = ? ";
			String[] sArray = new String[]{addr, tag};
			cursor = sqliteWRDB.query(TABLE_TIMER, projection, sStr, sArray, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI : " + uri);
		}
		return cursor;
	}
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId;
		switch(uriMatcher.match(uri)){
		case DEVICE:
			rowId = sqliteWRDB.insert(TABLE_NAME, COLUMN_DEVICE_ID, values);
			// The returned ".../PTDeviceCache/<rowId>" is read back by query's DEVICE branch
			// through idFilter as an _id lookup; on failure the error is only printed and null is
			// returned.
			if (rowId > 0)
				return ContentUris.withAppendedId(DB_URI, rowId);
			try {
			throw new SQLException("Insert device data fail : " + uri);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			break;
		case TIMER:
			rowId = sqliteWRDB.insert(TABLE_TIMER, COLUMN_TIMER_ID, values);
			if (rowId > 0)
				return ContentUris.withAppendedId(Uri.withAppendedPath(DB_URI, uri.getPathSegments().get(1) + "/timers/_id"), rowId);
			try {
			throw new SQLException("Insert timer data fail : " + uri);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			break;
		case DEVICE_ID:break;
		case TIMER_ID:break;
		default:
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int ret;
		switch(uriMatcher.match(uri)){
		case DEVICE:
			// The caller's selection is ignored: the device row with this MAC and every timer
			// whose dev_Addr equals the same segment are deleted, and only the device count is
			// returned.
			selectionArgs = new String[]{uri.getPathSegments().get(1)};
			ret = sqliteWRDB.delete(TABLE_NAME, COLUMN_MAC_ADDRESS + " = ?", selectionArgs);
			sqliteWRDB.delete(TABLE_TIMER, COLUMN_DEVICE_MAP + " = ?", selectionArgs);
			break;
		case TIMER:
			
			if (idFilter.matcher(uri.getPathSegments().get(3)).matches()) {
				selection = COLUMN_DEVICE_MAP + " = ? and " + COLUMN_TIMER_TAG + " = ?";
				selectionArgs = new String[]{uri.getPathSegments().get(1),uri.getPathSegments().get(3)};				
			} else if (uri.getPathSegments().get(3).equals("*")) {
				selection = COLUMN_DEVICE_MAP + " = ?";
				selectionArgs = new String[]{uri.getPathSegments().get(1)};
			} else {
				selection = COLUMN_DEVICE_MAP + " = ? and " + COLUMN_TIMER_ID + " = ?";
				selectionArgs = new String[]{uri.getPathSegments().get(1), uri.getLastPathSegment()};
			}
			ret = sqliteWRDB.delete(TABLE_TIMER, selection, selectionArgs);
			break;
		case DEVICE_ID:
			String deviceId = uri.getPathSegments().get(2);
			ret = sqliteWRDB.delete(TABLE_NAME, COLUMN_DEVICE_ID +  "=" + deviceId, selectionArgs);
			break;
		case TIMER_ID:
			String timerId = uri.getPathSegments().get(2);
			ret = sqliteWRDB.delete(TABLE_TIMER, COLUMN_TIMER_ID +  "=" + timerId, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI : " + uri);
		}
		return ret;
	}

	@Override

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// ret stays -1 for DEVICE_ID, TIMER_ID and unmatched URIs, which change nothing here.
		int ret = -1;
		String selectStr = "";
		String[] selectArray = null;
		switch(uriMatcher.match(uri)){
		case DEVICE:
			// Devices are updated only by MAC address; any other segment returns 0 without
			// touching the table.
			if (MacFilter.matcher(uri.getPathSegments().get(1)).matches()) {
				selectStr = COLUMN_MAC_ADDRESS + " = ?";
				selectArray = new String[]{uri.getPathSegments().get(1)};
				Log.d("Tessaro SAMPLE", "update DEVICE selection = " + selectStr + " selectionArgs=" + selectArray);

				ret = sqliteWRDB.update(TABLE_NAME, values, selectStr, selectArray);
			}
			else{
			 ret=0;
			}
			break;
		case TIMER:
		    String addr = uri.getPathSegments().get(1);
			if (idFilter.matcher(uri.getPathSegments().get(3)).matches()) {
				selectStr = COLUMN_DEVICE_MAP + " = ? and " + COLUMN_TIMER_TAG + " = ? ";
				selectArray = new String[]{addr, uri.getPathSegments().get(3)};
			} else if(uri.getPathSegments().get(3).equals("_id")) {
				selectStr = COLUMN_DEVICE_MAP + " = ? and " + COLUMN_TIMER_ID + " = ? ";
				selectArray = new String[]{addr, uri.getLastPathSegment()};
			} else {
				selectStr = COLUMN_DEVICE_MAP + " = ? ";
				selectArray = new String[]{addr};
			}
			Log.d("Tessaro SAMPLE", "update TIMER selection = " + selectStr + " selectionArgs=" + selectArray);
			ret = sqliteWRDB.update(TABLE_TIMER, values, selectStr, selectArray);
			break;
		case DEVICE_ID:break;
		case TIMER_ID:break;
		default:
		}
		return ret;
	}

}
