package com.fennolor.base;

/**
 * Data shared between the device's threads.
 */
public class BaseDate {
	/** Set once the device has answered the version query */
	public static volatile boolean isReadVer = false;

	/** One waveform sample: the value (0 to 127) and its flag bit */
	public static class Wave {
		public int data;
		public int flag;
	}
}
