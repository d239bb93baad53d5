/*
 * Lists the Bluetooth devices bonded to this phone and pre-marks those whose addresses arrive in
 * the SELECTEDVALUES extra. The list view and DeviceListAdapter share the devices list. On Android
 * 12 and later, onCreate first requests BLUETOOTH_CONNECT, and loadBondedDevices runs only from
 * onRequestPermissionsResult after a grant; on older versions it runs at once. The OK button is
 * wired to okClickListener.
 */
package com.meltara.notificationwidget;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import unnamed.BluetoothDeviceItem;
import unnamed.ItemClickListener;
import unnamed.DeviceListAdapter;
import unnamed.WidgetUtils;

public class SelectBluetoothDevices extends Activity {
	public View rootView;
	public ArrayList devices;
	public ArrayList selectedAddresses;
	public ListView deviceList;
	/**
	 * Requested with code 1, which onRequestPermissionsResult matches.
	 */
	public final String[] permissions = { Manifest.permission.BLUETOOTH_CONNECT };
	public DeviceListAdapter deviceAdapter;

	public final int[] buttonIds = {R.id.okbutton};
	public final ItemClickListener okClickListener = new ItemClickListener(this, (byte) 7);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but still before setContentView, which is when window
		// features must be set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int style = WidgetUtils.isDarkMode(this) ? R.style.Theme_Dialog_Dark : R.style.Theme_Dialog_Light;
		this.setTheme(style);

		Intent intent = getIntent();

		// Without an intent or the extra, selectedAddresses stays null and no device is
		// pre-marked.
		if (intent != null)
			selectedAddresses = intent.getStringArrayListExtra("SELECTEDVALUES");

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.window_selectbluetoothdevices, null);

		if (rootView == null)
			return;

		deviceList = (ListView) rootView.findViewById(R.id.mylistview);

		devices = new ArrayList();
		deviceAdapter = new DeviceListAdapter(this, devices);
		deviceList.setAdapter(deviceAdapter);

		// From Android 12 the bonded list needs BLUETOOTH_CONNECT, so loading waits for the
		// permission result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			requestPermissions(permissions, 1);
		else
			loadBondedDevices();

		View empty = rootView.findViewById(android.R.id.empty);

		// The empty view shows while no devices are listed, including while the permission request
		// is pending.
		if (empty != null)
			deviceList.setEmptyView(empty);
		deviceList.setCacheColorHint(Color.parseColor("#00000000"));
		setContentView(rootView);
		WidgetUtils.setClickListeners(rootView, buttonIds, okClickListener, null);
	}

	public final void loadBondedDevices() {

		// Cleared first so calling this again does not duplicate entries.
		if (devices == null)
			devices = new ArrayList();
		else
			devices.clear();

		// Any exception, such as a missing adapter or a denied permission, is swallowed; loading
		// stops and the adapter is not notified.
		try {
			BluetoothAdapter bluetoothAdapter;
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

			// With no bonded devices the adapter is not notified, and the list keeps showing the
			// empty view.
			if (bondedDevices.size() > 0) {
				BluetoothDevice bluetoothDevice;
				String address;
				BluetoothDeviceItem item;

				for (Iterator<BluetoothDevice> iterator = bondedDevices.iterator(); iterator.hasNext(); ) {
					bluetoothDevice = iterator.next();
					item = new BluetoothDeviceItem();
					item.name = bluetoothDevice.getName();
					address = bluetoothDevice.getAddress();
					item.address = address;

					// A device is pre-marked only when its address string is an exact entry of
					// selectedAddresses.
					if (selectedAddresses != null && selectedAddresses.contains(address))
						item.selected = true;
					devices.add(item);
				}
				deviceAdapter.items = devices;
				deviceAdapter.notifyDataSetChanged();
			}
		}
		catch (Exception x) {
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a grant of the first permission loads devices; after a denial the list stays empty.
		if (grantResults.length > 0
		&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			switch (requestCode) {

				case 1:
				loadBondedDevices();
				break;
			}
		}
	}
}
