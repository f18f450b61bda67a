package com.ble.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bde.parentcyTransport.ACSUtility.blePort;
import com.fennolor.bluetooth.ble.BLEOpertion;
import com.fennolor.bluetooth.ble.IBLECallBack;

import java.util.List;

/**
 * Holds the BLE link to the oximeter and turns its callbacks into broadcasts: a connected port gives
 * ACTION_GATT_CONNECTED and then NOTIFICATION_SUCCESS, a closed one ACTION_GATT_DISCONNECTED.
 */
public class BLEManager implements IBLECallBack {
	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String NOTIFICATION_SUCCESS = "com.example.bluetooth.le.notification.success";

	/** The link that the oximeter's reader and sender use; null when the phone has no BLE */
	public static BLEOpertion mBleHelper;

	private Context context;

	public BLEManager(Context context, BluetoothAdapter adapter) {
		this.context = context;
		try {
			mBleHelper = new BLEOpertion(context, this);
		} catch (Exception e) {
			mBleHelper = null;
			e.printStackTrace();
		}
	}

	public static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GATT_CONNECTED);
		filter.addAction(ACTION_GATT_DISCONNECTED);
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		filter.addAction("com.example.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE");
		filter.addAction(NOTIFICATION_SUCCESS);
		filter.addAction("find_device");
		filter.addAction("search_timeout");
		filter.addAction("start_scan");
		return filter;
	}

	public void onConnect(String address) {
		if (mBleHelper != null) {
			mBleHelper.connect(address);
		}
	}

	public void disconnect() {
		if (mBleHelper != null) {
			mBleHelper.disConnect();
		}
	}

	/** Releases the BLE module; init makes a new one */
	public void closeService(Context context) {
		if (mBleHelper != null) {
			mBleHelper.closeACSUtility();
		}
	}

	private void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
	}

	@Override
	public void onConnected(blePort port) {
		broadcast(ACTION_GATT_CONNECTED);
		// The serial module notifies as soon as its port is open
		broadcast(NOTIFICATION_SUCCESS);
	}

	@Override
	public void onDisConnect(blePort port) {
		broadcast(ACTION_GATT_DISCONNECTED);
	}

	@Override
	public void onReadyForUse() {
	}

	@Override
	public void onFindDevice(blePort port) {
	}

	@Override
	public void onDiscoveryCompleted(List<blePort> ports) {
	}

	@Override
	public void onConnectFail() {
	}

	@Override
	public void onSended(boolean success) {
	}
}
