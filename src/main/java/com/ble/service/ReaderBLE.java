package com.ble.service;

import com.fennolor.base.Ireader;
import com.fennolor.bluetooth.ble.BLEOpertion;

import java.io.IOException;

/**
 * Reads the oximeter's bytes from the packets that BLEOpertion has cached.
 */
public class ReaderBLE implements Ireader {
	private BLEOpertion bleHelper;

	public ReaderBLE(BLEOpertion bleHelper) {
		this.bleHelper = bleHelper;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return bleHelper.read(buffer);
	}
}
