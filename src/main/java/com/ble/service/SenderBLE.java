package com.ble.service;

import com.fennolor.base.Isender;
import com.fennolor.bluetooth.ble.BLEOpertion;

/**
 * Writes the oximeter's commands through BLEOpertion.
 */
public class SenderBLE implements Isender {
	private BLEOpertion bleHelper;

	public SenderBLE(BLEOpertion bleHelper) {
		this.bleHelper = bleHelper;
	}

	@Override
	public void send(byte[] data) {
		bleHelper.writeData(data);
	}

	/** The link itself is BLEManager's to close */
	@Override
	public void close() {
	}
}
