/*
 * Builds the outlet list by querying the provider for rows with device_ready=1 and keeps it
 * current from two triggers: updateDeviceList runs on every onResume, and again whenever an
 * ACTIONS_UPDATED broadcast carries a Uri that uriMatcher accepts. The refresh button reads
 * nothing itself; it only broadcasts ACTIONS_REFRESH, so the list changes later, when the
 * resulting update broadcast comes back. deviceNames feeds the adapter, and deviceAddrs holds the
 * MAC at the same index, so a tapped row opens MainPage with that outlet's address.
 */
package com.lanvozo.cwdV2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvozo.cwd.PTDeviceProvider.PTDBConstants;
import com.lanvozo.cwd.PTDeviceProvider.PTDevicesConstants;
import com.lanvozo.cwd.PTDeviceService.BluetoothDevicesService;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: starts the outlet service and lists the outlets that the provider holds as ready.
 */
public class DeviceListActivity extends Activity implements PTDBConstants, PTDevicesConstants {

	private static final String TAG = "DeviceListActivity";

	// The app's version name, shown as VERSION in the settings
	public static String versionName = "";

	private ContentResolver myContent = null;
	private ListView deviceList;
	private TextView noDevice;
	private Main_ListViewAdapter listAdapter;
	/**
	 * Parallel lists, where index i of deviceNames and of deviceAddrs describe the same outlet;
	 * both are only cleared and refilled, never reassigned, so the list object passed to the
	 * adapter stays the one shown.
	 */
	private List<String> deviceNames = new ArrayList<String>();
	private List<String> deviceAddrs = new ArrayList<String>();
	ImageView refreshButton;
	Button btn;

	/**
	 * The * matches any single device segment, and the three codes are never told apart: any
	 * device insert, device delete or device_ready update reloads the list, while updates to other
	 * columns, such as a renamed outlet, do not.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/i_insert", 0);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/i_delete", 1);
		uriMatcher.addURI("com.lanvozo.cwd.PTDeviceProvider", "PTDeviceCache/*/device_ready/i_update", 2);
	}

	private BroadcastReceiver deviceChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Uri uri = intent.getParcelableExtra("Uri");
			if (uriMatcher.match(uri) != UriMatcher.NO_MATCH)
				updateDeviceList();
		}
	};

	// Re-reads the ready outlets from the provider
	private void updateDeviceList() {
		// Clearing first means a reload replaces the rows and never appends duplicates.
		deviceNames.clear();
		deviceAddrs.clear();
		Cursor c = myContent.query(DB_DEVICE_URI, null, "device_ready=?", new String[] { "1" }, null);
		while (c.moveToNext()) {
			deviceAddrs.add(c.getString(c.getColumnIndex("MAC_Addr")));
			deviceNames.add(c.getString(c.getColumnIndex("device_name")));
		}
		c.close();
		// The empty label shows only when no ready row was found, for example after the service
		// has cleared device_ready on the last outlet.
		listAdapter.notifyDataSetChanged();
		noDevice.setVisibility(deviceNames.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private AdapterView.OnItemClickListener deviceSelected = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(DeviceListActivity.this, MainPage.class);
			// Position indexes deviceAddrs, which stays aligned with the shown deviceNames because
			// the same loop fills both lists.
			intent.putExtra("device addr", deviceAddrs.get(position));
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Semibold.otf");

		// Android requires requestWindowFeature before setContentView and setFeatureInt after it,
		// or the custom title bar is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_test_activity01);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_test_title_bar);
		TextView tView = (TextView) findViewById(R.id.titleitem);
		tView.setText("OUTLETS");
		tView.setTypeface(tf);

		refreshButton = (ImageView) findViewById(R.id.Refreshbutton2);
		refreshButton.setBackgroundResource(R.drawable.refresh);
		TextView tvRefresh = (TextView) findViewById(R.id.tv_Refresh1);
		tvRefresh.setText("REFRESH");

		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "version name not found", e);
		}

		// The resolver is set here, before onResume's first updateDeviceList needs it.
		myContent = getContentResolver();
		// Runs on every onCreate; the platform keeps a single instance of a started service, so a
		// second call only delivers another start command.
		startService(new Intent(this, BluetoothDevicesService.class));

		deviceList = (ListView) findViewById(R.id.deviceList);
		noDevice = (TextView) findViewById(R.id.no_device);
		listAdapter = new Main_ListViewAdapter(this, deviceNames);
		deviceList.setAdapter(listAdapter);
		deviceList.setOnItemClickListener(deviceSelected);

		// Registered in onCreate and unregistered in onDestroy, so the list keeps following
		// updates while the activity is stopped behind another screen.
		registerReceiver(deviceChangedReceiver, new IntentFilter(ACTIONS_UPDATED));

		btn = (Button) findViewById(R.id.facebook);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceListActivity.this, Help_Info.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service answers this broadcast, and the list then changes through
				// deviceChangedReceiver rather than here.
				sendBroadcast(new Intent(ACTIONS_REFRESH));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is also the first load after onCreate, and it picks up changes made while another
		// screen was in front.
		updateDeviceList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(deviceChangedReceiver);
	}
}
