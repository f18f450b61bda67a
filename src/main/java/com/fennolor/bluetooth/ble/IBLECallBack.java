/*
 * Lists what a BLE serial link reports to its owner: readiness, found ports, scan end, connect or
 * failure, disconnect and send result.
 */
package com.fennolor.bluetooth.ble;

import com.bde.parentcyTransport.ACSUtility.blePort;

import java.util.List;

/**
 * What BLEOpertion reports from the BLE serial module.
 */
public interface IBLECallBack {
	void onReadyForUse();

	void onFindDevice(blePort port);

	void onDiscoveryCompleted(List<blePort> ports);

	void onConnected(blePort port);

	void onConnectFail();

	void onDisConnect(blePort port);

	void onSended(boolean success);
}
