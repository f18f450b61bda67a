package com.fennolor.FingerOximeter;

/**
 * What the device has confirmed since the last init.
 */
public class StatusMsg {
	/** Parameter output is on */
	public static volatile boolean isEnablePARA = false;
	/** Waveform output is on */
	public static volatile boolean isEnableWAVE = false;
	/** The bytes after the versions in the version answer, as decimal numbers */
	public static volatile String rDeviceName = "";

	public static void init() {
		isEnablePARA = false;
		isEnableWAVE = false;
		rDeviceName = "";
	}
}
